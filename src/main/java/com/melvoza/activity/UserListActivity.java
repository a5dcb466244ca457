/*
 * Shows a paged list of system users from the server, with pull-to-refresh, load-more, keyword
 * search, a department filter, phone calls and, for admin or hr roles, add, edit and delete
 * actions. Every trigger (spinner selection, refresh, search, a finished delete, a changed child
 * screen) sets the shared page counter and calls loadUsers. loadUsers turns page into a
 * start/limit window and merges the response into the users list that backs the adapter. Page 1
 * replaces the list and later pages append to it. onCreate builds departments and the spinner
 * adapter before loadDepartments fills them, and only then attaches the selection listener.
 */
package com.melvoza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.melvoza.R;
import com.melvoza.core.MyApplication;
import com.melvoza.model.PageList;
import com.melvoza.model.SelectItem;
import com.melvoza.model.User;

import app.adapter.SelectItemAdapter2;
import app.adapter.UserListAdapter;
import app.util.AppUtils;
import app.util.ResultCode;
import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统用户列表Activity
 *
 */
public class UserListActivity extends BaseToolbarActivity {

  public ListView userListView;
  public List<User> users;
  public UserListAdapter userAdapter;

  public SmartRefreshLayout refreshLayout;
  public EditText keywordInput;
  public ImageButton searchButton;
  public ImageButton addButton;
  public ImageView noDataImage;
  public Spinner departmentSpinner; //网点下拉

  /**
   * One-based page number. loadUsers turns it into an offset, and a failed load rolls back an
   * increment.
   */
  public Integer page = 1;
  public String keyword = "";
  /**
   * -1 is also the id of the "all departments" item that loadDepartments puts first, so the
   * initial value matches the spinner's first entry.
   */
  public Integer departmentId = -1; // select item 对应 id  org_department id
  /**
   * Raw list of SelectItem entries shared with the spinner's adapter, so filling it and notifying
   * the adapter updates the spinner.
   */
  public List departments;

  private void loadUsers() {
    showLoading();
    Map<String, String> params = new HashMap<String, String>();
    params.put("param_depId", departmentId+"");
    params.put("param_keyword", keyword);
    // Offset of the first record of the page: if PAGE_SIZE were 20, page 3 would send start 40 and
    // limit 20.
    params.put("start", (page-1) * ResultCode.PAGE_SIZE + "");
    params.put("limit", ResultCode.PAGE_SIZE + "");
    HttpUtil.enqueueRequest(getHttpClient(), "https://server.example/user/getList", params, this,new HttpUtil.HttpCallback(){

      @Override
      public void onError() {
        dismissLoading();
        // Undoes the increment made in onLoadMore so the next load-more asks for the same page
        // again; page 1 is never decremented.
        if(page > 1) page--;
        // Both are finished because the request may come from a refresh, a load-more or neither,
        // and finishing an idle state is harmless to the layout.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        showSystemError();
      }

      public void onSuccess(String response) {
        dismissLoading();
        if(TextUtil.isJsonContainer(response)){
          PageList<User> pageData = JsonUtil.parsePageList(response, User.class);
          // A first page replaces earlier results, for example after a new search or filter; later
          // pages append.
          if(page == 1) users.clear();
          users.addAll(pageData.getData());
          // onLoadMore compares the adapter's count with this total to decide whether another page
          // exists.
          userAdapter.setTotalCount(pageData.getTotalRecord());
          setToolbarTitle("系统用户（"+pageData.getTotalRecord()+"）");
          userAdapter.notifyDataSetChanged();
          refreshLayout.finishRefresh();
          refreshLayout.finishLoadMore();
          // The empty-state image and the list are shown mutually exclusively.
          noDataImage.setVisibility(users.isEmpty()? View.VISIBLE : View.INVISIBLE);
          userListView.setVisibility(!users.isEmpty()? View.VISIBLE : View.INVISIBLE);
        }else{
          // A non-JSON body is handled like a network failure, including the page rollback.
          onError();
        }
      }

    });
  }

  /**
   * 网点下拉
   */
  private void loadDepartments(){
    //当前登录用户非管理机构时，预选其所在网点
    User u = AppUtils.getCurrentUser(this.getApplication());
    List<SelectItem> itemList =  ((MyApplication)this.getApplication()).getDepartments();
    // The "all" option is inserted at index 0 before the application's cached department items.
    departments.add(new SelectItem(-1, "全部网点"));
    departments.addAll(itemList);
    Integer preSelectId = null;
    // A user outside a base department is limited to their own department, so it is preselected
    // and the spinner is locked.
    if(!u.getDepartment().isBase()) {  //非管理机构，只能查看当前网点
      preSelectId = u.getDepartment().getId();
    }
    // This runs before onCreate attaches the selection listener, so onCreate also sets
    // departmentId directly for such users.
    if(preSelectId!=null)  selectDepartment(preSelectId);
    SelectItemAdapter2 adapter = (SelectItemAdapter2)departmentSpinner.getAdapter();
    adapter.notifyDataSetChanged();
  }
  /**
   * Linear scan comparing boxed ids with equals. The first match is selected and the spinner
   * disabled. With no match, the spinner stays unchanged and enabled.
   */
  private void selectDepartment(Integer did) {
    for(int i=0; i<departments.size(); i++) {
      SelectItem item = (SelectItem)departments.get(i);
      if(item.getId().equals(did)) {
        departmentSpinner.setSelection(i);
        departmentSpinner.setEnabled(false);
        break;
      }
    }
  }

  /**
   * 删除用户
   */
  public final void deleteUser(final User user) {
    // The delete request is only sent after the user confirms, and it carries the single user id
    // in ids.
    showAskDialogRes(R.string.WARN_CONFIRM_DELETE, new ConfirmCallback() {
      @Override
      public void onConfirm() {
        showLoadingRes(R.string.MSG_DELETEING);
        Map<String, String> params = new HashMap<String, String>();
        params.put("ids", user.getId()+"");
        HttpUtil.enqueueRequest(getHttpClient(), "https://server.example/user/delete", params, UserListActivity.this,new HttpUtil.HttpCallback(){

          @Override
          public void onError() {
            dismissLoading();
            showSystemError();
          }

          public void onSuccess(String response) {
            dismissLoading();
            // The list reloads from page 1 only after the user dismisses the success alert.
            if(TextUtil.parseResult(response).getSuccess()) {
              showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ConfirmCallback() {
                @Override
                public void onConfirm() {
                  page = 1;
                  loadUsers();
                }
              });
            } else {
              showSystemError();
            }
          }

        });
      }
    });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Edit screens are started with request code ResultCode.REQUEST_CHILD. RESULT_CHANGED is the result
    // code set after a successful submit (as UserStateTimequantumEditPanel does), and only then is
    // the list reloaded.
    if(requestCode == ResultCode.REQUEST_CHILD && resultCode == ResultCode.RESULT_CHANGED){
      page = 1;
      loadUsers();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_user_list);  //使用自定义布局
    setToolbarTitle("系统用户");

    noDataImage = (ImageView) findViewById(R.id.img_nodata);

    //===start===网点下拉框
    departments=new ArrayList<SelectItem>();
    departmentSpinner = (Spinner) findViewById(R.id.spinner_department);
    // The adapter wraps the same departments list, so loadDepartments fills it in place.
    SelectItemAdapter2 itemAdapter = new SelectItemAdapter2(departments, this);
    departmentSpinner.setAdapter(itemAdapter);
    User currentUser = AppUtils.getCurrentUser(getApplication());
    loadDepartments();
    departmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // A new selection changes the filter and restarts paging from page 1.
        departmentId = ((SelectItem)departments.get(pos)).getId();
        page = 1;
        loadUsers();
      }
      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    //===end===

    //===start===用户列表列表
    users = new ArrayList<User>();
    userListView = (ListView) findViewById(R.id.list_users);
    refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);

    boolean canEdit = false;
    User loginUser = getCurrentUser();
    // canEdit controls the adapter's edit/delete buttons, the add button and row taps that open
    // the editor.
    if(loginUser.hasRole("admin") || loginUser.hasRole("hr")) canEdit=true;
    userAdapter = new UserListAdapter(users, this, canEdit);
    userAdapter.setItemClickListener(new UserListAdapter.ItemClickListener(){
      @Override
      public void itemClick(View view) {
        // The clicked view's tag is read as the row index into users.
        int item = (int)view.getTag();
        User user = users.get(item);
        int viewId = view.getId();
        if (viewId == R.id.val_mphone) {
          AppUtils.callPhone(UserListActivity.this, user.getMphone());
        } else if (viewId == R.id.btn_edit) {
          Intent intent = new Intent(UserListActivity.this, UserEditActivity.class);
          // Editing passes the username. The add button starts the same screen without it.
          intent.putExtra("username", user.getUsername());
          startActivityForResult(intent, ResultCode.REQUEST_CHILD);
        } else if (viewId == R.id.btn_delete) {
          deleteUser(user);
        }
      }
    });
    userListView.setAdapter(userAdapter);

    //设置 Header 为 MaterialHeader
    refreshLayout.setRefreshHeader(new MaterialHeader(this));
    //设置 Footer 为 球脉冲
    refreshLayout.setRefreshFooter(new BallPulseFooter(this));
    refreshLayout.setOnRefreshListener(new OnRefreshListener() {
      @Override
      public void onRefresh(RefreshLayout refreshLayout) {
        page = 1;
        loadUsers();
      }
    });

    refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
      @Override
      public void onLoadMore(RefreshLayout layout) {
        // With 40 of 45 records loaded, the next page is requested. With 45 of 45, a toast is
        // shown and the footer is closed.
        if(userAdapter.getCount()<userAdapter.getTotalCount()){
          page++;
          loadUsers();
        } else {
          showToastRes(R.string.warn_nomore_data);
          refreshLayout.finishLoadMore();
        }
      }
    });

    //绑定keywordInput
    keywordInput = (EditText) findViewById(R.id.edt_keyword);
    //查询按钮
    searchButton = (ImageButton) findViewById(R.id.btn_search);
    searchButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        keyword = keywordInput.getText().toString().trim();
        page = 1;
        loadUsers();
      }
    });

    if(canEdit) {
      addButton = (ImageButton) findViewById(R.id.btn_add);
      addButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Intent intent = new Intent(UserListActivity.this, UserEditActivity.class);
          startActivityForResult(intent, ResultCode.REQUEST_CHILD);
        }
      });
      addButton.setVisibility(View.VISIBLE);

      // Tapping a whole row also opens the editor, but only when canEdit is true.
      userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          User user = users.get(position);
          Intent intent = new Intent(UserListActivity.this, UserEditActivity.class);
          intent.putExtra("username", user.getUsername());
          startActivityForResult(intent, ResultCode.REQUEST_CHILD);
        }
      });
    }

    //自动load用户列表
    if(!currentUser.getDepartment().isBase()) {
      departmentId = currentUser.getDepartment().getId();
      loadUsers();
    } else {
      loadUsers();
    }

  }

}

/*
 * Shows a paged, pull-to-refresh list of office documents fetched from the server, with search
 * filters, a per-row action menu and a button for creating documents. Every reload goes through
 * loadDocuments, which reads the shared pageIndex and filter fields. Refresh, search, delete,
 * submit and a changed child screen all reset pageIndex to 1 so the response replaces the list,
 * while load-more increments it so the next page is appended. onLoadFailed undoes that increment
 * when a request fails. Tapping a row opens the in-process panel in view or preview mode, and the
 * edit and new actions open the edit panel and wait for its result.
 */
package com.melvoza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.melvoza.R;
import com.melvoza.dialog.DocumentSearchDialog;
import com.melvoza.model.JsonResult;
import com.melvoza.model.OfficeDocument;
import com.melvoza.model.PageList;
import com.melvoza.model.SelectItem;
import com.melvoza.model.User;
import com.melvoza.taskActivity.releaseOfficeDocument.ReleaseOfficeDocumentEditPanel;
import com.melvoza.taskActivity.releaseOfficeDocument.ReleaseOfficeDocumentInProcessPanel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.OfficeDocumentAdapter;
import app.util.AppUtils;
import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.ResultCode;
import app.util.TextUtil;

public class OfficeDocumentListActivity extends BaseToolbarActivity {

    /**
     * 1-based number of the last requested page; loadDocuments turns it into a start offset, and a
     * value of 1 means the response replaces the list instead of extending it.
     */
    public Integer pageIndex=1;
    /**
     * Backing list shared with the adapter, so clearing or appending here and then calling
     * notifyDataSetChanged is how the rows change.
     */
    public List documents;
    public ListView listView;
    public OfficeDocumentAdapter adapter;
    public SmartRefreshLayout refreshLayout;
    public ImageButton addButton;
    public ImageButton searchButton;
    public DocumentSearchDialog searchDialog;
    public ImageView emptyImage;
    public SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
    public User currentUser;
    /**
     * Department filter sent as param_dep_id; it stays -1 until a search is confirmed, and -1 is
     * sent as is.
     */
    public int selectedDepartmentId=-1;
    /**
     * Remaining search filters, copied from the dialog on confirm; empty strings are still sent as
     * parameters.
     */
    public String releaseUserName="",releaseDateStart="",releaseDateEnd="",keyword="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dailyreport_list);
        setToolbarTitle("公文公告");
        currentUser=getCurrentUser();
        emptyImage=(ImageView)findViewById(R.id.img_nodata);
        listView=(ListView)findViewById(R.id.list_lv);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        documents=new ArrayList();
        adapter=new OfficeDocumentAdapter(documents,this);

        // Row buttons report through this listener with the row position stored in the view tag;
        // only the action button reacts, by opening the popup menu.
        adapter.setListener(new OfficeDocumentAdapter.ItemClickListener() {
            @Override
            public void itemClick(View view) {
                final int position=(int)view.getTag();
                System.out.println(position);
                final OfficeDocument document=(OfficeDocument) documents.get(position);
                if(view.getId()==R.id.btn_action){
                    showPopupMenu(view);
                }
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OfficeDocument document=(OfficeDocument)documents.get(position);
                Intent intent=new Intent(OfficeDocumentListActivity.this, ReleaseOfficeDocumentInProcessPanel.class);
                intent.putExtra("id",document.getId());
                // A document whose act name equals the fixed value tested here opens in view mode
                // and is counted as seen by the current user; any other state, including a blank
                // act name, opens in preview mode.
                if(!TextUtil.isBlank(document.getActName()) && document.getActName().equals("已发布")) {
                    String userId=String.valueOf(currentUser.getId());
                    intent.putExtra("action", "view");
                    // Tells the activity that launched this list that a document was opened.
                    setResult(ResultCode.RESULT_DOCUMENT_OPENED);
                    // Add the current user to the document's viewer list if not already there
                    String viewers=document.getViewers();
                    // Viewers is a comma-separated list of user ids. Example: "4,7" with user 9
                    // becomes "4,7,9", with user 7 it stays "4,7", and a blank list becomes "9".
                    // The change is made to the in-memory document and then redrawn.
                    if(!TextUtil.isBlank(viewers)){
                        boolean isExisted=false;
                        for(String id1 : viewers.split(",")){
                            if(id1.equals(userId)){
                                isExisted=true;
                                break;
                            }
                        }
                        if(!isExisted){
                            viewers+=","+userId;
                        }
                    }else{
                        viewers=userId;
                    }
                    document.setViewers(viewers);
                    adapter.notifyDataSetChanged();
                }else{
                    intent.putExtra("action","preview");
                }
                startActivity(intent);
            }
        });
        refreshLayout.setRefreshHeader(new MaterialHeader(this));
        refreshLayout.setRefreshFooter(new BallPulseFooter(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Pull-down always restarts from page 1 so the response replaces the list.
                pageIndex=1;
                loadDocuments();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Loads another page only while fewer rows are shown than the total stored from
                // the last response; otherwise the footer is closed here, since no request will be
                // sent to close it.
                if(adapter.getCount()<adapter.getTotalCount()){
                    pageIndex++;
                    loadDocuments();
                }else{
                    showToastRes(R.string.warn_nomore_data);
                    refreshLayout.finishLoadMore();
                }
            }
        });
        addButton=(ImageButton)findViewById(R.id.btn_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(OfficeDocumentListActivity.this,ReleaseOfficeDocumentEditPanel.class);
                intent.putExtra("action", "new");
                // REQUEST_CHILD lets onActivityResult reload the list when the edit panel reports
                // a change.
                startActivityForResult(intent, ResultCode.REQUEST_CHILD);
            }
        });
        searchButton=(ImageButton)findViewById(R.id.btn_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // searchDialog is assigned further down in onCreate; this works because clicks can
                // only arrive after onCreate has returned.
                searchDialog.showDialog();
            }
        });
        User user = AppUtils.getCurrentUser(getApplication());
        Integer depId=null;
        // Users of a non-base department pass their own department id to the dialog;
        // base-department users pass null.
        if(!user.getDepartment().isBase()){
            depId=user.getDepartment().getId();
        }
        searchDialog=new DocumentSearchDialog(this,depId);
        searchDialog.setListener(new DocumentSearchDialog.OnOkListener() {
            @Override
            public void onOk() {
                // Copies every filter from the dialog into the fields read by loadDocuments, then
                // restarts at page 1 so the filtered result replaces the list.
                selectedDepartmentId=((SelectItem)searchDialog.getDepartmentSpinner().getSelectedItem()).getId();
                releaseDateStart=searchDialog.getStartDateField().getText().toString();
                releaseDateEnd=searchDialog.getEndDateField().getText().toString();
                releaseUserName=searchDialog.getReleaseUserField().getText().toString();
                keyword=searchDialog.getKeywordField().getText().toString();
                searchDialog.hide();
                pageIndex=1;
                loadDocuments();
            }
        });
        loadDocuments();
    }
    /**
     * Requests one page using the current pageIndex and filters. On success page 1 replaces the
     * list and later pages are appended; a non-JSON body or a network error goes to onLoadFailed.
     */
    private void loadDocuments(){
        showLoadingMessage("正在加载…");
        Map<String,String> params=new HashMap<String,String>();
        // Zero-based offset of the page: pageIndex 3 gives start = 2 * PAGE_SIZE, and page 1 gives
        // 0.
        params.put("start",(""+(pageIndex - 1) * ResultCode.PAGE_SIZE));
        params.put("limit",""+ResultCode.PAGE_SIZE);
        params.put("param_dep_id",""+selectedDepartmentId);
        params.put("param_release_user_name",releaseUserName);
        params.put("param_release_date_start",releaseDateStart);
        params.put("param_release_date_end",releaseDateEnd);
        params.put("param_keyword",keyword);
        // Asks the server to sort by id, highest ids first.
        params.put("sort","[{property:\"id\",direction:\"DESC\"}]");
        HttpUtil.enqueueRequest(getHttpClient(), "https://server.example/officeDocument/getList", params,OfficeDocumentListActivity.this, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String body) {
                dismissLoading();
                if(TextUtil.isJsonContainer(body)){
                    PageList<OfficeDocument> pageList = JsonUtil.parsePageList(body, OfficeDocument.class);
                    if(pageIndex==1){
                        documents.clear();
                    }
                    documents.addAll(pageList.getData());
                    // The total stored on the adapter is what the load-more handler compares
                    // against.
                    adapter.setTotalCount(pageList.getTotalRecord());
                    adapter.notifyDataSetChanged();
                    // Both are finished because the same method serves pull-down and load-more.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    // Exactly one of the empty image and the list is visible.
                    emptyImage.setVisibility(documents.isEmpty()?View.VISIBLE:View.INVISIBLE);
                    listView.setVisibility(documents.isEmpty()?View.INVISIBLE:View.VISIBLE);
                }else{
                    showSystemError();
                    onLoadFailed();
                }
            }

            @Override
            public void onError() {
                dismissLoading();
                showSystemError();
                onLoadFailed();
            }
        });
    }
    /**
     * Undoes the load-more increment so a retry asks for the same page. Example: page 3 fails,
     * pageIndex drops to 2, and the next load-more requests page 3 again; page 1 is never lowered.
     */
    private void onLoadFailed(){
        if(pageIndex>1){
            pageIndex--;
        }
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }
    /**
     * Builds the per-row action menu for the row whose position is stored in the anchor's tag.
     */
    private void showPopupMenu(View anchor){
        int pos=(int)anchor.getTag();
        final OfficeDocument document=(OfficeDocument)documents.get(pos);
        PopupMenu popupMenu=new PopupMenu(this,anchor);
        popupMenu.setGravity(Gravity.RIGHT);
        MenuInflater inflater=popupMenu.getMenuInflater();
        inflater.inflate(R.menu.popmenu_office_document, popupMenu.getMenu());
        popupMenu.show();
        User currentUser=getCurrentUser();
        Menu menu=popupMenu.getMenu();
        // All three actions start hidden and are then enabled by role or ownership, so a user who
        // is neither admin nor the publisher sees none of them.
        menu.findItem(R.id.act_edit).setVisible(false);
        menu.findItem(R.id.act_delete).setVisible(false);
        menu.findItem(R.id.act_submit).setVisible(false);
        if(currentUser.hasRole("admin")){
            // Admins may delete any document.
            menu.findItem(R.id.act_delete).setVisible(true);
        }
        // The publisher may edit, delete or submit a document that has not entered the workflow yet
        if(currentUser.equals(document.getReleaseUser())){
            // A blank act name marks a document outside the workflow; the ownership test above
            // relies on User.equals.
            if(TextUtil.isBlank(document.getActName())) {
                menu.findItem(R.id.act_edit).setVisible(true);
                menu.findItem(R.id.act_delete).setVisible(true);
                menu.findItem(R.id.act_submit).setVisible(true);
            }else if(document.getActName().equals("已发布")){

            }
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int itemId=menuItem.getItemId();
                if(itemId==R.id.act_edit){
                    openEditPanel(document);
                }else if(itemId==R.id.act_delete){
                    deleteDocument(document);
                }else if(itemId==R.id.act_submit){
                    submitDocument(document);
                }
                return false;
            }
        });
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu popupMenu) {
                Log.i("dismiss","dismiss");
            }
        });
    }
    /**
     * Opens the edit panel for an existing document; a RESULT_CHANGED result reloads the list.
     */
    public void openEditPanel(OfficeDocument document){
        Intent intent = new Intent(this,ReleaseOfficeDocumentEditPanel.class);
        intent.putExtra("action", "edit");
        intent.putExtra("id", document.getId());
        startActivityForResult(intent, ResultCode.REQUEST_CHILD);
    }
    /**
     * Asks for confirmation, then sends the delete request; on success the user acknowledges the
     * alert and the list reloads from page 1, otherwise the server's message is shown.
     */
    public void deleteDocument(final OfficeDocument document){
        showAskDialogRes(R.string.WARN_CONFIRM_DELETE, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                Map<String,String> params=new HashMap<String,String>();
                params.put("id",""+document.getId());
                showLoadingRes(R.string.MSG_SUBMIT);
                HttpUtil.enqueueRequest(getHttpClient(), "https://server.example/officeDocument/delete", params,OfficeDocumentListActivity.this, new HttpUtil.HttpCallback() {
                    @Override
                    public void onSuccess(String body) {
                        dismissLoading();
                        JsonResult result = TextUtil.parseResult(body);
                        if(result.getSuccess()){
                            showAlertResThen(R.string.MSG_DELETE_SUCCESS, new ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                   pageIndex=1;
                                   // Reloading from page 1 drops the deleted row and refreshes the
                                   // stored total.
                                   loadDocuments();
                                }
                            });
                        }else{
                            showErrorAlert(result.getMessage());
                        }
                    }

                    @Override
                    public void onError() {
                        dismissLoading();
                        showSystemError();
                    }
                });
            }
        });
    }
    /**
     * Same confirm, request and reload flow as deleteDocument, sent to the submit endpoint with
     * the document id.
     */
    public void submitDocument(final OfficeDocument document){
        showAskDialogRes(R.string.WARN_CONFIRM_SUBMIT, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                Map<String,String> params=new HashMap<String,String>();
                params.put("id",""+document.getId());
                showLoadingRes(R.string.MSG_SUBMIT);
                HttpUtil.enqueueRequest(getHttpClient(), "https://server.example/officeDocument/submit", params,OfficeDocumentListActivity.this, new HttpUtil.HttpCallback() {
                    @Override
                    public void onSuccess(String body) {
                        dismissLoading();
                        JsonResult result = TextUtil.parseResult(body);
                        if(result.getSuccess()){
                            showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    pageIndex=1;
                                    loadDocuments();
                                }
                            });
                        }else{
                            showErrorAlert(result.getMessage());
                        }
                    }

                    @Override
                    public void onError() {
                        dismissLoading();
                        showSystemError();
                    }
                });
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent intent){
        super.onActivityResult(requestCode,resultCode,intent);
        // Only a child started with REQUEST_CHILD that returns RESULT_CHANGED triggers a reload;
        // any other result keeps the current list and page.
        if(requestCode==ResultCode.REQUEST_CHILD && resultCode==ResultCode.RESULT_CHANGED){
            pageIndex=1;
            loadDocuments();
        }
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
    }
}

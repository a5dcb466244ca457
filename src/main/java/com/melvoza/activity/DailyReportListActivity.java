/*
 * Shows a paged, searchable list of daily reports in a pull-to-refresh list, and lets the user
 * add, edit, delete and comment on reports through dialogs and a per-row popup menu. A pull-down
 * refresh, a new search, a successful delete, a saved new report and a changed child result each
 * reset page to 1 and call reloadReports, which replaces the list. Load-more increments page and
 * appends the next page instead. The shared state is reports (the adapter's backing list), page,
 * and the four search fields that go out with every list request. The dialogs are built in
 * onCreate and dismissed in onDestroy.
 */
package com.melvoza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.melvoza.R;
import com.melvoza.dialog.ContentEditDialog;
import com.melvoza.dialog.DailyReportCommentDialog;
import com.melvoza.dialog.DailyReportSearchDialog;
import com.melvoza.model.DailyReport;
import com.melvoza.model.JsonResult;
import com.melvoza.model.PageList;
import com.melvoza.model.SelectItem;
import com.melvoza.model.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.adapter.DailyReportAdapter;

import app.util.AppUtils;
import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.ResultCode;
import app.util.TextUtil;

public class DailyReportListActivity extends BaseToolbarActivity {

	/**
	 * Raw list holding DailyReport items; the same instance is given to the adapter, so it is
	 * changed in place (cleared, appended, edited) and then followed by a notify call.
	 */
	public List reports;
	public DailyReportAdapter adapter;
	/**
	 * One-based number of the most recently requested page.
	 */
	public Integer page = 1;
	
	public ImageButton searchButton;
	public ImageButton addButton; //添加按钮
	
	public DailyReportSearchDialog searchDialog;
	public ContentEditDialog editDialog;
	public DailyReportCommentDialog replyDialog;
	/**
	 * Gives today's date as yyyy-MM-dd so it can be compared as a string with a report's release
	 * date.
	 */
	public SimpleDateFormat dateFormat =  new SimpleDateFormat("yyyy-MM-dd");
	
	
	/**
	 * 搜索条件
	 */
	public int deptId = -1;
	/**
	 * userId and deptId start at -1, and month and keyword start empty, until the search dialog's
	 * OK handler overwrites all four; they are sent unchanged with every list request.
	 */
	public int userId = -1;
	public String month = "";
	public String keyword = "";
	
	
	public SmartRefreshLayout refreshLayout;
	public ListView listView;
	public ImageView emptyView; //无数据提示	
	
	/**
	 * 按当前页码和搜索条件加载日报列表
	 */
	private void reloadReports(){		
		// Loads one page using page and the search fields; page 1 replaces the list and later
		// pages append to it.
		showLoadingMessage("正在加载…");
		
		Map params = new HashMap();
		// Offset of the first row. Page 1 starts at 0 and page 3 at 2 ×
		// ResultCode.PAGE_SIZE, the same value that is sent as limit.
		params.put("start", "" + ((page - 1) * ResultCode.PAGE_SIZE));
        params.put("limit", ResultCode.PAGE_SIZE + "");
        params.put("param_dep_id", "" + deptId);
        params.put("param_user_id", "" + userId);
        params.put("param_month", month);
        params.put("param_keyword", keyword);
        // Newest first by id, so page 1 holds the highest ids.
        params.put("sort", "[{property:\"id\",direction:\"DESC\"}]");
        HttpUtil.enqueueRequest(this.getHttpClient(),
        		"https://www.app-server.example/dailyReport/getList",
				params, this, new HttpUtil.HttpCallback() {
					@Override
					public void onError() {
						dismissLoading();
						// A failed load-more steps page back, so the next attempt asks for the
						// same page instead of skipping one.
						if(page > 1){
							page--;
						}
						// Both finish calls are made because this callback cannot tell whether a
						// pull-down or a load-more started the request.
						refreshLayout.finishRefresh();
						refreshLayout.finishLoadMore();
						showSystemError();
					}
					@Override
					public void onSuccess(String content) {
						dismissLoading();
						// A reply that is not JSON leaves the list untouched; it finishes the
						// refresh layout and shows an error.
						if(TextUtil.isJsonContainer(content)){
							PageList pages = JsonUtil.parsePageList(content, DailyReport.class);
							// Clearing only on page 1 makes a refresh or a new search replace the
							// rows, while later pages add to them.
							if(page == 1){
								reports.clear();
							}
							reports.addAll(pages.getData());
							// The total record count is what the load-more listener compares with
							// adapter.getCount() to decide whether another page exists.
							adapter.setTotalCount(pages.getTotalRecord());
							// Invalidated on page 1 because the whole data set was swapped; on
							// later pages the list only grew.
							if(page == 1){
								adapter.notifyDataSetInvalidated();
							}else{
								adapter.notifyDataSetChanged();	
							}
							
							refreshLayout.finishRefresh();
							refreshLayout.finishLoadMore();
							//显示"没有数据"╮(╯▽╰)╭
					    	emptyView.setVisibility(reports.isEmpty() ? View.VISIBLE : View.INVISIBLE);
					    	//根据情况来现实列表和"没有数据"
					    	listView.setVisibility(reports.isEmpty() ? View.INVISIBLE : View.VISIBLE);
						}else{
							// Takes the error path, so a non-JSON reply on page 2 or later also
							// rolls page back.
							onError();
						}
					}
				});
	}
	
	
	/**
	 * 弹出菜单
	 */
	private void showPopupMenu(View anchor){
		// The anchor's tag is read as an index into reports.
		int pos = (Integer)anchor.getTag();
    	
		final DailyReport report = (DailyReport)reports.get(pos);
    	
    	PopupMenu popupMenu = new PopupMenu(this, anchor);
        //设置菜单的显示位置
    	popupMenu.setGravity(Gravity.RIGHT);
        //将R.menu.popmenu_dailyreport菜单资源加载到popup菜单中
    	popupMenu.getMenuInflater().inflate(R.menu.popmenu_dailyreport,popupMenu.getMenu());
        //显示菜单
    	popupMenu.show();
    	
        //弹出菜单的单击事件处理
    	popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
	        @Override
	        public boolean onMenuItemClick(MenuItem item) {
	        	int itemId = item.getItemId();
		    	if(itemId == R.id.act_edit ){
		    		showEditDialog(report);
	       		}else if(itemId == R.id.act_delete){
	       			deleteReport(report);
	       		}else if(itemId == R.id.act_reply){
	       			showReplyDialog(report);
	       		}		    	
	           return false;
	       }
    	});
    	
    	// Visibility rules: reply is offered to everyone, delete to the admin role, and edit plus
    	// delete to the report's own user only when its release date equals today; the same user
    	// viewing yesterday's report sees only reply.
    	final User user =  getCurrentUser();
    	Menu menu = popupMenu.getMenu();
    	// Both are hidden first, so only the checks below can turn them back on.
    	menu.findItem(R.id.act_edit).setVisible(false);
		menu.findItem(R.id.act_delete).setVisible(false);
		//评论都可以添加
		menu.findItem(R.id.act_reply).setVisible(true);
    	
    	//普通员工只能编辑或删除当日自己日报
    	if(user.hasRole("admin")){
    		menu.findItem(R.id.act_delete).setVisible(true);
    	}
    	if(user.equals(report.getUser()) && dateFormat.format(new Date()).equals(report.getReleaseDate())){
    		menu.findItem(R.id.act_edit).setVisible(true);
    		menu.findItem(R.id.act_delete).setVisible(true);
    	} 
    	
    	popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {

    		@Override
    		public void onDismiss(PopupMenu menu) {
    			Log.i("dismiss", "dismiss");
    		}
    	});
	}
	
	/**
	 * 显示编辑对话框
	 */
	public void showEditDialog(DailyReport report){
		// The selected id marks the following save as an update of this report rather than a new
		// one.
		editDialog.show();
		editDialog.setSelectedId(report.getId());
		editDialog.getContentInput().setText(report.getContent());
	}
	
	public void showReplyDialog(DailyReport report){
		replyDialog.show();
		// The dialog is shown first and then given the report to comment on.
		replyDialog.bindDailyReport(report);
	}
	
	
	/**
	 * Asks for confirmation, sends the report id as "ids", and only after the success alert is
	 * acknowledged reloads the list from page 1.
	 */
	public void deleteReport(final DailyReport report){
		showAskDialogRes(R.string.WARN_CONFIRM_DELETE, new BaseActivity.ConfirmCallback() {
			@Override
			public void onConfirm() {
				Map params = new HashMap();
				params.put("ids", "" + report.getId());
				showLoadingRes(R.string.MSG_SUBMIT);
				HttpUtil.enqueueRequest(getHttpClient(), 
						"https://www.app-server.example/dailyReport/delete", 
						params, 
						DailyReportListActivity.this, 
						new HttpUtil.HttpCallback() {
					
					@Override
					public void onError() {
						dismissLoading();
						showSystemError();
					}
					
					@Override
					public void onSuccess(String content) {
						dismissLoading();	
						JsonResult r = TextUtil.parseResult(content);
						// A failed result shows the server's message and leaves the list
						// unchanged.
						if(r.getSuccess()){
							showAlertResThen(R.string.MSG_DELETE_SUCCESS,
									new BaseActivity.ConfirmCallback() {
										@Override
										public void onConfirm() {
											page = 1;
											reloadReports();
										}
									});							
						}else{
							showErrorAlert(r.getMessage());
						}						
					}
				});
			}
		});
	}
	
	/**
	 * 通知Adapter刷新数据
	 */
	public void notifyAdapterChanged(){
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 提交日报
	 */
	public final void submitReport(final Integer id, final String content){
		if(content.trim().isEmpty()){
			return;
		}
	
		showAskDialogRes(R.string.WARN_CONFIRM_SUBMIT, new BaseActivity.ConfirmCallback() {
			@Override
			public void onConfirm() {
				showLoadingMessage("正在提交…");
				Map params = new HashMap();
				// id is sent only for an edit.
				if(id != null){
					params.put("id", "" + id);
				}				
				params.put("content", content);
				System.out.println(content);
				HttpUtil.enqueueRequest(getHttpClient(), 
						"https://www.app-server.example/dailyReport/save", 
						params, 
						DailyReportListActivity.this, 
						new HttpUtil.HttpCallback() {
					
					@Override
					public void onError() {
						dismissLoading();	
						editDialog.hide();
						showSystemError();
					}
					
					@Override
					public void onSuccess(String response) {
						dismissLoading(); 
						editDialog.hide();
						JsonResult r = TextUtil.parseResult(response);
						if(r.getSuccess()){
							if(id != null){
								// Linear search by id using Integer.equals, stopping at the first
								// match; if no loaded row matches, nothing changes except the
								// redraw.
								Iterator it =  reports.iterator();
						 		while(it.hasNext()){
						 			DailyReport tmp = (DailyReport)it.next();
						 			if(tmp.getId().equals(id)){
						 				tmp.setContent(content);
						 				break;
						 			}
						 		}
								adapter.notifyDataSetChanged();
							}else{
								page = 1;
								reloadReports();
							}
							System.out.println("setResult(Constants.RESULT_CODE_REFRESH_DAILY_REPORT);---------------------------");
							// Sets the result code that is returned to whichever activity started
							// this one.
							setResult(ResultCode.RESULT_DAILY_REPORT_SAVED);
						}else{
							showErrorAlert(r.getMessage());
						}						
					}
				});
			}
		});
	}
	
	
	/**
	 * 重写onActivityResult方法，
	 * 在返回一个正确代码后刷新列表
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the child request code combined with RESULT_CHANGED triggers a reload; any other
		// result is ignored.
		if(	requestCode == ResultCode.REQUEST_CHILD && 
			resultCode == ResultCode.RESULT_CHANGED){
			page =  1; //页面重置
			reloadReports();
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dailyreport_list);
		setToolbarTitle("日报");
		
		editDialog = new ContentEditDialog(this);
		// Confirm passes the dialog's selected id (null for a new report) and its current text to
		// submitReport.
		editDialog.setCallback(new ContentEditDialog.ConfirmListener() {
			@Override
			public void onConfirm() {
				submitReport(
					editDialog.getSelectedId(), 
					editDialog.getContentInput().getText().toString());
			}
		});
		replyDialog = new DailyReportCommentDialog(this);
		
		emptyView  = (ImageView)findViewById(R.id.img_nodata);
    	listView = (ListView)findViewById(R.id.list_lv);
    	refreshLayout = (SmartRefreshLayout)findViewById(R.id.refresh_layout);
    	
		// Created before the adapter so that the adapter and this activity share one list.
		reports = new ArrayList();
		adapter = new  DailyReportAdapter(reports, this);
		adapter.setItemListener(new DailyReportAdapter.DailyReportItemClickListener() {
			@Override
			public void itemClick(View v) {
				// The clicked view's tag is the row position; the view id selects between opening
				// comments and showing the popup menu.
				int  pos = (Integer)v.getTag();
				System.out.println(pos);
				DailyReport report = (DailyReport)reports.get(pos);
				int vId = v.getId();
				if(vId == R.id.val_comment_display){
					showReplyDialog(report);
				} else if (vId == R.id.btn_action){
					showPopupMenu(v);
				}
			}
		});
		listView.setAdapter(adapter);
		
		refreshLayout.setRefreshHeader(new MaterialHeader(this));
		refreshLayout.setRefreshFooter(new BallPulseFooter(this));
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
	        @Override
	        public void onRefresh(RefreshLayout refreshlayout) {
	        	page = 1;
	        	reloadReports();
	        }
	    });
		/**
    	 * 设置"加载更多"方法
    	 */
    	refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
            	// More pages exist only while the loaded count is below the last reported total.
            	// With 20 rows loaded out of 45, page is incremented and requested; with 45 of 45,
            	// a toast is shown and load-more is finished right away so the footer stops.
            	if(adapter.getCount() < adapter.getTotalCount()){
            		page++;
            		reloadReports();
            	}else {
            		showToastRes(R.string.warn_nomore_data);
        			refreshLayout.finishLoadMore();
            	}
            }
        });
        
        addButton = (ImageButton)findViewById(R.id.btn_add);
    	
    	addButton.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) {
				// Looks first in the loaded list for a report by the current user released today;
				// if one is found, it is opened for editing and its id is set so a save updates
				// it.
				editDialog.show();
				final EditText con = editDialog.getContentInput();
				Date currentDate = new Date();
	        	Iterator it =  reports.iterator();
		 		while(it.hasNext()){
		 			DailyReport temReport = (DailyReport)it.next();
		 			// Matches on both release date (today as yyyy-MM-dd) and user, stopping at the
		 			// first hit.
		 			if(temReport.getReleaseDate().equals(dateFormat.format(currentDate)) && temReport.getUser().equals(getCurrentUser())){
		 				editDialog.setSelectedId(temReport.getId());
		 				con.setText(temReport.getContent());						 				
		 				return;
		 			}
		 		}
				//直接从服务器拿当天
				showLoading();
				HttpUtil.enqueueRequest(getHttpClient(), 
						"https://www.app-server.example/dailyReport/getMy", 
						null, 
						DailyReportListActivity.this, 
						new HttpUtil.HttpCallback() {
					
					@Override
					public void onError() {
						dismissLoading();	
						editDialog.hide();
						showSystemError();	
					}
					
					@Override
					public void onSuccess(String content) {
						dismissLoading();
						if(TextUtil.isJsonContainer(content)){
							// The date format lets Gson read the report's date fields written as
							// "yyyy-MM-dd HH:mm".
							Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
							DailyReport report = gson.fromJson(content,new TypeToken<DailyReport>() {}.getType());
							/**
							 * 通过gson转为一个日报具体内容，赋值给各类
							 */
							editDialog.setSelectedId(report.getId());
							con.setText(report.getContent());
						}else{
							// A non-JSON reply leaves the dialog as a blank new report: with a
							// null id, a save creates one.
							editDialog.setSelectedId(null);
							con.setText("");
						}
						
					}
				});
				
			}
		});
    	
        searchButton = findViewById(R.id.btn_search);
    	searchButton.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) {
				searchDialog.open();
			}
		});
    	// A user outside a base department gets their own department id passed to the search
    	// dialog; a base-department user passes null.
    	User loginUser = AppUtils.getCurrentUser(getApplication());
    	
    	//非一级部门只能搜索自己部门
    	Integer searchDeptId = null;
    	if(!loginUser.getDepartment().isBase()){
    		searchDeptId = loginUser.getDepartment().getId();
    	}
    	
        searchDialog = new DailyReportSearchDialog(this, searchDeptId);
        searchDialog.setOkListener(new DailyReportSearchDialog.OkListener() {
			@Override
			public void onSubmit() {
				// Reads all four filters from the dialog, then starts again from page 1.
				deptId = ((SelectItem)searchDialog.getDepartmentSpinner().getSelectedItem()).getId();
				userId = ((SelectItem)searchDialog.getUserSpinner().getSelectedItem()).getId();
				month = ((SelectItem)searchDialog.getMonthSpinner().getSelectedItem()).getEname();
				keyword = searchDialog.getKeywordEdit().getText().toString();
				searchDialog.hide();
				page = 1;
				reloadReports();
			}
		});
        
        searchDialog.setCountListener(new DailyReportSearchDialog.CountListener() {
			@Override
			public void onSubmit() {
				// The count action reads only department and month, ignoring user and keyword.
				// Month is required, and both values are passed as extras that
				// DailyReportReportActivity reads.
				deptId = ((SelectItem)searchDialog.getDepartmentSpinner().getSelectedItem()).getId();
				month = ((SelectItem)searchDialog.getMonthSpinner().getSelectedItem()).getEname();
				if(month.isEmpty()){
					showErrorAlert("统计时需要选择月份！");
					return;
				}
				searchDialog.hide();
				Intent in = new Intent(DailyReportListActivity.this, DailyReportReportActivity.class);
				in.putExtra("param_dep_id", deptId);
				in.putExtra("param_month", month);
				startActivity(in);
			}
		});
    	
	        	// First load uses page 1 and the default filters.
	        	reloadReports();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissed so the dialogs do not outlive the activity window.
		editDialog.dismiss();
		replyDialog.dismiss();
		searchDialog.dismiss();
	}
}

/*
 * Lists abnormal extinguisher reports with paging, search filters, deletion and a jump to each
 * report's extinguisher list. The filter fields hold the values from the last search submit and
 * are sent on every loadList call, with the paging offset and a fixed sort by id, newest first. A
 * search submit, a confirmed deletion and a changed result from a child screen each reset to page
 * 1 and reload. Load-more and refresh follow the same rules as the extinguisher list: replace on
 * page 1, append after, roll back the page on failure.
 */
package com.melvoza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.melvoza.R;
import com.melvoza.dialog.ExtinguisherReportSearchDialog;
import com.melvoza.model.ExtinguisherAbnormalReport;
import com.melvoza.model.JsonResult;
import com.melvoza.model.PageList;
import com.melvoza.model.SelectItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.ReportAdapter;

import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.ResultCode;
import app.util.TextUtil;

public class ExtinguisherAbnormalReportListActivity extends BaseToolbarActivity {


	public ListView listView;
	public List<ExtinguisherAbnormalReport> items;
	public ReportAdapter adapter;
	public SmartRefreshLayout refreshLayout;
	
	public Integer pageNo = 1;
	/**
	 * -1 until a search is submitted; the value is sent as-is in every request.
	 */
	public Integer departmentId = -1;
	public Integer departmentRegionId = -1;
	/**
	 * Text filters start empty, so the first load is unfiltered.
	 */
	public String customerName = "";
	public String address = "";
	public String mobilePhone = "";
	public String num = "";
	
	public ExtinguisherReportSearchDialog searchDialog;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_extinguisher_abnormal_report_list);
		this.setToolbarTitle("数据通报");
		
		this.listView = (ListView) this.findViewById(R.id.lv_data);
		
		this.refreshLayout = (SmartRefreshLayout) this.findViewById(R.id.refresh_layout);
		
		this.items = new ArrayList<ExtinguisherAbnormalReport>();
		this.adapter = new ReportAdapter(this.items, this);
		// The handler takes each clicked view's tag as the row index in items, so the tag must be
		// an Integer within range; other button ids are ignored.
		this.adapter.setListener(new ReportAdapter.ReportItemListener(){

			@Override
			public void itemClick(View view) {
				int index = (Integer) view.getTag();
				ExtinguisherAbnormalReport item = items.get(index);
				int id = view.getId();
				if (id == R.id.btn_delete) {
					confirmDelete(item);
				} else if (id == R.id.btn_viewExtinguisher) {
					Intent intent = new Intent(ExtinguisherAbnormalReportListActivity.this, ExtinguisherAbnormalExtinguisherListActivity.class);
					intent.putExtra("param_report_id", item.getId());
					startActivity(intent);
				}
			}
			
		});
		
		this.listView.setAdapter(this.adapter);
		
		this.refreshLayout.setRefreshHeader(new MaterialHeader(this));
		this.refreshLayout.setRefreshFooter(new BallPulseFooter(this));		
	    this.refreshLayout.setOnRefreshListener(new OnRefreshListener() { 
	         @Override
	         public void onRefresh(RefreshLayout rLayout) {
	        	 pageNo = 1;
	        	 loadList();
	         }
	     });
	 
	     this.refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() { 
	         @Override
	         public void onLoadMore(RefreshLayout rLayout) {
	        	 // Load-more only fetches while fewer rows are shown than the last reported total;
	        	 // otherwise the footer is closed here because loadList is not called.
	        	 if (adapter.getCount() < adapter.getTotal()) {
	        		 pageNo++;
	        		 loadList();
	        	 } else {
	        		 showToastRes(R.string.warn_nomore_data);
	        		 refreshLayout.finishLoadMore();
	        	 }
	         }
	     });
	     
	     this.searchDialog = new ExtinguisherReportSearchDialog(this);
	     this.searchDialog.setOkListener(new ExtinguisherReportSearchDialog.SubmitListener(){

			@Override
			public void onSubmit() {
				// Filter values are read from the dialog only on submit, and each spinner item
				// must be a SelectItem or the cast throws.
				departmentId = ((SelectItem) searchDialog.getDepartmentSpinner().getSelectedItem()).getId();
				departmentRegionId = ((SelectItem) searchDialog.getRegionSpinner().getSelectedItem()).getId();
				address = searchDialog.getAddressEdit().getText().toString();
				customerName = searchDialog.getCustomerNameEdit().getText().toString();
				mobilePhone = searchDialog.getMphoneEdit().getText().toString();
				num = searchDialog.getNumEdit().getText().toString();
				
				// The dialog is hidden rather than dismissed so it can be shown again; onDestroy
				// dismisses it.
				searchDialog.hide();
				pageNo = 1;
				loadList();
			}
			
		});
	     
	     this.findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				searchDialog.showDialog();
			}
			
		});
	     
	     // The first load runs with the default filters: ids -1 and empty strings.
	     this.loadList();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the search dialog that submit only hides, so it does not outlive the activity.
		if (this.searchDialog != null)
			this.searchDialog.dismiss();
	}

	private void loadList() {
		this.showLoading();
		
		Map<String, String> map = new HashMap<String, String>();
		
		// Zero-based row offset: page 3 starts at 2 × ResultCode.PAGE_SIZE, and limit uses
		// the same page size.
		map.put("start", ((this.pageNo - 1) * ResultCode.PAGE_SIZE) + "");
		map.put("limit", ResultCode.PAGE_SIZE + "");

		// Ids are sent as the string "-1" when no department or region has been chosen.
		map.put("param_dep_id", this.departmentId + "");
		map.put("param_dep_region_id", this.departmentRegionId + "");
		map.put("param_customer_name", this.customerName);
		map.put("param_num", this.num);
		map.put("param_address", this.address + "");
		map.put("param_mphone", this.mobilePhone + "");
		
		// The sort parameter is a fixed string asking for descending id order.
		map.put("sort", "[{property:\"id\",direction:\"DESC\"}]");
		
		HttpUtil.enqueueRequest(this.getHttpClient(),
				"https://backend.example/extinguisherAbnormalReport/getList", map, this,
				new HttpUtil.HttpCallback() {

					@Override
					public void onSuccess(String json) {
						dismissLoading();
						if (TextUtil.isJsonContainer(json)) {
							PageList<ExtinguisherAbnormalReport> list = JsonUtil.parsePageList(json, ExtinguisherAbnormalReport.class);
							
							if (pageNo == 1) {
								items.clear();
							}
							
							items.addAll(list.getData());
							adapter.setTotal(list.getTotalRecord());
							// The toolbar title is updated with the total record count from each
							// successful page.
							setToolbarTitle("数据通报(" + list.getTotalRecord() + ")");
							adapter.notifyDataSetChanged();
							
							refreshLayout.finishRefresh();
					        refreshLayout.finishLoadMore();
							
						} else {
							// A body that is not a JSON container goes through the same path as a
							// request failure.
							onError();
						}
					}

					@Override
					public void onError() {
						dismissLoading();
						// Undoes the increment made by load-more so the failed page is requested
						// again; page 1 stays at 1.
						if (pageNo > 1) {
							pageNo--;
						}
						refreshLayout.finishRefresh();
						refreshLayout.finishLoadMore();
						showSystemError();
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this request code paired with RESULT_CHANGED triggers a reload from page 1; other
		// results leave the list as it is.
		if (requestCode == ResultCode.REQUEST_CHILD && resultCode == ResultCode.RESULT_CHANGED) {
			this.pageNo = 1;
			this.loadList();
		}
	}
	
	/**
	 * Asks for confirmation, then posts the report id for deletion. On success, it shows an alert
	 * and reloads page 1 once that alert is confirmed. On a failed result it shows the server's
	 * message, and on a request error it shows a system error; in both cases the list is left
	 * unchanged.
	 */
	public void confirmDelete(final ExtinguisherAbnormalReport report) {
		this.showAskDialogRes(R.string.WARN_CONFIRM_DELETE, new BaseActivity.ConfirmCallback() {

			@Override
			public void onConfirm() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", report.getId() + "");
				showLoadingRes(R.string.MSG_SUBMIT);
				HttpUtil.enqueueRequest(getHttpClient(),
						"https://backend.example/extinguisherAbnormalReport/delete", map, ExtinguisherAbnormalReportListActivity.this,
						new HttpUtil.HttpCallback() {

							@Override
							public void onSuccess(String json) {
								dismissLoading();
								JsonResult jr = TextUtil.parseResult(json);
								// The reload waits for the user to confirm the success alert, so
								// the deleted row stays visible until then.
								if (jr.getSuccess()) {
									showAlertResThen(R.string.MSG_DELETE_SUCCESS,
											new BaseActivity.ConfirmCallback() {

												@Override
												public void onConfirm() {
													pageNo = 1;
													loadList();
												}
											});
								} else {
									showErrorAlert(jr.getMessage());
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
	
}

/*
 * Shows a paged, pull-to-refresh list of extinguisher purchase forms loaded from the server,
 * newest id first, and lets the user open, add or delete entries. The fields page, forms and
 * adapter are shared by every flow: the refresh, load-more, delete and child-result handlers set
 * page and then call loadList. The loadList callback either replaces the rows (page 1) or appends
 * them, then notifies the adapter that was built over forms. The current user's roles decide which
 * list endpoint is called and whether the add button is shown.
 */
package com.melvoza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.melvoza.R;
import com.melvoza.model.JsonResult;
import com.melvoza.model.OrderExtinguisherForm;
import com.melvoza.model.PageList;
import com.melvoza.model.User;
import com.melvoza.taskActivity.orderExtinguisher.OrderExtinguisherFormDetailPanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.OrderExtinguisherFormAdapter;

import app.util.AppUtils;
import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.ResultCode;
import app.util.TextUtil;

public class OrderExtinguisherListActivity extends BaseToolbarActivity {

	/**
	 * 1-based number of the page last requested; loadList turns it into the start offset, and a
	 * failed load-more steps it back.
	 */
	public Integer page = 1;
	/**
	 * Rows handed to the adapter; both click handlers look rows up here by the position the list
	 * view or the view tag reports.
	 */
	public List<OrderExtinguisherForm> forms;
	public OrderExtinguisherFormAdapter adapter;
	public ListView listView;
	public String query = "";
	public SmartRefreshLayout refreshLayout;
	public ImageView noDataView;
	/**
	 * Read once in onCreate and reused by loadList to pick the endpoint.
	 */
	public User user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_extinguisher_list);
		setToolbarTitle("灭火器采购");

		noDataView = (ImageView) findViewById(R.id.img_nodata);
		listView = (ListView) findViewById(R.id.list_order_extinguisher_form);
		refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
		forms = new ArrayList<OrderExtinguisherForm>();
		adapter = new OrderExtinguisherFormAdapter(forms, this);
		// Row buttons report their row index through the view tag; only btn_delete acts, and any
		// other id is ignored.
		adapter.setListener(new OrderExtinguisherFormAdapter.ItemClickListener() {
			@Override
			public void itemClick(View v) {
				int pos = (int) v.getTag();
				OrderExtinguisherForm form = forms.get(pos);
				if (v.getId() == R.id.btn_delete) {
					deleteForm(form);
				}
			}
		});
		listView.setAdapter(adapter);
		// Opens the detail panel in "viewDetail" mode with startActivity, so returning from it
		// does not reload the list.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				System.out.println("position:" + position);
				OrderExtinguisherForm form = forms.get(position);
				Intent intent = new Intent(OrderExtinguisherListActivity.this, OrderExtinguisherFormDetailPanel.class);
				intent.putExtra("id", form.getId());
				intent.putExtra("action", "viewDetail");
				startActivity(intent);
			}
		});

		// 设置下拉刷新header和footer
		refreshLayout.setRefreshHeader(new MaterialHeader(this));
		refreshLayout.setRefreshFooter(new BallPulseFooter(this));
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				// Pull-to-refresh restarts at page 1, which makes the success callback clear forms
				// before adding rows.
				page = 1;
				loadList();
			}
		});
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshlayout) {
				// Another page is requested only while fewer rows are held than the total from the
				// last successful load, e.g. 20 of 45 rows moves to page 2. Otherwise no request
				// is sent, so the footer is stopped here.
				if (adapter.getCount() < adapter.getTotalCount()) {
					page++;
					loadList();
				} else {
					showToastRes(R.string.warn_nomore_data);
					refreshLayout.finishLoadMore();
				}
			}
		});


		user = AppUtils.getCurrentUser(getApplication());
		ImageButton btnAdd = (ImageButton) findViewById(R.id.btn_add);
		// Only the admin, gudong and kuguan roles get the add button; the new-form panel is
		// started for a result so onActivityResult can reload.
		if (user.hasRole("admin") || user.hasRole("gudong") || user.hasRole("kuguan")) {
			btnAdd.setVisibility(View.VISIBLE);
			btnAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OrderExtinguisherListActivity.this, OrderExtinguisherFormDetailPanel.class);
					intent.putExtra("action", "new");
					startActivityForResult(intent, ResultCode.REQUEST_CHILD);
				}
			});
		} else {
			btnAdd.setVisibility(View.GONE);
		}

		// The first load runs with page still 1.
		loadList();
	}

	/**
	 * 加载表单列表
	 */
	private void loadList() {
		showLoading();
		Map<String, String> params = new HashMap<>();
		// The offset is page-based, with ResultCode.PAGE_SIZE as the page size: page 3 asks
		// for rows starting at 2 × that value.
		params.put("start", "" + (this.page - 1) * ResultCode.PAGE_SIZE);
		params.put("limit", "" + ResultCode.PAGE_SIZE);
		// Sorting by id descending puts the newest forms first and gives offset paging a fixed
		// order.
		params.put("sort", "[{property:\"id\",direction:\"DESC\"}]");

		String url = "/orderExtinguisherForm/getList";
		// Users with the gonghuoshang role get the provider endpoint; both endpoints receive the
		// same paging and sort parameters.
		if (user.hasRole("gonghuoshang")) {
			url = "/orderExtinguisherForm/getListByProvider";
		}

		HttpUtil.enqueueRequest(getHttpClient(), "https://server.example" + url, params, this, new HttpUtil.HttpCallback() {

			@Override
			public void onError() {
				dismissLoading();
				// A failed load-more steps page back so the next attempt asks for the same page;
				// page 1 is never decremented. Both indicators are stopped because either one may
				// have started this request.
				if (page > 1) {
					page--;
				}
				refreshLayout.finishRefresh();
				refreshLayout.finishLoadMore();
				showSystemError();
			}

			@Override
			public void onSuccess(String json) {
				dismissLoading();
				System.out.println(json);
				// A body that is not a JSON container leaves the rows, the total and the title as
				// they were, and shows an error.
				if (TextUtil.isJsonContainer(json)) {
					PageList<OrderExtinguisherForm> pageList = JsonUtil.parsePageList(json, OrderExtinguisherForm.class);
					// Page 1 replaces the rows and the list is invalidated so it is rebuilt; later
					// pages are appended and only a data change is signalled.
					if (page == 1) {
						forms.clear();
					}
					forms.addAll(pageList.getData());

					// This total drives the load-more check and the count shown in the toolbar
					// title.
					adapter.setTotalCount(pageList.getTotalRecord());
					setToolbarTitle("灭火器采购(" + pageList.getTotalRecord() + ")");
					if (page == 1) {
						adapter.notifyDataSetInvalidated();
					} else {
						adapter.notifyDataSetChanged();
					}

					//加载完数据后要关闭刷新
					refreshLayout.finishRefresh();
					refreshLayout.finishLoadMore();

					//没有数据则显示无数据图标
					noDataView.setVisibility(forms.isEmpty() ? View.VISIBLE : View.INVISIBLE);
					listView.setVisibility(forms.isEmpty() ? View.INVISIBLE : View.VISIBLE);
				} else {
					// Reuses onError, which also steps page back and stops both indicators.
					onError();
				}
			}

		});
	}

	/**
	 * Asks for confirmation, then posts the form's id as "ids". On success the user dismisses an
	 * alert, after which the list reloads from page 1 so the row goes away and the total is
	 * updated; a server failure shows its message and keeps the rows.
	 */
	public void deleteForm(OrderExtinguisherForm form) {
		showAskDialogRes(R.string.WARN_CONFIRM_DELETE, new ConfirmCallback() {

			@Override
			public void onConfirm() {
				Map<String, String> params = new HashMap<>();
				params.put("ids", "" + form.getId());
				showLoadingRes(R.string.MSG_SUBMIT);

				HttpUtil.enqueueRequest(getHttpClient(), "https://server.example/orderExtinguisherForm/delete", params, OrderExtinguisherListActivity.this, new HttpUtil.HttpCallback() {

					@Override
					public void onError() {
						dismissLoading();
						showSystemError();
					}

					@Override
					public void onSuccess(String json) {
						dismissLoading();
						JsonResult result = TextUtil.parseResult(json);
						if (result.getSuccess()) {
							showAlertResThen(R.string.MSG_DELETE_SUCCESS, new ConfirmCallback() {

								@Override
								public void onConfirm() {
									page = 1;
									loadList();
								}

							});
						} else {
							showErrorAlert(result.getMessage());
						}
					}

				});

			}

		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when the panel opened by the add button returns ResultCode.RESULT_CHANGED.
		// Any other result keeps the current rows.
		if (requestCode == ResultCode.REQUEST_CHILD && resultCode == ResultCode.RESULT_CHANGED) {
			this.page = 1;
			loadList();
		}
	}

}

/*
 * Shows a paged, pull-to-refresh list of extinguisher-box allotment forms from the server, with
 * options to open or delete a form and, for some roles, to add one. onCreate sets up the views,
 * the ExtinguisherBoxFormAdapter and the refresh callbacks, and ends by calling loadList. pageNum
 * and dataList are shared between the callbacks and loadList. Setting pageNum to 1 before a load
 * (refresh, successful delete, RESULT_CHANGED from the add screen) makes loadList clear and refill
 * the rows. Load-more raises pageNum only while the adapter shows fewer rows than the server's
 * total.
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
import com.melvoza.model.AllotExtinguisherboxForm;
import com.melvoza.model.JsonResult;
import com.melvoza.model.PageList;
import com.melvoza.model.User;
import com.melvoza.taskActivity.allotExtinguisherbox.AllotExtinguisherboxFormDetailPanel;

import app.adapter.ExtinguisherBoxFormAdapter;
import app.util.AppUtils;
import app.util.ResultCode;
import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllotExtinguisherboxListActivity extends BaseToolbarActivity {
	/**
	 * The current 1-based page. It becomes the start offset in loadList and is decremented again
	 * when that page fails to load.
	 */
	public Integer pageNum = 1;

	/**
	 * Holds AllotExtinguisherboxForm rows and is passed to the adapter by reference, so in-place
	 * changes followed by a notify call update the list.
	 */
	public List dataList;

	public ExtinguisherBoxFormAdapter adapter;

	public ImageView noDataImage;

	public SmartRefreshLayout refreshLayout;

	public ListView listView;

	public String keyword = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allot_extinguisherbox_list);
		setToolbarTitle("灭火器箱调拨");

		noDataImage = (ImageView) findViewById(R.id.img_nodata);
		listView = (ListView) findViewById(R.id.lv_allot_extinguisherbox_form);
		refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
		dataList = new ArrayList();
		adapter = new ExtinguisherBoxFormAdapter(dataList, this);
		adapter.setListener(new ExtinguisherBoxFormAdapter.BoxItemClickListener() {
			@Override
			public void itemClick(View v) {
				// The tag on the clicked child view is taken as the row index into dataList, so it
				// must match the current rows.
				Integer pos = (Integer) v.getTag();
				final AllotExtinguisherboxForm form = (AllotExtinguisherboxForm) dataList.get(pos);

				// Only clicks on the delete button are acted on.
				if (v.getId() == R.id.btn_delete) {
					deleteForm(form);
				}
			}
		});
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AllotExtinguisherboxForm form = (AllotExtinguisherboxForm) dataList.get(position);
				// The detail screen is opened without requesting a result, so returning from it
				// leaves the list as it is.
				Intent i = new Intent(AllotExtinguisherboxListActivity.this, AllotExtinguisherboxFormDetailPanel.class);
				i.putExtra("id", form.getId());
				i.putExtra("action", "viewDetail");
				startActivity(i);
			}
		});

		MaterialHeader header = new MaterialHeader(this);
		refreshLayout.setRefreshHeader(header);
		refreshLayout.setRefreshFooter(new BallPulseFooter(this));
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout layout) {
				pageNum = 1;
				loadList();
			}
		});

		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout layout) {
				// Compares the rows held by the adapter with the last reported total. When nothing
				// is left, the footer is finished immediately and a toast is shown instead of a
				// request.
				if (adapter.getCount() < adapter.getTotalCount()) {
					pageNum++;
					loadList();
				} else {
					showToastRes(R.string.warn_nomore_data);
					refreshLayout.finishLoadMore();
				}
			}
		});

		User user = AppUtils.getCurrentUser(getApplication());
		ImageButton btnAdd = (ImageButton) findViewById(R.id.btn_add);
		// Users without any of the admin, gudong or kuguan roles never see the add button; GONE
		// also frees its space in the layout.
		if (!user.hasRole("admin") && !user.hasRole("gudong") && !user.hasRole("kuguan")) {
			btnAdd.setVisibility(View.GONE);
		} else {
			btnAdd.setVisibility(View.VISIBLE);
			btnAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(AllotExtinguisherboxListActivity.this, AllotExtinguisherboxFormDetailPanel.class);
					i.putExtra("action", "new");
					// The request code REQUEST_CHILD is what onActivityResult checks before
					// reloading.
					startActivityForResult(i, ResultCode.REQUEST_CHILD);
				}
			});
		}
		loadList();
	}

	private void loadList() {
		super.showLoading();
		Map params = new HashMap();

		// Page 2 with a page size of 10 sends start 10 and limit 10, so records 10 to 19 in
		// descending id order.
		params.put("start", (pageNum - 1) * ResultCode.PAGE_SIZE + "");
		params.put("limit", ResultCode.PAGE_SIZE + "");
		params.put("sort", "[{property:\"id\",direction:\"DESC\"}]");

		HttpUtil.enqueueRequest(getHttpClient(), "https://www.fire-service.example/allotExtinguisherboxForm/getList", params, this, new HttpUtil.HttpCallback() {
			@Override
			public void onError() {
				dismissLoading();
				// Undoes a load-more increment so the failed page can be retried, and leaves page
				// 1 unchanged. Finishing both the footer and the header covers whichever one
				// started the load.
				if (pageNum > 1) pageNum--;
				refreshLayout.finishLoadMore();
				refreshLayout.finishRefresh();
				showSystemError();
			}

			@Override
			public void onSuccess(String body) {
				dismissLoading();
				System.out.println(body);
				if (TextUtil.isJsonContainer(body)) {
					PageList list = JsonUtil.parsePageList(body, AllotExtinguisherboxForm.class);
					// A first-page load drops the old rows before adding the new ones; later pages
					// are appended. Invalidating on page 1 rebuilds the views, while
					// notifyDataSetChanged is enough for appended rows.
					if (pageNum == 1) dataList.clear();
					dataList.addAll(list.getData());
					adapter.setTotalCount(list.getTotalRecord());

					setToolbarTitle("灭火器箱调拨(" + list.getTotalRecord() + ")");
					if (pageNum == 1) {
						adapter.notifyDataSetInvalidated();
					} else {
						adapter.notifyDataSetChanged();
					}
					refreshLayout.finishLoadMore();
					refreshLayout.finishRefresh();

					// The no-data image replaces the list when no rows are loaded.
					noDataImage.setVisibility(dataList.isEmpty() ? View.VISIBLE : View.INVISIBLE);
					listView.setVisibility(dataList.isEmpty() ? View.INVISIBLE : View.VISIBLE);
				} else {
					// A response that is not a JSON container goes through the same path as a
					// network error, so pageNum is rolled back there.
					onError();
				}
			}
		});
	}

	/**
	 * After the user confirms, sends the form id as "ids". A successful delete reloads from page 1
	 * once the success alert is dismissed. A failed result shows the server's message, and a
	 * network error shows only the generic error, in both cases without a reload.
	 */
	public void deleteForm(final AllotExtinguisherboxForm form) {
		super.showAskDialogRes(R.string.WARN_CONFIRM_DELETE, new BaseActivity.ConfirmCallback() {
			@Override
			public void onConfirm() {
				Map params = new HashMap();
				params.put("ids", form.getId() + "");
				showLoadingRes(R.string.MSG_SUBMIT);
				HttpUtil.enqueueRequest(getHttpClient(), "https://www.fire-service.example/allotExtinguisherboxForm/delete", params, AllotExtinguisherboxListActivity.this, new HttpUtil.HttpCallback() {
					@Override
					public void onError() {
						dismissLoading();
						showSystemError();
					}

					@Override
					public void onSuccess(String body) {
						dismissLoading();
						JsonResult result = TextUtil.parseResult(body);
						if (result.getSuccess()) {
							showAlertResThen(R.string.MSG_DELETE_SUCCESS, new BaseActivity.ConfirmCallback() {
								@Override
								public void onConfirm() {
									pageNum = 1;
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
		// Reloads only when the add screen returns RESULT_CHANGED. Any other result keeps the
		// current list.
		if (requestCode == ResultCode.REQUEST_CHILD && resultCode == ResultCode.RESULT_CHANGED) {
			// Resetting to page 1 makes loadList clear dataList and fetch from the first record
			// instead of appending.
			pageNum = 1;
			loadList();
		}
	}

}

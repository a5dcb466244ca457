/*
 * Shows a paged, pull-to-refresh list of extinguisher allotment forms loaded from the server, and
 * lets the user open, delete and, for some roles, create forms. onCreate wires the views, adapter
 * and refresh callbacks, then calls loadList for the first page. pageNum, dataList and the
 * adapter's total count are the shared state that loadList reads and updates. Refresh, a
 * successful delete and a RESULT_CHANGED return from the add screen all reset pageNum to 1 before
 * loadList, so it replaces the rows instead of appending. Load-more increments pageNum only while
 * fewer rows are shown than the server's total.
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
import com.melvoza.model.AllotExtinguisherForm;
import com.melvoza.model.JsonResult;
import com.melvoza.model.PageList;
import com.melvoza.model.User;
import com.melvoza.taskActivity.allotExtinguisher.AllotExtinguisherFormDetailPanel;

import app.adapter.AllotExtinguisherAdapter;
import app.util.AppUtils;
import app.util.ResultCode;
import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllotExtinguisherListActivity extends BaseToolbarActivity {
	/**
	 * A 1-based page index that loadList turns into a request offset. A failed request steps it
	 * back so the next load-more retries the same page.
	 */
	public Integer pageNum = 1;

	/**
	 * Raw list of AllotExtinguisherForm rows, shared by reference with the adapter, so loadList
	 * changes it in place and then notifies the adapter.
	 */
	public List dataList;

	public AllotExtinguisherAdapter adapter;

	public ImageView noDataImage;

	public SmartRefreshLayout refreshLayout;

	public ListView listView;

	public String keyword = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allot_extinguisher_list);
		setToolbarTitle("灭火器调拨");

		noDataImage = (ImageView) findViewById(R.id.img_nodata);
		listView = (ListView) findViewById(R.id.lv_allot_extinguisher_form);
		refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
		dataList = new ArrayList();
		adapter = new AllotExtinguisherAdapter(this.dataList, this);
		adapter.setItemClickListener(new AllotExtinguisherAdapter.AllotItemClickListener() {
			@Override
			public void itemClick(View v) {
				// The row position is read from the clicked child view's tag and used to index
				// dataList directly, so it must match the current list contents.
				Integer pos = (Integer) v.getTag();
				final AllotExtinguisherForm form = (AllotExtinguisherForm) dataList.get(pos);

				// Only the delete button is handled here; clicks on other tagged child views do
				// nothing.
				if (v.getId() == R.id.btn_delete) {
					deleteForm(form);
				}
			}
		});
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AllotExtinguisherForm form = (AllotExtinguisherForm) dataList.get(position);
				// Opening an existing form uses plain startActivity with no result, so coming back
				// from it does not reload the list.
				Intent i = new Intent(AllotExtinguisherListActivity.this, AllotExtinguisherFormDetailPanel.class);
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
				// Another page is requested only while the adapter holds fewer rows than the total
				// reported by the last response. Otherwise the footer is closed at once with a
				// toast, so it does not keep spinning.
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
		// The add button is shown only to users with at least one of the admin, gudong or kuguan
		// roles; for everyone else it is removed from the layout with GONE.
		if (!user.hasRole("admin") && !user.hasRole("gudong") && !user.hasRole("kuguan")) {
			btnAdd.setVisibility(View.GONE);
		} else {
			btnAdd.setVisibility(View.VISIBLE);
			btnAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(AllotExtinguisherListActivity.this, AllotExtinguisherFormDetailPanel.class);
					i.putExtra("action", "new");
					// Started for a result so that onActivityResult can reload the list when a new
					// form was saved.
					startActivityForResult(i, ResultCode.REQUEST_CHILD);
				}
			});
		}
		loadList();
	}

	private void loadList() {
		super.showLoading();
		Map params = new HashMap();

		// The offset is zero-based: with a page size of 10, page 3 sends start 20 and limit 10.
		// The sort asks for the highest id first.
		params.put("start", (pageNum - 1) * ResultCode.PAGE_SIZE + "");
		params.put("limit", ResultCode.PAGE_SIZE + "");
		params.put("sort", "[{property:\"id\",direction:\"DESC\"}]");

		HttpUtil.enqueueRequest(getHttpClient(), "https://www.fire-service.example/allotExtinguisherForm/getList", params, this, new HttpUtil.HttpCallback() {
			@Override
			public void onError() {
				dismissLoading();
				// Rolling back undoes the increment made by load-more, and page 1 is never
				// decremented. Both finish calls run because either the header or the footer may
				// be active.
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
					PageList list = JsonUtil.parsePageList(body, AllotExtinguisherForm.class);
					// Page 1 replaces the rows and later pages append to them. On page 1 the
					// adapter is invalidated so the list rebuilds its views; appended pages use
					// notifyDataSetChanged instead.
					if (pageNum == 1) dataList.clear();
					dataList.addAll(list.getData());
					adapter.setTotalCount(list.getTotalRecord());

					setToolbarTitle("灭火器调拨(" + list.getTotalRecord() + ")");
					if (pageNum == 1) {
						adapter.notifyDataSetInvalidated();
					} else {
						adapter.notifyDataSetChanged();
					}
					refreshLayout.finishLoadMore();
					refreshLayout.finishRefresh();

					// An empty result swaps the list for the no-data image.
					noDataImage.setVisibility(dataList.isEmpty() ? View.VISIBLE : View.INVISIBLE);
					listView.setVisibility(dataList.isEmpty() ? View.INVISIBLE : View.VISIBLE);
				} else {
					// A body that is not a JSON container is handled like a network failure,
					// including the page rollback.
					onError();
				}
			}
		});
	}

	/**
	 * Asks for confirmation, then sends this one form's id as "ids". On success the list reloads
	 * from page 1 only after the user dismisses the success alert. A failed result shows the
	 * server's message and does not reload.
	 */
	public void deleteForm(final AllotExtinguisherForm form) {
		super.showAskDialogRes(R.string.WARN_CONFIRM_DELETE, new BaseActivity.ConfirmCallback() {
			@Override
			public void onConfirm() {
				Map params = new HashMap();
				params.put("ids", form.getId() + "");
				showLoadingRes(R.string.MSG_SUBMIT);
				HttpUtil.enqueueRequest(getHttpClient(), "https://www.fire-service.example/allotExtinguisherForm/delete", params, AllotExtinguisherListActivity.this, new HttpUtil.HttpCallback() {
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
		// Reloads only when the add screen returns RESULT_CHANGED. Any other result leaves
		// the list unchanged.
		if (requestCode == ResultCode.REQUEST_CHILD && resultCode == ResultCode.RESULT_CHANGED) {
			pageNum = 1;
			loadList();
		}
	}

}

/*
 * Shows a paged list of the extinguisher records for one report, fetched from the backend by the
 * report id passed in the launching intent's extras. Pull-to-refresh resets to page 1 and reloads.
 * Load-more advances the page only while the adapter holds fewer rows than the total from the last
 * response. loadList sends the report id with an offset and a limit; its callback replaces the
 * rows on page 1, appends them on later pages, then closes both refresh indicators. pageNo is
 * shared by the listeners and the callback, and a failed page rolls it back.
 */
package com.melvoza.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.melvoza.R;
import com.melvoza.model.Extinguisher;
import com.melvoza.model.PageList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.AbnormalAdapter;

import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.ResultCode;
import app.util.TextUtil;

public class ExtinguisherAbnormalExtinguisherListActivity extends BaseToolbarActivity {

	public ListView listView;
	public List<Extinguisher> items;
	public AbnormalAdapter adapter;
	public SmartRefreshLayout refreshLayout;

	/**
	 * pageNo is a 1-based page number that loadList turns into a row offset; reportId stays -1
	 * until the intent extras supply one.
	 */
	public Integer pageNo = 1;
	public Integer reportId = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_extinguisher_abnormal_extinguisher_list);
		this.setToolbarTitle("灭火器");
		
		this.listView = (ListView) this.findViewById(R.id.lv_data);
		this.refreshLayout = (SmartRefreshLayout) this.findViewById(R.id.refresh_layout);
		
		this.items = new ArrayList<Extinguisher>();
		this.adapter = new AbnormalAdapter(this.items, this, null);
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
	        	 // Compares the rows shown with the total set from the last successful response;
	        	 // when no more remain, no request is made, so the footer must be closed here.
	        	 if (adapter.getCount() < adapter.getTotal()) {
	        		 pageNo++;
	        		 loadList();
	        	 } else {
	        		 showToastRes(R.string.warn_nomore_data);
	        		 refreshLayout.finishLoadMore();
	        	 }
	         }
	     });
		
		// Without extras no request is made and the list stays empty; if the bundle lacks the key,
		// getInt yields 0 and that id is sent.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			reportId = bundle.getInt("param_report_id");
			System.out.println("param_report_id:" + reportId);
			
			this.loadList();
		}
	}

	public void loadList() {
		this.showLoading();
		Map<String, String> map = new HashMap<String, String>();
		
		map.put("param_report_id", reportId + "");
		// start is a zero-based row offset with the same page size as limit, so page 3 starts at 2
		// × ResultCode.PAGE_SIZE.
		map.put("start", ((this.pageNo - 1) * ResultCode.PAGE_SIZE) + "");
		map.put("limit", ResultCode.PAGE_SIZE + "");
		
		HttpUtil.enqueueRequest(this.getHttpClient(),
				"https://backend.example/extinguisher/getListByReportId", map, this,
				new HttpUtil.HttpCallback() {
					
					@Override
					public void onSuccess(String json) {
						dismissLoading();
						
						if (TextUtil.isJsonContainer(json)) {
							PageList<Extinguisher> list = JsonUtil.parsePageList(json, Extinguisher.class);
							// Page 1 (first load or pull-to-refresh) replaces the old rows, so a
							// refresh does not duplicate them; later pages append.
							if (pageNo == 1) {
								items.clear();
							}
							
							items.addAll(list.getData());
							adapter.setTotal(list.getTotalRecord());
							adapter.notifyDataSetChanged();
							
							refreshLayout.finishLoadMore();
					        refreshLayout.finishRefresh();
							
						} else {
							// A body that is not a JSON container is handled exactly like a
							// network failure.
							onError();
						}
					}
					
					@Override
					public void onError() {
						dismissLoading();
						// Rolling back the page means the next load-more asks for the same page
						// again; page 1 is never decremented, so pageNo stays at least 1.
						if (pageNo > 1) {
							pageNo--;
						}
						refreshLayout.finishLoadMore();
						refreshLayout.finishRefresh();
						showSystemError();
					}
				});

	}
}

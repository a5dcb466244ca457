/*
 * Shows a summary report for one department and month, taken from intent extras such as those sent
 * by the daily report list's count action. The whole report comes from a single request with no
 * paging. Each successful load clears and refills the list, and a pull-down refresh repeats the
 * same request. Without extras, no request is made when the activity starts.
 */
package com.melvoza.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.melvoza.R;
import com.melvoza.model.DailyReportReport;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.DailyReportReportAdapter;

import app.util.HttpUtil;
import app.util.TextUtil;

public class DailyReportReportActivity extends BaseToolbarActivity {
		
	public List reports;
	public DailyReportReportAdapter adapter;
	/**
	 * The defaults, -1 and empty, are sent when the extras lack either key.
	 */
	public Integer deptId = -1;
	public String month = "";
	public SimpleDateFormat yearMonthFormat =  new SimpleDateFormat("yyyy年M月");
	public SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-M");
	
	public SmartRefreshLayout refreshLayout;
	public ListView listView;
	public ImageView emptyView; //无数据提示
	
	/**
	 * 按部门和月份加载日报报表
	 */
	private void reloadReport(){
		showLoadingMessage("正在加载…");
		
		Map params = new HashMap();
        params.put("param_dep_id", "" + deptId);
        params.put("param_month", month);
        HttpUtil.enqueueRequest(this.getHttpClient(),
        		"https://www.app-server.example/dailyReport/getReport",
				params, this, new HttpUtil.HttpCallback() {
					@Override
					public void onError() {
						dismissLoading();
						// Only a refresh header is set here, so only the refresh needs finishing.
						refreshLayout.finishRefresh();
						showSystemError();
					}
					@Override
					public void onSuccess(String content) {
						dismissLoading();
						if(TextUtil.isJsonContainer(content)){
							JSON.parseArray(content);
							Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
							// The body is read as a JSON array of DailyReportReport, with the same
							// date format as the list screen. Clearing before adding makes each
							// load replace the previous rows.
							List<DailyReportReport> reportss = gson.fromJson(content,new TypeToken<List<DailyReportReport>>() {}.getType());
							reports.clear();							
							reports.addAll(reportss);
							
							adapter.notifyDataSetChanged();	
							refreshLayout.finishRefresh();
							
							//显示"没有数据"╮(╯▽╰)╭
					    	emptyView.setVisibility(reports.isEmpty() ? View.VISIBLE : View.INVISIBLE);
					    	//根据情况来现实列表和"没有数据"
					    	listView.setVisibility(reports.isEmpty() ? View.INVISIBLE : View.VISIBLE);
						} else {
							// A non-JSON reply goes through the same path as a network error.
							onError();
						}
					}
				});
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily_report_report);
		emptyView  = (ImageView)findViewById(R.id.img_nodata);
		setToolbarTitle("日报报表");
    	listView = (ListView)findViewById(R.id.list_lv);
    	refreshLayout = (SmartRefreshLayout)findViewById(R.id.refresh_layout);
    	
		reports = new ArrayList();
		adapter = new  DailyReportReportAdapter(reports, this);

		listView.setAdapter(adapter);
		
		refreshLayout.setRefreshHeader(new MaterialHeader(this));
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
	        @Override
	        public void onRefresh(RefreshLayout refreshlayout) {
	        	reloadReport();
	        }
	    });
    	
    	
    	// Each extra is read only if present; otherwise the field keeps its default. A bundle is
    	// required before the first load.
    	Bundle bundle = this.getIntent().getExtras();
    	if(bundle != null){
    		if(bundle.containsKey("param_dep_id")){
    			// Read as an int, which matches the int department id that the list activity puts
    			// in.
    			deptId = bundle.getInt("param_dep_id");
    		}
    		if(bundle.containsKey("param_month")){
    			month = bundle.getString("param_month");
    		}
    		reloadReport();
    	}
	}
}

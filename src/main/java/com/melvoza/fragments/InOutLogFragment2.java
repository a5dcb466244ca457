/*
 * Shows a paged list of extinguisher in/out logs for one repair sub-form, with pull-to-refresh and
 * load-more. onCreateView only inflates the layout; setRepairForm stores the form and calls
 * initViews, which binds the views, builds the adapter over a new list and loads the current page,
 * so setRepairForm must run after the view exists. The page field is shared by the refresh and
 * load-more listeners, loadLogs and finishFailedLoad. The total count goes to the host through
 * InOutLogInteractionListener as a URI.
 */
package com.melvoza.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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
import com.melvoza.activity.BaseActivity;
import com.melvoza.model.ExtinguisherInoutLog;
import com.melvoza.model.RepairExtinguisherBaseForm;

import app.adapter.InOutLogAdapter;
import app.util.HttpUtil;
import app.util.ResultCode;
import app.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InOutLogFragment2 extends AlertFragment {
    public Integer page = 1;

    /**
     * Null until initViews creates it; each call of initViews builds a new list and a new adapter,
     * so earlier loaded logs are dropped.
     */
    public List logs;
    public InOutLogAdapter adapter;
    public ListView listView;
    public SmartRefreshLayout refreshLayout;

    public RepairExtinguisherBaseForm repairForm;
    public InOutLogInteractionListener listener;

    public interface InOutLogInteractionListener {
        void handleAction(Uri uri);
    }

    public InOutLogFragment2() {
        // Required empty public constructor
    }

    /**
     * getView() must return the inflated layout, so this can only run after onCreateView; before
     * that, rootView is null and findViewById throws.
     */
    public void initViews() {
        View rootView = getView();
        listView = (ListView) rootView.findViewById(R.id.lv_in_out_log);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        logs = new ArrayList<ExtinguisherInoutLog>();
        adapter = new InOutLogAdapter(logs,rootView.getContext());
        listView.setAdapter(adapter);
        refreshLayout.setRefreshHeader(new MaterialHeader(getContext()));
        refreshLayout.setRefreshFooter(new BallPulseFooter(getContext()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                page = 1;
                loadLogs();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener(){
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Another page is requested only while the adapter holds fewer rows than
                // totalRecord; otherwise a toast is shown and load-more is finished.
                if(adapter.getCount()<adapter.getTotalCount()){
                    page++;
                    loadLogs();
                }else{
                    showToastRes(R.string.warn_nomore_data);
                    refreshLayout.finishLoadMore();
                }
            }
        });
        loadLogs();
    }

    public void loadLogs(){
        Map<String,String> params = new HashMap<String,String>();
        // The sub-form id is sent, the same id the extinguisher lists use for this form.
        params.put("param_repairOrderId",repairForm.getRepairExtinguisherSubForm().getId()+"");
        // The page size is ResultCode.PAGE_SIZE, so page 2 starts at offset PAGE_SIZE.
        params.put("start",""+(page-1)*ResultCode.PAGE_SIZE);
        params.put("limit",""+ResultCode.PAGE_SIZE);
        HttpUtil.enqueueRequest(getHttpClient(), "https://www.firecheck.example/repairExtinguisherSubForm/getExtinguisherCrkList", params,(BaseActivity) getActivity(), new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                finishFailedLoad();
                showSystemError();
            }
            @Override
            public void onSuccess(String data) {
                if(TextUtil.isJsonContainer(data)) {
                    JSONObject json = JSON.parseObject(data);
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    // totalRecord counts every log across all pages and becomes the adapter's
                    // total for the load-more check.
                    Long totalCount = json.getLong("totalRecord");
                    List recordList = gson.fromJson(json.getJSONArray("data").toString(), new TypeToken<List<ExtinguisherInoutLog>>() {
                    }.getType());
                    // equals compares the boxed Integer by its value; page 1 replaces the list and
                    // later pages are appended.
                    if(page.equals(1)){
                        logs.clear();
                    }
                    logs.addAll(recordList);
                    Log.i("size:",""+logs.size());
                    adapter.setTotalCount(totalCount);
                    adapter.notifyDataSetChanged();
                    // Both indicators are finished because either gesture could have started this
                    // request.
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();
                    if (listener != null) {
                        listener.handleAction(Uri.parse("setInoutLogCount://" + totalCount));
                    }
                }else{
                    // A body that is not JSON is handled like a network failure: the page is
                    // rolled back and an error is shown.
                    onError();
                }
            }
        });
    }

    /**
     * Undoes the page++ made by load-more, so a retry asks for the same page; page stays at 1 or
     * above.
     */
    private void finishFailedLoad() {
        if (page > 1) {
            page--;
        }
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
    }

    /**
     * The only path that binds views and starts loading, so it must be called after onCreateView.
     */
    public void setRepairForm(RepairExtinguisherBaseForm repairForm) {
        this.repairForm = repairForm;
        initViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_repair_order_in_out_log, container, false);
        // Views are not bound here; initViews does that when setRepairForm is called.
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement InOutLogInteractionListener, or attaching throws a
        // RuntimeException.
        if (context instanceof InOutLogInteractionListener) {
            listener = (InOutLogInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

}

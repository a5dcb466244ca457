/*
 * Shows paged system log entries for one module, newest first, with pull-to-refresh and load-more,
 * and reports the total record count to the host activity. The host must implement
 * OnLogCountListener. The module comes from the "module" argument, and the first load starts in
 * onCreateView only when arguments exist; otherwise "Login" stays the module and nothing loads
 * until loadLogs is called. The page field is shared by the gestures and the callbacks: refresh
 * sets it to 1, load-more raises it, and a failure lowers it again.
 */
package com.melvoza.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.melvoza.R;
import com.melvoza.activity.BaseActivity;
import com.melvoza.model.PageList;
import com.melvoza.model.SysLog;

import app.adapter.LogAdapter;
import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.ResultCode;
import app.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysLogFragment extends AlertFragment {

    private SysLogFragment.OnLogCountListener listener;

    private List logs;

    private LogAdapter adapter;

    private ListView listView;

    private SmartRefreshLayout refreshLayout;

    /**
     * Default module used when loadLogs runs without arguments; a bundle lacking the "module" key
     * replaces it with null.
     */
    private String module = "Login";

    /**
     * 1-based page for the next request, read both when building the request and when deciding
     * whether to clear the list in the callback.
     */
    private int page = 1;

    /**
     * Tag placed in the count URI so the host can tell which log list reported.
     */
    private String indexKey;


    public SysLogFragment() {

    }

    public void loadLogs() {
        Map params = new HashMap();
        params.put("param_module", this.module);
        // The offset is (page - 1) * PAGE_SIZE, and the same constant is the limit. For
        // example, page 2 starts right after one full page.
        params.put("start",  "" + (page - 1) * ResultCode.PAGE_SIZE);
        params.put("limit",  "" + ResultCode.PAGE_SIZE);
        // Orders results by id, descending, so page 1 holds the highest ids.
        params.put("sort", "[{property:\"id\",direction:\"DESC\"}]");
        String url = "https://www.service.example/syslog/getList";
        FragmentActivity activity = getActivity();
        System.out.println("--------------------------------" + activity + "------------");
        HttpUtil.enqueueRequest(this.getHttpClient(), url, params, (BaseActivity) getActivity(), new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                onLoadFailed();
                showSystemError();
            }

            @Override
            public void onSuccess(String responseString) {
                System.out.println(responseString);
                if (TextUtil.isJsonContainer(responseString)) {
                    PageList pageList = JsonUtil.parsePageList(responseString, SysLog.class);
                    // Page 1 replaces the list and later pages append; the check reads page when
                    // the reply arrives, not the page that was requested.
                    if (page == 1) {
                        logs.clear();
                    }
                    logs.addAll(pageList.getData());
                    // The stored total is what load-more compares the row count against.
                    adapter.setTotal(pageList.getTotalRecord());
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();
                    if (listener != null) {
                        listener.onCountChanged(Uri.parse("setIndexCount://" + indexKey + "/" + pageList.getTotalRecord()));
                    }
                } else {
                    onLoadFailed();
                    showSystemError();
                }
            }
        });

    }


    public void setIndexKey(String key) {
        this.indexKey = key;
    }

    /**
     * Lowers page after a failed later page so the next load-more asks for it again; for example,
     * page 2 fails, page becomes 1, and the next pull-up requests 2. Both animations are stopped
     * either way.
     */
    private void onLoadFailed() {
        if (page > 1) {
            page--;
        }
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
    }

    /**
     * Fails fast with a RuntimeException when the host cannot receive count reports.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SysLogFragment.OnLogCountListener) {
            this.listener = (SysLogFragment.OnLogCountListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sys_log, container, false);
        this.listView = (ListView) view.findViewById(R.id.lv_sys_log);
        this.refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh_layout);
        this.logs = new ArrayList();
        this.adapter = new LogAdapter(this.logs, this.getContext());
        this.listView.setAdapter(this.adapter);


        this.refreshLayout.setRefreshHeader(new MaterialHeader(this.getContext()));
        this.refreshLayout.setRefreshFooter(new BallPulseFooter(this.getContext()));
        this.refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {

                page = 1;
                loadLogs();
            }
        });

        this.refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Loads more only while fewer rows are shown than the total; otherwise it shows a
                // toast and stops the footer animation.
                if (adapter.getCount() < adapter.getTotal()) {
                    page++;
                    loadLogs();
                } else {
                    showToastRes(R.string.warn_nomore_data);
                    refreshLayout.finishLoadMore();
                }

            }
        });

        // The first load happens here only when arguments exist, after refreshLayout and the
        // adapter are ready for the callback.
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.module = bundle.getString("module");
            this.loadLogs();
        }

        return view;
    }

    public interface OnLogCountListener {

        public void onCountChanged(Uri uri);
    }

}

/*
 * Shows a contract's stock in/out log as a paged list with pull-to-refresh and load-more.
 * initViews builds the list, adapter and refresh handlers and then loads page 1; it must run after
 * the view exists and after baseForm is set, since loadLog reads baseForm. The page field is
 * shared between the refresh handlers and the request callback: refresh resets it to 1, load-more
 * advances it, and a failed load steps it back. Each successful load reports the server's total
 * record count to the host activity.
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

import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.melvoza.R;
import com.melvoza.activity.BaseActivity;
import com.melvoza.model.ExtinguisherInoutLog;
import com.melvoza.model.LeaseExtinguisherBaseForm;
import com.melvoza.model.PageList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.InOutLogAdapter;
import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.ResultCode;
import app.util.TextUtil;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnInOutLogInteractionListener} interface
 * to handle interaction events.
 */
public class InOutLogFragment extends AlertFragment {
    /**
     * One-based page number; loadLog turns it into the request offset.
     */
    public Integer page = 1;

    public ListView listView;
    public InOutLogAdapter adapter;
    /**
     * Created in initViews and handed to the adapter, so it stays null until initViews runs.
     */
    public List items;
    public OnInOutLogInteractionListener listener;
    public LeaseExtinguisherBaseForm baseForm;
    public SmartRefreshLayout refreshLayout;

    public InOutLogFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_contract_in_out_log, container, false);
        return view;
    }

    public void initViews() {
        View view = getView();

        listView = (ListView) view.findViewById(R.id.lv_in_out_log);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh_layout);


        items = new ArrayList();
        adapter = new InOutLogAdapter(items, view.getContext());
        listView.setAdapter(adapter);

        //设置 Header
        refreshLayout.setRefreshHeader(new MaterialHeader(getContext()));
        //设置 Footer
        refreshLayout.setRefreshFooter(new BallPulseFooter(getContext()));
        //下拉刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Resetting to 1 makes the success callback clear the list instead of appending to
                // it.
                page = 1;
                loadLog();
            }
        });
        //上拉加载
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Fetches another page only while fewer rows are shown than the server's total;
                // once the total is reached it shows a toast and ends the load-more animation.
                if (adapter.getCount() < adapter.getTotalCount()) {
                    page = page + 1;
                    loadLog();
                } else {
                    showToastRes(R.string.warn_nomore_data);
                    refreshLayout.finishLoadMore();
                }
            }
        });

        loadLog();

    }


    public void loadLog() {
        Map params = new HashMap();
        params.put("param_base_form_id", baseForm.getId() + "");
        // The offset is (page - 1) × PAGE_SIZE: if PAGE_SIZE were 10, page 3 asks for rows from 20
        // with a limit of 10.
        params.put("start", (page - 1) * ResultCode.PAGE_SIZE.intValue() + "");
        params.put("limit", ResultCode.PAGE_SIZE.intValue() + "");

        String url = "https://www.service.example/weixin/wxHetong/getExtinguisherCrkList";
        HttpUtil.enqueueRequest(getHttpClient(), url, params, (BaseActivity) getActivity(), new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                showSystemError();
                // Undoes a load-more increment so the next load-more asks for the same page again;
                // page 1 is never lowered.
                if (page > 1) {
                    page = page - 1;
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onSuccess(String body) {

                if (TextUtil.isJsonContainer(body)) {
                    PageList pl = JsonUtil.parsePageList(body, ExtinguisherInoutLog.class);
                    // Page 1 replaces the list; later pages are appended.
                    if (page.equals(1)) {
                        items.clear();
                    }
                    items.addAll(pl.getData());
                    Log.i("size:", items.size() + "");

                    // Stores the server total so onLoadMore can tell when every row has been
                    // loaded.
                    adapter.setTotalCount(pl.getTotalRecord());
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();

                    if (listener != null) {
                        listener.onAttachmentCountChanged(Uri.parse("setInoutLogCount://" + pl.getTotalRecord()));
                    }

                } else {
                    // A non-JSON body takes the same path as a network failure, including the page
                    // step-back.
                    onError();
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener interface, or attaching throws a
        // RuntimeException.
        if (context instanceof OnInOutLogInteractionListener) {
            listener = (OnInOutLogInteractionListener) context;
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

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnInOutLogInteractionListener {

        void onAttachmentCountChanged(Uri uri);

    }

}

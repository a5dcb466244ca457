/*
 * Shows a contract's Huifang log entries in a list with pull-to-refresh. initViews builds the
 * adapter with the shared task and a row-button handler and then loads; the view must exist and
 * baseForm must be set first. Each load replaces the whole list, so load-more only ends its
 * animation, and an edit screen that returns RESULT_CHANGED triggers a reload through
 * onActivityResult. The server's total is reported to the host activity after each successful
 * load.
 */
package com.melvoza.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.melvoza.activity.HuifangLogEditActivity;
import com.melvoza.model.LeaseExtinguisherBaseForm;
import com.melvoza.model.LeaseExtinguisherHuifangLog;
import com.melvoza.model.MyTask;
import com.melvoza.model.PageList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.HuifangLogAdapter;
import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.ResultCode;
import app.util.TextUtil;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnHuifangLogInteractionListener} interface
 * to handle interaction events.
 */
public class LeaseHuifangLogFragment extends AlertFragment {
    /**
     * Passed to the adapter in initViews, so it must be set before initViews for the adapter to
     * receive it.
     */
    public MyTask task;


    public ListView listView;
    public HuifangLogAdapter adapter;
    /**
     * Backing list shared with the adapter; it is created in initViews and refilled in place by
     * loadLog.
     */
    public List items;
    public OnHuifangLogInteractionListener listener;
    public LeaseExtinguisherBaseForm baseForm;
    public SmartRefreshLayout refreshLayout;

    public List getItems() {
        return items;
    }

    public LeaseHuifangLogFragment() {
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
        View view = inflater.inflate(R.layout.fragment_contract_baozhang, container, false);
        return view;
    }

    public void initViews() {
        View view = getView();

        listView = (ListView) view.findViewById(R.id.lv_huifang_log);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh_layout);


        items = new ArrayList();
        adapter = new HuifangLogAdapter(items, view.getContext(), task, new HuifangLogAdapter.HuifangLogItemListener() {
            /**
             * 列表项按钮点击监听器
             * @param view 被点击的按钮视图，tag 为条目位置
             */
            public void itemClick(View view) {
                // The adapter stores the row position as the button's Integer tag; only the
                // complete button opens the edit screen, passing the entry's id.
                int itemPosition = (Integer) view.getTag();
                LeaseExtinguisherHuifangLog model = (LeaseExtinguisherHuifangLog) items.get(itemPosition);

                if (view.getId() == R.id.btn_complete) {
                    Intent i = new Intent(getContext(), HuifangLogEditActivity.class);
                    i.putExtra("id", model.getId());
                    // The edit screen's result comes back to onActivityResult under REQUEST_CHILD.
                    startActivityForResult(i, ResultCode.REQUEST_CHILD.intValue());

                }
            }
        });
        listView.setAdapter(adapter);

        //设置 Header
        refreshLayout.setRefreshHeader(new MaterialHeader(getContext()));
        //设置 Footer
        refreshLayout.setRefreshFooter(new BallPulseFooter(getContext()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadLog();
            }
        });
        // There is no paging here: loadLog always fetches the full list, so load-more just stops
        // the footer animation.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                refreshLayout.finishLoadMore();
            }
        });


        loadLog();

    }


    /**
     * Requests every entry for the contract's sub form, replaces the list, stores the total and
     * stops both refresh animations.
     */
    public final void loadLog() {
        Map params = new HashMap();
        params.put("param_formId", baseForm.getLeaseExtinguisherSubForm().getId() + "");
        String url = "https://www.service.example/weixin/wxHetong/getLeaseExtinguisherHuifangLogList";
        HttpUtil.enqueueRequest(getHttpClient(), url, params, (BaseActivity) getActivity(), new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                // Both animations are ended because a failure may follow either a pull-to-refresh
                // or the initial load.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                showSystemError();
            }

            @Override
            public void onSuccess(String body) {

                if (TextUtil.isJsonContainer(body)) {
                    PageList pl = JsonUtil.parsePageList(body, LeaseExtinguisherHuifangLog.class);
                    items.clear();
                    items.addAll(pl.getData());
                    adapter.setTotalCount(pl.getTotalRecord());
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();

                    if (listener != null) {
                        listener.onAttachmentCountChanged(Uri.parse("setHuifangLogCount://" + pl.getTotalRecord()));
                    }

                } else {
                    // A non-JSON body is handled exactly like a network failure.
                    onError();
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads only when the edit screen returns RESULT_CHANGED for REQUEST_CHILD; any other
        // result leaves the list unchanged.
        if (requestCode == ResultCode.REQUEST_CHILD.intValue() && resultCode == ResultCode.RESULT_CHANGED.intValue()) {
            loadLog();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener interface, or attaching throws a
        // RuntimeException.
        if (context instanceof OnHuifangLogInteractionListener) {
            listener = (OnHuifangLogInteractionListener) context;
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
    public interface OnHuifangLogInteractionListener {

        void onAttachmentCountChanged(Uri uri);

    }

}

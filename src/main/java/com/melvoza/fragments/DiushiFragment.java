package com.melvoza.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.melvoza.R;
import com.melvoza.activity.BaseActivity;
import com.melvoza.model.Extinguisher;
import com.melvoza.model.LeaseExtinguisherBaseForm;
import com.melvoza.model.PageList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.ExtinguisherAdapter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.ResultCode;
import app.util.TextUtil;

/**
 * lease 灭火器丢失
 */
public class DiushiFragment extends AlertFragment implements ExtinguisherAdapter.ExtinguisherItemClickListener {

    /**
     * Must be set before loadRecords runs, since its id keys the request.
     */
    public LeaseExtinguisherBaseForm leaseForm;

    /**
     * Public so other fragments can reset it to 1 before calling loadRecords.
     */
    public Integer page = 1 ;

    public ListView listView;
    public SmartRefreshLayout refreshLayout;

    public ExtinguisherAdapter adapter;

    /**
     * Shared with the adapter and changed in place, so notifyDataSetChanged shows new rows.
     */
    public List records;

    public DiushiCountListener listener;

    public static interface DiushiCountListener {
        void onAttachmentCountChanged(Uri uri);
    }

    public DiushiFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contract_diushi, container, false);
        listView = (ListView)view.findViewById(R.id.list_extinguisher);
        refreshLayout = (SmartRefreshLayout)view.findViewById(R.id.refresh_layout);
        records = new ArrayList();
        // Same adapter type as ExtinguisherFragment, built here with false where that fragment
        // passes true.
        adapter = new ExtinguisherAdapter(records, false,this.getContext(),this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                System.out.println(view.getId());
            }

        });

        refreshLayout.setRefreshHeader(new MaterialHeader(this.getContext()));
        refreshLayout.setRefreshFooter(new BallPulseFooter(this.getContext()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                page = 1;
                loadRecords();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // getTotal holds the total stored by the last successful load; when all rows are
                // shown the footer is stopped with a toast.
                if(adapter.getCount()<adapter.getTotal()) {
                    page++ ;
                    loadRecords();
                }else {
                    showToastRes(R.string.warn_nomore_data);
                    refreshLayout.finishLoadMore();
                }
            }
        });
        return view;
    }


    public void loadRecords(){
        Map param = new HashMap();
        param.put("param_base_form_id",""+leaseForm.getId());
        // The offset is zero-based, e.g. page 2 starts at ResultCode.PAGE_SIZE.
        param.put("start",(page-1)*ResultCode.PAGE_SIZE+"");
        param.put("limit",""+ResultCode.PAGE_SIZE);

        HttpUtil.enqueueRequest(getHttpClient(), "https://www.server.example/extinguisherDiushi/getList", param,(BaseActivity)getActivity(), new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                // Undoes the load-more increment so the same page is asked for on the next
                // attempt; page 1 is never lowered.
                if(page>1){
                    page--;
                }
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                showSystemError();
            }

            @Override
            public void onSuccess(String response) {
                // Non-JSON responses reuse onError, including its page rollback.
                if(TextUtil.isJsonContainer(response)) {

                    PageList<Extinguisher> pageList = JsonUtil.parsePageList(response, Extinguisher.class);
                    // Only page 1 clears the rows.
                    if(page==1){
                        records.clear();
                    }
                    records.addAll(pageList.getData());
                    adapter.setTotal(pageList.getTotalRecord());
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();
                    if(listener != null) {
                        listener.onAttachmentCountChanged(Uri.parse("setDiushiCount://"+pageList.getTotalRecord()));
                    }

                }else{
                    onError();
                }
            }
        });
    }


    /**
     * Row button clicks are ignored in this list.
     */
    @Override
    public void itemClick(View v) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement DiushiCountListener makes attach fail with a
        // RuntimeException.
        if (context instanceof DiushiCountListener) {
            listener = (DiushiCountListener) context;
        }else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference stops later load callbacks from reporting to a detached activity.
        listener = null;
    }
}

package com.melvoza.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.melvoza.R;
import com.melvoza.activity.BaseActivity;
import com.melvoza.activity.ExtinguisherInOutActivity;
import com.melvoza.activity.ScanExtinguisherInCotractActivity;
import com.melvoza.model.Extinguisher;
import com.melvoza.model.LeaseExtinguisherBaseForm;
import com.melvoza.model.PageList;
import com.melvoza.model.User;
import com.melvoza.taskActivity.leaseExtinguisher.LeaseExtinguisherBaseFormInProcessPanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.ExtinguisherAdapter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import app.util.AppUtils;
import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.ResultCode;
import app.util.TextUtil;

/**
 * 表单中管理的灭火器列表 Fragment.
 */
public class ExtinguisherFragment extends AlertFragment implements ExtinguisherAdapter.ExtinguisherItemClickListener {

    /**
     * Its sub form, and that sub form's department, are read by the loads and button handlers
     * without null checks, so they must be set before the view is used.
     */
    public LeaseExtinguisherBaseForm leaseForm;

    public Button churukuButton;
    public Button scanButton;

    /**
     * Public so reloadAll and other fragments can reset it; load-more raises it before the
     * request, and onError lowers it again.
     */
    public Integer page = 1 ;

    public ListView listView;
    public SmartRefreshLayout refreshLayout;

    public ExtinguisherAdapter adapter;

    public List records;

    public ExtinguisherCountListener listener;

    public static interface ExtinguisherCountListener {
        void onAttachmentCountChanged(Uri uri);
    }

    public ExtinguisherFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contract_extinguisher, container, false);
        listView = (ListView)view.findViewById(R.id.list_extinguisher);
        refreshLayout = (SmartRefreshLayout)view.findViewById(R.id.refresh_layout);
        records = new ArrayList();
        // Same adapter type as DiushiFragment, built here with true; this fragment is the click
        // listener, so row buttons reach itemClick.
        adapter = new ExtinguisherAdapter(records, true,this.getContext(),this);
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
                loadExtinguishers();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // getTotal holds the total stored by the last successful load, so load-more stops
                // once every row is shown.
                if(adapter.getCount()<adapter.getTotal()) {
                    page++ ;
                    loadExtinguishers();
                }else {
                    showToastRes(R.string.warn_nomore_data);
                    refreshLayout.finishLoadMore();
                }
            }
        });

        churukuButton = (Button)view.findViewById(R.id.btn_churuku);

        scanButton = (Button) view.findViewById(R.id.btn_scanExtinguisher);

        // The churuku button is shown only to admin or kuguan users; for everyone else it is GONE
        // and takes no layout space.
        User user = AppUtils.getCurrentUser(this.getActivity().getApplication());
        if(user.hasRole("admin") || user.hasRole("kuguan")){
            churukuButton.setVisibility(View.VISIBLE);
            churukuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getContext(), ExtinguisherInOutActivity.class);
                    // The in/out screen receives the sub form id and its department id.
                    i.putExtra("param_formId",leaseForm.getLeaseExtinguisherSubForm().getId());

                    //添加部门参数
                    i.putExtra("param_depId",leaseForm.getLeaseExtinguisherSubForm().getDepartment().getId());

                    startActivityForResult(i, ResultCode.REQUEST_CHILD);
                }
            });
        }else{
            churukuButton.setVisibility(View.GONE);
        }

        // 扫码增加灭火器
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(getContext(), ScanExtinguisherInCotractActivity.class);
                i.putExtra("leaseExtinguisherSubFormId",leaseForm.getLeaseExtinguisherSubForm().getId());
                // Both launched activities use request code ResultCode.REQUEST_CHILD, so
                // onActivityResult handles their results alike.
                startActivityForResult(i, ResultCode.REQUEST_CHILD);


            }
        });

        return view;
    }


    /**
     * Queries by the sub form id, unlike DiushiFragment, which uses the base form id.
     */
    public void loadExtinguishers(){
        Map param = new HashMap();
        param.put("param_formId",""+leaseForm.getLeaseExtinguisherSubForm().getId());
        // The offset is zero-based: page 3 starts at 2 × ResultCode.PAGE_SIZE.
        param.put("start",(page-1)*ResultCode.PAGE_SIZE+"");
        param.put("limit",""+ResultCode.PAGE_SIZE);

        HttpUtil.enqueueRequest(getHttpClient(), "https://www.server.example/extinguisherFuyi/getListBySubFormId", param,(BaseActivity)getActivity(), new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                showSystemError();
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                // Rolls back the load-more increment so the failed page is asked for again next
                // time.
                if(page>1) page--;
            }

            @Override
            public void onSuccess(String response) {
                // Non-JSON responses take the onError path.
                if(TextUtil.isJsonContainer(response)) {

                    PageList<Extinguisher> pageList = JsonUtil.parsePageList(response, Extinguisher.class);
                    // Only page 1 clears the rows, so a refresh replaces them and a load-more
                    // appends.
                    if(page==1){
                        records.clear();
                    }
                    records.addAll(pageList.getData());
                    adapter.setTotal(pageList.getTotalRecord());
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();
                    if(listener!=null) {
                        listener.onAttachmentCountChanged(Uri.parse("setExtinguisherCount://"+pageList.getTotalRecord()));
                    }

                }else{
                    onError();
                }
            }
        });
    }


    @Override
    public void itemClick(View v) {

        // The tag must be an Integer index into records, supplied by the adapter; other tags make
        // the cast fail.
        int index = (Integer) v.getTag();
        final Extinguisher extinguisher = (Extinguisher) records.get(index);

        int id = v.getId();
        // Only the lost button is acted on; other button ids are ignored.
        if(id==R.id.btn_sign_lose){
            markLost(extinguisher);

        }


    }

    // 执行确认标记灭火器丢失的操作
    public final void markLost(final Extinguisher extinguisher){
        // The label shown in the dialogs is the first non-blank of cylinder number, serial number
        // and service number, or an empty string if all are blank. With a blank cylinder number
        // and serial number X, the dialog names X.
        String noTaxable = "";
        if(!TextUtil.isBlank(extinguisher.getCylinderNum())){
            noTaxable = extinguisher.getCylinderNum() ;
        }
        else if(!TextUtil.isBlank(extinguisher.getSerialNumber())){
            noTaxable = extinguisher.getSerialNumber() ;
        }
        else if(!TextUtil.isBlank(extinguisher.getServiceNumber())){
            noTaxable = extinguisher.getServiceNumber() ;
        }

        // A final copy is needed for the inner listener to capture the label.
        final String cylinderNum = noTaxable ;

        showAskDialog("确认要将灭火器："+noTaxable+" 标记为丢失？",
                new AlertFragment.ConfirmListener() {
                    @Override
                    public void onConfirm() {


              showAskDialog("再次确认要将灭火器："+cylinderNum+" 标记为丢失？",
                                new AlertFragment.ConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        // The progress indicator is dismissed in both callbacks.
                                        showProgressRes(R.string.MSG_SUBMIT);
                                        Map param = new HashMap();

                                        param.put("subFormId",""+leaseForm.getLeaseExtinguisherSubForm().getId());
                                        param.put("extinguisherId",extinguisher.getId());


                                        HttpUtil.enqueueRequest(getHttpClient(), "https://www.server.example/leaseExtinguisherSubForm/signExtinguisherLose", param,(BaseActivity)getActivity(), new HttpUtil.HttpCallback() {
                                            @Override
                                            public void onError() {
                                                dismissProgress();
                                                showSystemError();
                                            }

                                            @Override
                                            public void onSuccess(String response) {

                                                dismissProgress();
                                                // Success is read from the parsed result flag; on
                                                // success every related list is reloaded.
                                                if(TextUtil.parseResult(response).getSuccess()) {
                                                    showWarningDialogRes(R.string.MSG_SUBMIT_SUCCESS);

                                                    reloadAll();

                                                }else{
                                                    showErrorDialogRes(R.string.ERROR_SUBMIT_FAILURE);
                                                }

                                            }
                                        });


                                    }

                                });




                    }
                });
    }


    /**
     * Reloads this list from page 1, then reaches the host panel's chaobiao model, in/out log and
     * Diushi fragments through its getters. The host must be a
     * LeaseExtinguisherBaseFormInProcessPanel, and those fragments must already have their views
     * and forms set up, since their loads use them.
     */
    public final void reloadAll(){
        page = 1;
        loadExtinguishers();
        //刷新抄表明细数量
        ChaobiaoModelFragment chaobiaoModelFragment = ((LeaseExtinguisherBaseFormInProcessPanel)getActivity()).getChaobiaoModelFragment() ;
        // The chaobiao model fragment is reloaded without a page reset.
        chaobiaoModelFragment.loadChaobiaoModels();
        //刷新出入库记录
        InOutLogFragment inOutLogFragment = ((LeaseExtinguisherBaseFormInProcessPanel)getActivity()).getInOutLogFragment() ;
        // Page is set to 1 so the log reload replaces its rows rather than appending.
        inOutLogFragment.page = 1;
        inOutLogFragment.loadLog();
        //刷新灭火器丢失记录
        DiushiFragment diushiFragment = ((LeaseExtinguisherBaseFormInProcessPanel)getActivity()).getDiushiFragment() ;
        diushiFragment.page = 1;
        diushiFragment.loadRecords();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement ExtinguisherCountListener makes attach fail with a
        // RuntimeException.
        if (context instanceof ExtinguisherCountListener) {
            listener = (ExtinguisherCountListener) context;
        }else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A ResultCode.RESULT_CHANGED result from either launched activity reloads every related
        // list.
        if(requestCode== ResultCode.REQUEST_CHILD && resultCode==ResultCode.RESULT_CHANGED){
                reloadAll();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference stops later load callbacks from reporting to a detached activity.
        listener = null;
    }
}

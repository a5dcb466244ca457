/*
 * Shows the business records of one lease form as a paged list with pull-to-refresh and load-more,
 * and lets the user add, delete, settle or cancel settlement of a record. initViews wires the
 * views and starts the first load, and loadRecords fetches one page per call, sharing the page and
 * records fields with every callback. Page 1 replaces the list and later pages append to it. After
 * each successful load the server's total is sent to the host activity through the listener. Each
 * change goes through confirm dialogs, a server call and a reload from page 1, and a delete or an
 * add result also reloads the host panel's first fragment.
 */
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
import com.melvoza.activity.BusinessRecordManualAddActivity;
import com.melvoza.model.BusinessRecord;
import com.melvoza.model.LeaseExtinguisherBaseForm;
import com.melvoza.model.PageList;
import com.melvoza.taskActivity.leaseExtinguisher.LeaseExtinguisherBaseFormInProcessPanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.BusinessRecordAdapter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.ResultCode;
import app.util.TextUtil;

/**
 * Row button clicks arrive from the adapter through itemClick, and onAttach requires the host
 * activity to implement BusinessRecordCountListener.
 */
public class BusinessRecordFragment extends AlertFragment implements BusinessRecordAdapter.ItemClickListener {


    public Button addButton;

    /**
     * Must be set before initViews or loadRecords run: its id keys the list request and its sub
     * form id is passed to the add screen, with no null check.
     */
    public LeaseExtinguisherBaseForm leaseForm;

    /**
     * Set in onAttach and cleared in onDetach, so a load that completes after detach skips the
     * count update.
     */
    public BusinessRecordCountListener listener;

    /**
     * One-based number of the last page requested. Load-more raises it before the request, and
     * onError lowers it again so a failed page is asked for again next time.
     */
    public Integer page = 1 ;

    public ListView listView;

    public BusinessRecordAdapter adapter;

    public SmartRefreshLayout refreshLayout;

    /**
     * The same list instance backs the adapter and is changed in place, so notifyDataSetChanged is
     * enough to show new rows. It holds BusinessRecord objects, which itemClick casts back.
     */
    public List records;

    public interface BusinessRecordCountListener {
        void onAttachmentCountChanged(Uri uri);
    }

    public BusinessRecordFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contract_business_record, container, false);
    }


    /**
     * Reads getView(), so it must be called after onCreateView has returned the inflated layout,
     * or rootView is null. It ends by loading page 1.
     */
    public void initViews(){
        View rootView = getView();
        addButton = (Button) rootView.findViewById(R.id.btn_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), BusinessRecordManualAddActivity.class);
                // The add screen gets the sub form id, while the list is queried by the base form
                // id.
                i.putExtra("leaseExtinguisherSubFormId",leaseForm.getLeaseExtinguisherSubForm().getId());
                startActivityForResult(i, ResultCode.REQUEST_CHILD);
            }
        });

        listView = (ListView)rootView.findViewById(R.id.list_result);
        refreshLayout = (SmartRefreshLayout)rootView.findViewById(R.id.refresh_layout);

        records = new ArrayList();
        // Passing this fragment as listener routes row button clicks to itemClick.
        adapter = new BusinessRecordAdapter(records,this.getContext(),this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A plain row tap only prints the view id; the actions come through itemClick.
                System.out.println(view.getId());
            }

        });

        refreshLayout.setRefreshHeader(new MaterialHeader(this.getContext()));
        refreshLayout.setRefreshFooter(new BallPulseFooter(this.getContext()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Resetting to page 1 makes onSuccess clear the old rows before adding the fresh
                // ones.
                page = 1;
                loadRecords();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // getIndexBase holds the total stored by the last successful load. With 20 rows
                // shown and a total of 45, page goes up and the next page is fetched; with 45 of
                // 45 the toast is shown instead.
                if(adapter.getCount()<adapter.getIndexBase()) {
                    page++ ;
                    loadRecords();
                }else {
                    showToastRes(R.string.warn_nomore_data);
                    // No request is made on this branch, so the footer has to be stopped here or
                    // it keeps spinning.
                    refreshLayout.finishLoadMore();
                }
            }
        });

        loadRecords();
    }


    /**
     * Sends one asynchronous request for the current page; the caller sets page first, and the
     * list is only changed in the callback.
     */
    public void loadRecords(){
        Map param = new HashMap();
        param.put("param_base_form_id",""+leaseForm.getId());
        // The offset is zero-based: page 1 gives start 0 and page 3 gives 2 ×
        // ResultCode.PAGE_SIZE. The same constant is the page size.
        param.put("start",(page-1)*ResultCode.PAGE_SIZE+"");
        param.put("limit",""+ResultCode.PAGE_SIZE);
        // Newest records, by descending id, come first.
        param.put("sort","[{property:\"id\",direction:\"DESC\"}]");

        HttpUtil.enqueueRequest(getHttpClient(), "https://www.server.example/businessRecord/getList", param,(BaseActivity)getActivity(), new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
               showSystemError();
               if(page>1){ page--; }
               // Both indicators are stopped because the callback cannot tell whether a refresh or
               // a load-more started the request.
               refreshLayout.finishLoadMore();
               refreshLayout.finishRefresh();
            }

            @Override
            public void onSuccess(String response) {
                // A response that is not JSON takes the error path, including the page rollback.
                if(TextUtil.isJsonContainer(response)) {
                    PageList<BusinessRecord> pageList = JsonUtil.parsePageList(response, BusinessRecord.class);
                    if(page==1){
                        // Only page 1 clears, so a refresh replaces the rows and a load-more
                        // appends them.
                        records.clear();
                    }
                    records.addAll(pageList.getData());
                    // Stores the server total that the load-more check compares with the row
                    // count.
                    adapter.setIndexBase(pageList.getTotalRecord());
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();
                    if (listener != null) {
                        listener.onAttachmentCountChanged(Uri.parse("setBusinessRecordCount://"+pageList.getTotalRecord()));
                    }

                }else{
                    onError();
                }
            }
        });
    }


    @Override
    public void itemClick(View v) {

        // The clicked button's tag must hold an Integer index into records; the adapter supplies
        // it, and any other tag makes the cast fail.
        int index = (Integer) v.getTag();
        final BusinessRecord record = (BusinessRecord) records.get(index);

        int id = v.getId();
        // Buttons with any other id are ignored.
        if(id==R.id.btn_delete){
            confirmDelete(record);
        }else if(id==R.id.btn_jiesuan){
            confirmSettlement(record);
        }else if(id==R.id.btn_cancel_jiesuan){
            cancelSettlement(record);
        }


    }

    // 删除业务记录
    public final void confirmDelete(final BusinessRecord record){
        // Deletion asks twice, and the request is only sent after both dialogs are confirmed.
        showAskDialogRes(R.string.WARN_CONFIRM_DELETE,
                new ConfirmListener() {
                    @Override
                    public void onConfirm() {

                        showAskDialog("再次确认删除该业务记录？",
                                new ConfirmListener() {
                                    @Override
                                    public void onConfirm() {

                                        // The progress indicator is dismissed in both callbacks,
                                        // so it never stays up after the request ends.
                                        showProgressRes(R.string.MSG_SUBMIT);
                                        Map param = new HashMap();

                                        param.put("id",""+record.getId());

                                        HttpUtil.enqueueRequest(getHttpClient(), "https://www.server.example/businessRecord/delete", param,(BaseActivity)getActivity(), new HttpUtil.HttpCallback() {
                                            @Override
                                            public void onError() {
                                                dismissProgress();
                                                showSystemError();
                                            }

                                            @Override
                                            public void onSuccess(String response) {
                                                dismissProgress();
                                                // Success is read from the parsed result flag, not
                                                // from the HTTP call alone, and any other result
                                                // shows the failure dialog.
                                                if(TextUtil.parseResult(response).getSuccess()) {
                                                    showWarningDialogRes(R.string.MSG_SUBMIT_SUCCESS);
                                                    page = 1;
                                                    loadRecords();
                                                    // The host activity is cast to
                                                    // LeaseExtinguisherBaseFormInProcessPanel and its
                                                    // fragment at index 0 to ContractItemFragment; any
                                                    // other host or order throws a ClassCastException.
                                                    ContractItemFragment contractItemFragment = (ContractItemFragment)((LeaseExtinguisherBaseFormInProcessPanel)getActivity()).fragments.get(0) ;
                                                    contractItemFragment.loadMixItems();
                                                }else{
                                                    showErrorDialogRes(R.string.ERROR_SUBMIT_FAILURE);
                                                }

                                            }
                                        });



                                    }});




                    }
                });
    }


    // 确认手动结算
    public final void confirmSettlement(final BusinessRecord record){
        // Settlement asks once, then posts the record id; on success only this list is reloaded
        // from page 1.
        showAskDialogRes(R.string.WARN_CONFIRM_JIESUAN,
                new ConfirmListener() {
                    @Override
                    public void onConfirm() {

                            showProgressRes(R.string.MSG_SUBMIT);
                            Map param = new HashMap();

                            param.put("id",""+record.getId());



                            HttpUtil.enqueueRequest(getHttpClient(), "https://www.server.example/businessRecord/jiesuan", param,(BaseActivity)getActivity(), new HttpUtil.HttpCallback() {
                                @Override
                                public void onError() {
                                    dismissProgress();
                                    showSystemError();
                                }

                                @Override
                                public void onSuccess(String response) {
                                    dismissProgress();
                                    if(TextUtil.parseResult(response).getSuccess()) {
                                        showWarningDialogRes(R.string.MSG_SUBMIT_SUCCESS);
                                        page = 1;
                                        loadRecords();
                                    }else{
                                        showErrorDialogRes(R.string.ERROR_SUBMIT_FAILURE);
                                    }

                                }
                            });



                    }
                });
    }


    // 取消手动结算。
    public final void cancelSettlement(final BusinessRecord record){
        // Same flow as confirmSettlement but against the cancel endpoint; on success only this
        // list is reloaded from page 1.
        showAskDialogRes(R.string.WARN_CONFIRM_CANCEL_JIESUAN,
                new ConfirmListener() {
                    @Override
                    public void onConfirm() {

                        showProgressRes(R.string.MSG_SUBMIT);
                        Map param = new HashMap();

                        param.put("id",""+record.getId());



                        HttpUtil.enqueueRequest(getHttpClient(), "https://www.server.example/businessRecord/cancelJiesuan", param,(BaseActivity)getActivity(), new HttpUtil.HttpCallback() {
                            @Override
                            public void onError() {
                                dismissProgress();
                                showSystemError();
                            }

                            @Override
                            public void onSuccess(String response) {
                                dismissProgress();
                                if(TextUtil.parseResult(response).getSuccess()) {
                                    showWarningDialogRes(R.string.MSG_SUBMIT_SUCCESS);
                                    page = 1;
                                    loadRecords();
                                }else{
                                    showErrorDialogRes(R.string.ERROR_SUBMIT_FAILURE);
                                }

                            }
                        });



                    }
                });
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the count interface makes attach fail with a
        // RuntimeException.
        if (context instanceof BusinessRecordCountListener) {
            listener = (BusinessRecordCountListener) context;
        }else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a ResultCode.RESULT_CHANGED result for the add request reloads this list and the
        // contract item fragment.
        if(requestCode== ResultCode.REQUEST_CHILD && resultCode==ResultCode.RESULT_CHANGED){
            // Resetting page before loadRecords makes the reload replace the list rather than
            // append to it.
            page = 1;
            loadRecords();
            ContractItemFragment contractItemFragment = (ContractItemFragment)((LeaseExtinguisherBaseFormInProcessPanel)getActivity()).fragments.get(0) ;
            contractItemFragment.loadMixItems();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference keeps later callbacks from calling into an activity that no
        // longer hosts this fragment.
        listener = null;
    }


}

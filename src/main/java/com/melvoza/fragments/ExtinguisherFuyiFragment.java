/*
 * Shows a paged, searchable list of extinguishers for one repair sub-form and lets the user mark a
 * row as lost or scrapped after two confirmation dialogs. setRepairForm must run after
 * onCreateView, because it uses chukuButton and triggers the first loadList, and every request
 * reads repairForm's sub-form id. The page field is shared by pull-to-refresh, load-more, search
 * and loadList's error path. After a successful mark, or a RESULT_CHANGED result from either child
 * activity, refreshAfterSign reloads the host's first two tabs and this list. loadList reports the
 * total record count to the host through FuyiInteractionListener as a URI.
 */
package com.melvoza.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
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
import com.melvoza.activity.ExtinguisherJianxiuChukuActivity;
import com.melvoza.activity.ScanExtinguisherInCotractActivity;
import com.melvoza.core.MyApplication;
import com.melvoza.model.Extinguisher;
import com.melvoza.model.RepairExtinguisherBaseForm;
import com.melvoza.model.User;
import com.melvoza.taskActivity.repairExtinguisher.RepairExtinguisherBaseFormInProcessPanel;

import app.adapter.ExtinguisherRepairOrderAdapter;
import app.util.AppUtils;
import app.util.HttpUtil;
import app.util.ResultCode;
import app.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExtinguisherFuyiFragment extends AlertFragment implements ExtinguisherRepairOrderAdapter.RepairOrderItemClickListener {
    /**
     * Set in onAttach and cleared in onDetach, so loadList checks it for null in case a response
     * arrives after the fragment is detached.
     */
    public FuyiInteractionListener listener;
    /**
     * The adapter is built over this same instance in onCreateView, so loadList changes it in
     * place and calls notifyDataSetChanged instead of replacing it; elements come from Gson as
     * Extinguisher.
     */
    public List extinguishers = new ArrayList<Extinguisher>();
    /**
     * Must be set through setRepairForm before any load, scan, chuku or mark action, since each
     * one reads getRepairExtinguisherSubForm().getId().
     */
    public RepairExtinguisherBaseForm repairForm;
    public Button scanButton,chukuButton;
    public ImageButton searchButton;
    public ExtinguisherRepairOrderAdapter adapter;
    public ListView listView;
    public SmartRefreshLayout refreshLayout;
    /**
     * A 1-based page number; loadList turns it into an offset, and the refresh, search and
     * refreshAfterSign paths reset it to 1.
     */
    public Integer page = 1;

    public interface FuyiInteractionListener {
        void handleAction(Uri uri);
    }

    @Override
    public void itemClick(View v) {
        // The clicked view's tag is read as an Integer index into extinguishers, so the row
        // buttons must carry their position as an Integer tag or this cast fails.
        Integer pos = (Integer) v.getTag();
        Extinguisher extinguisher = (Extinguisher)extinguishers.get(pos);
        // Any view id other than btn_lose and btn_baofei falls through and does nothing.
        switch (v.getId()) {
            case R.id.btn_lose:
                markLost(extinguisher);
                break;
            case R.id.btn_baofei:
                markScrapped(extinguisher);
                break;

        }
    }

    /**
     * Chooses the number shown in the dialogs: the cylinder number first, then the serial number,
     * then the service number, or an empty string if all are blank. Only the second confirmation
     * sends the request. On success it shows a message and calls refreshAfterSign; on a failed
     * result or network error it shows an error dialog.
     */
    private void markLost(Extinguisher extinguisher){
        String number = "";
        if(!TextUtil.isBlank(extinguisher.getCylinderNum())){
            number = extinguisher.getCylinderNum();
        } else if(!TextUtil.isBlank(extinguisher.getSerialNumber())){
            number = extinguisher.getSerialNumber();
        }else if(!TextUtil.isBlank(extinguisher.getServiceNumber())){
            number = extinguisher.getServiceNumber();
        }
        // A final copy is needed because the nested anonymous ConfirmListener classes capture it.
        final String finalNumber = number;
        showAskDialog("确认要将灭火器："+finalNumber+" 标记为丢失？", new ConfirmListener() {
            @Override
            public void onConfirm() {
                showAskDialog("再次确认要将灭火器："+ finalNumber +" 标记为丢失？", new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        showProgressRes(R.string.MSG_SUBMIT);
                        Map<String,String> params = new HashMap<String,String>();
                        // The sub-form id is sent, not the base form's, and the empty-string
                        // concatenation turns it into text, for example 42 into "42".
                        params.put("subFormId",repairForm.getRepairExtinguisherSubForm().getId()+"");
                        params.put("extinguisherId",extinguisher.getId());
                        HttpUtil.enqueueRequest(getHttpClient(),"https://www.firecheck.example/repairExtinguisherSubForm/signExtinguisherLose",params, (BaseActivity) getActivity(), new HttpUtil.HttpCallback() {
                            @Override
                            public void onError() {
                                dismissProgress();
                                showSystemError();
                            }

                            @Override
                            public void onSuccess(String data) {
                                dismissProgress();
                                // parseResult decides success from the response body; transport
                                // failures reach onError instead and never get here.
                                if(TextUtil.parseResult(data).getSuccess()){
                                    showWarningDialogRes(R.string.MSG_SUBMIT_SUCCESS);
                                    refreshAfterSign();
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
     * Casts the host to RepairExtinguisherBaseFormInProcessPanel and expects tab 0 to be a
     * RepairOrderItemFragment and tab 1 an ExtinguisherListFragment; any other host or tab order
     * throws ClassCastException. All three lists restart from their first page, so the marked
     * extinguisher's new state shows everywhere.
     */
    public final void refreshAfterSign(){
        //刷新第一个标签页
        ((RepairOrderItemFragment)((RepairExtinguisherBaseFormInProcessPanel) getActivity()).tabFragments.get(0)).loadRepairItems();
        //刷新第二个标签页的灭火器列表
        ExtinguisherListFragment f = (ExtinguisherListFragment)((RepairExtinguisherBaseFormInProcessPanel) getActivity()).tabFragments.get(1);
        // The page number is reset before loading so that tab reloads from its first page rather
        // than appending to the page it was on.
        f.pageNo = 1;
        f.loadExtinguishers();
        // Page 1 makes loadList clear this list before adding the results.
        page = 1;
        loadList();
    }

    /**
     * Follows the same steps as markLost: the same number choice, the same two confirmations and
     * the same result handling, but it posts to the signExtinguisherBaofei endpoint.
     */
    public final void markScrapped(Extinguisher extinguisher){
        String number = "";
        if(!TextUtil.isBlank(extinguisher.getCylinderNum())){
            number = extinguisher.getCylinderNum();
        } else if(!TextUtil.isBlank(extinguisher.getSerialNumber())){
            number = extinguisher.getSerialNumber();
        }else if(!TextUtil.isBlank(extinguisher.getServiceNumber())){
            number = extinguisher.getServiceNumber();
        }
        final String finalNumber = number;
        showAskDialog("确认要将灭火器："+finalNumber+" 标记为报废？", new ConfirmListener() {
            @Override
            public void onConfirm() {
                showAskDialog("再次确认要将灭火器："+ finalNumber +" 标记为报废？", new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        showProgressRes(R.string.MSG_SUBMIT);
                        Map<String,String> params = new HashMap<String,String>();
                        params.put("subFormId",repairForm.getRepairExtinguisherSubForm().getId()+"");
                        params.put("extinguisherId",extinguisher.getId());
                        HttpUtil.enqueueRequest(getHttpClient(),"https://www.firecheck.example/repairExtinguisherSubForm/signExtinguisherBaofei",params, (BaseActivity) getActivity(), new HttpUtil.HttpCallback() {
                            @Override
                            public void onError() {
                                dismissProgress();
                                showSystemError();
                            }

                            @Override
                            public void onSuccess(String data) {
                                dismissProgress();
                                if(TextUtil.parseResult(data).getSuccess()){
                                    showWarningDialogRes(R.string.MSG_SUBMIT_SUCCESS);
                                    refreshAfterSign();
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
     * Fetches one page for this sub-form, filtered by the cylinder number typed in the search box.
     * The page size is ResultCode.PAGE_SIZE, so page 3 starts at offset 2 * PAGE_SIZE.
     */
    public void loadList(){
        Map<String,String> params = new HashMap<String,String>();
        params.put("param_repairOrderId",repairForm.getRepairExtinguisherSubForm().getId()+"");
        // The search text is trimmed, so input of only spaces is sent as an empty string.
        params.put("param_cylinderNumber",getInputText(R.id.edt_cylinderNumber).trim());
        params.put("start",""+(page-1)*ResultCode.PAGE_SIZE);
        params.put("limit",""+ResultCode.PAGE_SIZE);
        HttpUtil.enqueueRequest(getHttpClient(), "https://www.firecheck.example/extinguisherFuyi/getListBySubFormId", params,(BaseActivity) getActivity(), new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                // Undoes the page++ done by load-more, so the next attempt asks for the same page
                // again; page never drops below 1.
                if(page>1){
                    page--;
                }
                // Both indicators are finished because this callback does not know whether
                // refresh, load-more or search started the request.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                showSystemError();
            }

            @Override
            public void onSuccess(String data) {
                System.out.println(data);
                // A body that is not a JSON container goes to onError, so it rolls the page back
                // and shows the same error as a network failure.
                if(TextUtil.isJsonContainer(data)) {
                    JSONObject json = JSON.parseObject(data);
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    // totalRecord is the count across all pages; the load-more listener compares
                    // it with adapter.getCount() to decide whether another page exists.
                    Long totalCount = json.getLong("totalRecord");
                    List recordList = gson.fromJson(json.getJSONArray("data").toString(), new TypeToken<List<Extinguisher>>() {
                    }.getType());
                    // Page 1 replaces the list and later pages append, so with 25 records in total
                    // the list grows page by page until it holds all 25 and load-more stops.
                    if(page==1){
                        extinguishers.clear();
                    }
                    extinguishers.addAll(recordList);
                    adapter.setTotalCount(totalCount);
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    if (listener != null) {
                        listener.handleAction(Uri.parse("setExtinguisherFuyiCount://" + totalCount));
                    }
                }else{
                    onError();
                }
            }
        });
    }

    /**
     * Must run after onCreateView and while attached, since it uses chukuButton and getActivity().
     * The chuku button shows only for a user with the admin or kuguan role when the form's actId
     * equals "jxck". It then loads the list with the current page value, which starts at 1.
     */
    public void setRepairForm(RepairExtinguisherBaseForm repairForm) {
        this.repairForm = repairForm;
        User user = AppUtils.getCurrentUser((MyApplication)getActivity().getApplication());
        if((user.hasRole("admin") || user.hasRole("kuguan")) && repairForm.getActId().equals("jxck")){
            chukuButton.setVisibility(View.VISIBLE);
        }else{
            chukuButton.setVisibility(View.GONE);
        }
        loadList();
    }



    public ExtinguisherFuyiFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both launched activities use ResultCode.REQUEST_CHILD as the request code, so a RESULT_CHANGED
        // result from either one refreshes every list.
        if(requestCode == ResultCode.REQUEST_CHILD && resultCode == ResultCode.RESULT_CHANGED){
            refreshAfterSign();
        }
    }

    /**
     * Only wires the views and listeners; nothing is loaded here, because the first loadList comes
     * from setRepairForm.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_repair_order_fuyi, container, false);
        listView = (ListView) rootView.findViewById(R.id.list_extinguisher);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refresh_layout);

        // 自定义adapter
        adapter = new ExtinguisherRepairOrderAdapter(extinguishers, getContext(), this, ResultCode.STATUS_DISABLED);
        // The adapter receives this fragment as its RepairOrderItemClickListener, so row button
        // clicks come back through itemClick.
        listView.setAdapter(adapter);

        refreshLayout.setRefreshHeader(new MaterialHeader(getContext()));
        refreshLayout.setRefreshFooter(new BallPulseFooter(getContext()));

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                page = 1;
                loadList();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener(){
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Loads another page only while fewer rows are shown than totalRecord; otherwise
                // it shows a toast and finishes load-more so the footer stops spinning.
                if(adapter.getCount()<adapter.getTotalCount()){
                    // The page is increased before the request, and loadList's onError decreases
                    // it again if the request fails.
                    page++;
                    loadList();
                }else{
                    showToastRes(R.string.warn_nomore_data);
                    refreshLayout.finishLoadMore();
                }
            }
        });
        chukuButton = (Button) rootView.findViewById(R.id.btn_chuku);
        chukuButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getContext(), ExtinguisherJianxiuChukuActivity.class);
                // Both child activities get the sub-form id under the key "repairOrderId", and
                // their results are handled in onActivityResult.
                intent.putExtra("repairOrderId",repairForm.getRepairExtinguisherSubForm().getId());
                startActivityForResult(intent,ResultCode.REQUEST_CHILD);
            }
        });
        scanButton = (Button) rootView.findViewById(R.id.btn_scanExtinguisher);
        scanButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ScanExtinguisherInCotractActivity.class);
                intent.putExtra("repairOrderId",repairForm.getRepairExtinguisherSubForm().getId());
                startActivityForResult(intent,ResultCode.REQUEST_CHILD);
            }
        });
        searchButton = (ImageButton) rootView.findViewById(R.id.btn_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A search restarts at page 1, so the filtered results replace the rows shown
                // instead of being appended to them.
                page = 1;
                loadList();
            }
        });
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement FuyiInteractionListener fails at once with a
        // RuntimeException.
        if (context instanceof FuyiInteractionListener) {
            listener = (FuyiInteractionListener) context;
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

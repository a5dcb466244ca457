/*
 * Shows the extinguishers tied to a repair form's sub-form as a paged, pull-to-refresh list, and
 * lets the user cancel, mark as lost or scrap each row. The host activity must implement
 * OnExtinguisherCountListener, which onAttach checks. bindRepairForm must be called after
 * onCreateView, because it sets the visibility of inButton and starts loadExtinguishers, which
 * reads repairForm and the search box. Page replies fill the extinguishers list that the adapter
 * shares: page 1 replaces its contents and later pages append to it, and the total is sent to the
 * host as a URI. Successful row actions, and child activities that return RESULT_CHANGED, call
 * refreshAllPanels, which also reloads sibling tabs of the host panel.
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
import com.melvoza.activity.ExtinguisherJianxiuRukuActivity;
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

public class ExtinguisherListFragment extends AlertFragment implements ExtinguisherRepairOrderAdapter.RepairOrderItemClickListener {

    /**
     * Host activity set in onAttach and cleared in onDetach; it is null-checked before each count
     * report, so a reply that arrives after detach is not reported.
     */
    private OnExtinguisherCountListener listener;

    /**
     * The same list instance is handed to the adapter, so changing it and then calling
     * notifyDataSetChanged updates the rows; itemClick indexes into it by the row position the
     * adapter puts in the view tag.
     */
    private List extinguishers;

    private ExtinguisherRepairOrderAdapter adapter;

    private ListView listView;

    /**
     * Current 1-based page: set back to 1 for fresh loads, raised by one for load-more, and rolled
     * back by onPageLoadFailed when a later page fails.
     */
    public Integer pageNo = 1;

    private SmartRefreshLayout refreshLayout;

    /**
     * Set only by bindRepairForm; every request and button handler reads its sub-form id, so all
     * of them require the form to be bound first.
     */
    private RepairExtinguisherBaseForm repairForm;

    private Button inButton;


    private Button scanButton;

    private ImageButton searchButton;

    /**
     * Shows the in-stock button only when the current user has the role "admin" or "kuguan" and
     * the form's act id is "rksjcj" or "jxck", then loads page 1. inButton must already exist, and
     * getActId must be non-null because equals is called on it.
     */
    public void bindRepairForm(RepairExtinguisherBaseForm baseForm) {
        this.repairForm = baseForm;
        MyApplication application = (MyApplication) getActivity().getApplication();
        User user = AppUtils.getCurrentUser(application);
        if ((user.hasRole("admin") || user.hasRole("kuguan")) && (baseForm.getActId().equals("rksjcj") || baseForm.getActId().equals("jxck"))) {
            this.inButton.setVisibility(View.VISIBLE);
        } else {
            this.inButton.setVisibility(View.GONE);
        }


        // Resetting to page 1 makes the reply replace the list instead of appending to whatever an
        // earlier form had loaded.
        this.pageNo = 1;
        loadExtinguishers();
    }


    /**
     * The adapter tags each action button with its row position, and the view id picks the action;
     * any other id falls through and does nothing.
     */
    @Override
    public void itemClick(View view) {
        int position = (Integer) view.getTag();
        Extinguisher extinguisher = (Extinguisher) this.extinguishers.get(position);
        int viewId = view.getId();
        if (viewId == R.id.btn_chexiao) {
            destroyExtinguisher(extinguisher);
        } else if (viewId == R.id.btn_lose) {
            reportLostExtinguisher(extinguisher);
        } else if (viewId == R.id.btn_baofei) {
            scrapExtinguisher(extinguisher);
        }
    }

    /**
     * The label shown in the dialogs falls back from cylinder number to serial number to service
     * number, and is an empty string if all three are blank. The cancel request is sent only after
     * both nested confirmations are accepted, and only a parsed success refreshes the panels.
     */
    public final void destroyExtinguisher(Extinguisher extinguisher) {
        String cylinderNum = "";
        if (!TextUtil.isBlank(extinguisher.getCylinderNum())) {
            cylinderNum = extinguisher.getCylinderNum();
        } else if (!TextUtil.isBlank(extinguisher.getSerialNumber())) {
            cylinderNum = extinguisher.getSerialNumber();
        } else if (!TextUtil.isBlank(extinguisher.getServiceNumber())) {
            cylinderNum = extinguisher.getServiceNumber();
        }

        // Copied into an effectively final local so the nested anonymous listeners can capture it.
        String finalCylinderNum = cylinderNum;
        this.showAskDialog("确认要销毁灭火器：" + cylinderNum + " 的所有数据？", new ConfirmListener() {
            @Override
            public void onConfirm() {
                showAskDialog("再次确认要销毁灭火器：" + finalCylinderNum + " 的所有数据？", new AlertFragment.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        showProgressRes(R.string.MSG_SUBMIT);
                        Map params = new HashMap();
                        // The sub-form id is sent as a string, and the extinguisher id is passed
                        // as its getter returns it.
                        params.put("subFormId", "" + repairForm.getRepairExtinguisherSubForm().getId());
                        params.put("extinguisherId", extinguisher.getId());
                        String url = "https://www.service.example/repairExtinguisherSubForm/signExtinguisherCancel";
                        HttpUtil.enqueueRequest(getHttpClient(), url, params, (BaseActivity) getActivity(), new HttpUtil.HttpCallback() {
                            @Override
                            public void onError() {
                                // A network failure hides the progress dialog first so the generic
                                // error dialog is not left behind it.
                                dismissProgress();
                                showSystemError();
                            }

                            @Override
                            public void onSuccess(String responseString) {
                                dismissProgress();
                                // A reply that arrives but reports failure gets the submit-failure
                                // dialog instead, and no refresh happens.
                                if (TextUtil.parseResult(responseString).getSuccess()) {
                                    showWarningDialogRes(R.string.MSG_SUBMIT_SUCCESS);
                                    refreshAllPanels();
                                } else {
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
     * 记录灭火器的丢失
     */
    private void reportLostExtinguisher(Extinguisher extinguisher) {
        String cylinderNum = "";
        if (!TextUtil.isBlank(extinguisher.getCylinderNum())) {
            cylinderNum = extinguisher.getCylinderNum();
        } else if (!TextUtil.isBlank(extinguisher.getSerialNumber())) {
            cylinderNum = extinguisher.getSerialNumber();
        } else if (!TextUtil.isBlank(extinguisher.getServiceNumber())) {
            cylinderNum = extinguisher.getServiceNumber();
        }

        String finalCylinderNum = cylinderNum;
        this.showAskDialog("确认要将灭火器：" + cylinderNum + " 标记为丢失？", new ConfirmListener() {
            @Override
            public void onConfirm() {
                showAskDialog("再次确认要将灭火器：" + finalCylinderNum + " 标记为丢失？", new AlertFragment.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        showProgressRes(R.string.MSG_SUBMIT);
                        Map params = new HashMap();
                        params.put("subFormId", "" + repairForm.getRepairExtinguisherSubForm().getId());
                        params.put("extinguisherId", extinguisher.getId());
                        String url = "https://www.service.example/repairExtinguisherSubForm/signExtinguisherLose";
                        HttpUtil.enqueueRequest(getHttpClient(), url, params, (BaseActivity) getActivity(), new HttpUtil.HttpCallback() {
                            @Override
                            public void onError() {
                                dismissProgress();
                                showSystemError();
                            }

                            @Override
                            public void onSuccess(String responseString) {
                                dismissProgress();
                                if (TextUtil.parseResult(responseString).getSuccess()) {
                                    showWarningDialogRes(R.string.MSG_SUBMIT_SUCCESS);
                                    refreshAllPanels();
                                } else {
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
     * Same label fallback and double confirmation as destroyExtinguisher, but posts to the
     * signExtinguisherBaofei endpoint.
     */
    private void scrapExtinguisher(Extinguisher extinguisher) {
        String cylinderNum = "";
        if (!TextUtil.isBlank(extinguisher.getCylinderNum())) {
            cylinderNum = extinguisher.getCylinderNum();
        } else if (!TextUtil.isBlank(extinguisher.getSerialNumber())) {
            cylinderNum = extinguisher.getSerialNumber();
        } else if (!TextUtil.isBlank(extinguisher.getServiceNumber())) {
            cylinderNum = extinguisher.getServiceNumber();
        }

        String finalCylinderNum = cylinderNum;
        this.showAskDialog("确认要将灭火器：" + cylinderNum + " 标记为报废？", new ConfirmListener() {
            @Override
            public void onConfirm() {
                showAskDialog("再次确认要将灭火器：" + finalCylinderNum + " 标记为报废？", new AlertFragment.ConfirmListener() {
                    @Override
                    public void onConfirm() {

                        showProgressRes(R.string.MSG_SUBMIT);
                        Map params = new HashMap();
                        params.put("subFormId", "" + repairForm.getRepairExtinguisherSubForm().getId());
                        params.put("extinguisherId", extinguisher.getId());
                        String url = "https://www.service.example/repairExtinguisherSubForm/signExtinguisherBaofei";
                        HttpUtil.enqueueRequest(getHttpClient(), url, params, (BaseActivity) getActivity(), new HttpUtil.HttpCallback() {
                            @Override
                            public void onError() {
                                dismissProgress();
                                showSystemError();
                            }

                            @Override
                            public void onSuccess(String responseString) {
                                dismissProgress();
                                if (TextUtil.parseResult(responseString).getSuccess()) {
                                    showWarningDialogRes(R.string.MSG_SUBMIT_SUCCESS);
                                    refreshAllPanels();
                                } else {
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
     * Casts the host to RepairExtinguisherBaseFormInProcessPanel and requires tab 0 to be a
     * RepairOrderItemFragment and tab 2 an ExtinguisherFuyiFragment; any other layout throws
     * ClassCastException. This list is reloaded from page 1 between those two reloads.
     */
    private void refreshAllPanels() {
        RepairOrderItemFragment fragment = (RepairOrderItemFragment) ((RepairExtinguisherBaseFormInProcessPanel) getActivity()).tabFragments.get(0);
        fragment.loadRepairItems();
        fragment.loadItemsWithProvider();
        this.pageNo = 1;
        loadExtinguishers();

        ExtinguisherFuyiFragment extinguisherFuyiFragment = (ExtinguisherFuyiFragment) ((RepairExtinguisherBaseFormInProcessPanel) getActivity()).tabFragments.get(2);
        extinguisherFuyiFragment.loadList();
    }


    public ExtinguisherListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Fails fast with a RuntimeException when the host cannot receive count reports, so listener
     * is never set to a wrong type.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnExtinguisherCountListener) {
            this.listener = (OnExtinguisherCountListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    /**
     * Rebuilds the backing list and the adapter each time the view is created, so rows loaded
     * earlier are dropped until the next load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_repair_order_jianxiu, container, false);
        this.listView = (ListView) view.findViewById(R.id.list_extinguisher);
        this.refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh_layout);
        this.extinguishers = new ArrayList();
        // ResultCode.STATUS_ENABLED is passed to the adapter together with this fragment as the
        // click listener for the row buttons.
        this.adapter = new ExtinguisherRepairOrderAdapter(this.extinguishers, this.getContext(), this, ResultCode.STATUS_ENABLED);
        this.listView.setAdapter(this.adapter);

        this.refreshLayout.setRefreshHeader(new MaterialHeader(this.getContext()));
        this.refreshLayout.setRefreshFooter(new BallPulseFooter(this.getContext()));
        this.refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                pageNo = 1;
                loadExtinguishers();
            }
        });

        this.refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Requests the next page only while fewer rows are shown than the server total;
                // for example, 20 of 20 shows the no-more toast, and finishLoadMore stops the
                // footer animation that would otherwise keep spinning.
                if (adapter.getCount() < adapter.getTotalCount()) {
                    pageNo++;
                    loadExtinguishers();
                } else {
                    showToastRes(R.string.warn_nomore_data);
                    refreshLayout.finishLoadMore();
                }
            }
        });

        this.inButton = view.findViewById(R.id.btn_ruku);
        this.scanButton = view.findViewById(R.id.btn_scanExtinguisher);
        this.searchButton = view.findViewById(R.id.btn_search);

        // Passes the sub-form id and its department id to the in-stock screen; the outcome returns
        // through onActivityResult under REQUEST_CHILD.
        this.inButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getContext(), ExtinguisherJianxiuRukuActivity.class);
                intent.putExtra("repairOrderId", repairForm.getRepairExtinguisherSubForm().getId());
                intent.putExtra("departmentId", repairForm.getRepairExtinguisherSubForm().getDepartment().getId());
                startActivityForResult(intent, ResultCode.REQUEST_CHILD.intValue());
            }
        });

        // Opens the scan screen with the sub-form id only, under the same REQUEST_CHILD code.
        this.scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getContext(), ScanExtinguisherInCotractActivity.class);
                intent.putExtra("repairOrderId", repairForm.getRepairExtinguisherSubForm().getId());
                startActivityForResult(intent, ResultCode.REQUEST_CHILD.intValue());
            }
        });

        // Search restarts from page 1 so the edt_cylinderNumber filter is applied to a fresh list,
        // not appended to the current pages.
        this.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pageNo = 1;
                loadExtinguishers();
            }
        });

        return view;
    }

    /**
     * Only a REQUEST_CHILD result of RESULT_CHANGED triggers a refresh; cancelled or unchanged
     * returns leave the lists as they are.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ResultCode.REQUEST_CHILD.intValue()) {
            if (resultCode == ResultCode.RESULT_CHANGED.intValue()) {  //刷新上一个界面
                refreshAllPanels();
            }
        }
    }

    /**
     * Returns the live list the adapter displays, not a copy.
     */
    public List getExtinguisherList() {
        return this.extinguishers;
    }

    /**
     * Sends the sub-form id, the trimmed filter text and a start/limit window for pageNo. The same
     * callback serves refresh, load-more, search and the reloads done after actions.
     */
    public void loadExtinguishers() {
        Map params = new HashMap();
        params.put("param_formId", "" + this.repairForm.getRepairExtinguisherSubForm().getId());
        String cylinderNumber = this.getInputText(R.id.edt_cylinderNumber).trim();
        params.put("param_cylinderNumber", cylinderNumber);
        // The offset is (pageNo - 1) pages of PAGE_SIZE rows, and the same constant is sent
        // as the limit. For example, pageNo 3 starts at 2 * PAGE_SIZE.
        params.put("start", "" + (this.pageNo - 1) * ResultCode.PAGE_SIZE);
        params.put("limit", "" + ResultCode.PAGE_SIZE);
        String url = "https://www.service.example/extinguisherJianxiu/getListBySubFormId";
        // Captures the page this request was made for, so the callback can tell a stale reply
        // apart after pageNo has changed.
        final int requestedPage = this.pageNo;
        HttpUtil.enqueueRequest(this.getHttpClient(), url, params, (BaseActivity) getActivity(), new HttpUtil.HttpCallback() {

            @Override
            public void onError() {
                onPageLoadFailed(requestedPage);
                showSystemError();
            }

            @Override
            public void onSuccess(String responseString) {
                if (TextUtil.isJsonContainer(responseString)) {
                    // A reply for a page that is no longer the current one is discarded.
                    if (pageNo != requestedPage) {
                        return;
                    }
                    // fastjson reads the reply envelope, and Gson, with the date pattern
                    // "yyyy-MM-dd HH:mm", turns the data array into Extinguisher objects.
                    JSONObject jsonObject = JSON.parseObject(responseString);
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    Long totalRecord = jsonObject.getLong("totalRecord");
                    List items = gson.fromJson(jsonObject.getJSONArray("data").toString(), (new TypeToken<List<Extinguisher>>() {
                    }).getType());
                    // Page 1 replaces the list and any later page appends to it, so load-more
                    // grows the list.
                    if (requestedPage == 1) {
                        extinguishers.clear();
                    }
                    extinguishers.addAll(items);
                    adapter.setTotalCount(totalRecord);
                    adapter.notifyDataSetChanged();
                    // Both animations are finished because either a pull-down or a pull-up may
                    // have started this request.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    if (listener != null) {
                        listener.handleAction(Uri.parse("setExtinguisherJianxiuCount://" + totalRecord));
                    }
                } else {
                    // A reply that is not JSON is treated like a network error.
                    onPageLoadFailed(requestedPage);
                    showSystemError();
                }
            }
        });

    }

    /**
     * Rolls pageNo back only when the failed page is above 1 and is still current, so the next
     * load-more retries it. For example, if page 3 fails, pageNo becomes 2 and the next load-more
     * asks for 3 again; if a refresh has already reset pageNo to 1, it is left alone.
     */
    private void onPageLoadFailed(int requestedPage) {
        if (requestedPage > 1 && pageNo == requestedPage) {
            pageNo = requestedPage - 1;
        }
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    public interface OnExtinguisherCountListener {

        public void handleAction(Uri uri);
    }

}

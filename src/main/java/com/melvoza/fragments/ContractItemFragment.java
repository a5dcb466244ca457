/*
 * Shows one lease contract's detail screen. bindDetail fills the labels from baseForm's sub form,
 * then starts up to three HTTP loads whose callbacks write into the same view: the item summary,
 * the previous contract's items and the maintenance item list. onCreateView must run first,
 * because it builds the adapter over the shared items list and reads the current user, and
 * bindDetail and the loaders reach their views through getView. Maintenance items are deleted from
 * an adapter button through a confirm dialog, and added through a child screen whose
 * RESULT_CHANGED result triggers a reload.
 */
package com.melvoza.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melvoza.R;
import com.melvoza.activity.AddMaintenanceItemActivity;
import com.melvoza.activity.BaseActivity;
import com.melvoza.core.MyApplication;
import com.melvoza.model.LeaseExtinguisherBaseForm;
import com.melvoza.model.LeaseExtinguisherSubForm;
import com.melvoza.model.MaintenanceItem;
import com.melvoza.model.PageList;
import com.melvoza.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.MaintenanceItemAdapter;
import app.util.AppUtils;
import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.ResultCode;
import app.util.TextUtil;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnContractItemInteractionListener} interface
 * to handle interaction events.
 */
public class ContractItemFragment extends AlertFragment implements MaintenanceItemAdapter.MaintenanceItemClickListener {


    /**
     * Maintenance item list, bound to the adapter in onCreateView and made visible only when
     * loadMaintenanceItems runs.
     */
    public ListView listView;
    public MaintenanceItemAdapter adapter;
    /**
     * Backing list of MaintenanceItem objects shared with the adapter, so loadMaintenanceItems
     * refills this same instance and itemClick indexes into it by row position.
     */
    public List items;
    /**
     * Host activity set in onAttach and cleared in onDetach; callbacks check it for null because a
     * response can arrive after detach.
     */
    public OnContractItemInteractionListener listener;
    /**
     * Contract whose sub form supplies every field and id used here; it must be assigned before
     * bindDetail or any loader runs, since none of them checks it for null.
     */
    public LeaseExtinguisherBaseForm baseForm;
    public User user;
    public TextView lblMemo;
    /**
     * The memo text and its label are shown or hidden together by bindDetail.
     */
    public TextView memo;

    /**
     * Creates the list here so it exists before onCreateView hands it to the adapter.
     */
    public ContractItemFragment() {
        // Required empty public constructor
        items = new ArrayList();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_contract_item, container, false);

        listView = (ListView) view.findViewById(R.id.lv_maintenanceItems);
        lblMemo = (TextView) view.findViewById(R.id.lbl_memo);
        memo = (TextView) view.findViewById(R.id.memo);

        // Reads the logged-in user once; bindDetail later uses this same user for its role checks.
        this.user = ((MyApplication) getActivity().getApplication()).getCurrentUser();
        adapter = new MaintenanceItemAdapter(items, getContext());
        // Only the admin role switches the adapter out of read-only; every other user keeps the
        // adapter's default.
        if (user.hasRole("admin")){
            adapter.setReadOnly(false);
        }
        adapter.setItemClickListener(this);
        listView.setAdapter(adapter);
        return view;
    }

    /**
     * Fills the detail views from baseForm's sub form and then starts the remote loads; the view
     * must already exist, since every lookup goes through getView.
     */
    public void bindDetail() {
        final LeaseExtinguisherSubForm subForm = baseForm.getLeaseExtinguisherSubForm();
        setTextById(R.id.num_sub, subForm.getNum());

        setTextById(R.id.customer_name, subForm.getCustomer().getName());


        final TextView addressView = (TextView) getView().findViewById(R.id.address);
        final  ImageButton imgAddressView= (ImageButton) getView().findViewById(R.id.img_address);

        addressView.setText(subForm.getAddress());

        TextView lblSettlementType = (TextView) getView().findViewById(R.id.lbl_settlement_type);


        // A null type or SETTLEMENT_NORMAL hides the label. A value matching none of the three
        // branches below keeps the label visible with its old text.
        if (subForm.getSettlementType() == null || subForm.getSettlementType() == ResultCode.SETTLEMENT_NORMAL) {
            lblSettlementType.setVisibility(View.GONE);
        } else {
            lblSettlementType.setVisibility(View.VISIBLE);
            if (subForm.getSettlementType() == ResultCode.SETTLEMENT_ANNUAL) {
                lblSettlementType.setText("年结");
            } else if (subForm.getSettlementType() == ResultCode.SETTLEMENT_TRIAL) {
                lblSettlementType.setText("试用");
            } else if (subForm.getSettlementType() == ResultCode.SETTLEMENT_CHARITY) {
                lblSettlementType.setText("公益");
            }


        }

        // The map button and the address text open the location screen only when both coordinates
        // are present; otherwise the button is hidden and the address text gets no click listener.
        if (subForm.getLatitude() != null && subForm.getLongitude() != null) {
            imgAddressView.setVisibility(View.VISIBLE);
            imgAddressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.openLocationActivity(getContext(), subForm.getLatitude(), subForm.getLongitude(), subForm.getAddress());
                }
            });
            addressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.openLocationActivity(getContext(), subForm.getLatitude(), subForm.getLongitude(), subForm.getAddress());
                }
            });
        } else {
            imgAddressView.setVisibility(View.GONE);
        }

        TextView tvPhone = (TextView) getView().findViewById(R.id.customerUserNames);
        tvPhone.setText(subForm.getCustomerUserNames());

        // Tapping the customer user names passes the whole string to the phone menu.
        tvPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showPhoneMenu(getContext(),v,subForm.getCustomerUserNames());
            }
        });


        setTextById(R.id.dp_startDate, subForm.getStartDate());

        setTextById(R.id.dp_endDate, subForm.getEndDate());

        // A blank projected service date hides both the value and its label rather than showing an
        // empty field.
        if (!TextUtil.isBlank(subForm.getServiceDateProjected())) {
            setTextById(R.id.serviceDateProjected, subForm.getServiceDateProjected());
        } else {
            getView().findViewById(R.id.lbl_serviceDateProjected).setVisibility(View.GONE);
            getView().findViewById(R.id.serviceDateProjected).setVisibility(View.GONE);
        }

        // Rounds the business total to a whole number before adding the currency sign and unit, so
        // 1234.5 shows as 1235 and 1234.4 as 1234.
        setTextById(R.id.priceTotalAll, "￥" + Math.round(subForm.getPriceTotalAllBusiness().doubleValue()) + "元");


        if (!TextUtil.isBlank(subForm.getMemo())) {
            lblMemo.setVisibility(View.VISIBLE);
            memo.setVisibility(View.VISIBLE);
            String memoStr = subForm.getMemo();
            // Appends the author and time in brackets only when a memo time exists: memo M by user
            // N at time T shows as "M [N T]", with no user as "M [T]", and with no time as plain
            // "M".
            if (subForm.getMemoTime() != null) {
                memoStr += " [";
                if (subForm.getMemoUser() != null) {
                    memoStr += subForm.getMemoUser().getName() + " ";
                }
                memoStr += subForm.getMemoTime() + "]";
            }
            memo.setText(memoStr);
        } else {
            lblMemo.setVisibility(View.GONE);
            memo.setVisibility(View.GONE);
        }


        // These requests and the optional maintenance load run concurrently; each writes only to
        // its own views, so their completion order does not matter.
        loadMixItems();
        loadPrevItems();


        //维保条目
        if (user.hasRole("admin") || user.hasRole("kuguan") || user.hasRole("peisongyuan") || user.hasRole("jianxiuyuan")) {
            // Only the four listed roles get the maintenance list and the add button; for other
            // users loadMaintenanceItems never runs and both keep their layout state.
            loadMaintenanceItems();

            Button btnAddMaintenanceItem = (Button) getView().findViewById(R.id.btn_addMaintenanceItem);
            btnAddMaintenanceItem.setVisibility(View.VISIBLE);

            btnAddMaintenanceItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the add screen with the department and contract ids; its result comes
                    // back to onActivityResult under REQUEST_CHILD.
                    Intent i = new Intent(getContext(), AddMaintenanceItemActivity.class);
                    i.putExtra("departmentId", subForm.getDepartment().getId());
                    i.putExtra("contractId", subForm.getId());
                    startActivityForResult(i, ResultCode.REQUEST_CHILD.intValue());

                }
            });

        }

    }


    /**
     * Requests the current contract's item mix and writes one "type:quantityNow/quantity" line per
     * entry into tv_items.
     */
    public void loadMixItems() {
        Map params = new HashMap();
        params.put("param_formId", baseForm.getLeaseExtinguisherSubForm().getId() + "");
        String url = "https://www.service.example/leaseExtinguisherItem/getMixList";
        HttpUtil.enqueueRequest(getHttpClient(), url, params, (BaseActivity) getActivity(), new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                showSystemError();
            }

            @Override
            public void onSuccess(String body) {

                // A body that is not JSON, or JSON without totalRecord, is ignored: no error is
                // shown and tv_items keeps its text.
                if (TextUtil.isJsonContainer(body)) {
                    System.out.println("---------------------------------" + body + "=====");
                    JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(body);

                    if (jsonObject.containsKey("totalRecord")) {

                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        String itemsStr = "";

                        // Entries are joined by newlines with none after the last; two entries A
                        // (3 of 5) and B (0 of 2) give "A:3/5\nB:0/2".
                        for (int index = 0; index < jsonArray.size(); index++) {
                            JSONObject item = jsonArray.getJSONObject(index);
                            itemsStr += item.getString("extinguisherTypeName") + ":" + item.getInteger("quantityNow") + "/" + item.getInteger("quantity");
                            if (index != jsonArray.size() - 1) {
                                itemsStr += "\n";
                            }
                        }


                        setTextById(R.id.tv_items, itemsStr);
                        if (listener != null) {
                            listener.onAttachmentCountChanged(Uri.parse("setItemCount://" + jsonArray.size()));
                        }


                    }
                }
            }
        });
    }

    /**
     * Makes the maintenance section visible and replaces the list with the server's items for this
     * contract; it also serves as the reload after adds and deletes.
     */
    public final void loadMaintenanceItems() {
        getView().findViewById(R.id.line_maintenanceItems).setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
        Map params = new HashMap();
        params.put("param_lease_form_id", baseForm.getLeaseExtinguisherSubForm().getId() + "");
        String url = "https://www.service.example/maintenanceItem/getList";
        HttpUtil.enqueueRequest(getHttpClient(), url, params, (BaseActivity) getActivity(), new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                showSystemError();
            }

            @Override
            public void onSuccess(String body) {

                if (TextUtil.isJsonContainer(body)) {
                    PageList pl = JsonUtil.parsePageList(body, MaintenanceItem.class);
                    // Clears and refills the shared list in place, so the adapter, which holds the
                    // same list, shows the new rows on notifyDataSetChanged.
                    items.clear();
                    items.addAll(pl.getData());
                    adapter.notifyDataSetChanged();
                } else {
                    showSystemError();
                }
            }
        });
    }

    /**
     * Shows the previous contract's items only when the sub form's ywbgFlag is true and a previous
     * sub form id exists; otherwise the section stays hidden and no request is sent.
     */
    public final void loadPrevItems() {
        if (baseForm.getLeaseExtinguisherSubForm().getYwbgFlag() != null
                && baseForm.getLeaseExtinguisherSubForm().getYwbgFlag() == true
                && baseForm.getPreviousLeaseExtinguisherSubFormId() != null
                ) {
            View rootView = getView();
            rootView.findViewById(R.id.line_prev_items).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.tv_prev_items).setVisibility(View.VISIBLE);

            Map params = new HashMap();
            // Queries the same mix-list endpoint as loadMixItems, but with the previous sub form's
            // id.
            params.put("param_formId", baseForm.getPreviousLeaseExtinguisherSubFormId() + "");
            String url = "https://www.service.example/leaseExtinguisherItem/getMixList";
            HttpUtil.enqueueRequest(getHttpClient(), url, params, (BaseActivity) getActivity(), new HttpUtil.HttpCallback() {
                @Override
                public void onError() {
                    showSystemError();
                }

                @Override
                public void onSuccess(String body) {

                    if (TextUtil.isJsonContainer(body)) {
                        JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(body);

                        if (jsonObject.containsKey("totalRecord")) {

                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // Starts with a fixed heading line, then lists "type × quantity" for
                            // each entry; quantityNow is not shown here.
                            String itemsStr = "存在业务变更，上一份合同条目为：\n";

                            for (int index = 0; index < jsonArray.size(); index++) {
                                JSONObject item = jsonArray.getJSONObject(index);
                                itemsStr += item.getString("extinguisherTypeName") + " × " + item.getInteger("quantity");
                                if (index != jsonArray.size() - 1) {
                                    itemsStr += "\n";
                                }
                            }
                            setTextById(R.id.tv_prev_items, itemsStr);


                        }
                    }
                }
            });


        }

    }

    /**
     * Asks for confirmation, then sends a delete for the item's id behind a progress dialog that
     * both outcomes dismiss.
     */
    public final void confirmDelete(final MaintenanceItem item) {

        this.showAskDialogRes(R.string.WARN_CONFIRM_DELETE, new ConfirmListener() {
            @Override
            public void onConfirm() {
                showProgressRes(R.string.MSG_DELETEING);
                Map params = new HashMap();
                params.put("id", item.getId() + "");
                String url = "https://www.service.example/maintenanceItem/delete";
                HttpUtil.enqueueRequest(getHttpClient(), url, params, (BaseActivity) getActivity(), new HttpUtil.HttpCallback() {
                    @Override
                    public void onError() {
                        dismissProgress();
                        showSystemError();
                    }

                    @Override
                    public void onSuccess(String body) {
                        dismissProgress();
                        // The list reloads only after the user dismisses the success message. A
                        // failed result shows the delete failure.
                        if (TextUtil.parseResult(body).getSuccess()) {
                            showWarningConfirmRes(R.string.MSG_DELETE_SUCCESS, new ConfirmListener() {
                                public void onConfirm() {
                                    loadMaintenanceItems();
                                }
                            });
                        } else {
                            showErrorDialogRes(R.string.ERROR_DELETE_FAILURE);
                        }
                    }
                });
            }


        });
    }


    @Override
    public void itemClick(View view) {
        // The adapter stores the row position as the clicked button's Integer tag; only the delete
        // button is acted on, and other buttons do nothing.
        int itemPosition = (Integer) view.getTag();
        if (view.getId() == R.id.btn_delete) {
            confirmDelete((MaintenanceItem) items.get(itemPosition));

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("itemRestore", "itemRestore");
        // Reloads only when the add screen reports RESULT_CHANGED for REQUEST_CHILD; a cancelled
        // add leaves the list as it is.
        if (requestCode == ResultCode.REQUEST_CHILD.intValue() && resultCode == ResultCode.RESULT_CHANGED.intValue()) {
            loadMaintenanceItems();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener interface; otherwise attaching fails with
        // a RuntimeException.
        if (context instanceof OnContractItemInteractionListener) {
            listener = (OnContractItemInteractionListener) context;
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
    public interface OnContractItemInteractionListener {
        /**
         * Receives count updates as a Uri whose scheme names the count and whose host holds the
         * number.
         */
        void onAttachmentCountChanged(Uri uri);


    }

}

/*
 * Shows one repair sub-form's details in a fragment, and lists its items and maintenance items
 * fetched from several list endpoints. onAttach requires the host to implement ItemCountListener.
 * onCreateView inflates the layout, reads the current user and binds an adapter over
 * maintenanceItems. setForm must then be called while the view exists: it stores the form and runs
 * bindFormDetails. That method fills the text fields and starts up to five asynchronous requests
 * through HttpUtil.enqueueRequest. Each request's callback writes its result into the view, and
 * the maintenance list is reloaded after a delete or after AddMaintenanceItemActivity reports a
 * change.
 */
package com.melvoza.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.melvoza.R;
import com.melvoza.activity.AddMaintenanceItemActivity;
import com.melvoza.activity.BaseActivity;
import com.melvoza.core.MyApplication;
import com.melvoza.model.MaintenanceItem;
import com.melvoza.model.RepairExtinguisherBaseForm;
import com.melvoza.model.RepairExtinguisherItem;
import com.melvoza.model.RepairExtinguisherItemWithProvider;
import com.melvoza.model.RepairExtinguisherSubForm;
import com.melvoza.model.User;
import com.melvoza.plugins.ListViewForScrollView;

import app.adapter.MaintenanceItemAdapter;
import app.util.AppUtils;
import app.util.HttpUtil;
import app.util.ResultCode;
import app.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A simple {@link androidx.fragment.app.Fragment} subclass.
 * 维修工单条目货组件
 */
public class RepairOrderItemFragment extends AlertFragment implements
        MaintenanceItemAdapter.MaintenanceItemClickListener {

    /**
     * Set in onCreateView from the application's current user. Its roles decide whether the
     * adapter is editable and whether the maintenance section and add button are shown.
     */
    public User user;
    /**
     * Raw list that the adapter was built over. Loaders replace its contents in place, so the
     * adapter keeps the same reference, and itemClick indexes into it by the clicked view's tag.
     */
    public List maintenanceItems = new ArrayList();

    public ListViewForScrollView listView;
    public MaintenanceItemAdapter adapter;

    /**
     * Assigned only by setForm. Every loader reads the sub-form id (or the previous sub-form id)
     * from it, so it must be set before any of them run.
     */
    public RepairExtinguisherBaseForm form;

    /**
     * The host activity, stored in onAttach and cleared in onDetach. loadRepairItems reports the
     * item count through it only while it is non-null.
     */
    public ItemCountListener listener;
    public RadioGroup resultRadioGroup;

    /**
     * Filled by loadRepairItems and handed out, as the same list instance, by getRepairItems.
     */
    public List<RepairExtinguisherItem> repairItems = new ArrayList<>();

    /**
     * Asks for confirmation, then posts the item id to the delete endpoint. On success the list is
     * reloaded from the server instead of removing the row locally, so the view always mirrors the
     * server.
     */
    private void confirmDeleteItem(final MaintenanceItem item) {
        showAskDialogRes(R.string.WARN_CONFIRM_DELETE, new ConfirmListener() {
            @Override
            public void onConfirm() {
                showProgressRes(R.string.MSG_DELETEING);
                String url = "https://www.service.example/maintenanceItem/delete";
                Map<String, String> params = new HashMap();
                // Concatenating with an empty string turns the id into text, since the request
                // parameters are a String-to-String map.
                params.put("id", item.getId() + "");
                HttpUtil.enqueueRequest(getHttpClient(), url, params, (BaseActivity) getActivity(), new HttpUtil.HttpCallback() {
                    @Override
                    public void onError() {
                        dismissProgress();
                        showSystemError();
                    }

                    @Override
                    public void onSuccess(String json) {
                        dismissProgress();
                        // Only the success flag parsed from the response decides the outcome; any
                        // other body shows the delete-failure dialog.
                        if (TextUtil.parseResult(json).getSuccess()) {
                            showWarningConfirmRes(R.string.MSG_DELETE_SUCCESS, new ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    // The reload runs only after the user confirms the success
                                    // dialog, not at the moment the response arrives.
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

    /**
     * Makes the maintenance section and list visible before the request, so they show even while
     * loading or after an error. It then fetches the items for the current sub-form.
     */
    private void loadMaintenanceItems() {
        View rootView = getView();
        rootView.findViewById(R.id.line_maintenanceItems).setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
        String url = "https://www.service.example/maintenanceItem/getList";
        Map<String, String> map = new HashMap();
        map.put("param_repair_form_id", form.getRepairExtinguisherSubForm().getId() + "");
        HttpUtil.enqueueRequest(getHttpClient(), url, map, (BaseActivity) getActivity(), new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                showSystemError();
            }

            @Override
            public void onSuccess(String json) {
                // Parsing is attempted only when the body looks like a JSON container; anything
                // else is reported as a system error and the list is left as it was.
                if (TextUtil.isJsonContainer(json)) {
                    JSONObject jsonObject = JSON.parseObject(json);
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    // Date fields in the maintenance item JSON are parsed with this pattern, for
                    // example 2-digit hour and minute with no seconds.
                    gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm");
                    Gson gson = gsonBuilder.create();
                    List<MaintenanceItem> items = gson.fromJson(jsonObject.getJSONArray("data").toString(), new TypeToken<List<MaintenanceItem>>() {
                    }.getType());
                    // Clearing and refilling the existing list, instead of assigning a new one, is
                    // what lets notifyDataSetChanged refresh the adapter that holds this same
                    // reference.
                    maintenanceItems.clear();
                    maintenanceItems.addAll(items);
                    adapter.notifyDataSetChanged();
                } else {
                    showSystemError();
                }
            }
        });

    }

    /**
     * Returns the live field, not a copy, so callers see later refills; loadRepairItems clears and
     * refills it through this same getter.
     */
    public List getRepairItems() {
        return this.repairItems;
    }

    /**
     * Android returns -1 when no radio button is checked; the value is boxed into an Integer.
     */
    public Integer getCheckedResultId() {
        return resultRadioGroup.getCheckedRadioButtonId();
    }

    /**
     * When the form has no previous sub-form id, the section is hidden and no request is made.
     * Otherwise the section is shown and filled with the previous sub-form's items as text.
     */
    public final void loadPreviousItems() {
        View rootView = getView();
        if (form.getPreviousRepairExtinguisherSubFormId() == null) {
            rootView.findViewById(R.id.line_prev_items).setVisibility(View.GONE);
            rootView.findViewById(R.id.tv_prev_items).setVisibility(View.GONE);
            return;
        } else {
            rootView.findViewById(R.id.line_prev_items).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.tv_prev_items).setVisibility(View.VISIBLE);
        }
        String url = "https://www.service.example/repairExtinguisherItem/getList";
        Map<String, String> map = new HashMap();
        // Queries by the previous sub-form id, not the current one, using the same endpoint as
        // loadRepairItems.
        map.put("param_formId", form.getPreviousRepairExtinguisherSubFormId() + "");
        HttpUtil.enqueueRequest(getHttpClient(), url, map, (BaseActivity) getActivity(), new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                showSystemError();
            }

            @Override
            public void onSuccess(String json) {
                if (TextUtil.isJsonContainer(json)) {
                    JSONObject jsonObject = JSON.parseObject(json);
                    // A response counts as a valid list only when it carries totalRecord; without
                    // it the text view keeps whatever it showed before.
                    if (jsonObject.containsKey("totalRecord")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        String str = "存在业务变更，上一份订单条目为：\n";
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONObject current = jsonArray.getJSONObject(i);
                            // Each entry becomes "type × quantity", with newlines only between
                            // entries. For example, two entries with quantities 2 and 3 give "A ×
                            // 2\nB × 3" after the fixed header line.
                            str += current.getString("extinguisherTypeName") + " × " + current.getInteger("quantity");
                            if (i != jsonArray.size() - 1) {
                                str += "\n";
                            }
                        }
                        // The request is asynchronous, so the fragment's view may already be
                        // destroyed when the response arrives; writing to it then is skipped.
                        if (getView() == null) {
                            return;
                        }
                        setTextById(R.id.tv_prev_items, str);
                    }
                }
            }
        });
    }

    /**
     * Lists the current sub-form's unreal items as "type:quantity" lines and sums their
     * quantities. Both text views are struck through, or hidden when the list is empty.
     */
    public final void loadUnrealItems() {
        String url = "https://www.service.example/repairExtinguisherItemUnreal/getList";
        Map<String, String> map = new HashMap();
        map.put("param_formId", form.getRepairExtinguisherSubForm().getId() + "");
        HttpUtil.enqueueRequest(getHttpClient(), url, map, (BaseActivity) getActivity(), new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                showSystemError();
            }

            @Override
            public void onSuccess(String json) {
                if (TextUtil.isJsonContainer(json)) {
                    JSONObject jsonObject = JSON.parseObject(json);
                    if (jsonObject.containsKey("totalRecord")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        String str = "";
                        // Running total of the quantities; for entries with 2 and 3 it ends at 5
                        // and is shown after the total-quantity label.
                        Integer itemQuantity = 0;
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONObject current = jsonArray.getJSONObject(i);
                            str += current.getString("extinguisherTypeName") + ":" + current.getInteger("quantity");
                            if (i != jsonArray.size() - 1) {
                                str += "\n";
                            }
                            itemQuantity += current.getInteger("quantity");
                        }
                        if (getView() == null) {
                            return;
                        }
                        TextView textView = (TextView) getView().findViewById(R.id.tv_items_unreal);
                        TextView textView1 = (TextView) getView().findViewById(R.id.tv_items_unreal_quantity);
                        // An empty string means the data array had no entries, and that is the
                        // only case in which both views are hidden.
                        if (!str.equals("")) {
                            textView.setText(str);
                            textView1.setText("总数量：" + itemQuantity);
                            textView.setVisibility(View.VISIBLE);
                            textView1.setVisibility(View.VISIBLE);
                            //设置文字中间的横线
                            textView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            // setFlags replaces every paint flag with strike-through alone, which
                            // drops anti-aliasing, so it is switched back on right after.
                            textView.getPaint().setAntiAlias(true);//抗锯齿
                            textView1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            textView1.getPaint().setAntiAlias(true);//抗锯齿
                        } else {
                            textView.setVisibility(View.GONE);
                            textView1.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Fetches the items that carry a provider. It builds one line per item, or hides the section
     * when there are none.
     */
    public void loadItemsWithProvider() {
        String url = "https://www.service.example/repairExtinguisherItemWithProvider/getList";
        Map<String, String> map = new HashMap();
        map.put("param_formId", form.getRepairExtinguisherSubForm().getId() + "");
        HttpUtil.enqueueRequest(getHttpClient(), url, map, (BaseActivity) getActivity(), new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                showSystemError();
            }

            @Override
            public void onSuccess(String json) {
                // The view is checked before parsing here, so a destroyed view also suppresses the
                // system-error dialog for a non-JSON body.
                View rootView = getView();
                if (rootView == null) {
                    return;
                }
                if (TextUtil.isJsonContainer(json)) {
                    JSONObject jsonObject = JSON.parseObject(json);
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm");
                    Gson gson = gsonBuilder.create();
                    List<RepairExtinguisherItemWithProvider> items = gson.fromJson(jsonObject.getJSONArray("data").toString(), new TypeToken<List<RepairExtinguisherItemWithProvider>>() {
                    }.getType());
                    // An empty data array hides both the divider and the text view.
                    if (!items.isEmpty()) {
                        rootView.findViewById(R.id.line_repairItemWithProvider).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.tv_repairItemWithProvider).setVisibility(View.VISIBLE);
                        String str = "带供货商的条目为：\n";
                        for (int i = 0; i < items.size(); i++) {
                            RepairExtinguisherItemWithProvider current = items.get(i);
                            // Each line reads as "type[provider] × quantity", for example
                            // "Type[Provider] × 4".
                            str += current.getExtinguisherType().getName() + "[" + current.getProvider().getName() + "]" + " × " + current.getQuantity();
                            if (i != items.size() - 1) {
                                str += "\n";
                            }
                        }
                        setTextById(R.id.tv_repairItemWithProvider, str);
                    } else {
                        rootView.findViewById(R.id.line_repairItemWithProvider).setVisibility(View.GONE);
                        rootView.findViewById(R.id.tv_repairItemWithProvider).setVisibility(View.GONE);
                    }

                } else {
                    showSystemError();
                }
            }
        });
    }

    /**
     * Clears and refills repairItems from the current sub-form's items, renders one
     * "type:in/out/quantity" line per item, and shows the sum of the item totals. It then reports
     * the item count to the host.
     */
    public void loadRepairItems() {
        String url = "https://www.service.example/repairExtinguisherItem/getList";
        Map<String, String> map = new HashMap();
        map.put("param_formId", form.getRepairExtinguisherSubForm().getId() + "");
        HttpUtil.enqueueRequest(getHttpClient(), url, map, (BaseActivity) getActivity(), new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                showSystemError();
            }

            @Override
            public void onSuccess(String json) {
                if (TextUtil.isJsonContainer(json)) {
                    JSONObject jsonObject = JSON.parseObject(json);
                    if (jsonObject.containsKey("totalRecord")) {
                        getRepairItems().clear();
                        Gson gson = new GsonBuilder().create();
                        List<RepairExtinguisherItem> items = gson.fromJson(jsonObject.getJSONArray("data").toString(), new TypeToken<List<RepairExtinguisherItem>>() {
                        }.getType());
                        // This is the same data array the items were parsed from, so its size
                        // matches items and serves both as the newline check and as the reported
                        // count.
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        String str = "";
                        Double priceTotalAll = 0d;
                        for (int i = 0; i < items.size(); i++) {
                            RepairExtinguisherItem item = items.get(i);
                            // The three numbers are quantity in, quantity out and quantity, in
                            // that order, for example "Type:5/3/2".
                            str += item.getExtinguisherType().getName() + ":" + item.getQuantityIn() + "/" + item.getQuantityOut() + "/" + item.getQuantity();
                            if (i != jsonArray.size() - 1) {
                                str += "\n";
                            }
                            // Sums each item's total as a Double; items of 12.5 and 30.0 give
                            // 42.5, rendered as "￥42.5元".
                            priceTotalAll += item.getPriceTotal();
                        }
                        // Items are stored before the view check, so getRepairItems reflects the
                        // server data even if the view is already gone.
                        getRepairItems().addAll(items);
                        if (getView() == null) {
                            return;
                        }
                        TextView textView = (TextView) getView().findViewById(R.id.tv_items);
                        if (!str.equals("")) {
                            textView.setText(str);
                            textView.setVisibility(View.VISIBLE);
                        } else {
                            textView.setVisibility(View.GONE);
                        }
                        // Overwrites the total that bindFormDetails first set from the form,
                        // replacing it with the sum computed from the fetched items.
                        setTextById(R.id.priceTotalAll, "￥" + priceTotalAll + "元");
                        if (listener != null) {
                            listener.handleAction(Uri.parse("setItemCount://" + jsonArray.size()));
                        }
                    }
                }
            }
        });
    }

    /**
     * Requires a live view, since it calls getView().findViewById directly without a null check.
     */
    public void bindFormDetails() {
        final RepairExtinguisherSubForm sub = form.getRepairExtinguisherSubForm();
        setTextById(R.id.num_sub, sub.getNum());
        setTextById(R.id.customer_name, sub.getCustomer().getName());
        TextView address = (TextView) getView().findViewById(R.id.address);
        address.setText(sub.getAddress());
        ImageView imageAddress = (ImageView) getView().findViewById(R.id.img_address);
        // The map icon and the address text open the location screen only when both latitude and
        // longitude are present; otherwise the icon is hidden and the address has no click
        // handler.
        if (sub.getLatitude() != null && sub.getLongitude() != null) {
            imageAddress.setVisibility(View.VISIBLE);
            imageAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.openLocationActivity(getContext(), sub.getLatitude(),
                            sub.getLongitude(), sub.getAddress());
                }
            });
            address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.openLocationActivity(getContext(), sub.getLatitude(),
                            sub.getLongitude(), sub.getAddress());
                }
            });
        } else {
            imageAddress.setVisibility(View.GONE);
        }
        TextView customerUserNames = (TextView) getView().findViewById(R.id.customerUserNames);
        customerUserNames.setText(sub.getCustomerUserNames());
        customerUserNames.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the whole customer user names string and the tapped view to AppUtils for
                // the phone menu.
                AppUtils.showPhoneMenu(getContext(), v, sub.getCustomerUserNames());
            }
        });
        setTextById(R.id.dp_startDate, sub.getStartDate());
        setTextById(R.id.dp_endDate, sub.getEndDate());
        // Provisional total taken from the form; loadRepairItems replaces it when its response
        // arrives.
        setTextById(R.id.priceTotalAll, "￥" + sub.getPriceTotalAll() + "元");
        // The loaders run concurrently, and their callbacks may finish in any order. Each writes
        // to its own views, except that loadRepairItems also writes the shared total.
        loadUnrealItems();
        loadRepairItems();
        loadItemsWithProvider();
        loadPreviousItems();
        // Only these four roles get the maintenance list loaded and the add button shown and
        // wired.
        if (user.hasRole("admin") || user.hasRole("kuguan") || user.hasRole("peisongyuan")
                || user.hasRole("jianxiuyuan")) {
            loadMaintenanceItems();
            Button button = (Button) getView().findViewById(R.id.btn_addMaintenanceItem);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), AddMaintenanceItemActivity.class);
                    // The department and repair order ids are passed as extras for
                    // AddMaintenanceItemActivity to read.
                    intent.putExtra("departmentId", sub.getDepartment().getId());
                    intent.putExtra("repairOrderId", sub.getId());
                    // The request code is ResultCode.REQUEST_CHILD. onActivityResult matches on it to
                    // decide whether to reload.
                    startActivityForResult(intent, ResultCode.REQUEST_CHILD.intValue());
                }
            });
        }
    }

    /**
     * Must be called after onCreateView, because bindFormDetails reads the view, the user and the
     * adapter set up there.
     */
    public void setForm(RepairExtinguisherBaseForm form) {
        this.form = form;
        bindFormDetails();
    }

    /**
     * Reveals the result radio group and its divider; getCheckedResultId reads the same group.
     */
    public void showResultGroup() {
        getView().findViewById(R.id.line_rg_xfts_result).setVisibility(View.VISIBLE);
        resultRadioGroup.setVisibility(View.VISIBLE);
    }

    /**
     * The adapter puts the row position in the clicked view's tag. Only the delete button is
     * handled, and it deletes the maintenance item at that position.
     */
    @Override
    public void itemClick(View item) {
        int position = (Integer) item.getTag();
        if (item.getId() == R.id.btn_delete) {
            confirmDeleteItem((MaintenanceItem) maintenanceItems.get(position));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("itemRestore", "itemRestore");
        // A reload happens only when the returned result code equals ResultCode.RESULT_CHANGED. Any
        // other result leaves the list as it is.
        if (requestCode == ResultCode.REQUEST_CHILD.intValue()
                && resultCode == ResultCode.RESULT_CHANGED.intValue()) {
            loadMaintenanceItems();
        }
    }

    /**
     * A host that does not implement ItemCountListener makes attaching fail with a
     * RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ItemCountListener) {
            listener = (ItemCountListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_repair_order_item,
                container, false);
        // Kept as a field because loadMaintenanceItems makes the list visible later.
        listView = (ListViewForScrollView) rootView
                .findViewById(R.id.lv_maintenanceItems);
        resultRadioGroup = (RadioGroup) rootView.findViewById(R.id.rg_xfts_result);
        // The current user is read from the application each time the view is created.
        user = ((MyApplication) getActivity().getApplication()).getCurrentUser();
        adapter = new MaintenanceItemAdapter(maintenanceItems, getContext());
        // Only admin switches the adapter to editable; for the other roles the adapter keeps its
        // default setting.
        if (user.hasRole("admin")) {
            adapter.setReadOnly(false);
        }
        // Routes row clicks from the adapter to itemClick on this fragment.
        adapter.setItemClickListener(this);
        listView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener makes later loadRepairItems responses skip the count report
        // through their null check.
        listener = null;
    }

    /**
     * Implemented by the host activity, which receives the item count as a URI with the count in
     * its host part.
     */
    public interface ItemCountListener {
        void handleAction(Uri uri);
    }
}

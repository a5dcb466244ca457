/*
 * Lists per-model quantities for a lease contract, fetched from the server, and reports their
 * total to the host activity. onCreateView builds an empty list and its adapter.
 * loadChaobiaoModels then posts the contract's sub form id, refills that list from the reply and
 * sends the summed quantity as a Uri to the listener. onAttach requires the host to implement
 * ChaobiaoModelCountListener and onDetach drops it, so a reply handled after detach refreshes the
 * list but sends no count.
 */
package com.melvoza.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melvoza.R;
import com.melvoza.activity.BaseActivity;
import com.melvoza.model.LeaseExtinguisherBaseForm;
import com.melvoza.model.PageList;
import com.melvoza.model.StorageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.StorageAdapter;
import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.TextUtil;

/**
 * 合同的抄表明细：按灭火器型号列出合同上服役的数量。leaseForm must be set before
 * loadChaobiaoModels runs, because the request reads its sub form id.
 */
public class ChaobiaoModelFragment extends AlertFragment implements StorageAdapter.StorageItemClickListener {

    public LeaseExtinguisherBaseForm leaseForm;

    public ListView listView;

    public StorageAdapter adapter;

    /**
     * The adapter holds this same list object. It is cleared and refilled in place and never
     * reassigned after onCreateView, so notifyDataSetChanged is enough to show new data.
     */
    public List models;

    public ChaobiaoModelCountListener listener;

    public static interface ChaobiaoModelCountListener {
        void onAttachmentCountChanged(Uri uri);
    }

    public ChaobiaoModelFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_storage_item, container, false);
        listView = (ListView) view.findViewById(R.id.lv_storage_item);
        models = new ArrayList();
        adapter = new StorageAdapter(models, getContext(), this);
        listView.setAdapter(adapter);
        return view;
    }

    /**
     * Each success replaces the whole list. The count sent to the host is the sum of the
     * quantities, so marking one extinguisher lost lowers it by one.
     */
    public void loadChaobiaoModels() {
        Map params = new HashMap();
        // A null leaseForm or sub form throws here. A null id is sent as the text "null", while an
        // id of 42 is sent as "42".
        params.put("param_formId", "" + leaseForm.getLeaseExtinguisherSubForm().getId());
        // The activity is passed as the context, so HttpUtil drops the reply if that activity is
        // finishing or destroyed when the answer arrives.
        HttpUtil.enqueueRequest(getHttpClient(), "https://www.server.example/chaobiaoModel/getList", params, (BaseActivity) getActivity(), new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                showSystemError();
            }

            @Override
            public void onSuccess(String response) {
                // A reply that is not JSON (for example an error page) shows the system error and
                // leaves the list as it was.
                if (TextUtil.isJsonContainer(response)) {
                    PageList<StorageItem> pageList = JsonUtil.parsePageList(response, StorageItem.class);
                    models.clear();
                    models.addAll(pageList.getData());
                    int count = 0;
                    for (StorageItem item : pageList.getData()) {
                        count = count + item.getQuantity();
                    }
                    adapter.notifyDataSetChanged();
                    if (listener != null) {
                        listener.onAttachmentCountChanged(Uri.parse("setChaobiaoModelCount://" + count));
                    }
                } else {
                    showSystemError();
                }
            }
        });
    }

    @Override
    public void itemClick(View view) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host activity that does not implement the listener makes the attach fail with a
        // RuntimeException.
        if (context instanceof ChaobiaoModelCountListener) {
            listener = (ChaobiaoModelCountListener) context;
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

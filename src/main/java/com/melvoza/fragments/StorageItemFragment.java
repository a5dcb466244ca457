/*
 * Lists the stock statistics rows returned by the getTongjiList request and reports their summed
 * quantity to the host activity. The host must implement OnStorageCountListener. onCreateView must
 * run before loadStats, because it creates the list and adapter that the callback fills and reads
 * classType from the fragment arguments. Each successful load replaces the whole list, so there is
 * no paging.
 */
package com.melvoza.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melvoza.R;
import com.melvoza.activity.BaseActivity;
import com.melvoza.model.PageList;
import com.melvoza.model.StorageItem;

import app.adapter.StorageAdapter;
import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//使用adapter显示存储数据条目
public class StorageItemFragment extends AlertFragment implements StorageAdapter.StorageItemClickListener {


    /**
     * Read from the "param_repair_flag" argument in onCreateView, and kept as an empty string when
     * that key is absent.
     */
    private String repairFlag = "";


    /**
     * The same list instance is shared with the adapter, which is why loadStats clears and refills
     * it in place.
     */
    private List storageItems;

    private StorageAdapter adapter;

    private ListView listView;

    private OnStorageCountListener listener;


    /**
     * Placed in the count URI so the host can tell which fragment sent the total.
     */
    private String indexKey;


    /**
     * Taken from the "classType" argument; it stays null when the fragment has no arguments, and
     * is sent as param_classType.
     */
    String classType;


    public StorageItemFragment() {
    }


    public void setIndexKey(String key) {
        this.indexKey = key;
    }

    /**
     * The numeric ids are joined with an empty string, so a null id is sent as the text "null". A
     * reply that is not JSON leaves the list unchanged and shows no error.
     */
    public void loadStats(Integer depId, Integer storeHouseId, Integer providerId, String isRepair) {
        Map params = new HashMap();
        params.put("param_classType", classType);
        params.put("param_depId", "" + depId);
        params.put("param_storeHouseId", "" + storeHouseId);
        params.put("param_provider_id", "" + providerId);
        params.put("param_repair_flag", isRepair);
        String url = "https://www.service.example/extinguisher/getTongjiList";
        HttpUtil.enqueueRequest(getHttpClient(), url, params, (BaseActivity) getActivity(), new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                showSystemError();
            }

            @Override
            public void onSuccess(String responseString) {
                System.out.println("--------" + responseString + "--------------");
                if (TextUtil.isJsonContainer(responseString)) {
                    PageList pageList = JsonUtil.parsePageList(responseString, StorageItem.class);
                    storageItems.clear();
                    storageItems.addAll(pageList.getData());
                    Integer count = 0;
                    List<StorageItem> items = pageList.getData();
                    for (StorageItem item : items) {
                        count = count + item.getQuantity();
                    }
                    adapter.notifyDataSetChanged();
                    if (listener != null) {
                        listener.handleAction(Uri.parse("setIndexCount://" + indexKey + "/" + count));
                    }
                }


            }
        });


    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnStorageCountListener) {
            this.listener = (OnStorageCountListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void itemClick(View view) {
        int position = (Integer) view.getTag();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_storage_item, container, false);
        this.listView = (ListView) view.findViewById(R.id.lv_storage_item);
        this.storageItems = new ArrayList();
        this.adapter = new StorageAdapter(this.storageItems, this.getContext(), this);
        this.listView.setAdapter(adapter);

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                System.out.println(view.getId());
            }
        });


        // Arguments are read after the adapter is set up; without a bundle, classType stays null
        // and repairFlag keeps its initial empty value.
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.classType = bundle.getString("classType");
            if (bundle.containsKey("param_repair_flag")) {
                this.repairFlag = bundle.getString("param_repair_flag");
            } else {
                this.repairFlag = "";
            }
        }


        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;

    }

    public interface OnStorageCountListener {

        public void handleAction(Uri uri);
    }

}

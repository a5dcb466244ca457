/*
 * Lists the report forms of one repair sub-form and opens an editor for a chosen form. The host
 * calls bindData with the base form and task after the view exists; bindData stores them and runs
 * initViews, which builds the list adapter over forms and starts the first loadForms. loadForms
 * fetches the whole list in one request, replaces the contents of forms in place and reports the
 * total count to the host as a setBaozhangFormCount URI. Pull-to-refresh and a RESULT_CHANGED
 * return from the editor both call loadForms again.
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
import com.melvoza.activity.RepairExtinguisherBaozhangFormEditActivity;
import com.melvoza.model.MyTask;
import com.melvoza.model.RepairExtinguisherBaozhangForm;
import com.melvoza.model.RepairExtinguisherBaseForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.RepairBaozhangAdapter;
import app.util.HttpUtil;
import app.util.ResultCode;
import app.util.TextUtil;

public class RepairBaozhangFragment extends AlertFragment implements RepairBaozhangAdapter.BaozhangItemListener {

    public ListView listView;
    public SmartRefreshLayout refreshLayout;
    /**
     * Host set in onAttach; loadForms reports the count only while it is non-null.
     */
    public RepairFormListener listener;
    public RepairBaozhangAdapter adapter;
    /**
     * One list instance shared with the adapter; loadForms changes its contents rather than
     * replacing it, so the adapter keeps showing the current rows.
     */
    public List forms;
    public RepairExtinguisherBaseForm baseForm;
    public MyTask task;


    /**
     * The request code REQUEST_CHILD is matched in onActivityResult, which reloads the list when the
     * editor returns RESULT_CHANGED.
     */
    public final void openEditActivity(RepairExtinguisherBaozhangForm form){
        Intent intent = new Intent(getContext(), RepairExtinguisherBaozhangFormEditActivity.class);
        intent.putExtra("id",form.getId());
        startActivityForResult(intent, ResultCode.REQUEST_CHILD);
    }


    /**
     * Returns the live list the adapter displays.
     */
    public List getForms() {
        return forms;
    }


    public void initViews(){

        // Needs onCreateView to have run, since the list and refresh layout are found in the
        // fragment's view.
        View view = getView();

        listView = view.findViewById(R.id.lv_baozhang_form);
        refreshLayout = view.findViewById(R.id.refresh_layout);

        forms = new ArrayList();

        // The adapter gets the task and this fragment, which receives button taps through
        // itemClick.
        adapter = new RepairBaozhangAdapter(forms,view.getContext(), task,this);

        listView.setAdapter(adapter);

        refreshLayout.setRefreshHeader(new MaterialHeader(getContext()));
        refreshLayout.setRefreshFooter(new BallPulseFooter(getContext()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                loadForms();
            }
        });
        // Load-more fetches nothing: the full list arrives in one request, so this only ends the
        // footer animation.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                refreshLayout.finishLoadMore();
            }
        });


        loadForms();

    }

    public final void loadForms() {
        Map param = new HashMap();
        // The filter is the id of the base form's repair sub-form, sent as a string; bindData must
        // have set baseForm before this runs.
        param.put("param_formId",""+baseForm.getRepairExtinguisherSubForm().getId());
        HttpUtil.enqueueRequest(getHttpClient(),"https://api.service.example/repairExtinguisherBaozhangForm/getList", param, (BaseActivity) getActivity(), new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                refreshLayout.finishRefresh();
                showSystemError();
            }
            @Override
            public void onSuccess(String content) {
                // A response that is not a JSON container is handled the same way as a network
                // error.
                if(TextUtil.isJsonContainer(content)) {
                    JSONObject jsonObject = JSON.parseObject(content);
                    // Date fields in the rows are parsed with the pattern yyyy-MM-dd HH:mm.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();

                    // totalRecord is the server's count and goes to both the adapter and the host;
                    // the rows themselves come from the data array.
                    Long totalCount = jsonObject.getLong("totalRecord");
                    List formList = gson.fromJson(jsonObject.getJSONArray("data").toString(), new TypeToken<List<RepairExtinguisherBaozhangForm>>() {
                    }.getType());
                    // Clearing and then adding keeps the list object the adapter holds, so
                    // notifyDataSetChanged shows the new rows.
                    forms.clear();
                    forms.addAll(formList);

                    adapter.setTotalCount(totalCount);
                    adapter.notifyDataSetChanged();
                    // Both animations are ended because this path serves the first load and
                    // pull-to-refresh alike.
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();

                    if (listener != null) {
                        listener.handleAction(Uri.parse("setBaozhangFormCount://"+totalCount));
                    }
                }else{
                    onError();
                }
            }
        });
    }

    public void onActivityResult(int requestCode,int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // REQUEST_CHILD is used here only by the editor started in openEditActivity.
        if(requestCode == ResultCode.REQUEST_CHILD && resultCode == ResultCode.RESULT_CHANGED){
            loadForms();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RepairFormListener) {
            listener = (RepairFormListener) context;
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; the views are bound later in initViews, once bindData supplies
        // the data.
        View view = inflater.inflate(R.layout.fragment_repair_order_baozhang, container, false);
        return view;
    }

    /**
     * Must be called once the view exists; each call rebuilds the list and adapter and fetches
     * again.
     */
    public void bindData(RepairExtinguisherBaseForm repairForm, MyTask task) {
        this.baseForm = repairForm;
        this.task = task;
        initViews();
    }

    @Override
    public void itemClick(View view) {
        // The tapped view's tag is expected to hold its row position as an Integer, which indexes
        // forms.
        int position = (int) view.getTag();
        RepairExtinguisherBaozhangForm form = (RepairExtinguisherBaozhangForm) forms.get(position);
        // Only the complete button opens the editor; taps on other views that reach this listener
        // are ignored.
        if(view.getId() == R.id.btn_complete){
            //填写
            openEditActivity(form);
        }
    }


    public interface RepairFormListener {
        public void handleAction(Uri action);
    }
}

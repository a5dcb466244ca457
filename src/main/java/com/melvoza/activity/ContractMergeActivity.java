/*
 * Lets the user pick two or more contracts under one root record and ask the server to merge them.
 * onCreate reads the root id and customer name from the intent extras, binds the list to the
 * shared contracts list, and calls loadContracts, which fills that list and preselects the first
 * entry. Each row tap flips a contract's selected flag and recounts selectedCount through
 * refreshSelectionTitle. The submit button goes through submitMerge, which checks that count and
 * then sends the ids of the selected contracts. A successful merge returns RESULT_CHANGED to the
 * caller and closes the screen.
 */
package com.melvoza.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvoza.R;
import com.melvoza.model.JsonResult;
import com.melvoza.model.LeaseExtinguisherBaseForm;
import com.melvoza.model.PageList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.LeaseExtinguisherAdapter;

import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.ResultCode;
import app.util.TextUtil;

public class ContractMergeActivity extends BaseToolbarActivity {
    public TextView customerNameView;
    public ListView contractListView;
    public LeaseExtinguisherAdapter adapter;
    /**
     * Raw list of LeaseExtinguisherBaseForm items shared with the adapter; it is cleared and
     * refilled in place, never reassigned, so the adapter keeps seeing the same instance.
     */
    public List contracts;
    public String rootId;
    /**
     * Recomputed only by refreshSelectionTitle, that is after a row tap; submitMerge reads it
     * without recounting.
     */
    public Integer selectedCount=0;

    /**********************各种监听********************/

    private void setSelectionChanged(){

        refreshSelectionTitle();

    }

    private void setSubmitClick(){
        submitMerge();
    }


    private void submitMerge() {
        // The guard uses the count from the last tap: with 1 selected, the merge is refused before
        // any dialog appears.
        if (selectedCount<2){
            showErrorAlert("至少需要选择2个以上的合同才能进行合并操作！");
            return;
        }
        // The two confirmation dialogs are nested, so the request is sent only after the user
        // confirms both the merge count and the need to re-sign.
        showAskDialog("确认要合并这"+selectedCount+"份合同？", new BaseActivity.ConfirmCallback() {
            @Override
            public void onConfirm() {
                showAskDialog("合并这些合同需要重新打印并签署合同，确认提交？？", new BaseActivity.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // Builds a comma-separated id list from the selected contracts in list
                        // order, e.g. selected ids 5 and 9 give "5,9," and the trailing comma is
                        // then cut to send "5,9".
                        String ids="";
                        for(Object y:contracts){
                            LeaseExtinguisherBaseForm x=(LeaseExtinguisherBaseForm)y;
                            if (x.getSelected()==true){
                                ids+=x.getId()+",";
                            }
                        }
                        // Guarded so that an empty string, when nothing is selected, is left as it
                        // is instead of being cut.
                        if (ids.endsWith(",")){
                            ids=ids.substring(0,ids.length()-1);
                        }
                        Map<String, String> params = new HashMap<>();
                        params.put("ids", ids);
                        showLoadingRes(R.string.MSG_SUBMIT);
                        // The request runs asynchronously; the loading dialog shown just before is
                        // dismissed in both callbacks.
                        HttpUtil.enqueueRequest(getHttpClient(), "https://www.service.example/leaseExtinguisherBaseForm/merge", params, ContractMergeActivity.this, new HttpUtil.HttpCallback() {

                            @Override
                            public void onError() {
                                dismissLoading();
                                showSystemError();
                            }


                            @Override
                            public void onSuccess(String response) {
                                dismissLoading();
                                // A response that is not JSON only closes the loading dialog, with
                                // no message to the user.
                                if (TextUtil.isJsonContainer(response))
                                {
                                    JsonResult result = TextUtil.parseResult(response);
                                    // Only on success does the activity report RESULT_CHANGED and
                                    // finish, and only after the user dismisses the success alert;
                                    // a failure leaves the screen open with the selection intact.
                                    if (result.getSuccess())
                                    {
                                        showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new BaseActivity.ConfirmCallback(){
                                            @Override
                                            public void onConfirm(){

                                                /*
                                                 * 返回到“告诉前一个Activity”数据实际已更改
                                                 */
                                                ContractMergeActivity.this.setResult(ResultCode.RESULT_CHANGED);
                                                /*
                                                 * 退出当前Activity。效果与手动点击Back键回退一样。
                                                 */
                                                ContractMergeActivity.this.finish();


                                            }
                                        });

                                    }else{
                                        showAlertRes(R.string.ERROR_SUBMIT_FAILURE);
                                    }
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**********************内部函数********************/
    public final void loadContracts(){
        Map<String, String> params = new HashMap<>();
        // rootId comes from the "id" extra, and onCreate calls this method only after assigning
        // it.
        params.put("id", rootId);
        showLoading();
        HttpUtil.enqueueRequest(getHttpClient(), "https://www.service.example/leaseExtinguisherBaseForm/getListByRoot",
                params, this, new HttpUtil.HttpCallback() {

                    @Override
                    public void onError() {
                        dismissLoading();
                        showSystemError();
                    }


                    @Override
                    public void onSuccess(String response) {
                        dismissLoading();
                        System.out.println(response);
                        if (TextUtil.isJsonContainer(response))
                        {
                            PageList pageList = JsonUtil.parsePageList(response, LeaseExtinguisherBaseForm.class);
                            // This title shows the server's total record count; the next row tap
                            // replaces it with the selected/total form from refreshSelectionTitle.
                            setToolbarTitle("合并合同(" + pageList.getTotalRecord() + ")");
                            // 默认选中第一份合同
                            if (!pageList.getData().isEmpty()) {
                                ((LeaseExtinguisherBaseForm)pageList.getData().get(0)).setSelected(true);
                            }
                            // Cleared and refilled rather than reassigned because the adapter
                            // holds this same list.
                            contracts.clear();
                            contracts.addAll(pageList.getData());
                            adapter.notifyDataSetChanged();

                        }
                    }
                });
    }
    public final void refreshSelectionTitle(){
        // Recounts from scratch over all contracts instead of adjusting by one; e.g. 2 of 7
        // selected gives a title ending in (2/7).
        selectedCount=0;
        for(Object x:contracts){
            if (((LeaseExtinguisherBaseForm)x).getSelected()==true){
                selectedCount++;
            }
        }
        setToolbarTitle("合并合同(" + selectedCount +"/"+contracts.size()+ ")");

    }
    /**********************系统重写函数********************/
    @Override
    public void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_merge);
        customerNameView = (TextView)findViewById(R.id.val_customer_name);
        contractListView = (ListView)findViewById(R.id.lv_contracts);
        contracts = new ArrayList();
        adapter = new LeaseExtinguisherAdapter(contracts, this);
        contractListView.setAdapter(adapter);
        contractListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes contracts directly, which holds because the adapter was built
                // over that same list.
                LeaseExtinguisherBaseForm contract = (LeaseExtinguisherBaseForm)contracts.get(position);
                // Toggle first, then redraw the rows before recounting, so the row state and the
                // title change together.
                contract.setSelected(!contract.getSelected());

                ((LeaseExtinguisherAdapter) contractListView.getAdapter()).notifyDataSetChanged();

                setSelectionChanged();

            }

        });

        View submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                setSubmitClick();
            }
        });

        findViewById(R.id.btn_back_big).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v)
            {
                onBackPressed();
            }
        });


        // Without extras, rootId stays null and no contracts are loaded, leaving the list empty.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            rootId = extras.getString("id");
            customerNameView.setText("客户名称："+extras.getString("customerName"));
            loadContracts();
        }
    }


}

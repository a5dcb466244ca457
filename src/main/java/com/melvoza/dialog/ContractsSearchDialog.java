/*
 * Collects contract search conditions: four text fields and four spinners for outlet, region,
 * settlement status and the lcjd stages from getRepairStages. onCreate builds the item lists,
 * binds each to a SelectItemAdapter2 and only then calls populateItems, which fills status and
 * outlets and notifies the adapters. Choosing an outlet calls loadRegions, which POSTs the outlet
 * id in the background and rebuilds the region list when a usable reply arrives. The OK and tongji
 * buttons only notify their listeners, so callers read the conditions through the getters.
 */
package com.melvoza.dialog;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.melvoza.R;
import com.melvoza.activity.BaseActivity;
import com.melvoza.core.MyApplication;
import com.melvoza.model.SelectItem;
import com.melvoza.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.SelectItemAdapter2;
import app.util.AppUtils;
import app.util.HttpUtil;

public class ContractsSearchDialog extends BaseDialog {

    public Context context;
    /**
     * When non-null, onCreate selects the outlet with this id and disables the outlet spinner;
     * null leaves every outlet selectable.
     */
    public Integer selectedDepartmentId;

    //region Controls
    public EditText customerNameEdit;
    public EditText addressEdit;
    public EditText numEdit;
    public EditText mphoneEdit;

    public Spinner outletSpinner;
    public Spinner regionSpinner;

    public Spinner lcjdSpinner;
    public Spinner statusSpinner;

    public Button backButton;
    public Button okButton;
    public Button tongjiButton;
    //endregion

    public OnOkListener okListener;
    public OnTongjiListener tongjiListener;

    //region  数据
    public List outletItems;
    public List regionItems;
    public List statusItems;
    public List lcjdItems;
    //endregion

    public ContractsSearchDialog(Context context, Integer selectedDepartmentId) {
        super(context);

        this.context = context;
        this.selectedDepartmentId = selectedDepartmentId;
    }

    /**
     * Must run after the adapters are set, because it casts each spinner's getAdapter() to
     * SelectItemAdapter2. Status ids are the strings "", "true" and "false", with the "" entry at
     * position 0.
     */
    private void populateItems(){
        //region  初始化合同结算状态
        statusItems.add(new SelectItem("", "全部"));
        statusItems.add(new SelectItem("true", "已结算"));
        statusItems.add(new SelectItem("false", "未结算"));

        ((SelectItemAdapter2) statusSpinner.getAdapter()).notifyDataSetChanged();
        //endregion

        List tempItems = ((MyApplication) ((BaseActivity) context).getApplication()).getDepartments();
        // The -1 entry goes first, so each department sits one position later than in
        // getDepartments, e.g. the first department is at position 1.
        outletItems.add(new SelectItem(-1, "全部网点"));
        outletItems.addAll(tempItems);

        ((SelectItemAdapter2) outletSpinner.getAdapter()).notifyDataSetChanged();
    }

    /**
     * The parameter shadows the field of the same name. Each call starts a new AsyncTask: the
     * request runs in doInBackground and the list is changed only in onPostExecute, on the UI
     * thread.
     */
    private void loadRegions(final Integer selectedDepartmentId) {
        AsyncTask<String, String, String> getData = new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                // For outlet id 12 the body is "param_dep_id=12"; choosing the -1 entry sends
                // "param_dep_id=-1".
                String params2 = "param_dep_id=" + String.valueOf(selectedDepartmentId);

                String responseStr = HttpUtil.sendRequest("https://www.fire-service.example/departmentRegion/getList", "POST", params2);
                return responseStr;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                // An empty reply leaves the current region list as it is.
                if (!result.equals("")) {
                    try {
                        JSONObject jo = new JSONObject(result);
                        // Only a reply with "totalRecord" rebuilds the list. If getInt or
                        // getString throws on entry i, the list has already been cleared and keeps
                        // only the -1 entry plus the entries before i, and the adapter is not
                        // notified.
                        if (jo.has("totalRecord")) {
                            JSONArray ja = jo.getJSONArray("data");
                            // Clearing before adding keeps one -1 entry at position 0 after each
                            // rebuild, instead of stacking entries from earlier outlets.
                            regionItems.clear();

                            regionItems.add(new SelectItem(-1, "全部区块"));
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject jsonObject = ja.getJSONObject(i);

                                SelectItem item = new SelectItem(jsonObject.getInt("id"), jsonObject.getString("name"));
                                regionItems.add(item);
                            }

                            ((SelectItemAdapter2) regionSpinner.getAdapter()).notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        getData.execute();
    }

    /**
     * Scans outletItems by Integer.equals, so populateItems must have filled the list first. Only
     * the first match is selected and locked; with no match, the selection stays and the spinner
     * remains enabled.
     */
    private void selectOutlet(Integer selectedDepartmentId) {
        for (int i = 0; i < outletItems.size(); i++) {
            if (((SelectItem) outletItems.get(i)).getId().equals(selectedDepartmentId)) {
                outletSpinner.setSelection(i);
                outletSpinner.setEnabled(false);
                break;
            }
        }
    }


    public interface OnOkListener {
        public void onOk();
    }

    public interface OnTongjiListener {
        public void onTongji();
    }

    public EditText getAddressEdit() {
        return addressEdit;
    }

    public EditText getCustomerNameEdit() {
        return customerNameEdit;
    }

    public EditText getMphoneEdit() {
        return mphoneEdit;
    }

    public EditText getNumEdit() {
        return numEdit;
    }

    public Spinner getOutletSpinner() {
        return outletSpinner;
    }

    public Spinner getRegionSpinner() {
        return regionSpinner;
    }

    public Spinner getStatusSpinner() {
        return statusSpinner;
    }

    public Spinner getLcjdSpinner() {
        return lcjdSpinner;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_contracts_search_condition);

        MyApplication app = (MyApplication) ((BaseActivity) context).getApplication();
        User currentUser = AppUtils.getCurrentUser(app);

        // The lists must exist before the adapters below are built over them and before
        // populateItems adds to them.
        outletItems = new ArrayList();
        regionItems = new ArrayList();
        statusItems = new ArrayList();
        lcjdItems = new ArrayList();

        // Filled before its adapter is created, so this spinner needs no notify call.
        lcjdItems.addAll(app.getRepairStages());

        //region 加载网点列表
        outletSpinner = (Spinner) findViewById(R.id.spinner_department);
        regionSpinner = (Spinner) findViewById(R.id.spinner_department_region);
        statusSpinner = (Spinner) findViewById(R.id.spinner_jszt);
        lcjdSpinner = (Spinner) findViewById(R.id.spinner_lcjd);

        SelectItemAdapter2 outletAdapter=new SelectItemAdapter2(outletItems, context);
        outletSpinner.setAdapter(outletAdapter);

        //当选择网点时，加载对应的区块
        outletSpinner
                .setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        //region 当更改网点时，加载区块
                        SelectItem changedItem = (SelectItem) outletItems.get(position);
                        Integer outletId = changedItem.getId();

                        loadRegions(outletId);
                        //endregion
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        SelectItemAdapter2 regionAdapter=new SelectItemAdapter2(regionItems, context);

        regionSpinner.setAdapter(regionAdapter);

        SelectItemAdapter2 statusAdapter=new SelectItemAdapter2(statusItems, context);

        statusSpinner.setAdapter(statusAdapter);

        SelectItemAdapter2 lcjdAdapter=new SelectItemAdapter2(lcjdItems, context);

        lcjdSpinner.setAdapter(lcjdAdapter);

        // Runs after all four setAdapter calls, since populateItems reads the adapters back from
        // the spinners.
        populateItems();

        //endregion

        customerNameEdit = (EditText) findViewById(R.id.edt_customer_name);
        addressEdit = (EditText) findViewById(R.id.edt_address);
        numEdit = (EditText) findViewById(R.id.edt_num);
        mphoneEdit = (EditText) findViewById(R.id.edt_mphone);

        //region 确定按钮事件
        okButton = (Button) findViewById(R.id.btn_ok);
        tongjiButton = (Button) findViewById(R.id.btn_tongji);
        backButton = (Button) findViewById(R.id.btn_back_mini);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okListener != null) {
                    okListener.onOk();
                }
            }
        });

        // The tongji button is shown only to a user with role "gudong" or "caiwu". Its click
        // listener is attached only in the visible branch.
        if (!(currentUser.hasRole("gudong") || currentUser.hasRole("caiwu"))) {
            tongjiButton.setVisibility(View.GONE);
        } else {
            tongjiButton.setVisibility(View.VISIBLE);

            tongjiButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tongjiListener != null) {
                        tongjiListener.onTongji();
                    }
                }
            });
        }
        //endregion

        //region 返回按钮事件
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide() keeps the dialog and its entered values, so a later show() reuses them
                // without running onCreate again.
                hide();
            }
        });

        //endregion

        if (selectedDepartmentId != null) {
            selectOutlet(selectedDepartmentId);
        }
    }

    public void setOkListener(OnOkListener listener) {
        this.okListener = listener;
    }

    public void setTongjiListener(OnTongjiListener listener) {
        this.tongjiListener = listener;
    }
}

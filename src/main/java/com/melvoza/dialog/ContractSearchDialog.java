/*
 * Collects contract search conditions from department, region, settlement state, settlement type
 * and process stage spinners, plus customer name, address, number and mobile phone fields.
 * onCreate binds adapters to initially empty or application-supplied lists, then populateSpinners
 * fills them. Each department selection calls loadRegions, which resets the region list and
 * refills it from the response passed to an HttpUtil callback. A serial number shared by
 * loadRegions and that callback lets only the latest request's answer change the list. OK and the
 * statistics button only notify their listeners, and callers read the conditions through the
 * getters after the dialog is created.
 */
package com.melvoza.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melvoza.R;
import com.melvoza.activity.BaseActivity;
import com.melvoza.core.MyApplication;
import com.melvoza.model.SelectItem;
import com.melvoza.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.SelectItemAdapter2;
import app.util.AppUtils;
import app.util.HttpUtil;
import app.util.TextUtil;

public class ContractSearchDialog extends BaseDialog {
    public Context context;
    public Spinner departmentSpinner;
    public Spinner regionSpinner;
    public Spinner settlementStateSpinner;
    public Spinner processStageSpinner;
    public Spinner settlementTypeSpinner;
    public EditText customerNameInput;
    public EditText addressInput;
    public EditText numberInput;
    public EditText mobilePhoneInput;
    public Button okButton;
    public Button statisticsButton;
    public Button backButton;
    public StatisticsListener statisticsListener;
    public ConfirmListener confirmListener;
    public Integer departmentId;
    public List<SelectItem> departments;
    public List<SelectItem> regions;
    public List<SelectItem> settlementStates;
    public List<SelectItem> processStages;
    public List<SelectItem> settlementTypes;
    /**
     * Incremented by each loadRegions call and captured by its callback. If one department is
     * selected with serial 1 and then another with serial 2, a late reply to the first sees 1 != 2
     * and is dropped.
     */
    private int regionRequestSerial;

    public ContractSearchDialog(Context context, Integer deptId) {
        super(context);
        this.context = context;
        this.departmentId = deptId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_contracts_search_condition);

        // The context must be a BaseActivity; loadRegions relies on the same cast when it sends
        // its request.
        MyApplication application = (MyApplication) ((BaseActivity) this.context).getApplication();
        User user = AppUtils.getCurrentUser(application);
        departments = new ArrayList<>();
        regions = new ArrayList<>();
        settlementStates = new ArrayList<>();
        processStages = new ArrayList<>();
        // processStages is a new list filled from getLeaseStages. settlementTypes is the list
        // returned by getLicenseTypes, bound to its adapter as is.
        processStages.addAll(application.getLeaseStages());
        settlementTypes = application.getLicenseTypes();
        
        departmentSpinner = (Spinner)findViewById(R.id.spinner_department);
        regionSpinner = (Spinner)findViewById(R.id.spinner_department_region);
        settlementStateSpinner = (Spinner)findViewById(R.id.spinner_jszt);
        settlementTypeSpinner = (Spinner)findViewById(R.id.spinner_settlementType);
        processStageSpinner = (Spinner)findViewById(R.id.spinner_lcjd);

        // The adapter is bound to a still-empty list here. populateSpinners fills that list later
        // and notifies this same adapter.
        SelectItemAdapter2 departmentAdapter = new SelectItemAdapter2(departments, this.context);
        departmentSpinner.setAdapter(departmentAdapter);
        departmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Android also reports the spinner's initial selection here, and setSelection in
                // selectDepartment triggers this too. The placeholder at index 0 has id -1, for
                // which loadRegions only resets the list. The local int shadows the departmentId
                // field.
                int departmentId = departments.get(i).getId();
                loadRegions(departmentId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        SelectItemAdapter2 regionAdapter = new SelectItemAdapter2(regions, this.context);
        regionSpinner.setAdapter(regionAdapter);

        SelectItemAdapter2 settlementStateAdapter = new SelectItemAdapter2(settlementStates, this.context);
        settlementStateSpinner.setAdapter(settlementStateAdapter);

        settlementTypeSpinner.setAdapter(new SelectItemAdapter2(settlementTypes, this.context));

        SelectItemAdapter2 processStageAdapter = new SelectItemAdapter2(processStages, this.context);
        processStageSpinner.setAdapter(processStageAdapter);

        // This call must follow the setAdapter calls above, because populateSpinners casts each
        // spinner's adapter and notifies it.
        populateSpinners();

        customerNameInput = (EditText)findViewById(R.id.edt_customer_name);
        addressInput = (EditText)findViewById(R.id.edt_address);
        numberInput = (EditText)findViewById(R.id.edt_num);
        mobilePhoneInput = (EditText)findViewById(R.id.edt_mphone);
        
        okButton = (Button)findViewById(R.id.btn_ok);
        statisticsButton = (Button)findViewById(R.id.btn_tongji);
        backButton = (Button)findViewById(R.id.btn_back_mini);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ContractSearchDialog.this.confirmListener != null)
                    ContractSearchDialog.this.confirmListener.onConfirm();
            }
        });

        // The statistics button is only offered to the "gudong" and "caiwu" roles
        if(user.hasRole("gudong") || user.hasRole("caiwu")) {
            statisticsButton.setVisibility(View.VISIBLE);
            statisticsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ContractSearchDialog.this.statisticsListener != null)
                        ContractSearchDialog.this.statisticsListener.onStatistics();
                }
            });
        }
        else {
            // Other roles get neither the button nor a click listener, so statisticsListener is
            // never called for them.
            statisticsButton.setVisibility(View.GONE);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContractSearchDialog.this.hide();
            }
        });

        // Runs after populateSpinners, so the department list already holds the entries to search.
        if(departmentId != null) {
            selectDepartment(departmentId);
        }
    }

    /**
     * Each call appends the settlement states and departments again, so a second call would list
     * them twice; only regions is cleared first. It reads the spinners' adapters, so onCreate's
     * setAdapter calls must have run.
     */
    public final void populateSpinners() {
        settlementStates.add(new SelectItem("", " "));
        settlementStates.add(new SelectItem("true", "已结算"));
        settlementStates.add(new SelectItem("false", "未结算"));

        SelectItemAdapter2 stateAdapter = (SelectItemAdapter2)this.settlementStateSpinner.getAdapter();
        stateAdapter.notifyDataSetChanged();

        MyApplication application = (MyApplication) ((BaseActivity)context).getApplication();
        List<SelectItem> departments = application.getDepartments();
        this.departments.add(new SelectItem(-1, ""));
        this.departments.addAll(departments);
        SelectItemAdapter2 departmentAdapter = (SelectItemAdapter2)this.departmentSpinner.getAdapter();
        departmentAdapter.notifyDataSetChanged();

        regions.clear();
        regions.add(new SelectItem(-1, ""));
        SelectItemAdapter2 regionAdapter = (SelectItemAdapter2)this.regionSpinner.getAdapter();
        regionAdapter.notifyDataSetChanged();

        // settlementTypes is not changed in this method; this call only refreshes its adapter.
        SelectItemAdapter2 licenseAdapter = (SelectItemAdapter2)this.settlementTypeSpinner.getAdapter();
        licenseAdapter.notifyDataSetChanged();
    }

    public EditText getAddressInput() { return this.addressInput; }

    public EditText getCustomerNameInput() {
        return this.customerNameInput;
    }

    public EditText getMobilePhoneInput() {
        return this.mobilePhoneInput;
    }

    public EditText getNumberInput() {
        return this.numberInput;
    }

    public Spinner getDepartmentSpinner() {
        return this.departmentSpinner;
    }

    public Spinner getRegionSpinner() {
        return this.regionSpinner;
    }

    public Spinner getSettlementStateSpinner() {
        return this.settlementStateSpinner;
    }

    public Spinner getProcessStageSpinner() { return this.processStageSpinner; }

    public Spinner getSettlementTypeSpinner() { return this.settlementTypeSpinner; }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setStatisticsListener(StatisticsListener statisticsListener) {
        this.statisticsListener = statisticsListener;
    }

    // Resets the region list and, for a real department, fetches its regions from the server
    public final void loadRegions(Integer parentId) {
        // Bumping the serial first marks every earlier pending request as stale.
        final int serial = ++this.regionRequestSerial;
        // The list is reset even for a real department, so old regions disappear until the reply
        // arrives.
        this.regions.clear();
        this.regions.add(new SelectItem(-1, ""));
        ((SelectItemAdapter2) this.regionSpinner.getAdapter()).notifyDataSetChanged();
        // parentId is unboxed for this comparison, so it must not be null. The placeholder id -1
        // sends no request.
        if(parentId != -1) {
            Map<String, String> params = new HashMap<>();
            // The id is sent as its decimal string; for example, 12 becomes "12".
            params.put("param_dep_id", "" + parentId);
            String url = "https://www.service.example/departmentRegion/getList";
            HttpUtil.HttpCallback callback = new HttpUtil.HttpCallback() {
                @Override
                public void onError() {
                }

                @Override
                public void onSuccess(String json) {
                    // Ignores replies to any request made before the latest loadRegions call.
                    if (serial != ContractSearchDialog.this.regionRequestSerial) {
                        return;
                    }
                    // A body that is not JSON, or an object without a totalRecord key, leaves the
                    // list unchanged. The value of totalRecord is not used.
                    if (TextUtil.isJsonContainer(json)) {
                        JSONObject jObj = JSON.parseObject(json);
                        if (jObj.containsKey("totalRecord")) {
                            JSONArray jArr = jObj.getJSONArray("data");
                            // Each element of data supplies an id and a name, appended after the
                            // placeholder in reply order.
                            for (int i = 0; i < jArr.size(); ++i) {
                                JSONObject jRegion = jArr.getJSONObject(i);
                                SelectItem region = new SelectItem(jRegion.getInteger("id"), jRegion.getString("name"));
                                ContractSearchDialog.this.regions.add(region);
                            }

                            // A single notify after the loop refreshes the spinner once for the
                            // whole batch.
                            SelectItemAdapter2 regionAdapter = (SelectItemAdapter2) ContractSearchDialog.this.getRegionSpinner().getAdapter();
                            regionAdapter.notifyDataSetChanged();
                        }
                    }
                }
            };
            // The context is passed to the helper as a BaseActivity, so it must be one.
            HttpUtil.enqueueRequest(AppUtils.getHttpClient(this.context), url, params, (BaseActivity)this.context, callback);
        }
    }

    /**
     * Selects and disables the spinner at the first department whose id equals deptId. With no
     * match the spinner keeps its state and stays enabled.
     */
    private void selectDepartment(Integer deptId) {
        for(int i = 0; i < departments.size(); ++i) {
            SelectItem item = departments.get(i);
            if(item.getId().equals(deptId)) {
                departmentSpinner.setSelection(i);
                departmentSpinner.setEnabled(false);
                break;
            }
        }
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    public interface StatisticsListener {
        void onStatistics();
    }
}

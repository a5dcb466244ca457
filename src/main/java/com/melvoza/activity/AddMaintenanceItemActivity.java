/*
 * Screen for entering one extinguisher maintenance item and posting it to the server. onCreate
 * binds four spinners to in-place lists and prefills the form from the current user's department
 * and today's date. It loads a preferences cache of pressure and weight, and fetches spinner data
 * when launch extras are present. Picking a provider or extinguisher type calls fillFromCache,
 * which copies remembered values into the form. submitItem validates, confirms, posts, and on
 * success updates that cache by provider name and type name. A reusable dialog adds a new provider
 * and inserts it at the top of the provider list.
 */
package com.melvoza.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvoza.R;
import com.melvoza.core.MyApplication;
import com.melvoza.dialog.ProviderUserAddDialog;
import com.melvoza.model.ExtinguisherType;
import com.melvoza.model.JsonResult;
import com.melvoza.model.MaintenanceItem;
import com.melvoza.model.SelectItem;
import com.melvoza.model.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.adapter.ExtinguisherTypeAdapter2;
import app.adapter.SelectItemAdapter2;

import app.util.HttpUtil;
import app.util.PrefsUtil;
import app.util.ResultCode;
import app.util.TextUtil;

/**
 * The four lists below are owned by their spinners' adapters, so they are only ever cleared and
 * refilled in place, never reassigned.
 */
public class AddMaintenanceItemActivity extends BaseToolbarActivity {
    public Spinner providerSpinner;
    /**
     * Raw list of SelectItem; after loadSpinnerData index 0 holds the placeholder (-1, "") that
     * the -1 checks in submitItem reject.
     */
    public List providers = new ArrayList<>();

    public Spinner extinguisherTypeSpinner;
    /**
     * Raw list of ExtinguisherType, led by a placeholder with id -1 and an empty name once
     * loadSpinnerData runs.
     */
    public List extinguisherTypes = new ArrayList<>();

    public Spinner repairStaffSpinner;
    public List repairStaffs = new ArrayList<>();

    public Spinner inspectorSpinner;
    public List inspectors = new ArrayList<>();

    /**
     * -1 means unset. At most one of contractId and repairOrderId is taken from the extras, but
     * both are always sent on submit.
     */
    public Integer departmentId = -1;
    public Integer contractId = -1;
    public Integer repairOrderId = -1;
    public MyApplication app;
    public EditText dateEdit;

    /**
     * Shared by the initial date, showDatePicker's parse of the field text and its output, so the
     * field always holds this pattern.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * MaintenanceItem entries keyed by provider name plus extinguisher type name. Never null after
     * onCreate; read by fillFromCache and extended or updated after each successful submit.
     */
    public List maintenanceItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_maintenance_item);
        setToolbarTitle("添加条目");

        providerSpinner = (Spinner)findViewById(R.id.spinner_providerUser);
        extinguisherTypeSpinner = (Spinner)findViewById(R.id.spinner_extinguisherType);
        repairStaffSpinner = (Spinner)findViewById(R.id.spinner_weixiuyuan);
        inspectorSpinner = (Spinner)findViewById(R.id.spinner_jianyanyuan);

        // Adapters wrap the same list objects that the load callbacks mutate, which is why
        // notifyDataSetChanged alone refreshes them.
        providerSpinner.setAdapter(new SelectItemAdapter2(providers, this));
        extinguisherTypeSpinner.setAdapter(new ExtinguisherTypeAdapter2(extinguisherTypes, this));
        repairStaffSpinner.setAdapter(new SelectItemAdapter2(repairStaffs, this));
        inspectorSpinner.setAdapter(new SelectItemAdapter2(inspectors, this));

        // Defaults of "0" are rejected by submitItem, so the user must enter real values or have
        // them filled from the cache.
        setEditTextText(R.id.edt_pressure, "0");
        setEditTextText(R.id.edt_weight, "0");
        setEditTextText(R.id.edt_quantity, "0");

        // Kept for loadSpinnerData, which reads the extinguisher types held by the application.
        app = (MyApplication)getApplication();
        User user = app.getCurrentUser();

        setEditTextText(R.id.edt_maintenanceOrganization, user.getDepartment().getComName());
        setEditTextText(R.id.edt_tel, user.getDepartment().getComTel());
        setEditTextText(R.id.edt_maintenancePlace, user.getDepartment().getComAddress());

        dateEdit = (EditText)findViewById(R.id.dp_maintenanceDate);
        dateEdit.setText(dateFormat.format(new Date()));

        dateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(dateEdit);
            }

        });

        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitItem();
            }
        });

        findViewById(R.id.btn_back_big).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Previously entered pressure/weight per provider and extinguisher type
        String str_maintenanceItemCache = PrefsUtil.get(AddMaintenanceItemActivity.this, "maintenanceItemCache", "");
        // Only strings that TextUtil.isJsonContainer accepts are parsed; anything else, including
        // the empty default, starts an empty list so later loops never meet null.
        if (TextUtil.isJsonContainer(str_maintenanceItemCache)) {
            maintenanceItems = (List)new Gson().fromJson(str_maintenanceItemCache, new TypeToken<List<MaintenanceItem>>(){}.getType());
            System.out.println("缓存中存在" + maintenanceItems.size() + "条数据");
        } else {
            maintenanceItems = new ArrayList<MaintenanceItem>();
        }

        // Both spinners call fillFromCache, which acts only when both have a non-placeholder
        // choice, so the order the user picks them in does not matter.
        providerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                fillFromCache();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        extinguisherTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                fillFromCache();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        findViewById(R.id.btn_addProviderUser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog and its listener are built once on the first click and reused; later
                // clicks only show it again.
                if (providerDialog == null) {
                    providerDialog = new ProviderUserAddDialog(AddMaintenanceItemActivity.this);
                    providerDialog.setListener(new ProviderUserAddDialog.OnOkListener() {
                        @Override
                        public void onOk() {
                            final String name = providerDialog.getName();
                            // A blank name does nothing, leaving the dialog open with no message.
                            if (!TextUtil.isBlank(name)) {
                                showAskDialog("确认要添加供货商：" + name + " ？", new ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        showLoadingRes(R.string.MSG_SUBMIT);
                                        Map<String, String> params = new HashMap<>();
                                        params.put("providerName", name);
                                        HttpUtil.enqueueRequest(getHttpClient(), "https://api.maintenance.example/user/saveProvider", params, AddMaintenanceItemActivity.this, new HttpUtil.HttpCallback() {
                                            @Override
                                            public void onError() {
                                                dismissLoading();
                                                showSystemError();
                                            }

                                            @Override
                                            public void onSuccess(String s) {
                                                dismissLoading();
                                                final JsonResult result = TextUtil.parseResult(s);
                                                if (result.getSuccess()) {
                                                    showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ConfirmCallback() {
                                                        @Override
                                                        public void onConfirm() {
                                                            // The new id and name come from the response's data
                                                            // field. Inserting at index 0 places the new
                                                            // provider ahead of the (-1, "") placeholder.
                                                            JSONObject obj = JSON.parseObject(result.getData());
                                                            providers.add(0, new SelectItem(obj.getInteger("id"), obj.getString("name")));
                                                            ((SelectItemAdapter2)providerSpinner.getAdapter()).notifyDataSetChanged();
                                                            // Clearing the name before hiding means the reused
                                                            // dialog opens empty next time.
                                                            providerDialog.setName("");
                                                            providerDialog.hide();
                                                        }
                                                    });
                                                } else {
                                                    showErrorAlert(result.getMessage());
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    });
                }
                providerDialog.showDialog();
            }
        });

        // contractId wins when both keys are present; repairOrderId is read only when contractId
        // is absent. departmentId is always read and is 0 if missing, per Bundle.getInt. Without
        // extras nothing is loaded, the spinners stay empty and submitItem stops at the provider
        // check.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("contractId")) {
                contractId = bundle.getInt("contractId");
            } else if (bundle.containsKey("repairOrderId")) {
                repairOrderId = bundle.getInt("repairOrderId");
            }
            departmentId = bundle.getInt("departmentId");
            loadSpinnerData();
        }
    }

    /**
     * Checks run in a fixed order and each failure alerts and returns, so only the first problem
     * is reported. The values are captured as finals because the confirm and HTTP callbacks use
     * them later.
     */
    public final void submitItem() {
        final SelectItem providerItem = (SelectItem)providerSpinner.getSelectedItem();
        // An empty spinner returns null, which maps to -1 and so is treated the same as the
        // placeholder.
        final Integer providerId = providerItem == null ? -1 : providerItem.getId();
        if (providerId == -1) {
            showErrorAlert("请选择生产厂家！");
            return;
        }

        final ExtinguisherType extinguisherType = (ExtinguisherType)extinguisherTypeSpinner.getSelectedItem();
        final Integer extinguisherTypeId = extinguisherType.getId();
        if (extinguisherTypeId == -1) {
            showErrorAlert("请选择灭火器类型！");
            return;
        }

        String str_pressure = getEditTextValue(R.id.edt_pressure);
        if (TextUtil.isBlank(str_pressure)) {
            showErrorAlert("水压压力不能为空！");
            return;
        }
        // Any text that parses to zero is rejected: "0", "0.0" and "0.00" all give 0.0, which
        // equals 0D.
        final Double pressure = Double.parseDouble(str_pressure);
        if (pressure.equals(0D)) {
            showErrorAlert("水压压力不能为0！");
            return;
        }
        String str_weight = getEditTextValue(R.id.edt_weight);
        if (TextUtil.isBlank(str_weight)) {
            showErrorAlert("总质量不能为空！");
            return;
        }
        final Double weight = Double.parseDouble(str_weight);
        if (weight.equals(0D)) {
            showErrorAlert("总质量不能为0！");
            return;
        }
        String str_quantity = getEditTextValue(R.id.edt_quantity);
        if (TextUtil.isBlank(str_quantity)) {
            showErrorAlert("数量不能为空！");
            return;
        }
        // "0" and "00" both parse to 0 and are rejected.
        final Integer quantity = Integer.parseInt(str_quantity);
        if (quantity.equals(0)) {
            showErrorAlert("数量不能为0！");
            return;
        }

        // Same -1 handling as the provider: a null selection and the placeholder both fail.
        final Integer repairStaffId = repairStaffSpinner.getSelectedItem() == null ? -1 : ((SelectItem)repairStaffSpinner.getSelectedItem()).getId();
        if (repairStaffId == -1) {
            showErrorAlert("请选择维修人员！");
            return;
        }

        final Integer inspectorId = inspectorSpinner.getSelectedItem() == null ? -1 : ((SelectItem)inspectorSpinner.getSelectedItem()).getId();
        if (inspectorId == -1) {
            showErrorAlert("请选择检验员！");
            return;
        }

        final String maintenanceDate = getEditTextValue(R.id.dp_maintenanceDate);
        if (TextUtil.isBlank(maintenanceDate)) {
            showErrorAlert("请选择维修日期！");
            return;
        }

        // Organization, place and phone are sent as typed, with no check, and may be empty.
        final String maintenanceOrganization = getEditTextValue(R.id.edt_maintenanceOrganization);

        final String maintenancePlace = getEditTextValue(R.id.edt_maintenancePlace);

        final String tel = getEditTextValue(R.id.edt_tel);

        showAskDialog("确认要添加该条目？", new ConfirmCallback() {
            @Override
            public void onConfirm() {
                showLoadingRes(R.string.MSG_SUBMIT);
                Map<String, String> params = new HashMap<>();
                // Example: opened with contractId 12 gives leaseExtinguisherSubForm.id "12" and
                // repairExtinguisherSubForm.id "-1"; opened with only repairOrderId reverses that.
                params.put("id", "-1");
                params.put("provider.id", "" + providerId);
                params.put("extinguisherType.id", "" + extinguisherTypeId);
                params.put("quantity", "" + quantity);
                // String concatenation uses Double.toString, so a pressure entered as "2" is sent
                // as "2.0".
                params.put("pressure", "" + pressure);
                params.put("weight", "" + weight);
                params.put("weixiuyuan.id", "" + repairStaffId);
                params.put("jianyanyuan.id", "" + inspectorId);
                params.put("param_maintenanceDate", "" + maintenanceDate);
                params.put("maintenanceOrganization", maintenanceOrganization);
                params.put("maintenancePlace", maintenancePlace);
                params.put("tel", tel);
                params.put("leaseExtinguisherSubForm.id", "" + contractId);
                params.put("repairExtinguisherSubForm.id", "" + repairOrderId);
                HttpUtil.enqueueRequest(getHttpClient(), "https://api.maintenance.example/maintenanceItem/save", params, AddMaintenanceItemActivity.this, new HttpUtil.HttpCallback() {
                    @Override
                    public void onError() {
                        dismissLoading();
                        showSystemError();
                    }

                    @Override
                    public void onSuccess(String s) {
                        dismissLoading();
                        JsonResult result = TextUtil.parseResult(s);
                        if (result.getSuccess()) {

                            // The cache is touched only after the server accepts the item. Entries
                            // match by names rather than ids; the first match gets the new
                            // pressure and weight and the loop stops.
                            boolean hasStored = false;
                            for (Iterator it = maintenanceItems.iterator(); it.hasNext(); ) {
                                MaintenanceItem item = (MaintenanceItem)it.next();
                                if (item.getProviderName().equals(providerItem.getName()) && item.getExtinguisherTypeName().equals(extinguisherType.getName())) {
                                    System.out.println("找到缓存数据：" + item.getProviderName() + " / " + item.getExtinguisherTypeName() + " 进行更新操作");
                                    item.setPressure(pressure);
                                    item.setWeight(weight);
                                    hasStored = true;
                                    break;
                                }
                            }

                            // With no match a new entry is appended, so each provider and type
                            // name pair appears once if it is only ever added here.
                            if (!hasStored) {
                                System.out.println("未找到缓存数据：" + providerItem.getName() + " / " + extinguisherType.getName() + " 进行新增操作");
                                MaintenanceItem newItem = new MaintenanceItem();
                                newItem.setProviderName(providerItem.getName());
                                newItem.setExtinguisherTypeName(extinguisherType.getName());
                                newItem.setPressure(pressure);
                                newItem.setWeight(weight);
                                maintenanceItems.add(newItem);
                            }

                            // The whole list is serialized with Gson and stored under the same key
                            // onCreate reads, replacing the previous cache.
                            String str_maintenanceItemCache = new Gson().toJson(maintenanceItems);
                            System.out.println("str_maintenanceItemCache:" + str_maintenanceItemCache);
                            PrefsUtil.put(AddMaintenanceItemActivity.this, "maintenanceItemCache", str_maintenanceItemCache);

                            showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    // Only quantity is reset, keeping the other fields for the
                                    // next entry. RESULT_CHANGED is set but the activity stays
                                    // open, so several items can be added in one visit.
                                    setEditTextText(R.id.edt_quantity, "0");
                                    setResult(ResultCode.RESULT_CHANGED);
                                }
                            });
                        } else {
                            // A rejected save shows the generic system error, not
                            // result.getMessage() as the provider add does.
                            showSystemError();
                        }
                    }
                });
            }
        });
    }

    /**
     * Three requests go out at once and the extinguisher types fill synchronously. Each callback
     * rebuilds only its own list, so responses can arrive in any order.
     */
    public final void loadSpinnerData() {

        HttpUtil.enqueueRequest(getHttpClient(), "https://api.maintenance.example/user/getGonghuoshang", null, this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                showSystemError();
            }

            @Override
            public void onSuccess(String s) {
                // A response that is not a JSON container shows a system error. A JSON object
                // without "data" leaves the list and its spinner as they were.
                if (TextUtil.isJsonContainer(s)) {
                    JSONObject obj = JSON.parseObject(s);
                    if (obj.containsKey("data")) {
                        JSONArray array = obj.getJSONArray("data");
                        providers.clear();
                        // The placeholder goes first on every reload, so the spinner shows an
                        // empty choice at index 0.
                        providers.add(new SelectItem(-1, ""));
                        for (int i = 0; i < array.size(); i++) {
                            Integer providerId = array.getJSONObject(i).getInteger("id");
                            providers.add(new SelectItem(providerId, array.getJSONObject(i).getString("name")));
                        }
                        ((SelectItemAdapter2)providerSpinner.getAdapter()).notifyDataSetChanged();
                    }
                } else {
                    showSystemError();
                }
            }
        });

        // Built from the application's extinguisher types, led by an id -1, empty-name entry that
        // submitItem and fillFromCache reject.
        extinguisherTypes.clear();
        ExtinguisherType emptyItem = new ExtinguisherType();
        emptyItem.setId(-1);
        emptyItem.setName("");
        extinguisherTypes.add(emptyItem);
        extinguisherTypes.addAll(app.getExtinguisherTypes());
        ((ExtinguisherTypeAdapter2)extinguisherTypeSpinner.getAdapter()).notifyDataSetChanged();

        // Repair staff and inspectors come from the same endpoint and differ only by roleCode.
        // Both use the departmentId taken from the extras.
        Map<String, String> params = new HashMap<>();
        params.put("roleCode", "jianxiuyuan");
        params.put("param_depId", "" + departmentId);
        HttpUtil.enqueueRequest(getHttpClient(), "https://api.maintenance.example/user/getUsersByDepartmentAndRole", params, this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                showSystemError();
            }

            @Override
            public void onSuccess(String s) {
                if (TextUtil.isJsonContainer(s)) {
                    JSONObject obj = JSON.parseObject(s);
                    if (obj.containsKey("data")) {
                        JSONArray array = obj.getJSONArray("data");
                        repairStaffs.clear();
                        repairStaffs.add(new SelectItem(-1, ""));
                        for (int i = 0; i < array.size(); i++) {
                            Integer staffId = array.getJSONObject(i).getInteger("id");
                            repairStaffs.add(new SelectItem(staffId, array.getJSONObject(i).getString("name")));
                        }
                        ((SelectItemAdapter2)repairStaffSpinner.getAdapter()).notifyDataSetChanged();
                    }
                } else {
                    showSystemError();
                }
            }
        });

        Map<String, String> params2 = new HashMap<>();
        params2.put("roleCode", "jianyanyuan");
        params2.put("param_depId", ""+departmentId);
        HttpUtil.enqueueRequest(getHttpClient(), "https://api.maintenance.example/user/getUsersByDepartmentAndRole", params2, this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                showSystemError();
            }

            @Override
            public void onSuccess(String s) {
                if (TextUtil.isJsonContainer(s)) {
                    JSONObject obj = JSON.parseObject(s);
                    if (obj.containsKey("data")) {
                        JSONArray array = obj.getJSONArray("data");
                        inspectors.clear();
                        inspectors.add(new SelectItem(-1, ""));
                        for (int i = 0; i < array.size(); i++) {
                            Integer inspectorId = array.getJSONObject(i).getInteger("id");
                            inspectors.add(new SelectItem(inspectorId, array.getJSONObject(i).getString("name")));
                        }
                        ((SelectItemAdapter2)inspectorSpinner.getAdapter()).notifyDataSetChanged();
                    }
                } else {
                    showSystemError();
                }
            }
        });
    }

    /**
     * Does nothing unless both spinners have a non-placeholder selection and the cache is
     * non-empty. The first entry whose provider and type names match fills pressure and weight;
     * with no match the fields keep their current values.
     */
    public final void fillFromCache() {
        SelectItem provider = (SelectItem)providerSpinner.getSelectedItem();
        ExtinguisherType extinguisherType= (ExtinguisherType)extinguisherTypeSpinner.getSelectedItem();
        if (provider != null && extinguisherType != null && provider.getId() != -1 && extinguisherType.getId() != -1) {
            if (maintenanceItems.isEmpty())
                return;

            for (Iterator it = maintenanceItems.iterator(); it.hasNext(); ) {
                MaintenanceItem item = (MaintenanceItem)it.next();
                if (provider.getName().equals(item.getProviderName()) && extinguisherType.getName().equals(item.getExtinguisherTypeName())) {
                    System.out.println("找到缓存数据:" + provider.getName() + " / " + extinguisherType.getName() + " 进行填充");
                    // Concatenation formats the stored Double, so a cached 1.2 becomes "1.2" in
                    // the field.
                    setEditTextText(R.id.edt_pressure, "" + item.getPressure());
                    setEditTextText(R.id.edt_weight, "" + item.getWeight());
                    return;
                }
            }
        }
    }

    /**
     * Null until the first add-provider click creates it; onDestroy checks for that.
     */
    public ProviderUserAddDialog providerDialog;

    /**
     * The picker opens on the date currently in the field, or on today if the text does not parse
     * with dateFormat.
     */
    public void showDatePicker(final EditText dateView) {

        String dateStr = dateView.getText().toString();
        Date date;
        try {
            date = dateFormat.parse(dateStr);
        } catch (Exception e) {
            date = new Date();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // No date-set listener is passed. The positive button is replaced below, so the chosen
        // date is read straight from the DatePicker when OK is pressed.
        final DatePickerDialog dialog = new DatePickerDialog(this, null, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setButton(DatePickerDialog.BUTTON_POSITIVE, getResources().getString(R.string.BTN_OK_TEXT), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                DatePicker datePicker = dialog.getDatePicker();
                int year = datePicker.getYear();
                // DatePicker and Calendar both number months from zero, so the month passes
                // through unchanged.
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();

                Calendar retCal = Calendar.getInstance();
                // retCal keeps the current time of day, but dateFormat writes only year, month and
                // day back to the field.
                retCal.set(year, month, day);

                dateView.setText(dateFormat.format(retCal.getTime()));
            }
        });

        dialog.show();
    }

    @Override
    public void onDestroy() {
        // Dismisses the provider dialog, if one was ever created, so it does not outlive the
        // activity's window.
        super.onDestroy();
        Dialog dialog = providerDialog;
        if (dialog != null)
            dialog.dismiss();
    }
}

/*
 * Books repaired extinguishers into a storehouse against a repair order, in one of two modes
 * picked by a switch. onCreate runs initViews only once camera and vibrate permissions are held.
 * initViews wires the widgets, starts the provider-list request and fills the type list from the
 * application. When the launching intent carries extras, it also reads the order and department
 * ids and requests the storehouse list. Scans come back through onActivityResult into edit fields,
 * and submitEntry validates the form for the current mode, posts it and puts each successful
 * server result at the top of a list.
 */
package com.melvoza.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melvoza.R;
import com.melvoza.core.MyApplication;
import com.melvoza.dialog.ProviderUserAddDialog;
import com.melvoza.model.ExtinguisherType;
import com.melvoza.model.JsonResult;
import com.melvoza.model.SelectItem;
import com.melvoza.plugins.ListViewForScrollView;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import app.adapter.ExtinguisherTypeAdapter2;
import app.adapter.SelectItemAdapter2;
import app.adapter.ResultAdapter;

import app.util.ResultCode;
import app.util.HttpUtil;
import app.util.TextUtil;

/**
 * 灭火器检修入库
 */
public class ExtinguisherJianxiuRukuActivity extends BaseToolbarActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Both start at -1 and are overwritten from intent extras in initViews. departmentId filters
     * the storehouse request, and repairOrderId is sent with every submission in both modes.
     */
    private Integer repairOrderId = -1;
    private Integer departmentId = -1;

    /**
     * Checked means data-collection mode, which shows the cylinder and serial number plus type,
     * provider and dates. Unchecked means the cylinder and serial/service number mode. submitEntry
     * branches on this state.
     */
    private Switch collectDataSwitch;

    private Spinner storeHouseSpinner;

    private Button scanExtinguisherButton;
    private Button scanSerialButton;

    private Spinner extinguisherTypeSpinner;
    private Spinner providerUserSpinner;

    private EditText discardDateEdit;

    private Button submitButton;
    private Button goBackButton;

    private ListViewForScrollView resultListView;

    private ProviderUserAddDialog addProviderDialog;

    /**
     * Each list is handed to its spinner adapter in initViews. The loaders clear and refill these
     * same list objects rather than assigning new ones, then notify the adapter built around them.
     * Each spinner list starts with a blank entry with id -1, which means nothing is chosen.
     */
    private List storeHouses = new ArrayList();
    private List providerUsers = new ArrayList();

    /**
     * The first entry is a blank type with id -1, followed by the types cached by the application.
     */
    private List extinguisherTypes = new ArrayList();

    /**
     * Holds the server results of successful submissions, newest first. Each result gets an id one
     * higher than the list size at the moment it is inserted.
     */
    private List resultItems = new ArrayList();

    /**
     * Both permissions are needed before any view is set up. The rationale text is shown by the
     * permission request and again by the settings dialog.
     */
    private String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.VIBRATE};
    private String permissionRationale = "需要开启相机、震动权限，以便进行扫码";

    /**
     * One shared year-month-day pattern is used both to parse and to write the manufacture and
     * discard date fields.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_extinguisher_jianxiu_ruku);

        setToolbarTitle("入库");

        // initViews runs only once the permissions are held: here directly, or later from
        // onPermissionsGranted or on return from the system settings screen.
        if (!EasyPermissions.hasPermissions(this, permissions)) {
            EasyPermissions.requestPermissions(this, permissionRationale, ResultCode.REQUEST_PERMISSIONS, permissions);
        }
        else {
            initViews();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        showToast("用户授权成功");
        initViews();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        showToast("用户授权失败");

        // When the user chose never to be asked again, only the settings screen can grant the
        // permissions, so that dialog is offered and its return lands in onActivityResult.
        // Otherwise the screen closes.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).setTitle("授权说明").setRationale(permissionRationale).build().show();
        }
        else {
            //退出
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The add-provider dialog is created lazily on first use, so it may still be null here.
        // Dismissing it keeps its window from outliving the activity.
        if (addProviderDialog != null) {
            addProviderDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //从系统设置页返回
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            // If the permissions are still missing after the settings screen, the activity closes.
            // If they were granted there, the setup that onCreate skipped runs now.
            if (!EasyPermissions.hasPermissions(this, permissions)) {
                //退出
                finish();
            }
            else {
                initViews();
            }
        }

        //扫描灭火器二维码
        if (requestCode == ResultCode.REQUEST_SCAN_SERIAL_OR_SERVICE && resultCode == RESULT_OK) {
            // The capture screen returns the decoded text under codedContent. The
            // extinguisher-number field accepts a label code or an id code and stores the
            // extracted code. Anything else clears the field and shows an error, so a stale value
            // never survives a bad scan.
            if (data != null) {
                String content = data.getStringExtra("codedContent");
                if (TextUtil.isLabelCode(content) || TextUtil.isIdCode(content)) {
                    setEditTextText(R.id.edt_extinguisherNumber, TextUtil.extractCode(content));
                }
                else {
                    setEditTextText(R.id.edt_extinguisherNumber, "");
                    showErrorAlertRes(R.string.ERROR_SCAN_SERIAL_AND_SERVICE_NUMBER);
                }
            }
        }
        else if (requestCode == ResultCode.REQUEST_SCAN_SERIAL && resultCode == RESULT_OK) {
            // The serial field accepts only label codes; any other scan clears it and shows its
            // own error.
            if (data != null) {
                String content = data.getStringExtra("codedContent");
                if (TextUtil.isLabelCode(content)) {
                    setEditTextText(R.id.edt_serialNumber, TextUtil.extractCode(content));
                }
                else {
                    setEditTextText(R.id.edt_serialNumber, "");
                    showErrorAlertRes(R.string.ERROR_SCAN_SERIAL_NUMBER);
                }
            }
        }
    }

    /**
     * Attaches each spinner and the result list to its backing list before anything loads, because
     * the loaders cast these adapters when notifying them and would fail on a missing adapter.
     */
    private void initViews() {
        MyApplication application = (MyApplication) getApplication();

        collectDataSwitch = findViewById(R.id.switch_collectDataFlag);
        storeHouseSpinner = findViewById(R.id.spinner_storeHouse);
        storeHouseSpinner.setAdapter(new SelectItemAdapter2(storeHouses, this));

        scanExtinguisherButton = findViewById(R.id.btn_scanExtinguisherNumber);
        scanSerialButton = findViewById(R.id.btn_scanSerialNumber);

        extinguisherTypeSpinner = findViewById(R.id.spinner_extinguisherType);
        extinguisherTypeSpinner.setAdapter(new ExtinguisherTypeAdapter2(extinguisherTypes, this));

        providerUserSpinner = findViewById(R.id.spinner_providerUser);
        providerUserSpinner.setAdapter(new SelectItemAdapter2(providerUsers, this));

        submitButton = findViewById(R.id.btn_submit);
        goBackButton = findViewById(R.id.btn_goback);

        resultListView = findViewById(R.id.lv_result);
        resultListView.setAdapter(new ResultAdapter(resultItems, this));

        // Swaps the two input sets. When on, the serial row, type, provider and both date rows
        // show and the extinguisher-number row hides; when off, the reverse. The unchecked layout
        // is also applied directly further down, since this listener fires only on a change.
        collectDataSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                //采集数据
                if (isChecked) {
                    findViewById(R.id.lbl_serialNumber).setVisibility(View.VISIBLE);
                    findViewById(R.id.edt_serialNumber).setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_scanSerialNumber).setVisibility(View.VISIBLE);

                    findViewById(R.id.lbl_extinguisherNumber).setVisibility(View.GONE);
                    findViewById(R.id.edt_extinguisherNumber).setVisibility(View.GONE);
                    findViewById(R.id.btn_scanExtinguisherNumber).setVisibility(View.GONE);

                    findViewById(R.id.lbl_extinguisherType).setVisibility(View.VISIBLE);
                    findViewById(R.id.spinner_extinguisherType).setVisibility(View.VISIBLE);
                    findViewById(R.id.lbl_providerUser).setVisibility(View.VISIBLE);
                    findViewById(R.id.spinner_providerUser).setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_addProviderUser).setVisibility(View.VISIBLE);

                    findViewById(R.id.lbl_manufactureDate).setVisibility(View.VISIBLE);
                    findViewById(R.id.edt_manufactureDate).setVisibility(View.VISIBLE);
                    findViewById(R.id.lbl_discardDate).setVisibility(View.VISIBLE);
                    findViewById(R.id.edt_discardDate).setVisibility(View.VISIBLE);
                }
                else {
                    findViewById(R.id.lbl_serialNumber).setVisibility(View.GONE);
                    findViewById(R.id.edt_serialNumber).setVisibility(View.GONE);
                    findViewById(R.id.btn_scanSerialNumber).setVisibility(View.GONE);

                    findViewById(R.id.lbl_extinguisherNumber).setVisibility(View.VISIBLE);
                    findViewById(R.id.edt_extinguisherNumber).setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_scanExtinguisherNumber).setVisibility(View.VISIBLE);

                    findViewById(R.id.lbl_extinguisherType).setVisibility(View.GONE);
                    findViewById(R.id.spinner_extinguisherType).setVisibility(View.GONE);
                    findViewById(R.id.lbl_providerUser).setVisibility(View.GONE);
                    findViewById(R.id.spinner_providerUser).setVisibility(View.GONE);
                    findViewById(R.id.btn_addProviderUser).setVisibility(View.GONE);

                    findViewById(R.id.lbl_manufactureDate).setVisibility(View.GONE);
                    findViewById(R.id.edt_manufactureDate).setVisibility(View.GONE);
                    findViewById(R.id.lbl_discardDate).setVisibility(View.GONE);
                    findViewById(R.id.edt_discardDate).setVisibility(View.GONE);
                }
            }
        });

        //扫描灭火器
        scanExtinguisherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startExtinguisherScan(v);
            }
        });

        //扫描序列号
        scanSerialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSerialScan(v);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitEntry(v);
            }
        });

        goBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The provider list arrives asynchronously from the server with no preselection. The type
        // list is filled at once from data the application already holds.
        loadProviderUsers(null);
        loadExtinguisherTypes();

        // Any type change recomputes the manufacture date from the discard date. Selecting the
        // blank type leaves the field untouched.
        extinguisherTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateManufactureDate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        discardDateEdit = findViewById(R.id.edt_discardDate);
        // The discard date is entered only through the picker, which then updates the manufacture
        // date.
        discardDateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(discardDateEdit);
            }
        });

        // Starting layout, matching the switch's unchecked state.
        findViewById(R.id.lbl_serialNumber).setVisibility(View.GONE);
        findViewById(R.id.edt_serialNumber).setVisibility(View.GONE);
        findViewById(R.id.btn_scanSerialNumber).setVisibility(View.GONE);

        findViewById(R.id.lbl_extinguisherNumber).setVisibility(View.VISIBLE);
        findViewById(R.id.edt_extinguisherNumber).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_scanExtinguisherNumber).setVisibility(View.VISIBLE);

        findViewById(R.id.lbl_extinguisherType).setVisibility(View.GONE);
        findViewById(R.id.spinner_extinguisherType).setVisibility(View.GONE);
        findViewById(R.id.lbl_providerUser).setVisibility(View.GONE);
        findViewById(R.id.spinner_providerUser).setVisibility(View.GONE);
        findViewById(R.id.btn_addProviderUser).setVisibility(View.GONE);

        findViewById(R.id.lbl_manufactureDate).setVisibility(View.GONE);
        findViewById(R.id.edt_manufactureDate).setVisibility(View.GONE);
        findViewById(R.id.lbl_discardDate).setVisibility(View.GONE);
        findViewById(R.id.edt_discardDate).setVisibility(View.GONE);

        //添加生产厂家
        findViewById(R.id.btn_addProviderUser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is built once and kept. Later taps reopen the same dialog, so this
                // listener is registered only once.
                if (addProviderDialog == null) {
                    addProviderDialog = new ProviderUserAddDialog(ExtinguisherJianxiuRukuActivity.this);
                    addProviderDialog.setListener(new ProviderUserAddDialog.OnOkListener() {
                        @Override
                        public void onOk() {
                            final String providerName = addProviderDialog.getName();
                            // A blank name sends nothing. Otherwise the user must confirm before
                            // the provider is posted.
                            if (!TextUtil.isBlank(providerName)) {
                                showAskDialog("确认要添加供货商：" + providerName + " ？", new ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        showLoadingRes(R.string.MSG_SUBMIT);

                                        Map<String, String> params = new HashMap<>();
                                        params.put("providerName", providerName);

                                        // The request carries only the name. Both outcomes hide
                                        // the loading indicator before any alert, so it never
                                        // stays up.
                                        HttpUtil.enqueueRequest(getHttpClient(), "https://www.fire-service.example/user/saveProvider", params, ExtinguisherJianxiuRukuActivity.this, new HttpUtil.HttpCallback() {

                                            @Override
                                            public void onError() {
                                                dismissLoading();

                                                showSystemError();
                                            }

                                            @Override
                                            public void onSuccess(final String response) {
                                                dismissLoading();

                                                final JsonResult result = TextUtil.parseResult(response);
                                                // On success the response data holds the new
                                                // provider's id and name. These are used below to
                                                // add the provider to the spinner without reloading
                                                // the list.
                                                if (result.getSuccess()) {

                                                    showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ConfirmCallback() {
                                                        @Override
                                                        public void onConfirm() {
                                                            // The new provider is inserted at index 0, ahead of
                                                            // the blank entry. The spinner's selection moves down
                                                            // one place so it keeps the same item.
                                                            JSONObject providerUserObj = JSON.parseObject(result.getData());
                                                            int selectedPosition = providerUserSpinner.getSelectedItemPosition();
                                                            providerUsers.add(0, new SelectItem(providerUserObj.getInteger("id"), providerUserObj.getString("name")));
                                                            if (selectedPosition >= 0) {
                                                                providerUserSpinner.setSelection(selectedPosition + 1);
                                                            }
                                                            ((SelectItemAdapter2) providerUserSpinner.getAdapter()).notifyDataSetChanged();

                                                            // The name is cleared and the dialog hidden rather
                                                            // than dismissed, so the same instance opens again
                                                            // with an empty field.
                                                            addProviderDialog.setName("");
                                                            addProviderDialog.hide();
                                                        }
                                                    });
                                                }
                                                else {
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

                addProviderDialog.open();
            }
        });

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Without extras the ids stay -1 and no storehouse request is made. The storehouse spinner
        // then stays empty, and submitEntry refuses every entry.
        if (extras != null) {
            repairOrderId = extras.getInt("repairOrderId");
            departmentId = extras.getInt("departmentId");

            loadStoreHouses();
        }
    }

    /**
     * Requests the storehouses for departmentId. A response is used only when it is JSON with a
     * totalRecord key; JSON without that key leaves the list unchanged and shows nothing. Each
     * entry is labelled by its num field.
     */
    private void loadStoreHouses() {
        Map<String, String> params = new HashMap<>();
        params.put("param_depId", "" + departmentId);
        params.put("param_type", "2");
        params.put("param_move_flag", "false");

        HttpUtil.enqueueRequest(getHttpClient(), "https://www.fire-service.example/storeHouse/getList", params, this, new HttpUtil.HttpCallback() {

            @Override
            public void onError() {
                showSystemError();
            }

            @Override
            public void onSuccess(final String response) {
                if (TextUtil.isJsonContainer(response)) {
                    JSONObject jsonObject = JSON.parseObject(response);
                    if (jsonObject.containsKey("totalRecord")) {
                        JSONArray arr = jsonObject.getJSONArray("data");

                        storeHouses.clear();
                        // The blank entry at position 0 has id -1, the value submitEntry rejects
                        // as no storehouse chosen.
                        storeHouses.add(new SelectItem(-1, ""));

                        for (int i = 0; i < arr.size(); i ++) {
                            JSONObject storeHouse = arr.getJSONObject(i);
                            SelectItem item = new SelectItem(storeHouse.getInteger("id"), storeHouse.getString("num"));
                            storeHouses.add(item);
                        }

                        ((SelectItemAdapter2) storeHouseSpinner.getAdapter()).notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Both scan starters open the same capture screen with beep and vibration, differing only in
     * request code. onActivityResult uses that code to decide which field gets the result and
     * which code formats it accepts.
     */
    public final void startSerialScan(View view) {
        Intent intent = new Intent(this, CaptureActivity.class);
        //ZxingConfig是扫码配置类
        ZxingConfig config = new ZxingConfig();
        config.setPlayBeep(true);//是否播放扫描声音
        config.setShake(true);//是否震动

        intent.putExtra("zxingConfig", config);
        startActivityForResult(intent, ResultCode.REQUEST_SCAN_SERIAL);
    }

    private void startExtinguisherScan(View view) {
        Intent intent = new Intent(this, CaptureActivity.class);
        //ZxingConfig是扫码配置类
        ZxingConfig config = new ZxingConfig();
        config.setPlayBeep(true);//是否播放扫描声音
        config.setShake(true);//是否震动

        intent.putExtra("zxingConfig", config);
        startActivityForResult(intent, ResultCode.REQUEST_SCAN_SERIAL_OR_SERVICE);
    }

    /**
     * Validates and posts one entry. A storehouse is required in both modes. The collect-data path
     * asks for confirmation first, while the plain path posts at once; each path has its own
     * endpoint and clears different fields on success.
     */
    private void submitEntry(View view) {
        //入库
        SelectItem storeHouse = (SelectItem) storeHouseSpinner.getSelectedItem();
        // No selected item, as when the list never loaded, is treated the same as the blank entry.
        Integer storeHouseId = storeHouse == null ? -1 : storeHouse.getId();
        if (storeHouseId.equals(-1)) {
            showErrorAlertRes(R.string.ERROR_EMPYT_STOREHOUSE);
            return;
        }
        final String storeHouseName = storeHouse.getName();

        final String serviceNumber = getEditTextValue(R.id.edt_extinguisherNumber);
        final String serialNumber = getEditTextValue(R.id.edt_serialNumber);
        final String cylinderNumber = getEditTextValue(R.id.edt_cylinderNumber);

        // The type and provider ids are read in both modes but sent only by the collect-data path.
        final Integer providerUserId = providerUserSpinner.getSelectedItem() == null ? -1 :((SelectItem) providerUserSpinner.getSelectedItem()).getId();
        final Integer extinguisherTypeId = extinguisherTypeSpinner.getSelectedItem() == null ? -1 :((ExtinguisherType) extinguisherTypeSpinner.getSelectedItem()).getId();
        final String manufactureDate = getEditTextValue(R.id.edt_manufactureDate);

        if (collectDataSwitch.isChecked()) {
            // The cylinder number is mandatory here, must pass isNumLength and must be 8 or 10
            // characters long. For example, a 9-character value fails the length check even if
            // isNumLength accepts it.
            if (TextUtil.isBlank(cylinderNumber)) {
                showErrorAlert("钢瓶号不能为空！");
                return;
            }
            if (!TextUtil.isNumLength(cylinderNumber)) {
                showErrorAlert("钢瓶号不合法！");
                return;
            }
            if (cylinderNumber.length() != 8 && cylinderNumber.length() != 10) {
                showErrorAlert("只支持8位或10位的钢瓶号！");
                return;
            }

            // A serial number is optional, but it must be in label format when given.
            if (!TextUtil.isBlank(serialNumber) && !TextUtil.isLabelFormat(serialNumber)) {
                showErrorAlert("请输入正确的灭火器序列号!");
                return;
            }

            // Without a serial number, the type, provider and manufacture date are all required.
            // With one, none of the three is checked.
            if (TextUtil.isBlank(serialNumber)) {
                if (extinguisherTypeId == -1) {
                    showErrorAlert("当没有序列号时需要选择规格型号！");
                    return;
                }

                if (providerUserId == -1) {
                    showErrorAlert("当没有序列号时需要选择生产厂家！");
                    return;
                }

                if (TextUtil.isBlank(manufactureDate)) {
                    showErrorAlert("当没有序列号时需要选择生产日期！");
                    return;
                }
            }

            showAskDialog("确认要将灭火器 " + cylinderNumber + " 入库：" + storeHouseName + "?",
                    new BaseActivity.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            showLoadingRes(R.string.MSG_SUBMIT);

                            // serviceNumber is always empty on this path. A blank type or provider
                            // is sent as -1, and a blank manufacture date as an empty string.
                            Map<String, String> params = new HashMap<>();
                            params.put("serialNumber", serialNumber);
                            params.put("serviceNumber", "");
                            params.put("cylinderNumber", cylinderNumber);
                            params.put("storeHouseId", "" + storeHouseId);
                            params.put("extinguisherTypeId", "" + extinguisherTypeId);
                            params.put("providerUserId", "" + providerUserId);
                            params.put("strManufactureDate", manufactureDate);
                            params.put("repairOrderId", "" + repairOrderId);

                            HttpUtil.enqueueRequest(getHttpClient(), "https://www.fire-service.example/repairExtinguisherSubForm/dataCollect", params, ExtinguisherJianxiuRukuActivity.this, new HttpUtil.HttpCallback() {

                                @Override
                                public void onError() {
                                    dismissLoading();
                                    showSystemError();
                                }

                                @Override
                                public void onSuccess(final String response) {
                                    dismissLoading();
                                    if (TextUtil.isJsonContainer(response)) {
                                        JsonResult result = TextUtil.parseResult(response);

                                        if (result.getSuccess()) {
                                            // Taking size + 1 and inserting at 0 puts the newest
                                            // result on top with the highest id: after three
                                            // successes the list reads 3, 2, 1.
                                            result.setId(resultItems.size() + 1);
                                            resultItems.add(0, result);

                                            ((ResultAdapter) resultListView.getAdapter()).notifyDataSetChanged();

                                            // Clears the per-extinguisher fields and resets the
                                            // type spinner to the blank entry. The reset triggers
                                            // updateManufactureDate, which changes nothing because
                                            // the type id is -1. The storehouse and provider stay
                                            // selected for the next entry.
                                            setEditTextText(R.id.edt_serialNumber, "");
                                            setEditTextText(R.id.edt_cylinderNumber, "");
                                            setEditTextText(R.id.edt_manufactureDate, "");
                                            setEditTextText(R.id.edt_discardDate, "");
                                            extinguisherTypeSpinner.setSelection(0);

                                            // Sets the result the caller receives when this screen
                                            // finishes, so the caller can tell that entries were
                                            // added.
                                            setResult(ResultCode.RESULT_CHANGED);
                                        } else {
                                            showErrorAlert(result.getMessage());
                                        }
                                    }
                                    else {
                                        showSystemError();
                                    }
                                }
                            });
                        }
                    });
        }
        else {
            // At least one of the cylinder number and the serial/service number is needed. A given
            // cylinder number obeys the same digit rule and 8-or-10 length rule as in collect
            // mode.
            if (TextUtil.isBlank(cylinderNumber) && TextUtil.isBlank(serviceNumber)) {
                showErrorAlert("钢瓶号、序列号/维修编号不能同时为空！");
                return;
            }

            if (!TextUtil.isBlank(cylinderNumber) && !TextUtil.isNumLength(cylinderNumber)) {
                showErrorAlert("钢瓶号不合法！");
                return;
            }
            if (!TextUtil.isBlank(cylinderNumber) && cylinderNumber.length() != 8 && cylinderNumber.length() != 10) {
                showErrorAlert("只支持8位或10位的钢瓶号！");
                return;
            }

            // The single input is sorted by format: label format is sent as serialNumber and id
            // format as serviceNumber. Label is tested first, so it wins if both match, and a
            // value matching neither is refused. A blank value leaves both flags false and both
            // parameters empty.
            boolean includeSerial = false;
            boolean includeService = false;
            if (!TextUtil.isBlank(serviceNumber)) {
                if (TextUtil.isLabelFormat(serviceNumber)) {
                    includeSerial = true;
                }
                else if (TextUtil.isIdFormat(serviceNumber)) {
                    includeService = true;
                }

                if (!includeSerial && !includeService) {
                    showErrorAlert("序列号/维修编号不合法！");
                    return;
                }
            }

            // This path has no confirmation dialog; the loading indicator goes up and the request
            // is sent immediately.
            showLoadingRes(R.string.MSG_SUBMIT);

            Map<String, String> params = new HashMap<>();
            params.put("serialNumber", includeSerial ? serviceNumber : "");
            params.put("serviceNumber", includeService ? serviceNumber : "");
            params.put("cylinderNumber", cylinderNumber);
            params.put("storeHouseId", "" + storeHouseId);
            params.put("repairOrderId", "" + repairOrderId);

            //同步接口
            HttpUtil.enqueueRequest(getHttpClient(), "https://www.fire-service.example/repairExtinguisherSubForm/rukuSync", params, this, new HttpUtil.HttpCallback() {

                @Override
                public void onError() {
                    dismissLoading();
                    showSystemError();
                }

                @Override
                public void onSuccess(final String response) {
                    dismissLoading();
                    if (TextUtil.isJsonContainer(response)) {
                        JsonResult result = TextUtil.parseResult(response);

                        if (result.getSuccess()) {
                            // Uses the same newest-first numbering as the collect path.
                            result.setId(resultItems.size() + 1);
                            resultItems.add(0, result);

                            ((ResultAdapter) resultListView.getAdapter()).notifyDataSetChanged();

                            // Only the two numbers are cleared, so the storehouse choice carries
                            // over to the next scan.
                            setEditTextText(R.id.edt_cylinderNumber, "");
                            setEditTextText(R.id.edt_extinguisherNumber, "");

                            setResult(ResultCode.RESULT_CHANGED);
                        }
                        else{
                            showErrorAlert(result.getMessage());
                        }
                    }
                    else {
                        showSystemError();
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the type list from the application's cached types. A blank type with id -1 and an
     * empty name goes first, and both updateManufactureDate and submitEntry treat it as no type
     * chosen.
     */
    public final void loadExtinguisherTypes() {
        MyApplication application = (MyApplication) getApplication();

        extinguisherTypes.clear();
        ExtinguisherType emptyItem = new ExtinguisherType();
        emptyItem.setId(-1);
        emptyItem.setName("");
        extinguisherTypes.add(emptyItem);
        extinguisherTypes.addAll(application.getExtinguisherTypes());

        ((ExtinguisherTypeAdapter2) extinguisherTypeSpinner.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Fetches the providers and rebuilds the spinner list with the blank entry first. For a
     * non-null providerUserId, the matching entry is selected at i + 1 to skip the blank entry; an
     * id at array index 2 lands at spinner position 3. A non-JSON response shows a system error,
     * and JSON without a data key changes nothing.
     */
    public final void loadProviderUsers(final Integer providerUserId) {
        HttpUtil.enqueueRequest(getHttpClient(), "https://www.fire-service.example/user/getGonghuoshang", null, this, new HttpUtil.HttpCallback() {

            @Override
            public void onError() {
                showSystemError();
            }

            @Override
            public void onSuccess(final String response) {

                if (TextUtil.isJsonContainer(response)) {
                    JSONObject jsonObject = JSON.parseObject(response);

                    if (jsonObject.containsKey("data")) {
                        JSONArray arr = jsonObject.getJSONArray("data");

                        providerUsers.clear();
                        providerUsers.add(new SelectItem(-1, ""));

                        for (int i = 0; i < arr.size(); i ++) {
                            Integer id = arr.getJSONObject(i).getInteger("id");
                            providerUsers.add(new SelectItem(id, arr.getJSONObject(i).getString("name")));

                            if (providerUserId != null && id.equals(providerUserId)) {
                                providerUserSpinner.setSelection(i + 1);
                            }
                        }

                        ((SelectItemAdapter2) providerUserSpinner.getAdapter()).notifyDataSetChanged();
                    }
                }
                else {
                    showSystemError();
                }
            }
        });
    }

    /**
     * Sets the manufacture date to the discard date minus the type's scrap years, but only when a
     * real type and a discard date are both present; otherwise the field keeps its value. For
     * example, scrap years 6 and a discard date on the last day of a month give the same month and
     * day six years earlier.
     */
    public final void updateManufactureDate() {
        ExtinguisherType extinguisherType = (ExtinguisherType) extinguisherTypeSpinner.getSelectedItem();
        String discardDate = getEditTextValue(R.id.edt_discardDate);

        if (extinguisherType.getId() != -1 && !TextUtil.isBlank(discardDate)) {

            Date date;
            try {
                date = dateFormat.parse(discardDate);
            }
            catch (Exception e) {
                // A malformed discard date falls back to today, so the computation still yields a
                // date instead of failing.
                date = new Date();
            }

            //生产日期 = 报废日期 - 报废年限
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Calendar subtracts whole years and keeps the month and day, adjusting the day only
            // when the target year's month is shorter, as for February 29.
            calendar.add(Calendar.YEAR, -extinguisherType.getScrapYears());

            setEditTextText(R.id.edt_manufactureDate, dateFormat.format(calendar.getTime()));
        }
    }

    /**
     * Opens a date picker seeded from the field's current value, or from today when the field is
     * blank or unparseable.
     */
    public void showDatePicker(final EditText editText) {
        String value = editText.getText().toString().trim();

        Date date;
        if (TextUtil.isBlank(value))
            date = new Date();
        else {
            try {
                date = dateFormat.parse(value);
            }
            catch (Exception e) {
                date = new Date();
            }
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // The dialog gets no date-set listener; the picked date is read from its DatePicker in the
        // positive button handler instead.
        final DatePickerDialog dialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, null,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.BTN_OK_TEXT), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Only the picked year and month survive: the 3rd of a 30-day month, for example,
                // is stored as the 30th.
                DatePicker datePicker = dialog.getDatePicker();
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();

                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, day);
                //取当月最后一天
                calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));

                //月份从0开始
                editText.setText(dateFormat.format(calendar.getTime()));

                // The discard date has just changed, so the manufacture date is recomputed from it
                // and the selected type.
                updateManufactureDate();
            }
        });
        dialog.show();
    }
}

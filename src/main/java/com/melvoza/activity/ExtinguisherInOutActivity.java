/*
 * Drives a form that records fire extinguishers leaving a storehouse or coming back into one. The
 * user picks the operation type, picks which identifier leads, scans or types the numbers and
 * submits them to the server; each reply is added to the top of a result list. initViews sets up
 * the views and listeners only once camera and vibration permissions are held, and it is reached
 * from onCreate, from the EasyPermissions grant callback or on return from the app settings
 * screen. Every change of either spinner or either bind switch runs updateFieldVisibility, which
 * reloads storehouses and shows or hides inputs, and submitRecord validates against that same
 * visibility state.
 */
package com.melvoza.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melvoza.R;
import com.melvoza.model.JsonResult;
import com.melvoza.model.SelectItem;
import com.melvoza.plugins.ListViewForScrollView;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.ResultAdapter;
import app.adapter.SelectItemAdapter2;
import app.util.AppUtils;
import app.util.HttpUtil;
import app.util.ResultCode;
import app.util.TextUtil;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class ExtinguisherInOutActivity extends BaseToolbarActivity implements EasyPermissions.PermissionCallbacks {

    /*固定不变的变量*/
    public String[] perms =  {Manifest.permission.CAMERA , Manifest.permission.VIBRATE};
    /**
     * Explanation text passed to the permission request in onCreate and to the app settings dialog
     * in onPermissionsDenied.
     */
    public String rationale = "需要开启相机、震动权限，以便进行扫码";

    /**
     * Read from the launching intent's extras in initViews. They stay null when the intent carries
     * no extras bundle. They are sent as strings: formId goes with each submit and depId with each
     * storehouse query.
     */
    public Integer formId,depId;
    /**
     * typeItems and primaryIdTypeItems are fixed at two entries each. storeHouseItems starts empty
     * and is refilled by loadStoreHouses, with a blank entry of id -1 at its head.
     */
    public List<SelectItem> storeHouseItems,typeItems,primaryIdTypeItems;
    /**
     * Submit outcomes, newest first, backing the result list view's ResultAdapter.
     */
    public List<JsonResult> resultItems;
    public Button scanExtinguisherButton,scanServiceButton,submitButton,goBackButton;
    public Spinner typeSpinner,storeHouseSpinner,primaryIdTypeSpinner;
    public TextView extinguisherNumberLabel,newServiceNumberLabel,cylinderNumberLabel,bindCylinderNumberLabel,bindServiceNumberFlagLabel;
    public Switch bindCylinderNumberSwitch,bindServiceNumberSwitch;
    public ListViewForScrollView resultListView;

    /**
     * Must run after setContentView, because every view here is looked up by id. It is only called
     * once the permissions are confirmed.
     */
    private void initViews(){
        typeItems = new ArrayList<>();
        typeItems.add(new SelectItem("chuku", "出库"));
        typeItems.add(new SelectItem("huiku", "回库"));

        storeHouseItems = new ArrayList<>();

        primaryIdTypeItems = new ArrayList<>();
        primaryIdTypeItems.add(new SelectItem(1, "AB签/维修编号"));
        primaryIdTypeItems.add(new SelectItem(2, "钢瓶号"));

        resultItems = new ArrayList<>();

        bindCylinderNumberLabel = (TextView) findViewById(R.id.lbl_bindCylinderNumber);
        bindServiceNumberFlagLabel = (TextView) findViewById(R.id.lbl_bindServiceNumberFlag);
        cylinderNumberLabel = (TextView)findViewById(R.id.lbl_cylinderNum);

        EditText extinguisherNumberEdit = (EditText) findViewById(R.id.edt_extinguisherNumber);
        // The raw input type brings up a numeric keyboard. The key listener then limits the
        // accepted characters to digits plus "a" and "A".
        extinguisherNumberEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        extinguisherNumberEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        extinguisherNumberEdit.setKeyListener(DigitsKeyListener.getInstance("0123456789aA"));

        EditText cylinderNumberEdit = (EditText) findViewById(R.id.edt_cylinderNum);
        AppUtils.restrictToDigitsAndL(cylinderNumberEdit);

        extinguisherNumberLabel = (TextView)findViewById(R.id.lbl_extinguisherNumber);
        newServiceNumberLabel = (TextView)findViewById(R.id.lbl_newServiceNumber);
        typeSpinner = (Spinner)findViewById(R.id.spinner_churukuType);
        storeHouseSpinner = (Spinner)findViewById(R.id.spinner_storeHouse);
        primaryIdTypeSpinner = (Spinner)findViewById(R.id.spinner_primaryIdType);
        bindServiceNumberSwitch = (Switch) findViewById(R.id.switch_bindServiceNumberFlag);
        bindCylinderNumberSwitch = (Switch) findViewById(R.id.switch_bindCylinderNumber);

        // All three spinners use the same adapter class over their SelectItem lists. Code
        // elsewhere casts getSelectedItem back to SelectItem.
        typeSpinner.setAdapter(new SelectItemAdapter2(typeItems, this));
        storeHouseSpinner.setAdapter(new SelectItemAdapter2(storeHouseItems, this));
        primaryIdTypeSpinner.setAdapter(new SelectItemAdapter2(primaryIdTypeItems, this));

        scanExtinguisherButton = (Button)findViewById(R.id.btn_scanExtinguisherNumber);
        scanServiceButton = (Button)findViewById(R.id.btn_scanNewServiceNumber);
        submitButton = (Button)findViewById(R.id.btn_submit);
        goBackButton = (Button)findViewById(R.id.btn_goback);
        resultListView = (ListViewForScrollView)findViewById(R.id.lv_result);
        resultListView.setAdapter(new ResultAdapter(resultItems,this));

        // A Spinner reports its initial selection once it is laid out, so this listener also
        // drives the first visibility pass and the first storehouse load.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View v,
                                       int position, long id)
            {
                updateFieldVisibility();
            }
        });

        primaryIdTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View v,
                                       int position, long id)
            {
                updateFieldVisibility();
            }
        });

        // Toggling a bind switch changes which inputs show. It also reaches loadStoreHouses,
        // because updateFieldVisibility always reloads the storehouses.
        bindServiceNumberSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateFieldVisibility();
            }
        });
        bindCylinderNumberSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateFieldVisibility();
            }
        });

        scanExtinguisherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startExtinguisherScan(v);
            }
        });

        scanServiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startServiceScan(v);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRecord(v);
            }
        });

        goBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExtinguisherInOutActivity.this.onBackPressed();
            }
        });

        // Bundle.getInt returns 0 for a missing key, so ids are null only when there is no bundle
        // at all.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            formId = bundle.getInt("param_formId");
            depId = bundle.getInt("param_depId");
        }

    }


    /**
     * The request code is the only difference from startServiceScan. onActivityResult uses it to
     * decide which field receives the scan and which code formats are accepted.
     */
    public final void startExtinguisherScan(View view){
        Intent intent = new Intent(this, CaptureActivity.class);
        /*扫码配置：开启提示音和震动*/
        ZxingConfig config = new ZxingConfig();
        config.setPlayBeep(true);
        config.setShake(true);
        intent.putExtra("zxingConfig", config);
        startActivityForResult(intent, ResultCode.REQUEST_SCAN_SERIAL_OR_SERVICE);

    }

    public final void startServiceScan(View view){
        //点击按钮跳转到二维码扫描界面，这里用的是startActivityForResult跳转
        Intent intent = new Intent(this, CaptureActivity.class);
        /*扫码配置：开启提示音和震动*/
        ZxingConfig config = new ZxingConfig();
        config.setPlayBeep(true);
        config.setShake(true);
        intent.putExtra("zxingConfig", config);
        startActivityForResult(intent, ResultCode.REQUEST_SCAN_NEW_SERVICE_NUMBER);

    }

    /**
     * Validation follows the same type and primary-id matrix as updateFieldVisibility. The first
     * failing check shows an error and returns before any request is sent.
     */
    private void submitRecord(View view){

        String type = ((SelectItem)typeSpinner.getSelectedItem()).getEname();
        Integer primaryIdType = ((SelectItem)primaryIdTypeSpinner.getSelectedItem()).getId();
        // When nothing is selected, or the blank placeholder from loadStoreHouses is selected, the
        // id is -1 and the submit is refused. This also means the storehouse cast further down
        // never sees a null.
        Integer storehouseId = storeHouseSpinner.getSelectedItem() == null ? -1 : ((SelectItem)storeHouseSpinner.getSelectedItem()).getId();

        if(storehouseId.equals(-1)){
            showErrorAlertRes(R.string.ERROR_EMPYT_STOREHOUSE);
            return;
        }

        String extinguisherNumber = getEditTextValue(R.id.edt_extinguisherNumber);
        String newServiceNumber = getEditTextValue(R.id.edt_newServiceNumber);
        // The cylinder number is padded to 6 characters and upper-cased before any checks. The
        // blank and length checks therefore see the normalised value that is also sent to the
        // server.
        String cylinderNumber = TextUtil.padWithZeros(getEditTextValue(R.id.edt_cylinderNum), 6).toUpperCase();

        // For an outbound submit with primary type 1, the extinguisher number is required. A new
        // service number or cylinder number is required only when its bind switch is both visible
        // and on, so checked states left over on a hidden switch are ignored.
        if(type.equals("chuku")){
            if(primaryIdType == 1){
                if(TextUtil.isBlank(extinguisherNumber)){
                    showErrorAlertRes(R.string.ERROR_EMPYT_EXTINGUISHER_NUMBER);
                    return;
                }
                else{
                    if(bindServiceNumberSwitch.getVisibility() == View.VISIBLE && bindServiceNumberSwitch.isChecked() && TextUtil.isBlank(newServiceNumber)){
                        showErrorAlertRes(R.string.ERROR_EMPYT_SERVICE_NUMBER);
                        return;
                    }

                    if(bindCylinderNumberSwitch.getVisibility() == View.VISIBLE && bindCylinderNumberSwitch.isChecked() && TextUtil.isBlank(cylinderNumber)){
                        showErrorAlertRes(R.string.ERROR_EMPYT_CYLINDER_NUMBER);
                        return;
                    }
                }
            }
            else{
                if(TextUtil.isBlank(cylinderNumber)){
                    showErrorAlertRes(R.string.ERROR_EMPYT_CYLINDER_NUMBER);
                    return;
                }
                else{
                    if(bindServiceNumberSwitch.getVisibility() == View.VISIBLE && bindServiceNumberSwitch.isChecked() && TextUtil.isBlank(newServiceNumber)){
                        showErrorAlertRes(R.string.ERROR_EMPYT_SERVICE_NUMBER);
                        return;
                    }
                }
            }
        }
        else{
            if(primaryIdType == 1){
                if(TextUtil.isBlank(extinguisherNumber)){
                    showErrorAlertRes(R.string.ERROR_EMPYT_EXTINGUISHER_NUMBER);
                    return;
                }
            }
            else{
                if(TextUtil.isBlank(cylinderNumber)){
                    showErrorAlertRes(R.string.ERROR_EMPYT_CYLINDER_NUMBER);
                    return;
                }
            }
        }

        // A non-blank extinguisher number is sorted into one of two request fields by its format.
        // A number in label format goes to serialNumber, and one in id format goes to
        // serviceNumber. Anything else is rejected, even when the primary type is cylinder.
        Boolean useSerialNumber = false;
        Boolean useServiceNumber = false;
        if(!TextUtil.isBlank(extinguisherNumber)){
            if(TextUtil.isLabelFormat(extinguisherNumber)){
                //标签编号
                useSerialNumber = true;
            }
            else if(TextUtil.isIdFormat(extinguisherNumber)){
                //AB签号或者维修号
                useServiceNumber = true;
            }
            else{
                showErrorAlertRes(R.string.ERROR_EXTINGUISHER_NUMBER);
                return;
            }
        }

        if(!TextUtil.isBlank(cylinderNumber) && !TextUtil.isNumLength(cylinderNumber)){
            showErrorAlertRes(R.string.ERROR_CYLINDER_NUMBER);

            return;
        }

        // Captured as finals so that the asynchronous callback can build its message from the
        // selections made at submit time, not from whatever is selected when the reply arrives.
        final String typeName = ((SelectItem)typeSpinner.getSelectedItem()).getName();
        final String storeHouseName = ((SelectItem)storeHouseSpinner.getSelectedItem()).getName();

        showLoadingRes(R.string.MSG_SUBMIT);

        Map<String,String> params = new HashMap<>();
        // Exactly one of serialNumber and serviceNumber carries the number, and the other is sent
        // as an empty string. Both are empty when the extinguisher field is blank.
        params.put("serialNumber", useSerialNumber ? extinguisherNumber : "");
        params.put("serviceNumber", useServiceNumber == false ? "" : extinguisherNumber);
        params.put("leaseExtinguisherSubFormId", "" + formId);
        params.put("storeHouseId", "" + storehouseId);
        params.put("cylindernum", cylinderNumber);
        params.put("newservicenum", newServiceNumber);
        params.put("chukuType", type);
        params.put("primaryIdType", ""+primaryIdType);
        params.put("createLeaseHistory", "false");

        HttpUtil.sendRequest(getHttpClient(), "https://www.service.example/leaseExtinguisherSubForm/chukuSyncByClient", params, this, new HttpUtil.HttpCallback() {
            @Override
            public void onError(){
                dismissLoading();
                showErrorAlertRes(R.string.ERROR_SUBMIT_FAILURE);
            }

            @Override
            public void onSuccess(String response){
                dismissLoading();
                Log.i("ret",response);
                if(TextUtil.isJsonContainer(response)){
                    JSONObject jsonObject = JSON.parseObject(response);
                    String data = jsonObject.getString("data");
                    // The "data" member is read as a string and parsed a second time as its own
                    // JSON object.
                    JSONObject jsonData = JSON.parseObject(data);
                    String extinguisherNum = jsonData.getString("extinguisherNum");
                    String message = jsonData.getString("message");
                    JsonResult jsonResult = new JsonResult();
                    // Ids count up while rows are inserted at index 0. After three submits the
                    // list shows ids 3, 2 and 1 from top to bottom.
                    jsonResult.setId(resultItems.size() + 1);
                    // The row is marked successful only when the server message contains the
                    // completion marker text. Any other message is still listed, but as a failure.
                    jsonResult.setSuccess(message.contains("已完成"));
                    jsonResult.setMessage("从 "  + storeHouseName + " " + typeName + " ：" + extinguisherNum + " " + message);
                    resultItems.add(0,jsonResult);
                    ((ResultAdapter)resultListView.getAdapter()).notifyDataSetInvalidated();
                    // All three inputs are cleared so the next extinguisher can be entered. The
                    // spinner and switch choices are kept.
                    ExtinguisherInOutActivity.this.setEditTextText(R.id.edt_extinguisherNumber, "");
                    ExtinguisherInOutActivity.this.setEditTextText(R.id.edt_newServiceNumber, "");
                    ExtinguisherInOutActivity.this.setEditTextText(R.id.edt_cylinderNum, "");
                    // The caller receives ResultCode.RESULT_CHANGED as the result code once any
                    // submit gets a JSON reply.
                    ExtinguisherInOutActivity.this.setResult(ResultCode.RESULT_CHANGED);
                }

            }
        });

    }

    /**
     * Outbound type sends param_type 0, and every other type sends 2. The move flag is always
     * "false".
     */
    public final void loadStoreHouses(){

        Map<String,String> params = new HashMap<>();
        params.put("param_depId", "" + depId);
        String typeName = ((SelectItem)typeSpinner.getSelectedItem()).getEname();
        if(typeName.equals("chuku")) {
            params.put("param_type", "0");
        }
        else{
            params.put("param_type", "2");
        }

        params.put("param_move_flag","false");

        HttpUtil.sendRequest(getHttpClient(), "https://www.service.example/storeHouse/getList", params, this, new HttpUtil.HttpCallback(){


            @Override
            public void onError(){
                showSystemError();
            }

            @Override
            public void onSuccess(String response){
                // The list is replaced only when the JSON has a "totalRecord" key. Otherwise the
                // previous storehouses stay.
                if(TextUtil.isJsonContainer(response)){
                    JSONObject jsonObject = JSON.parseObject(response);
                    if(jsonObject.containsKey("totalRecord")){
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        storeHouseItems.clear();
                        // The blank head entry with id -1 is what submitRecord treats as no
                        // storehouse chosen.
                        storeHouseItems.add(new SelectItem(-1, ""));
                        for(int i = 0; i < jsonArray.size(); i++){
                            JSONObject obj = jsonArray.getJSONObject(i);
                            SelectItem item = new SelectItem(obj.getInteger("id"), obj.getString("num"));
                            storeHouseItems.add(item);
                        }
                        ((SelectItemAdapter2)storeHouseSpinner.getAdapter()).notifyDataSetChanged();
                    }
                }
            }
        });

    }

    /**
     * Reloads the storehouses on every call, and then derives five show flags from the type, the
     * primary id type and the switch states. For example, outbound with primary type 2 and the
     * service switch on shows the cylinder label, the new service field and the service switch,
     * and hides the extinguisher field and the cylinder switch.
     */
    public final void updateFieldVisibility(){
        loadStoreHouses();

        String type = ((SelectItem)typeSpinner.getSelectedItem()).getEname();
        Integer primaryIdType = ((SelectItem)primaryIdTypeSpinner.getSelectedItem()).getId();

        // 根据出入库类型、主编号类型和绑定开关状态决定各字段是否显示

        boolean showNewServiceNumberInput = false;
        boolean showExtinguisherNumberInput = false;
        boolean showCylinderNumberInput = false;
        boolean showBindCylinderNumberSwitch = false;
        boolean showBindServiceNumberSwitch = false;

        if(type.equals("chuku")) {
            if(primaryIdType == 1) {
                showExtinguisherNumberInput = true;
                showNewServiceNumberInput = bindServiceNumberSwitch.isChecked();
                showCylinderNumberInput = bindCylinderNumberSwitch.isChecked();
                showBindCylinderNumberSwitch = true;
                showBindServiceNumberSwitch = true;
            }
            else{
                showNewServiceNumberInput = bindServiceNumberSwitch.isChecked();
                showCylinderNumberInput = true;
                showBindCylinderNumberSwitch = false;
                showBindServiceNumberSwitch = true;
            }
        }
        else{
            if(primaryIdType == 1) {
                showExtinguisherNumberInput = true;
            }
            else{
                showCylinderNumberInput = true;
            }
        }

        // Only the label is toggled here. The cylinder edit text itself is not touched.
        if(showCylinderNumberInput){
            cylinderNumberLabel.setVisibility(View.VISIBLE);
        }
        else{
            cylinderNumberLabel.setVisibility(View.GONE);
        }

        if(showExtinguisherNumberInput){
            extinguisherNumberLabel.setVisibility(View.VISIBLE);
            scanExtinguisherButton.setVisibility(View.VISIBLE);
        }
        else{
            extinguisherNumberLabel.setVisibility(View.GONE);
            scanExtinguisherButton.setVisibility(View.GONE);
        }

        if(showNewServiceNumberInput){
            newServiceNumberLabel.setVisibility(View.VISIBLE);
            scanServiceButton.setVisibility(View.VISIBLE);
        }
        else {
            newServiceNumberLabel.setVisibility(View.GONE);
            scanServiceButton.setVisibility(View.GONE);
        }

        if(showBindCylinderNumberSwitch){
            bindCylinderNumberLabel.setVisibility(View.VISIBLE);
            bindCylinderNumberSwitch.setVisibility(View.VISIBLE);
        }
        else{
            bindCylinderNumberLabel.setVisibility(View.GONE);
            bindCylinderNumberSwitch.setVisibility(View.GONE);
        }

        if(showBindServiceNumberSwitch){
            bindServiceNumberFlagLabel.setVisibility(View.VISIBLE);
            bindServiceNumberSwitch.setVisibility(View.VISIBLE);
        }
        else{
            bindServiceNumberFlagLabel.setVisibility(View.GONE);
            bindServiceNumberSwitch.setVisibility(View.GONE);
        }

    }

    /**
     * After a permanent denial the settings dialog is shown. Its return comes back to
     * onActivityResult with DEFAULT_SETTINGS_REQ_CODE, where permissions are checked again. Any
     * other denial closes the screen.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        showToast("用户授权失败");
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).setTitle("授权说明").setRationale(rationale).build().show();
        } else {
            finish();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        showToast("用户授权成功");
        initViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from the app settings screen, the screen closes unless both permissions are
        // now held.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            if (!EasyPermissions.hasPermissions(this, perms)) {
                finish();
            } else {
                initViews();
            }
        }

        /*处理二维码扫描结果*/
        if (requestCode == ResultCode.REQUEST_SCAN_SERIAL_OR_SERVICE) {
            // Only RESULT_OK with data is handled. A cancelled scan leaves the field unchanged.
            switch (resultCode) {
                case RESULT_OK:
                    if (data != null) {
                        String result = data.getStringExtra("codedContent");
                        // The extinguisher field accepts either a label code or an id code. The
                        // extracted code is written in, and an invalid scan empties the field and
                        // shows an error.
                        if(TextUtil.isLabelCode(result) || TextUtil.isIdCode(result) ) {
                            setEditTextText(R.id.edt_extinguisherNumber, TextUtil.extractCode(result));
                        }
                        else{
                            setEditTextText(R.id.edt_extinguisherNumber, "");
                            showErrorAlertRes(R.string.ERROR_SCAN_SERIAL_AND_SERVICE_NUMBER);
                        }
                    }
                    break;
            }
        }
        else if(requestCode == ResultCode.REQUEST_SCAN_NEW_SERVICE_NUMBER){
            switch (resultCode) {
                case RESULT_OK:
                    if (data != null) {
                        String result = data.getStringExtra("codedContent");
                        // The new service field accepts only an id code.
                        if(TextUtil.isIdCode(result)){
                            setEditTextText(R.id.edt_newServiceNumber, TextUtil.extractCode(result));
                        }
                        else {
                            setEditTextText(R.id.edt_newServiceNumber, "");
                            showErrorAlertRes(R.string.ERROR_SCAN_SERVICE_NUMBER);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.activity_extinguisher_in_out);
        setToolbarTitle("出库/入库");

        // When permissions are missing, initViews is deferred until EasyPermissions reports a
        // grant.
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, rationale, ResultCode.REQUEST_PERMISSIONS, perms);
        } else { //进行初始化操作
            initViews();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the outcome to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}

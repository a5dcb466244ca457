/*
 * Lets a user look up a fire extinguisher against either a lease sub-form or a repair order by
 * typing or scanning its serial number, service number and cylinder number. The screen stays inert
 * until camera and vibrate permissions are held. Only then are the buttons wired and the target id
 * read from the intent extras. Each submit validates the three fields, posts them with whichever
 * id was supplied, and pushes the server's message onto the top of an on-screen result list.
 * Scanner results arrive through onActivityResult and trigger an immediate submit when the code
 * passes its check.
 */
package com.melvoza.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import app.adapter.ResultAdapter;
import app.util.AppUtils;
import app.util.HttpUtil;
import app.util.ResultCode;
import app.util.TextUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melvoza.R;
import com.melvoza.model.JsonResult;
import com.melvoza.plugins.ListViewForScrollView;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 合同管理-->查库功能
 *
 */
public class ScanExtinguisherInCotractActivity extends BaseToolbarActivity implements EasyPermissions.PermissionCallbacks{
    /**
     * Both permissions are checked together, and missing either one sends onCreate down the
     * request path.
     */
    public String[] permissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.VIBRATE
    };
    public String rationale = "需要开启相机、震动权限，以便进行扫码";//提示
    /**
     * -1 means the extra was not passed; submitNumbers uses these two fields to pick which
     * endpoint, if any, to call.
     */
    public Integer leaseSubFormId=-1; //租赁合同表记录主键id
    /**
     * Read only when the lease id extra is absent, so at most one of the two ids moves off -1.
     */
    public Integer repairOrderId = -1; //维修工单id
    /**
     * Holds the newest entry at index 0. It is the list handed to the ResultAdapter in onCreate,
     * so callbacks change it and then notify the adapter.
     */
    public List<JsonResult> results = new ArrayList<>(); //服务端返回结果列表
    public ListViewForScrollView resultListView; //消息结果列表

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_extinguisher_in_cotract);
        setToolbarTitle("扫码查库");

        // Recreated before the adapter is built, so the adapter and the callbacks share this one
        // instance.
        results = new ArrayList<>();
        resultListView = (ListViewForScrollView)findViewById(R.id.lv_result);
        resultListView.setAdapter(new ResultAdapter(results,this));

        //检查权限
        if (!EasyPermissions.hasPermissions(this, permissions)) {
            // Returns early. Listeners are bound later, either from onPermissionsGranted or from
            // onActivityResult after the settings screen.
            EasyPermissions.requestPermissions(this, rationale, ResultCode.REQUEST_PERMISSIONS, permissions);
            return;
        }

        bindListeners();
    }

    /**
     * Reached through EasyPermissions from onRequestPermissionsResult; it binds the listeners that
     * onCreate skipped.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        showToast("用户授权成功");
        bindListeners();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        showToast("用户授权失败");
        // After a "don't ask again" choice the system prompt cannot reappear, so the settings
        // dialog is shown instead; its outcome comes back to onActivityResult as
        // DEFAULT_SETTINGS_REQ_CODE. Otherwise the screen closes, since it cannot scan.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog
                    .Builder(this)
                    .setTitle("授权说明")
                    .setRationale(rationale)
                    .build()
                    .show();
        }else {
            finish();
        }
    }

    //绑定监听事件
    private void bindListeners(){
        // The restriction is set before any submit, so the cylinder field only carries what
        // restrictToDigitsAndL allows.
        AppUtils.restrictToDigitsAndL(((EditText)findViewById(R.id.edt_cylinderNumber)));
        // 绑定扫码按钮
        findViewById(R.id.btn_scanSerialNumber).setOnClickListener(this::startSerialScan);
        findViewById(R.id.btn_scanServiceNumber).setOnClickListener(this::startServiceScan);
        findViewById(R.id.btn_submit).setOnClickListener(this::submitNumbers);
        findViewById(R.id.btn_goback).setOnClickListener(w -> onBackPressed());

        // The lease id wins: when both extras are present, repairOrderId stays -1.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            if(bundle.containsKey("leaseExtinguisherSubFormId")){
                leaseSubFormId = bundle.getInt("leaseExtinguisherSubFormId");
            } else if(bundle.containsKey("repairOrderId")) {
                repairOrderId = bundle.getInt("repairOrderId");
            }
        }
    }

    /**
     * Opens the scanner with a beep and no vibration; the decoded text returns to onActivityResult
     * under REQUEST_SCAN_SERIAL.
     */
    private void startSerialScan(View view) {
        Intent intent = new Intent(ScanExtinguisherInCotractActivity.this, CaptureActivity.class);
        ZxingConfig config = new ZxingConfig();
        config.setPlayBeep(true);
        config.setShake(false);
        intent.putExtra("zxingConfig", config);
        startActivityForResult(intent, ResultCode.REQUEST_SCAN_SERIAL);
    }

    /**
     * Same scanner setup, but the text returns under REQUEST_SCAN_SERVICE_NUMBER.
     */
    private void startServiceScan(View view) {
        Intent intent = new Intent(ScanExtinguisherInCotractActivity.this, CaptureActivity.class);
        ZxingConfig config = new ZxingConfig();
        config.setPlayBeep(true);
        config.setShake(false);
        intent.putExtra("zxingConfig", config);
        startActivityForResult(intent, ResultCode.REQUEST_SCAN_SERVICE_NUMBER);
    }

    /**
     * Checks each non-blank field on its own and requires at least one, then posts to the endpoint
     * chosen by which id is set. The view argument is never read, which lets onActivityResult call
     * this with null. If both ids are still -1, validation runs but no request is sent.
     */
    private void submitNumbers(View view) {
        String serialNumber = getEditTextValue(R.id.edt_serialNumber);
        String serviceNumber = getEditTextValue(R.id.edt_serviceNumber);
        String cylinderNumber = getEditTextValue(R.id.edt_cylinderNumber);
        // padToSix runs before validation, so isNumLength checks the padded value, and the padded
        // value is the one that gets sent.
        if(!TextUtil.isBlank(cylinderNumber)) {
            cylinderNumber = TextUtil.padToSix(cylinderNumber);
        }
        if(!TextUtil.isBlank(serialNumber)) {
            if(!TextUtil.isLabelFormat(serialNumber)) {
                showErrorAlert("请输入正确的灭火器序列号!");
                return;
            }
        }
        if(!TextUtil.isBlank(serviceNumber)) {
            if(!TextUtil.isIdFormat(serviceNumber)) {
                showErrorAlert("请输入正确的灭火器维修编号!");
                return;
            }
        }
        if(!TextUtil.isBlank(cylinderNumber)) {
            if(!TextUtil.isNumLength(cylinderNumber)) {
                showErrorAlert("请输入正确的灭火器钢瓶号!");
                return;
            }
        }
        // Each non-blank field already passed its own check above, so this only catches the case
        // where all three are empty.
        if(TextUtil.isBlank(serialNumber) && TextUtil.isBlank(serviceNumber) &&
                TextUtil.isBlank(cylinderNumber)) {
            showErrorAlert("\"序列号和维修编号和钢瓶号不能同时为空!");
            return;
        }
        // Lease lookup: the reply's data.message is wrapped in a new JsonResult.
        if (leaseSubFormId != -1) {
            Map<String, String> params = new HashMap<>();

            // 显示loading
            showLoadingRes(R.string.MSG_SUBMIT);

            //异步调用
            params.put("leaseExtinguisherSubFormId", leaseSubFormId+"");
            params.put("serialNumber",serialNumber);
            params.put("serviceNumber",serviceNumber);
            params.put("cylinderNumber",cylinderNumber);
            //发起post请求
            String url = "https://api.service.example/leaseExtinguisherSubForm/querySyncByClient";

            HttpUtil.enqueueRequest(getHttpClient(),url, params, this, new HttpUtil.HttpCallback() {
                @Override
                public void onError() {
                    dismissLoading();
                    showSystemError();
                }

                @Override
                public void onSuccess(String ret) {
                    dismissLoading();
                    Log.i("ret", ret);
                    // A reply that is not JSON closes the loading dialog but adds no result and
                    // leaves the inputs as typed.
                    if(TextUtil.isJsonContainer(ret)){
                        JSONObject jsonObject = JSON.parseObject(ret);
                        JSONObject resultObject = jsonObject.getJSONObject("data");
                        String message = resultObject.getString("message");
                        JsonResult result = new JsonResult();
                        // Ids count up while entries are inserted at the top. With two results
                        // shown, the new one gets id 3 and appears above them.
                        result.setId(results.size()+1);
                        result.setMessage(message);
                        results.add(0, result);
                        ((ResultAdapter)resultListView.getAdapter()).notifyDataSetInvalidated();

                        //清空输入框
                        setEditTextText(R.id.edt_serialNumber, "");
                        setEditTextText(R.id.edt_serviceNumber, "");
                        setEditTextText(R.id.edt_cylinderNumber, "");

                        // Tells the launching screen that a query went through. It is set on every
                        // success, and repeated calls keep the same code.
                        setResult(ResultCode.RESULT_CHANGED);
                    }
                }
            });
        } else if(repairOrderId != -1) {
            Map<String, String> params = new HashMap<>();

            // 显示loading
            showLoadingRes(R.string.MSG_SUBMIT);

            //异步调用
            params.put("repairOrderId", repairOrderId+"");
            params.put("serialNumber",serialNumber);
            params.put("serviceNumber",serviceNumber);
            params.put("cylinderNumber",cylinderNumber);
            //发起post请求
            String url = "https://api.service.example/repairExtinguisherSubForm/querySync";

            HttpUtil.enqueueRequest(getHttpClient(),url, params, this, new HttpUtil.HttpCallback() {
                @Override
                public void onError() {
                    dismissLoading();
                    showSystemError();
                }

                @Override
                public void onSuccess(String ret) {
                    dismissLoading();
                    Log.i("ret", ret);
                    JsonResult result = TextUtil.parseResult(ret);
                    result.setId(results.size()+1);
                    results.add(0, result);
                    ((ResultAdapter)resultListView.getAdapter()).notifyDataSetInvalidated();

                    //清空输入框
                    setEditTextText(R.id.edt_serialNumber, "");
                    setEditTextText(R.id.edt_serviceNumber, "");
                    setEditTextText(R.id.edt_cylinderNumber, "");

                    setResult(ResultCode.RESULT_CHANGED);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Three request codes are handled: the return from the settings page and the two scanner
        // results.
        super.onActivityResult(requestCode, resultCode, data);
        //从应用设置页返回
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            if (!EasyPermissions.hasPermissions(this, permissions)) {
                finish();
            }else {
                bindListeners();
            }
        }
        // A cancelled scan (result not RESULT_OK) or a null intent changes nothing.
        if (requestCode == ResultCode.REQUEST_SCAN_SERIAL && resultCode == RESULT_OK) {
            if (data != null) {
                /**
                 * 返回二维码
                 */
                String content = data.getStringExtra("codedContent");
                if(TextUtil.isLabelCode(content)){
                    setEditTextText(R.id.edt_serialNumber, TextUtil.extractCode(content));
                    submitNumbers(null);
                }else{
                    setEditTextText(R.id.edt_serialNumber, "");
                    showErrorAlertRes(R.string.ERROR_SCAN_SERIAL_NUMBER);
                }
            }
        }else if(requestCode == ResultCode.REQUEST_SCAN_SERVICE_NUMBER && resultCode == RESULT_OK){
            if(data != null){
                /**
                 * 返回二维码
                 */
                String content = data.getStringExtra("codedContent");
                if(TextUtil.isIdCode(content)){
                    setEditTextText(R.id.edt_serviceNumber, TextUtil.extractCode(content));
                    submitNumbers(null);
                }else{
                    setEditTextText(R.id.edt_serviceNumber, "");
                    showErrorAlertRes(R.string.ERROR_SCAN_SERVICE_NUMBER);
                }
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissionNames, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissionNames, grantResults);
        // Hands the system result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissionNames, grantResults, this);
    }
}

/*
 * Records the outbound step (出库) of an extinguisher leaving repair. The user scans or types a
 * serial or service number and/or a cylinder number, plus a new service number. Each accepted
 * submission is posted to the server and added to the top of an on-screen result list. Views are
 * wired only once camera and vibrate permissions are held: already granted, granted on request, or
 * granted from the system settings screen. Scans go through a ZXing capture activity and return in
 * onActivityResult, which fills the matching field; submitChuku validates the fields, sends them
 * with the repairOrderId from the launching intent, and sets RESULT_CHANGED for the caller on
 * success.
 */
package com.melvoza.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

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

import app.adapter.ResultAdapter;

import app.util.HttpUtil;
import app.util.ResultCode;
import app.util.TextUtil;

public class ExtinguisherJianxiuChukuActivity extends BaseToolbarActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Both permissions must be held before initViews runs; the same array is checked again when
     * the user returns from the settings screen.
     */
    public String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.VIBRATE};
    public String permissionRationale = "需要开启相机、震动权限，以便进行扫码";
    public Button scanExtinguisherButton, scanNewServiceButton, submitButton, goBackButton;
    public ListViewForScrollView resultListView;
    /**
     * Raw list shared with the ResultAdapter built in initViews; results are inserted at index 0
     * so the newest shows first.
     */
    public List resultItems = new ArrayList();
    /**
     * Stays -1 unless the launching intent has extras; if extras exist but lack the key,
     * Bundle.getInt yields 0.
     */
    public Integer repairOrderId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extinguisher_jianxiu_chuku);
        setToolbarTitle("出库");
        //判断是否拥有权限
        if (!EasyPermissions.hasPermissions(this, permissions)) {
            // No views are wired on this path; initViews runs later from onPermissionsGranted or
            // onActivityResult once the user answers.
            EasyPermissions.requestPermissions(this, permissionRationale, ResultCode.REQUEST_PERMISSIONS, permissions);
        } else {
            initViews();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands the raw result to EasyPermissions, which calls back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List perms) {
        showToast("用户授权成功");
        initViews();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List perms) {
        showToast("用户授权失败");
        // A blocked prompt can only be undone in system settings; that dialog returns through
        // onActivityResult with DEFAULT_SETTINGS_REQ_CODE, where the permissions are checked
        // again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle("授权说明")
                    .setRationale(permissionRationale)
                    .build()
                    .show();
        } else {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from the settings screen: finish if any permission is still missing, otherwise
        // build the views that onCreate skipped.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            if (!EasyPermissions.hasPermissions(this, permissions)) {
                finish();
            } else {
                initViews();
            }
        }

        if (requestCode == ResultCode.REQUEST_SCAN_SERIAL_OR_SERVICE && resultCode == Activity.RESULT_OK) {//扫描序列号/维修编号
            if (data != null) {
                String codedContent = data.getStringExtra("codedContent");
                // The first field accepts a label code or an ID code and stores only the part
                // returned by TextUtil.extractCode; a scan matching neither clears the field
                // before the error shows.
                if (TextUtil.isLabelCode(codedContent) || TextUtil.isIdCode(codedContent)) {
                    setEditTextText(R.id.edt_extinguisherNumber, TextUtil.extractCode(codedContent));
                } else {
                    setEditTextText(R.id.edt_extinguisherNumber, "");
                    showErrorAlertRes(R.string.ERROR_SCAN_SERIAL_AND_SERVICE_NUMBER);
                }
            }
        } else if (requestCode == ResultCode.REQUEST_SCAN_NEW_SERVICE_NUMBER && resultCode == Activity.RESULT_OK) {//扫描新维修编号
            if (data != null) {
                String codedContent = data.getStringExtra("codedContent");
                // The new service number must be an ID code; label codes are rejected here.
                if (TextUtil.isIdCode(codedContent)) {
                    setEditTextText(R.id.edt_newServiceNumber, TextUtil.extractCode(codedContent));
                } else {
                    setEditTextText(R.id.edt_newServiceNumber, "");
                    showErrorAlertRes(R.string.ERROR_SCAN_SERVICE_NUMBER);
                }
            }
        }
    }

    //扫描序列号/维修编号
    private void startScanExtinguisher(View v) {
        // Both scan launchers use the same beep-and-vibrate config and differ only in request
        // code, which is what routes the result to the right field in onActivityResult.
        Intent intent = new Intent(ExtinguisherJianxiuChukuActivity.this, CaptureActivity.class);
        ZxingConfig config = new ZxingConfig();
        config.setPlayBeep(true);//是否播放扫描声音
        config.setShake(true);//是否震动
        intent.putExtra("zxingConfig", config);
        startActivityForResult(intent, ResultCode.REQUEST_SCAN_SERIAL_OR_SERVICE);
    }

    //扫描新维修编号
    private void startScanNewService(View v) {
        Intent intent = new Intent(ExtinguisherJianxiuChukuActivity.this, CaptureActivity.class);
        ZxingConfig config = new ZxingConfig();
        config.setPlayBeep(true);//是否播放扫描声音
        config.setShake(true);//是否震动
        intent.putExtra("zxingConfig", config);
        startActivityForResult(intent, ResultCode.REQUEST_SCAN_NEW_SERVICE_NUMBER);
    }

    private void submitChuku(View v) {
        final String extinguisherNumber = getEditTextValue(R.id.edt_extinguisherNumber);
        final String newServiceNumber = getEditTextValue(R.id.edt_newServiceNumber);
        final String cylinderNumber = getEditTextValue(R.id.edt_cylinderNumber);
        // Set by the format check below; they decide whether the first field is sent as
        // serialNumber or as serviceNumber.
        Boolean isSerialNumber = false, isServiceNumber = false;

        //序列号/维修编号、钢瓶号不能同时为空
        if (TextUtil.isBlank(extinguisherNumber) && TextUtil.isBlank(cylinderNumber)) {
            showErrorAlert("序列号/维修编号、钢瓶号不能同时为空！");
            return;
        }

        //钢瓶号必须合法且长度是8或者10
        if (!TextUtil.isBlank(cylinderNumber)) {
            // A cylinder number is optional, but when given it must pass isNumLength and be
            // exactly 8 or 10 characters long, so 12345678 passes while a 9-character value is
            // rejected.
            if (!TextUtil.isNumLength(cylinderNumber)) {
                showErrorAlert("钢瓶号不合法！");
                return;
            }

            if (cylinderNumber.length() != 8 && cylinderNumber.length() != 10) {
                showErrorAlert("只支持8位或10位的钢瓶号！");
                return;
            }
        }

        //序列号是序列号格式，或者是维修编号格式
        if (!TextUtil.isBlank(extinguisherNumber)) {
            // Label format is tested first, so a value that matches both formats is sent only as a
            // serial number.
            if (TextUtil.isLabelFormat(extinguisherNumber)) {
                isSerialNumber = true;
            } else if (TextUtil.isIdFormat(extinguisherNumber)) {
                isServiceNumber = true;
            }

            if (!isSerialNumber && !isServiceNumber) {
                showErrorAlert("序列号/维修编号不合法!");
                return;
            }
        }

        //新的维修编号不能为空且为id格式
        if (TextUtil.isBlank(newServiceNumber)) {
            // Unlike the first two fields, the new service number is required on every submission.
            showErrorAlert("灭火器维修编号不能为空!");
            return;
        } else if (!TextUtil.isIdFormat(newServiceNumber)) {
            showErrorAlert("请输入正确的灭火器维修编号!");
            return;
        }

        showLoadingRes(R.string.MSG_SUBMIT);
        Map map = new HashMap();
        // At most one of serialNumber and serviceNumber carries the first field; both are empty
        // strings when only a cylinder number was entered. repairOrderId goes out as text, e.g.
        // "-1" when the intent supplied none.
        map.put("serialNumber", isSerialNumber ? extinguisherNumber : "");
        map.put("serviceNumber", isServiceNumber ? extinguisherNumber : "");
        map.put("cylinderNumber", cylinderNumber);
        map.put("newServiceNumber", newServiceNumber);
        map.put("repairOrderId", "" + repairOrderId);
        HttpUtil.enqueueRequest(getHttpClient(), "https://service.example/repairExtinguisherSubForm/chukuSync", map, this, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String res) {
                dismissLoading();
                if (TextUtil.isJsonContainer(res)) {
                    JsonResult jr = TextUtil.parseResult(res);
                    // Each result gets an id one past the current list size and is placed on top,
                    // so after two successes the list reads id 2, then id 1.
                    if (jr.getSuccess()) {
                        jr.setId(Integer.valueOf(resultItems.size() + 1));
                        resultItems.add(0, jr);
                        ((ResultAdapter) resultListView.getAdapter()).notifyDataSetChanged();
                        // Clearing all three fields readies the form for the next extinguisher,
                        // and the result code tells the caller that data changed.
                        setEditTextText(R.id.edt_extinguisherNumber, "");
                        setEditTextText(R.id.edt_cylinderNumber, "");
                        setEditTextText(R.id.edt_newServiceNumber, "");
                        setResult(ResultCode.RESULT_CHANGED);
                    } else {
                        showErrorAlert(jr.getMessage());
                    }
                } else {
                    showSystemError();
                }
            }

            @Override
            public void onError() {
                // Loading is dismissed on every callback path before any error is shown.
                dismissLoading();
                showSystemError();
            }
        });
    }

    private void initViews() {
        scanExtinguisherButton = (Button) findViewById(R.id.btn_scanExtinguisherNumber);
        scanNewServiceButton = (Button) findViewById(R.id.btn_scanNewServiceNumber);
        submitButton = (Button) findViewById(R.id.btn_submit);
        goBackButton = (Button) findViewById(R.id.btn_goback);
        resultListView = (ListViewForScrollView) findViewById(R.id.lv_result);

        // The adapter holds resultItems itself, so later inserts only need notifyDataSetChanged.
        resultListView.setAdapter(new ResultAdapter(resultItems, this));

        scanExtinguisherButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startScanExtinguisher(v);
            }
        });

        scanNewServiceButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startScanNewService(v);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submitChuku(v);
            }
        });

        goBackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });



        // The order id comes from the launching intent's extras and is sent with each submission.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            repairOrderId = bundle.getInt("repairOrderId");
        }
    }
}

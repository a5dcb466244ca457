/*
 * Binds a cylinder number to an extinguisher, which is identified by its serial number, its
 * service number or both. Either identifier can be typed or scanned with the camera scanner, and
 * the scanned text is checked and trimmed before it fills the field. Submitting validates the
 * fields, asks the user to confirm, then posts the values and a reverse-bind flag to a web
 * endpoint. Each reply is parsed and added to the top of an on-screen result list. Camera and
 * vibrate permissions must be granted before any view is wired, so every control works only after
 * initViews has run.
 */
package com.melvoza.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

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

import app.util.AppUtils;
import app.util.HttpUtil;
import app.util.ResultCode;
import app.util.TextUtil;

public class PrepareBindCylinderNumberActivity extends
		BaseToolbarActivity implements
		EasyPermissions.PermissionCallbacks {

	public Button scanSerialButton;
	public Button scanServiceButton;
	public Button submitButton;
	public Button goBackButton;
	public Switch reverseBindSwitch;

	public ListViewForScrollView resultList;
	/**
	 * Both permissions are checked together, in onCreate and again on return from the app settings
	 * screen; lacking either one keeps the views unwired or closes the screen.
	 */
	public String[] permissions = {Manifest.permission.CAMERA,Manifest.permission.VIBRATE};
	public String permissionRationale = "需要开启相机、震动权限，以便进行扫码";
	/**
	 * Shared with the ResultAdapter created in initViews. Entries are inserted at index 0, so the
	 * list shows the newest result first.
	 */
	public List results = new ArrayList<>();

	/**
	 * The scanner reports back to onActivityResult under REQUEST_SCAN_SERIAL, which is what routes
	 * its text into the serial number field.
	 */
	private void startSerialScan(View v){
		Intent intent = new Intent(this, CaptureActivity.class);
		ZxingConfig config = new ZxingConfig();
		config.setPlayBeep(true);
		config.setShake(true);
		intent.putExtra("zxingConfig", config);
		startActivityForResult(intent, ResultCode.REQUEST_SCAN_SERIAL);
	}
	private void submitBinding(View v){
		// Values are read once, when the button is tapped, and held in final locals, so edits made
		// while the confirm dialog is open do not change what is sent.
		final String serialNumber = getEditTextValue(R.id.edt_serialNumber);
		final String serviceNumber = getEditTextValue(R.id.edt_serviceNumber);
		// The cylinder number is normalised before any check, so the validators, the dialog text
		// and the request all see the same string.
		final String cylinderNum = TextUtil.padToSix(getEditTextValue(R.id.edt_cylinderNum)).toUpperCase();
		final boolean reverseBindFlag = reverseBindSwitch.isChecked();
		System.out.println("reverseBindFlag:"+reverseBindFlag);
		// Checks run in order and the first failure alerts and returns without sending. An
		// identifier is format-checked only when it is not blank.
		if(!TextUtil.isBlank(serialNumber) && !TextUtil.isLabelFormat(serialNumber)){
			showErrorAlert("请输入正确的灭火器序列号!");
			return;
		}
		if(!TextUtil.isBlank(serviceNumber) && !TextUtil.isIdFormat(serviceNumber)){
			showErrorAlert("请输入正确的灭火器维修编号!");
			return;
		}
		// Only one identifier is required; either one alone passes this check.
		if(TextUtil.isBlank(serialNumber) && TextUtil.isBlank(serviceNumber)){
			showErrorAlert("序列号和维修编号不能同时为空!");
			return;
		}
		if(TextUtil.isBlank(cylinderNum)){
			showErrorAlert("钢瓶号不能为空！");
			return;
		}
		if(!TextUtil.isNumLength(cylinderNum)){
			showErrorAlert("钢瓶号不合法！");
			return;
		}
		// The dialog names the serial number unless it is empty, in which case it names the
		// service number. Nothing is sent until the user confirms.
		showAskDialog("确认要将灭火器 " + (serialNumber.equals("")?serviceNumber:serialNumber) + " 绑定钢瓶号："+cylinderNum +"?",new ConfirmCallback() {
			@Override
			public void onConfirm() {
				showLoadingRes(R.string.MSG_SUBMIT);
				Map<String,String> params = new HashMap<>();
				params.put("serialNumber",serialNumber);
				params.put("serviceNumber",serviceNumber);
				params.put("cylinderNum",cylinderNum);
				// The switch state is sent as the text "true" or "false".
				params.put("reverseBindFlag",""+reverseBindFlag);
				HttpUtil.enqueueRequest(getHttpClient(), "https://www.firesafety.example/weixin/wxExtinguisher/bindCylinderNum", params, PrepareBindCylinderNumberActivity.this, new HttpUtil.HttpCallback() {
					@Override
					public void onError() {
						// The inputs are left as they were on failure, so the user can submit
						// again without retyping.
						dismissLoading();
						showSystemError();
					}

					@Override
					public void onSuccess(String ret) {
						dismissLoading();
						Log.i("ret",ret);
						JsonResult result = TextUtil.parseResult(ret);
						// The id is taken before the insert: the first result gets 1, and the
						// third gets 3 and is shown at index 0, above ids 2 and 1.
						result.setId(results.size()+1);
						results.add(0,result);
						((ResultAdapter)resultList.getAdapter()).notifyDataSetChanged();
						// The fields are cleared only after a reply arrives, ready for the next
						// extinguisher.
						setEditTextText(R.id.edt_serialNumber,"");
						setEditTextText(R.id.edt_serviceNumber,"");
						setEditTextText(R.id.edt_cylinderNum,"");
					}
				});
			}

		});
	}

	/**
	 * Runs only once both permissions are held: from onCreate, from onPermissionsGranted, or after
	 * returning from settings with them granted.
	 */
	private void initViews(){
		resultList = (ListViewForScrollView)findViewById(R.id.lv_result);
		scanSerialButton = (Button) findViewById(R.id.btn_scanSerialNumber);
		scanServiceButton = (Button)findViewById(R.id.btn_scanServiceNumber);
		reverseBindSwitch = (Switch) findViewById(R.id.switch_reverseBindFlag);
		submitButton = (Button)findViewById(R.id.btn_submit);
		goBackButton = (Button)findViewById(R.id.btn_goback);
		resultList = (ListViewForScrollView)findViewById(R.id.lv_result);
		resultList.setAdapter(new ResultAdapter(results,this));
		AppUtils.restrictToDigitsAndL((EditText)findViewById(R.id.edt_cylinderNum));
		scanSerialButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startSerialScan(v);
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
				submitBinding(v);
			}
		});
		goBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	/**
	 * Works like startSerialScan but uses REQUEST_SCAN_SERVICE_NUMBER, so onActivityResult puts
	 * the scan into the service number field.
	 */
	public final void startServiceScan(View v) {
		Intent intent = new Intent(this, CaptureActivity.class);
		ZxingConfig config = new ZxingConfig();
		config.setPlayBeep(true);
		config.setShake(true);
		intent.putExtra("zxingConfig", config);
		startActivityForResult(intent, ResultCode.REQUEST_SCAN_SERVICE_NUMBER);
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		showToast("用户授权失败");
		if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
			new AppSettingsDialog.Builder(this).setTitle("授权说明").setRationale(permissionRationale).build().show();
		}else{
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
		// Back from the app settings screen: check the permissions again
		if(requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE){
			if(!EasyPermissions.hasPermissions(this,permissions)){
				finish();
			}else{
				initViews();
			}
		}
		// A cancelled scan (not RESULT_OK) or a missing intent leaves the field unchanged.
		if(requestCode == ResultCode.REQUEST_SCAN_SERIAL
				&& resultCode == RESULT_OK){
			if(data != null){
				String content = data.getStringExtra("codedContent");
				// Only the extracted part of a valid label code goes into the field. Invalid
				// content clears the field so a stale value is not submitted.
				if(TextUtil.isLabelCode(content)){
					setEditTextText(R.id.edt_serialNumber,TextUtil.extractCode(content));
				}else{
					setEditTextText(R.id.edt_serialNumber,"");
					showErrorAlertRes(R.string.ERROR_SCAN_SERIAL_NUMBER);
				}
			}
		}
		if(requestCode == ResultCode.REQUEST_SCAN_SERVICE_NUMBER
					&& resultCode == RESULT_OK){
				if(data != null){
					String content = data.getStringExtra("codedContent");
					if(TextUtil.isIdCode(content)){
						setEditTextText(R.id.edt_serviceNumber,TextUtil.extractCode(content));
					}else{
						setEditTextText(R.id.edt_serviceNumber,"");
						showErrorAlertRes(R.string.ERROR_SCAN_SERVICE_NUMBER);
					}
				}
			}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prepare_bind_cylinder_number);
		setToolbarTitle("绑定钢瓶号");
		if(!EasyPermissions.hasPermissions(this,permissions)){
			EasyPermissions.requestPermissions(this, permissionRationale, ResultCode.REQUEST_PERMISSIONS, permissions);
		}else{
			initViews();
		}


	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}
}

/*
 * Replaces an extinguisher's service number. The extinguisher is found by its serial number or its
 * old service number, and the new number is given alongside. Each of the three fields can be
 * filled by camera scan, and the request code of each scan decides which field its validated text
 * lands in. Submitting validates the fields, asks for confirmation and posts them to a web
 * endpoint. Each parsed reply is prepended to an on-screen result list. Camera and vibrate
 * permissions gate initViews, which is the only place the buttons and the result list get wired.
 */
package com.melvoza.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

public class PrepareChangeServiceNumberActivity extends
		BaseToolbarActivity implements EasyPermissions.PermissionCallbacks {

	public Button scanSerialButton;
	public Button scanOldServiceButton;
	public Button scanNewServiceButton;
	public Button submitButton;
	public Button goBackButton;

	public ListViewForScrollView resultList;
	/**
	 * Both permissions must be held together. The same check runs in onCreate and after returning
	 * from the app settings screen.
	 */
	public String[] permissions = {Manifest.permission.CAMERA,Manifest.permission.VIBRATE};
	public String permissionRationale = "需要开启相机、震动权限，以便进行扫码";
	/**
	 * Backs the ResultAdapter. The newest reply sits at index 0.
	 */
	public List results = new ArrayList<>();

	/**
	 * Scans the replacement number. Its result lands in edt_newServiceNumber.
	 */
	private void startNewServiceScan(View v){
		Intent intent = new Intent(this, CaptureActivity.class);
		ZxingConfig config = new ZxingConfig();
		config.setPlayBeep(true);
		config.setShake(true);
		intent.putExtra("zxingConfig", config);
		// Each scan button uses its own request code (REQUEST_SCAN_SERIAL, REQUEST_SCAN_SERVICE_NUMBER, REQUEST_SCAN_NEW_SERVICE_NUMBER).
		// onActivityResult picks the target field by this code alone, so the three must stay
		// distinct.
		startActivityForResult(intent, ResultCode.REQUEST_SCAN_NEW_SERVICE_NUMBER);
	}
	/**
	 * Scans the serial number, which onActivityResult checks with isLabelCode before filling the
	 * field.
	 */
	private void startSerialScan(View v){
		Intent intent = new Intent(this, CaptureActivity.class);
		ZxingConfig config = new ZxingConfig();
		config.setPlayBeep(true);
		config.setShake(true);
		intent.putExtra("zxingConfig", config);
		startActivityForResult(intent, ResultCode.REQUEST_SCAN_SERIAL);
	}
	private void submitChange(View v){
		// The three values are captured at tap time as finals, so the confirm callback sends
		// exactly what was validated.
		final String serialNumber = getEditTextValue(R.id.edt_serialNumber);
		final String oldServiceNumber = getEditTextValue(R.id.edt_oldServiceNumber);
		final String newServiceNumber = getEditTextValue(R.id.edt_newServiceNumber);
		// The first failing check alerts and returns, so no request is made. Each number is
		// format-checked only when it is not blank.
		if(!TextUtil.isBlank(serialNumber) && !TextUtil.isLabelFormat(serialNumber)){
			showErrorAlert("请输入正确的灭火器序列号!");
			return;
		}
		if(!TextUtil.isBlank(oldServiceNumber) && !TextUtil.isIdFormat(oldServiceNumber)){
			showErrorAlert("请输入正确的灭火器旧维修编号!");
			return;
		}
		if(!TextUtil.isBlank(newServiceNumber) && !TextUtil.isIdFormat(newServiceNumber)){
			showErrorAlert("请输入正确的灭火器新维修编号!");
			return;
		}
		// The extinguisher must be identifiable: at least one of serial number or old service
		// number is required. The new service number is not part of this check.
		if(TextUtil.isBlank(serialNumber) && TextUtil.isBlank(oldServiceNumber)){
			showErrorAlert("序列号和旧维修编号不能同时为空!");
			return;
		}
		// The dialog names the serial number when it is non-empty, otherwise the old service
		// number. The request is sent only from onConfirm.
		showAskDialog("确认要将灭火器 " + (serialNumber.equals("")?oldServiceNumber:serialNumber) + " 绑定新维修编号："+newServiceNumber +"?",new ConfirmCallback() {
			@Override
			public void onConfirm() {
				showLoadingRes(R.string.MSG_SUBMIT);
				Map<String,String> params = new HashMap<>();
				params.put("serialNumber",serialNumber);
				params.put("oldServiceNumber",oldServiceNumber);
				params.put("newServiceNumber",newServiceNumber);
				// All three values go out as form parameters, blank ones included, under the names
				// the endpoint reads.
				HttpUtil.enqueueRequest(getHttpClient(), "https://www.firesafety.example/leaseExtinguisherSubForm/jianxiuSyncByMini", params, PrepareChangeServiceNumberActivity.this, new HttpUtil.HttpCallback() {
					@Override
					public void onError() {
						// On failure the inputs stay filled so the user can retry.
						dismissLoading();
						showSystemError();
					}

					@Override
					public void onSuccess(String ret) {
						dismissLoading();
						Log.i("ret",ret);
						JsonResult result = TextUtil.parseResult(ret);
						// Taken before the insert, the id equals the count of results including
						// this one: after two earlier replies this one gets 3 and is shown first.
						result.setId(results.size()+1);
						results.add(0,result);
						((ResultAdapter)resultList.getAdapter()).notifyDataSetChanged();
						// All three fields are reset after a reply so the next extinguisher starts
						// empty.
						setEditTextText(R.id.edt_serialNumber,"");
						setEditTextText(R.id.edt_oldServiceNumber,"");
						setEditTextText(R.id.edt_newServiceNumber,"");
					}
				});
			}

		});
	}

	/**
	 * Wires the screen. It is reached only with both permissions granted, either directly from
	 * onCreate, through onPermissionsGranted, or after settings.
	 */
	private void initViews(){
		resultList = (ListViewForScrollView)findViewById(R.id.lv_result);
		scanSerialButton = (Button) findViewById(R.id.btn_scanSerialNumber);
		scanOldServiceButton = (Button)findViewById(R.id.btn_scanOldServiceNumber);
		scanNewServiceButton = (Button)findViewById(R.id.btn_scanNewServiceNumber);
		submitButton = (Button)findViewById(R.id.btn_submit);
		goBackButton = (Button)findViewById(R.id.btn_goback);
		resultList = (ListViewForScrollView)findViewById(R.id.lv_result);
		resultList.setAdapter(new ResultAdapter(results,this));
		scanSerialButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startSerialScan(v);
			}
		});
		scanOldServiceButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startOldServiceScan(v);
			}
		});
		scanNewServiceButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startNewServiceScan(v);
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitChange(v);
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
	 * Uses REQUEST_SCAN_SERVICE_NUMBER, which onActivityResult maps to the old service number
	 * field, not the new one.
	 */
	public final void startOldServiceScan(View v) {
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
		// Each scan branch requires RESULT_OK and a non-null intent. A cancelled scan leaves its
		// field as it was.
		if(requestCode == ResultCode.REQUEST_SCAN_SERIAL
				&& resultCode == RESULT_OK){
			if(data != null){
				String content = data.getStringExtra("codedContent");
				// Only the extracted code is written. Unrecognised content empties the field and
				// alerts.
				if(TextUtil.isLabelCode(content)){
					setEditTextText(R.id.edt_serialNumber,TextUtil.extractCode(content));
				}else{
					setEditTextText(R.id.edt_serialNumber,"");
					showErrorAlertRes(R.string.ERROR_SCAN_SERIAL_NUMBER);
				}
			}
		}
		// Old and new service number scans pass the same isIdCode check and show the same error;
		// they differ only in the target field.
		if(requestCode == ResultCode.REQUEST_SCAN_SERVICE_NUMBER
					&& resultCode == RESULT_OK){
				if(data != null){
					String content = data.getStringExtra("codedContent");
					if(TextUtil.isIdCode(content)){
						setEditTextText(R.id.edt_oldServiceNumber,TextUtil.extractCode(content));
					}else{
						setEditTextText(R.id.edt_oldServiceNumber,"");
						showErrorAlertRes(R.string.ERROR_SCAN_SERVICE_NUMBER);
					}
				}
			}
		// Fills the new service number field from a scan started by startNewServiceScan.
		if(requestCode == ResultCode.REQUEST_SCAN_NEW_SERVICE_NUMBER
				&& resultCode == RESULT_OK){
			if(data != null){
				String content = data.getStringExtra("codedContent");
				if(TextUtil.isIdCode(content)){
					setEditTextText(R.id.edt_newServiceNumber,TextUtil.extractCode(content));
				}else{
					setEditTextText(R.id.edt_newServiceNumber,"");
					showErrorAlertRes(R.string.ERROR_SCAN_SERVICE_NUMBER);
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prepare_change_service_number);
		setToolbarTitle("置换维修编号");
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

/*
 * Looks up an extinguisher by serial number, service number or cylinder number, typed or scanned.
 * Camera and vibrate permissions are checked first, and the buttons are wired by initViews only
 * once both are granted: at start, after the permission prompt, or on return from the settings
 * screen. Each scan launches a capture activity whose result fills one field and submits at once.
 * submitNumbers validates the fields and opens ExtinguisherDetailActivity with all three values.
 */
package com.melvoza.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.melvoza.R;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import app.util.AppUtils;
import app.util.ResultCode;
import app.util.TextUtil;

public class ScanExtinguisherActivity extends BaseToolbarActivity implements EasyPermissions.PermissionCallbacks {
	
	public String[] permissions = { Manifest.permission.CAMERA, Manifest.permission.VIBRATE };
	
	public String rationale = "需要开启相机、震动权限，以便进行扫码";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_extinguisher);
		setToolbarTitle("查询灭火器状态");
		
		// hasPermissions requires every listed permission; if any is missing, the views stay
		// unwired until a grant callback arrives.
		if (!EasyPermissions.hasPermissions(this, permissions)) {
			EasyPermissions.requestPermissions(this, rationale, ResultCode.REQUEST_PERMISSIONS, permissions);
		}
		else {
			initViews();
		}
	}
	
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards the outcome to EasyPermissions, which calls onPermissionsGranted or
		// onPermissionsDenied below.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}
	

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		showToast("用户授权成功");
		initViews();
	}
	

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		
		showToast("用户授权失败");
		// A permanently denied permission can't be requested again, so the user is sent to the app
		// settings, coming back through onActivityResult with DEFAULT_SETTINGS_REQ_CODE; otherwise
		// the screen closes.
		if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
			new AppSettingsDialog.Builder(this)
				.setTitle("授权说明")
				.setRationale(rationale)
				.build()
				.show();
		}
		else {
			finish();
		}
	}
	
	
	/**
	 * The two scan starters differ only in request code, which tells onActivityResult which field
	 * the scanned text fills.
	 */
	private void startSerialScan(View view) {
		
		Intent intent = new Intent(ScanExtinguisherActivity.this, CaptureActivity.class);
		ZxingConfig config = new ZxingConfig();
		// The scanner beeps on a read but does not vibrate.
		config.setPlayBeep(true);
		config.setShake(false);
		intent.putExtra("zxingConfig", config);
		this.startActivityForResult(intent, ResultCode.REQUEST_SCAN_SERIAL);
	}
	

	private void startServiceScan(View view) {
		
		Intent intent = new Intent(ScanExtinguisherActivity.this, CaptureActivity.class);
		ZxingConfig config = new ZxingConfig();
		config.setPlayBeep(true);
		config.setShake(false);
		intent.putExtra("zxingConfig", config);
		this.startActivityForResult(intent, ResultCode.REQUEST_SCAN_SERVICE_NUMBER);
	}
	
	
	private void initViews() {
		
		EditText input = (EditText) this.findViewById(R.id.edt_cylinderNumber);
		AppUtils.restrictToDigitsAndL(input);
		
		findViewById(R.id.btn_scanSerialNumber).setOnClickListener(new View.OnClickListener() {
			@Override
		    public void onClick(View view) {
				startSerialScan(view);
		    }
		});
		findViewById(R.id.btn_scanServiceNumber).setOnClickListener(new View.OnClickListener() {
			@Override
		    public void onClick(View view) {
				startServiceScan(view);
		    }
		});
		
		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			@Override
		    public void onClick(View view) {
				submitNumbers(view);
		    }
		});
		findViewById(R.id.btn_goback).setOnClickListener(new View.OnClickListener() {
			@Override
		    public void onClick(View view) {
				onBackPressed();
		    }
		});
	}

	
	public final void submitNumbers(View view) {
		
		String serialNumber = this.getEditTextValue(R.id.edt_serialNumber);
		String serviceNumber = this.getEditTextValue(R.id.edt_serviceNumber);
		String cylinderNumber = this.getEditTextValue(R.id.edt_cylinderNumber);
		// Non-blank cylinder numbers pass through TextUtil.padToSix before the length check below.
		if (!TextUtil.isBlank(cylinderNumber)) {
			cylinderNumber = TextUtil.padToSix(cylinderNumber);
		}
		
		// All fields are cleared before validation, so even rejected input is gone and must be
		// typed or scanned again.
		this.setEditTextText(R.id.edt_serialNumber, "");
		this.setEditTextText(R.id.edt_serviceNumber, "");
		this.setEditTextText(R.id.edt_cylinderNumber, "");

		// Each field is checked only when filled, but at least one must be filled. Example: a
		// valid service number alone passes, and the other two are sent as read.
		if (!TextUtil.isBlank(serialNumber) && TextUtil.isLabelFormat(serialNumber) == false) {
			showErrorAlert("请输入正确的灭火器序列号!");
			return;
		}
		if (!TextUtil.isBlank(serviceNumber) && TextUtil.isIdFormat(serviceNumber) == false) {
			showErrorAlert("请输入正确的灭火器维修编号!");
			return;
		}
		if (!TextUtil.isBlank(cylinderNumber) && TextUtil.isNumLength(cylinderNumber) == false) {
			showErrorAlert("请输入正确的灭火器钢瓶号!");
			return;
		}
		if (TextUtil.isBlank(serialNumber) && TextUtil.isBlank(serviceNumber) && TextUtil.isBlank(cylinderNumber)) {
			showErrorAlert("\"序列号和维修编号和钢瓶号不能同时为空!");
			return;
		}
		
		Intent intent = new Intent(ScanExtinguisherActivity.this, ExtinguisherDetailActivity.class);
		intent.putExtra("serialNumber", serialNumber);
		intent.putExtra("serviceNumber", serviceNumber);
		intent.putExtra("cylinderNumber", cylinderNumber);
		this.startActivity(intent);
	}


	@Override
	public void onActivityResult( int requestCode, int resultCode,  Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// returning from the app settings screen opened by AppSettingsDialog
		if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
			if (!EasyPermissions.hasPermissions(this, permissions)) {
				finish();
			}
			else {
				initViews();
			}
		}
		if (requestCode == ResultCode.REQUEST_SCAN_SERIAL && resultCode == RESULT_OK) {
			if (data != null) {
				String content = data.getStringExtra("codedContent");
				// A valid code is extracted into the field and submitted at once, so submitNumbers
				// also reads whatever the other fields hold; an invalid one clears the field and
				// shows an error.
				if (TextUtil.isLabelCode(content)) {
					this.setEditTextText(R.id.edt_serialNumber, TextUtil.extractCode(content));
					submitNumbers(null);
				}
				else {
					this.setEditTextText(R.id.edt_serialNumber, "");
					showErrorAlertRes(R.string.ERROR_SCAN_SERIAL_NUMBER);
				}
			}
		}
		else if (requestCode == ResultCode.REQUEST_SCAN_SERVICE_NUMBER && resultCode == RESULT_OK) {
			if (data != null) {
				// 显示扫描到的内容
				String content = data.getStringExtra("codedContent");
				// Same flow as the serial scan, but checked with isIdCode and written into the
				// service number field.
				if (TextUtil.isIdCode(content)) {
					this.setEditTextText(R.id.edt_serviceNumber, TextUtil.extractCode(content));
					submitNumbers(null);
				}
				else {
					this.setEditTextText(R.id.edt_serviceNumber, "");
					showErrorAlertRes(R.string.ERROR_SCAN_SERVICE_NUMBER);
				}
			}
		}
	}
}

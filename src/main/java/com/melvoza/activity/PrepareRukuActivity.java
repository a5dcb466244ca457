/*
 * Handles stock-in of a single item into a chosen storehouse, in an automatic mode that needs only
 * a serial number or a manual mode that also needs a type, provider and manufacture date. Views
 * are wired and the three lookup lists are fetched only once camera and vibrate permissions are
 * held. The permissions come from onCreate, the EasyPermissions callbacks, or a return from the
 * settings screen. Each fetched list backs a spinner and starts with an (-1, "") placeholder. A
 * scan fills the serial field; a submit validates, asks for confirmation, posts, and adds the
 * server reply to the top of the result list.
 */
package com.melvoza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melvoza.R;
import com.melvoza.dialog.ProviderUserAddDialog;
import com.melvoza.model.JsonResult;
import com.melvoza.model.SelectItem;
import com.melvoza.plugins.ListViewForScrollView;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import app.adapter.SelectItemAdapter2;
import app.adapter.ResultAdapter;

import app.util.ResultCode;
import app.util.TextUtil;
import app.util.AppUtils;
import app.util.HttpUtil;

/**
 * Implements PermissionCallbacks so that EasyPermissions, fed from onRequestPermissionsResult,
 * calls back onPermissionsGranted or onPermissionsDenied on this activity.
 */
public class PrepareRukuActivity extends BaseToolbarActivity implements EasyPermissions.PermissionCallbacks {


    public Button scanButton;
    public Spinner storeHouseSpinner;
    public Spinner providerSpinner;
    public Spinner extinguisherTypeSpinner;
    public ListViewForScrollView resultListView;
    public EditText manufactureDateEdit;

    public Switch autoSwitch;

    public View manualView;

    /**
     * Shown both in the first permission request and in the settings dialog after a permanent
     * denial.
     */
    public String rationale = "需要开启相机、震动权限，以便进行扫码";

    /**
     * Both entries must be granted before initViews runs, and the same array is checked again when
     * the user comes back from the settings screen.
     */
    public String[] permissions = {"android.permission.CAMERA", "android.permission.VIBRATE"};

    public Button submitButton;
    public Button backButton4;

    /**
     * Created lazily on the first click of the add-provider button and reused after that, so its
     * OK listener is attached only once; onDestroy dismisses it if it exists.
     */
    public ProviderUserAddDialog providerDialog;

    /**
     * These list instances are handed to the spinner adapters, so the loaders clear and refill
     * them in place and then notify the adapter; replacing a list object would cut it off from its
     * spinner.
     */
    public List<SelectItem> storeHouseItems = new ArrayList<>();
    public List<SelectItem> providerItems = new ArrayList<>();
    public List<SelectItem> extinguisherTypeItems = new ArrayList<>();
    /**
     * Holds server replies for submitted stock-ins, newest first, since each reply is inserted at
     * index 0.
     */
    public List<JsonResult> resultItems = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepare_ruku);
        setToolbarTitle("零散入库");
        // Until permissions are held, every view field stays null and no list is fetched; the
        // setup is deferred to onPermissionsGranted or to onActivityResult after the settings
        // screen.
        if (EasyPermissions.hasPermissions(this,permissions)) {
            initViews();
        } else {
            EasyPermissions.requestPermissions(this,rationale, ResultCode.REQUEST_PERMISSIONS, permissions);
        }
    }

    private void initViews(){
        storeHouseSpinner = (Spinner) findViewById(R.id.spinner_storeHouse);
        providerSpinner = (Spinner) findViewById(R.id.spinner_providerUser);
        extinguisherTypeSpinner = (Spinner) findViewById(R.id.spinner_extinguisherType);
        resultListView = (ListViewForScrollView) findViewById(R.id.lv_result);
        autoSwitch = (Switch) findViewById(R.id.switch_autoFlag);
        manualView = findViewById(R.id.view_manual);

        // Each spinner starts empty; the entries appear when the matching load call finishes and
        // notifies its adapter.
        storeHouseSpinner.setAdapter(new SelectItemAdapter2(storeHouseItems,this));
        providerSpinner.setAdapter(new SelectItemAdapter2(providerItems,this));
        extinguisherTypeSpinner.setAdapter(new SelectItemAdapter2(extinguisherTypeItems,this));
        manufactureDateEdit = (EditText) findViewById(R.id.dp_manufactureDate);

        // The cylinder number input is restricted here, and submitRuku upper-cases whatever is
        // typed before sending it.
        AppUtils.restrictToDigitsAndL((EditText) findViewById(R.id.edt_cylinderNum));
        scanButton = (Button) findViewById(R.id.btn_scanSerialNumber);
        submitButton = (Button) findViewById(R.id.btn_submit);
        backButton4 = (Button) findViewById(R.id.btn_goback);

        resultListView = (ListViewForScrollView) findViewById(R.id.lv_result);
        resultListView.setAdapter(new ResultAdapter(resultItems,this));

        // The three requests are queued together and may finish in any order; each callback
        // touches only its own list and spinner.
        loadStoreHouses();
        loadExtinguisherTypes();
        loadProviders();

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startScanner(view);
            }
        });

        manufactureDateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.showDatePicker(PrepareRukuActivity.this,manufactureDateEdit);
            }
        });

        // Auto mode hides the manual-only inputs, and every toggle in either direction resets the
        // serial, cylinder, type, provider and date inputs through clearInputs.
        autoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    manualView.setVisibility(View.GONE);
                } else {
                    manualView.setVisibility(View.VISIBLE);
                }
                clearInputs();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitRuku(view);
            }
        });

        backButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Reusing the one dialog keeps a typed name across openings until an add succeeds and
        // clears it.
        View addProviderButton = findViewById(R.id.btn_addProviderUser);
        addProviderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (providerDialog == null) {
                    providerDialog = new ProviderUserAddDialog(PrepareRukuActivity.this);
                    providerDialog.setListener(new ProviderUserAddDialog.OnOkListener() {
                        @Override
                        public void onOk() {
                            // A blank name does nothing, so the dialog stays up with no request
                            // sent.
                            final String providerName = providerDialog.getName();
                            if (!TextUtil.isBlank(providerName)) {
                                showAskDialog("确认要添加供货商：" + providerName + " ？", new ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        showLoadingRes(R.string.MSG_SUBMIT);
                                        Map<String, String> params = new HashMap<>();
                                        params.put("providerName", providerName);
                                        HttpUtil.enqueueRequest(getHttpClient(), "https://www.fireservice.example/user/saveProvider", params, PrepareRukuActivity.this, new HttpUtil.HttpCallback() {
                                            @Override
                                            public void onError() {
                                                dismissLoading();
                                                showSystemError();
                                            }

                                            @Override
                                            public void onSuccess(String response) {
                                                dismissLoading();
                                                final JsonResult result = TextUtil.parseResult(response);
                                                // On success the reply's data holds the new
                                                // provider's id and name; it is inserted at index 0
                                                // of the provider list, ahead of the -1 placeholder,
                                                // and the dialog is cleared and hidden only after
                                                // the user acknowledges the success alert.
                                                if (result.getSuccess()) {
                                                    showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ConfirmCallback() {
                                                        @Override
                                                        public void onConfirm() {
                                                            JSONObject o = JSON.parseObject(result.getData());
                                                            providerItems.add(0,new SelectItem(o.getInteger("id"),o.getString("name")));
                                                            ((SelectItemAdapter2) providerSpinner.getAdapter()).notifyDataSetChanged();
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
                // Called on every click, so later clicks reopen the same dialog instance.
                providerDialog.showDialog();
            }
        });

    }

    /**
     * The scanner is started with request code REQUEST_SCAN_SERIAL, and its decoded text comes
     * back through onActivityResult.
     */
    private void startScanner(View view) {
        Intent intent = new Intent(this, CaptureActivity.class);
        ZxingConfig config = new ZxingConfig();
        config.setPlayBeep(true);
        config.setShake(true);
        intent.putExtra("zxingConfig", config);
        startActivityForResult(intent, ResultCode.REQUEST_SCAN_SERIAL);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // returning from the app settings screen
        if(requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE){
            if (!EasyPermissions.hasPermissions(this, permissions)) {
                finish();
            }else {
                initViews();
            }
        }
        //处理扫描结果（在界面上显示）
        if (requestCode == ResultCode.REQUEST_SCAN_SERIAL) {
            // A cancelled scan or missing data leaves the serial field as it was.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String rawCode = data.getStringExtra("codedContent");
                    // Only label-shaped codes are accepted; the extracted part goes into the
                    // serial field, and any other code clears the field and shows an error.
                    if(TextUtil.isLabelCode(rawCode)){
                        setEditTextText(R.id.edt_serialNumber, TextUtil.extractCode(rawCode));
                    }else{
                        setEditTextText(R.id.edt_serialNumber, "");
                        showErrorAlertRes(R.string.ERROR_SCAN_SERIAL_NUMBER);
                    }
                }
            }
        }
    }

    private void submitRuku(View view) {
        // Upper-cased so that the value sent and the value shown in the confirmation match,
        // whatever case was typed.
        final String cylinderNum = getEditTextValue(R.id.edt_cylinderNum).toUpperCase();
        final String serialNumber = getEditTextValue(R.id.edt_serialNumber);
        // The selection is null when the storehouse list is still empty, for example before its
        // load finishes; the -1 placeholder is rejected by the next check.
        if(storeHouseSpinner.getSelectedItem() == null){
            showErrorAlertRes(R.string.ERROR_EMPYT_STOREHOUSE);
            return;
        }
        final String storeHouseCode = ((SelectItem)storeHouseSpinner.getSelectedItem()).getName();
        final Integer storeHouseId = ((SelectItem)storeHouseSpinner.getSelectedItem()).getId();
        if(storeHouseId.equals(-1)){
            showErrorAlertRes(R.string.ERROR_EMPYT_STOREHOUSE);
            return;
        }
        // Auto mode needs a serial number. Manual mode needs at least one of serial or cylinder
        // number, plus a real type, provider and date; a null spinner selection is treated like
        // the -1 placeholder.
        if(autoSwitch.isChecked() && TextUtil.isBlank(serialNumber)){
            showErrorAlert("自动模式下需要填写序列号！");
            return;
        }
        if(!autoSwitch.isChecked()){
            //手动模式下序列号和钢瓶号不能同时为空
            if(TextUtil.isBlank(serialNumber) && TextUtil.isBlank(cylinderNum)){
                showErrorAlert("手动模式下序列号和钢瓶号不能同时为空！");
                return;
            }
            //手动模式下需要选择规格型号
            final Integer extinguisherTypeId = extinguisherTypeSpinner.getSelectedItem() == null ? -1 : ((SelectItem)extinguisherTypeSpinner.getSelectedItem()).getId();
            final Integer providerId = providerSpinner.getSelectedItem() == null ? -1 : ((SelectItem)providerSpinner.getSelectedItem()).getId();
            final String manufactureDate = getEditTextValue(R.id.dp_manufactureDate);
            if(extinguisherTypeId == -1){
                showErrorAlert("手动模式需要选择规格型号！");
                return;
            }
            //手动模式下需要填写生产厂家
            if(providerId == -1){
                showErrorAlert("手动模式时需要选择生产厂家！");
                return;
            }
            //手动模式下需要填写生产日期
            if(TextUtil.isBlank(manufactureDate)){
                showErrorAlert("手动模式需要选择生产日期！");
                return;
            }
        }
        // The label format check runs in both modes but only when a serial is present, so a manual
        // entry with just a cylinder number passes it.
        if(!TextUtil.isBlank(serialNumber)&& !TextUtil.isLabelFormat(serialNumber)){
            showErrorAlert("AB签序列号不合法！");
            return;
        }
        // The question names the cylinder number and storehouse label; in auto mode the cylinder
        // number may be empty, so the text can show a blank where it goes.
        showAskDialog("确认要将灭火器 " + cylinderNum + " 入库：" + storeHouseCode + "?", new ConfirmCallback() {
            @Override
            public void onConfirm() {
                showLoadingRes(R.string.MSG_SUBMIT);
                Map<String, String> data = new HashMap<>();
                data.put("serialNumber", serialNumber);
                data.put("cylinderNumber", cylinderNum);
                data.put("storeHouseId", storeHouseId+"");
                final PrepareRukuActivity self = PrepareRukuActivity.this;
                // The mode is read again at confirm time; auto mode sends -1 for type and provider
                // and an empty date, the same none markers the spinners use.
                if(autoSwitch.isChecked()){
                    data.put("extinguisherTypeId", "-1");
                    data.put("providerUserId", "-1");
                    data.put("strManufactureDate", "");
                }else{
                    // In manual mode these selections were already checked to be non-null and not
                    // -1 during validation, so they are read again without a null guard.
                    Integer extinguisherTypeId = ((SelectItem)extinguisherTypeSpinner.getSelectedItem()).getId();
                    Integer providerId = ((SelectItem)providerSpinner.getSelectedItem()).getId();
                    String manufactureDate = getEditTextValue(R.id.dp_manufactureDate);
                    data.put("extinguisherTypeId", extinguisherTypeId+"");
                    data.put("providerUserId", providerId+"");
                    data.put("strManufactureDate", manufactureDate);
                }
                HttpUtil.enqueueRequest(getHttpClient(), "https://www.fireservice.example/weixin/wxExtinguisher/manualRuku", data, self, new HttpUtil.HttpCallback() {

                    @Override
                    public void onError() {
                        dismissLoading();
                        showSystemError();
                    }

                    @Override
                    public void onSuccess(String s) {
                        dismissLoading();
                        Log.i("ret",s);
                        JsonResult result = TextUtil.parseResult(s);
                        // The id is the list size plus one, taken before the insert, so replies
                        // are numbered 1, 2, 3… in order of arrival while the newest is shown at
                        // the top.
                        result.setId(resultItems.size()+1);
                        resultItems.add(0,result);
                        ((ResultAdapter)resultListView.getAdapter()).notifyDataSetInvalidated();
                        // Inputs are cleared after every reply, whether or not the server reported
                        // success; the storehouse selection is kept.
                        clearInputs();
                        // Only in auto mode is the submit button locked for a countdown, pacing
                        // back-to-back scans.
                        if(autoSwitch.isChecked()){
                            submitButton.setClickable(false);
                            // The scheduler thread does no UI work itself; each task posts to the
                            // UI thread. Ticks start at once and repeat every second, each showing
                            // the counter and then decrementing it, so the label reads 6s, 5s, 4s
                            // and so on.
                            final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
                            scheduler.scheduleAtFixedRate(() -> runOnUiThread(() -> {
                                submitButton.setText(countdownSeconds + "s");
                                countdownSeconds--;
                            }), 0, 1, TimeUnit.SECONDS);
                            // Six seconds in, this one-shot task restores the label, makes the
                            // button clickable again and resets the counter to 6. Shutting down
                            // the scheduler also stops the repeating tick, since periodic tasks do
                            // not continue after shutdown by default.
                            scheduler.schedule(() -> runOnUiThread(() -> {
                                submitButton.setText("提交");
                                submitButton.setClickable(true);
                                countdownSeconds = 6;
                                scheduler.shutdown();
                            }), 6, TimeUnit.SECONDS);
                        }
                    }
                });

            }
        });

    }

    /**
     * Kept as a field because the countdown lambdas must change it, and a captured local cannot be
     * reassigned; reset to 6 when each countdown ends.
     */
    public int countdownSeconds = 6;  // 初始倒计时秒数

    /**
     * Position 0 is the -1 placeholder in a freshly loaded list, so this normally returns the type
     * and provider spinners to "none"; the storehouse spinner is left alone.
     */
    public final void clearInputs(){
        setEditTextText(R.id.edt_serialNumber,"");
        setEditTextText(R.id.edt_cylinderNum,"");
        extinguisherTypeSpinner.setSelection(0);
        providerSpinner.setSelection(0);
        setEditTextText(R.id.dp_manufactureDate,"");
    }


    /**
     * The placeholder is rebuilt on every call, and the storehouse label comes from each entry's
     * "num" field; that label is what the confirmation dialog shows as the target storehouse.
     */
    private void loadStoreHouses(){
        Map<String, String> params = new HashMap<>();
        params.put("param_depId", "-1");
        params.put("param_type", "2");
        params.put("param_move_flag", "false");
        HttpUtil.enqueueRequest(getHttpClient(), "https://www.fireservice.example/storeHouse/getList", params, PrepareRukuActivity.this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                dismissLoading();
                showSystemError();
            }

            @Override
            public void onSuccess(String response) {
                dismissLoading();
                Log.i("ret", response);
                storeHouseItems.clear();
                // Added before the format check, so a reply that is not a JSON container leaves
                // just the blank placeholder and submit reports an empty storehouse.
                storeHouseItems.add( new SelectItem(-1,""));
                if(TextUtil.isJsonContainer(response)){
                    JSONObject obj = JSONObject.parseObject(response);
                    // A container reply is expected to carry a "data" array of objects with "id"
                    // and "num".
                    JSONArray list = obj.getJSONArray("data");
                    for (int i = 0; i < list.size(); i++) {
                        storeHouseItems.add(new SelectItem(list.getJSONObject(i).getInteger("id"), list.getJSONObject(i).getString("num")));
                    }
                }
                ((SelectItemAdapter2)storeHouseSpinner.getAdapter()).notifyDataSetChanged();
            }
        });
    }
    /**
     * Same load pattern as the storehouse list, but with no parameters and labels taken from
     * "name"; the -1 placeholder is what manual-mode validation rejects.
     */
    public final void loadExtinguisherTypes(){
        HttpUtil.enqueueRequest(getHttpClient(), "https://www.fireservice.example/api/getExtinguisherTypes", null, PrepareRukuActivity.this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                dismissLoading();
                showSystemError();
            }

            @Override
            public void onSuccess(String response) {
                dismissLoading();
                Log.i("ret", response);
                extinguisherTypeItems.clear();
                extinguisherTypeItems.add(new SelectItem(-1,""));
                if(TextUtil.isJsonContainer(response)){
                    JSONObject result = JSONObject.parseObject(response);
                    JSONArray list = result.getJSONArray("data");
                    for (int i = 0; i < list.size(); i++) {
                        extinguisherTypeItems.add(new SelectItem(list.getJSONObject(i).getInteger("id"), list.getJSONObject(i).getString("name")));
                    }
                }
                ((SelectItemAdapter2)extinguisherTypeSpinner.getAdapter()).notifyDataSetChanged();
            }
        });
    }
    /**
     * Same pattern again for the provider list; providers added through the dialog are inserted
     * into this list without a reload.
     */
    private void loadProviders(){
        HttpUtil.enqueueRequest(getHttpClient(), "https://www.fireservice.example/user/getGonghuoshang", null, PrepareRukuActivity.this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                dismissLoading();
                showSystemError();
            }

            @Override
            public void onSuccess(String response) {
                dismissLoading();
                Log.i("ret", response);
                providerItems.clear();
                providerItems.add(new SelectItem(-1,""));
                if(TextUtil.isJsonContainer(response)){
                    JSONObject result = JSONObject.parseObject(response);
                    JSONArray list = result.getJSONArray("data");
                    for (int i = 0; i < list.size(); i++) {
                        providerItems.add(new SelectItem(list.getJSONObject(i).getInteger("id"), list.getJSONObject(i).getString("name")));
                    }
                }
                ((SelectItemAdapter2)providerSpinner.getAdapter()).notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog exists only if the add button was ever clicked; dismissing it here keeps its
        // window from outliving the activity.
        if(providerDialog != null){
            providerDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 将请求结果传递EasyPermission库处理
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        showToast("用户授权失败");
        // With a permanent denial, the settings dialog is shown and the result comes back to
        // onActivityResult under DEFAULT_SETTINGS_REQ_CODE; a plain denial closes the activity at
        // once.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // 若是在权限弹窗中，用户勾选了'NEVER ASK AGAIN.'或者'不在提示'，且拒绝权限。
            // 这时候，需要跳转到设置界面去，让用户手动开启。
            new AppSettingsDialog.Builder(this).setTitle("授权说明").setRationale(rationale).build().show();
        }else{
            finish();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        showToast("用户授权成功");
        // This is the normal path that builds the views and starts the three loads after the first
        // permission prompt.
        initViews();
    }
}

/*
 * Lets a user edit a responsible person's ID number, name and mobile number, and optionally
 * photograph or pick an ID card image that is cropped, shown and sent to the server for
 * recognition, which fills in the ID number and name. The launching intent's CustomerUser extra
 * prefills the form and supplies the id, customerId and stored image path sent back on submit. The
 * photo path runs from showImageSourceDialog to openCamera or openGalleryWithPermission, then
 * through onActivityResult (10002 or 10001) into startCrop, and back into onActivityResult
 * (UCrop.REQUEST_CROP), which writes cropFile and calls recognizeIdCard. The fields recognized and
 * cropFile link recognition to submitCustomerUser, which attaches the photo only after a
 * successful recognition. OkHttp callbacks run off the main thread, so every UI update is posted
 * through runOnUiThread.
 */
package com.melvoza.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melvoza.R;
import com.melvoza.manager.BitmapManager;
import com.melvoza.model.CustomerUser;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import app.util.AppUtils;
import app.util.ResultCode;
import app.util.TextUtil;

/**
 * Receives the camera permission results through the EasyPermissions callbacks below, and receives
 * the gallery, camera and crop results in onActivityResult.
 */
public class CustomerUserEditActivity extends BaseToolbarActivity implements EasyPermissions.PermissionCallbacks {

    public ImageView idCardImageView;
    /**
     * Target file for the camera app's full-size photo.
     */
    public File captureFile;
    /**
     * Destination of the UCrop output, later rewritten as JPEG; it is both the image sent for
     * recognition and the file attached on submit.
     */
    public File cropFile;
    /**
     * Content URI for captureFile, kept so the 10002 result can be cropped from it rather than
     * from the returned intent.
     */
    public Uri captureUri;
    /**
     * Set only from the launching intent's extras; submitCustomerUser reads its id, customerId and
     * certificateImage.
     */
    public CustomerUser customerUser;

    public String[] permissions = new String[]{Manifest.permission.CAMERA};
    public String permissionRationale = "需要开启相机权限，以便进行拍照";

    /**
     * True only while the most recent recognition request has succeeded.
     */
    public Boolean recognized = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_user_edit);
        setToolbarTitle("负责人信息");
        idCardImageView= findViewById(R.id.img_idcard);
        setTextViewText(R.id.lbl_notify, getResources().getString(R.string.INFO_CUSTOMER_USER_EDIT_NOTIFY));

        // 获取应用程序的私有目录下的Pictures目录的文件路径
        String uuid = UUID.randomUUID().toString();
        // Both files share one UUID per activity creation, so repeated photos on the same screen
        // overwrite the same pair of files.
        captureFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), uuid + ".jpg");
        cropFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/crop_" + uuid + ".jpg");

        // 返回按钮
        Button btnBack = findViewById(R.id.btn_back_big);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // 拍摄或选择图片
        Button uploadAndDistinguish = findViewById(R.id.btn_uploadAndDistinguish);
        uploadAndDistinguish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageSourceDialog();
            }
        });

        // 提交按钮
        Button btnSubmit = findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCustomerUser();
            }
        });

        final EditText idCard = this.findViewById(R.id.edt_idcard);
        AppUtils.restrictToDigitsAndX(idCard);

        // 请求必要的权限
        if (!EasyPermissions.hasPermissions(this, permissions)) {
            // ResultCode.RESULT_CHANGED is reused here as the permission request code; a denial
            // leads to onPermissionsDenied, which may finish the activity.
            EasyPermissions.requestPermissions(this, permissionRationale, ResultCode.RESULT_CHANGED, permissions);
        }

        // 负责人信息赋值到页面里
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            customerUser = (CustomerUser)bundle.get("customerUser");

            setEditTextText(R.id.edt_idcard, customerUser.getCertificateNum());
            setEditTextText(R.id.edt_name, customerUser.getName());
            setEditTextText(R.id.edt_mphone, customerUser.getMphone());

            // The stored image path is appended unencoded as the filePath query value, and loading
            // is skipped for a null or empty path.
            if (customerUser.getCertificateImage()!=null && !customerUser.getCertificateImage().equals("")){
                BitmapManager.INSTANCE.loadBitmap("https://www.service.example/static/uploadFile?filePath=" + customerUser.getCertificateImage(), idCardImageView);
            }
        }
    }

    /**
     * Checks run in order and the first failure shows its alert and stops, so with an empty name
     * and a bad phone only the name message appears. Only after the user confirms is the multipart
     * form posted to saveOrUpdate.
     */
    private void submitCustomerUser() {
        final String idCard = getEditTextValue(R.id.edt_idcard);
        final String name = getEditTextValue(R.id.edt_name);
        final String mphone = getEditTextValue(R.id.edt_mphone);
        if(name.equals("")) {
            showErrorAlert("姓名不能为空！");
            return;
        }
        if(mphone.equals("")) {
            showErrorAlert("手机号不能为空！");
            return;
        }
        // The ID number is checked only after both emptiness checks, so an empty ID shows up here
        // as an invalid ID number.
        if(!TextUtil.isIdCardLength(idCard)) {
            showErrorAlert("身份证号不合法！");
            return;
        }
        if(!TextUtil.isMobile(mphone)) {
            showErrorAlert("手机号不合法！");
            return;
        }

        showAskDialogRes(R.string.WARN_CONFIRM_SUBMIT, new BaseActivity.ConfirmCallback() {
            @Override
            public void onConfirm() {
                showLoadingMessage("正在提交…");

                Log.i("TAG", customerUser.toString());



                // A fresh random boundary is used for each request. certificateType is always sent
                // as "1", and certificateImage falls back to an empty string, so that part is
                // always present.
                MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder(UUID.randomUUID().toString())
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("authToken", AppUtils.authToken)
                        .addFormDataPart("id", "" + customerUser.getId())
                        .addFormDataPart("customerId", "" + customerUser.getCustomerId())
                        .addFormDataPart("name", name)
                        .addFormDataPart("mphone", mphone)
                        .addFormDataPart("certificateNum", idCard)
                        .addFormDataPart("certificateType", "1")
                        .addFormDataPart("certificateImage", (customerUser.getCertificateImage() != null ? customerUser.getCertificateImage() : ""));

                // The photo is attached only when a cropped file exists, is non-empty and
                // recognition succeeded. Each new recognition request resets recognized to false,
                // and only a successful response sets it again. Without a file part
                // the server gets only the stored certificateImage path.
                if (cropFile.exists() && cropFile.length() > 0 && recognized){
                    Log.i("tag", "存在文件，需要进行上传");

                    MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
                    RequestBody requestFile = RequestBody.create(MediaType.parse("image/png"), cropFile);
                    multipartBodyBuilder.addFormDataPart("file", cropFile.getName(), requestFile) ;
                }
                RequestBody requestBody = multipartBodyBuilder.build();
                // The response is handled asynchronously; the loading message shown above stays up
                // until one of the callbacks dismisses it.
                Request request = new Request.Builder()
                        .header("Authorization", "Client-ID " + "...")
                        .url("https://www.service.example/customerUser/saveOrUpdate")
                        .post(requestBody)
                        .build();

                getHttpClient().newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                showErrorAlert("提交失败！");
                            }
                        });
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read here on the OkHttp thread because reading it is
                        // blocking I/O; only the resulting string is passed to the UI thread.
                        final String responseBody = response.body().string();
                        System.out.println(responseBody);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                // An empty body, or a JSON object without a success key, only
                                // closes the loading indicator.
                                if(responseBody != null && !responseBody.equals("")) {
                                    JSONObject obj;
                                    try {
                                        // Text that is not valid JSON makes fastjson throw a
                                        // RuntimeException, which is reported as a failed
                                        // submission.
                                        obj = JSON.parseObject(responseBody);
                                    } catch (RuntimeException e) {
                                        showErrorAlert("提交失败！");
                                        return;
                                    }
                                    if(obj.containsKey("success")) {
                                        if(obj.getBoolean("success")){
                                            // The server's message is shown first, and the result
                                            // is set and the screen closed only when the user
                                            // confirms it.
                                            showAlertThen(obj.getString("message"), new BaseActivity.ConfirmCallback() {
                                                @Override
                                                public void onConfirm() {
                                                    // After a successful save the launching screen
                                                    // receives ResultCode.RESULT_CUSTOMER_USER_SAVED as the result
                                                    // code.
                                                    setResult(ResultCode.RESULT_CUSTOMER_USER_SAVED);
                                                    finish();
                                                }
                                            });
                                        } else {
                                            showErrorAlert(obj.getString("message"));
                                        }
                                    }
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    // 检查外部存储是否可用
    public static boolean isExternalStorageMounted() {
        // Only the exact MEDIA_MOUNTED state counts, so a read-only mount is treated as having no
        // storage.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Opening the gallery is also gated on the CAMERA permission in the permissions array. Without
     * it, the method requests the permission and returns, and the user must pick the gallery
     * option again.
     */
    private void openGalleryWithPermission() {
        if (!EasyPermissions.hasPermissions(this, permissions)) {
            EasyPermissions.requestPermissions(this, permissionRationale, ResultCode.RESULT_CHANGED, permissions);
        } else {
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Intent intent = new Intent(Intent.ACTION_PICK, uri);
            intent.setDataAndType(uri, "image/*");
            // Request code 10001 is matched in onActivityResult, which passes the picked image's
            // URI to startCrop.
            startActivityForResult(intent, 10001);
        }
    }

    /**
     * Crops sourceUri into cropFile as PNG at quality 100. The frame starts at a 158:100 ratio,
     * about 1.58 units wide per unit of height. The crop result returns to onActivityResult under
     * UCrop.REQUEST_CROP.
     */
    public void startCrop(Uri sourceUri) {
        UCrop.Options options = new UCrop.Options();
        options.setToolbarTitle("身份证裁切");
        options.setToolbarColor(getResources().getColor(R.color.colorBlack));
        options.setToolbarWidgetColor(getResources().getColor(R.color.colorWhite));
        options.setStatusBarColor(getResources().getColor(R.color.colorBlack));
        options.setHideBottomControls(true);
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setFreeStyleCropEnabled(true);
        options.setCompressionQuality(100);
        options.setCircleDimmedLayer(false);
        options.setShowCropGrid(false);

        UCrop.of(sourceUri, Uri.fromFile(cropFile))
                .withAspectRatio(158, 100) // 固定宽高为 158x100 的比例
                .withOptions(options)
                .start(this);
    }

    // 显示身份证信息
    public final void showIdCardBitmap(Bitmap bitmap){
        idCardImageView.setImageBitmap(bitmap);
    }

    // 打开相机
    public void openCamera(){
        //判断是否有相机
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            if (isExternalStorageMounted()) {
                // The authority string must match a FileProvider declared for the app; otherwise
                // getUriForFile throws IllegalArgumentException.
                captureUri = FileProvider.getUriForFile(this,
                        "com.shifeng.fileprovider",
                        captureFile);
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                // Request code 10002 is matched in onActivityResult, which crops from captureUri
                // because the camera wrote the photo there.
                startActivityForResult(intent, 10002);
            } else {
                Toast.makeText(this, "设备没有SD卡！", Toast.LENGTH_SHORT).show();
                Log.e("asd", "设备没有SD卡");
            }
        }else{

            showErrorAlert("您的设备没有摄像头，不能进行拍照！");
        }
    }

    public final void showImageSourceDialog() {
        final CharSequence[] items = {"拍照", "图库"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Item index 0 opens the camera and index 1 opens the gallery, matching the order of the
        // items array.
        builder.setItems(items, (dialogInterface, i) -> {
            switch (i) {
                case 0:
                    // 拍照逻辑
                    openCamera(); // 实现拍照功能
                    break;
                case 1:
                    // 图库逻辑
                    openGalleryWithPermission(); // 打开图库
                    break;
            }
        }).show();
    }


    /**
     * Clears recognized first, so any failure, exception or unparsable reply leaves it false. It
     * posts the file with the auth token to uploadIdCardImage, and on success copies data.idnum
     * and data.name into the ID and name fields.
     */
    public void recognizeIdCard(File file){
        recognized = false;
        showLoadingMessage("正在识别图片…");

        // 定义二进制文件的媒体类型
        MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");

        // 使用 RequestBody.create() 创建 RequestBody 对象
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/png"), file);
        RequestBody requestBody = new MultipartBody.Builder(UUID.randomUUID().toString())
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), requestFile)
                .addFormDataPart("authToken", AppUtils.authToken)
                .build();
        Request request = new Request.Builder()
                .header("Authorization", "Client-ID " + "...")
                .url("https://www.service.example/customerUser/uploadIdCardImage")
                .post(requestBody)
                .build();

        getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        showErrorAlert("发生了异常！");
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the OkHttp thread before switching to the UI thread, as in
                // submitCustomerUser.
                final String responseBody = response.body().string();
                System.out.println(responseBody);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        if(responseBody != null && !responseBody.equals("")) {
                            JSONObject obj;
                            try {
                                obj = JSON.parseObject(responseBody);
                            } catch (RuntimeException e) {
                                showErrorAlert("发生了异常！");
                                return;
                            }
                            if(obj.containsKey("success")) {
                                if(obj.getBoolean("success")){
                                    // obj.getString turns the data value into text, which is then
                                    // parsed again into its own object.
                                    JSONObject jsonObject = JSON.parseObject(obj.getString("data"));

                                    setEditTextText(R.id.edt_idcard, jsonObject.getString("idnum"));
                                    setEditTextText(R.id.edt_name, jsonObject.getString("name"));
                                    // Set only here, so the submit step will attach cropFile only
                                    // after this response.
                                    recognized = true;
                                } else {
                                    // The cropped image stays displayed, but it will not be
                                    // uploaded on submit while this flag is false.
                                    recognized = false;
                                    showErrorAlert(obj.getString("message"));
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets EasyPermissions sort the results into calls to onPermissionsGranted or
        // onPermissionsDenied below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    // EasyPermissions 需要实现的方法
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        showToast("用户授权失败");
        // A permanent denial opens the app settings dialog, whose return is checked in
        // onActivityResult through AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE; any other denial
        // closes the screen.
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
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        showToast("用户授权成功");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 判断是否从应用权限被拒绝界面跳转回来的
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE
                && !EasyPermissions.hasPermissions(this, permissions)) {
            // Returning from the settings screen still without camera permission closes the
            // activity, matching the denial handling in onPermissionsDenied.
            finish();
        }

        // Cancelled or failed results, including a cancelled crop, are ignored, and the previous
        // image and flags stay as they were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode){
                case 10001: // 相册选择
                    // For ACTION_PICK the chosen image comes back as the intent's data URI.
                    Uri sourceUri = data.getData();
                    startCrop(sourceUri);
                    break;
                case 10002:

                    startCrop(captureUri);
                    break;
                case UCrop.REQUEST_CROP:
                    // UCrop returns the destination URI given in startCrop, that is, the URI of
                    // cropFile.
                    Uri outputUri = UCrop.getOutput(data);
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), outputUri);

                        if (bitmap != null) {

                            try {
                                // 创建一个文件输出流并将位图写入文件
                                OutputStream outputStream = new FileOutputStream(cropFile.getPath());
                                // Re-encodes the PNG crop as JPEG at quality 80 over cropFile.
                                // Write errors are wrapped in RuntimeException, which the outer
                                // catch of Exception then only prints.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                                outputStream.close();
                            } catch (FileNotFoundException e) {
                                throw new RuntimeException(e);
                            } catch (IOException e) {
                                throw new RuntimeException(e);
                            }
                        } else {
                            showErrorAlert("没有获取到图像。");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // This block decodes the crop again, now reading the JPEG written above, shows
                    // it, rewrites cropFile and sends it for recognition.
                    try {
                        // 使用 ContentResolver 从 Uri 加载 Bitmap
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), outputUri);

                        if (bitmap != null) {
                            // 在 ImageView 中显示图像
                            showIdCardBitmap(bitmap);

                            try {
                                // 创建一个文件输出流并将位图写入文件
                                OutputStream outputStream = new FileOutputStream(cropFile.getPath());
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                                outputStream.close();

                                // Recognition starts only after the file has been written and
                                // closed; any exception above skips it, leaving recognized
                                // unchanged.
                                recognizeIdCard(cropFile);
                            } catch (FileNotFoundException e) {
                                throw new RuntimeException(e);
                            } catch (IOException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    }
}

/*
 * Lets the user pick a gallery photo, crop it with UCrop, and upload it as their avatar. Opening
 * the gallery needs the storage and camera permissions. These are requested through
 * EasyPermissions; if they are permanently denied, the user is sent to the app settings screen,
 * and returning from there without them closes the activity. The picked image goes to the cropper,
 * and the crop result is re-encoded as JPEG into cropFile and posted as multipart form data. On
 * success the user's head URL is set from the response message and the image view shows the
 * uploaded bitmap.
 */
package com.melvoza.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melvoza.R;
import com.melvoza.core.MyApplication;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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

/**
 * 选择头像界面
 */
public class ChooseHeaderActivity extends BaseToolbarActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * photoFile and cropFile share one random UUID made in onCreate, so each opening of the screen
     * writes a fresh crop file in the app's external pictures directory.
     */
    public File    photoFile;
    public File    cropFile;
    public Uri     cropUri;

    /**
     * All three must be granted before the gallery opens; the same array is checked again on
     * return from the settings screen.
     */
    public String[] permissions           = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    public String   permissionRationale    = "\u9700\u8981\u5f00\u542f\u76f8\u518c\u6743\u9650\uff0c\u4ee5\u4fbf\u9009\u53d6\u7167\u7247";

    public ImageView headerImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_header);

        setToolbarTitle("\u4e2a\u4eba\u5934\u50cf");

        //获取按钮
        View moreButton = findViewById(R.id.btn_more);

        String uuid = UUID.randomUUID().toString();
        photoFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), uuid + ".jpg");
        // The leading slash in the child name still resolves inside the pictures directory,
        // because File joins the parent and child paths.
        cropFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/crop_" + uuid + ".jpg");

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPickImageClick(ChooseHeaderActivity.this);
            }
        });

        headerImage = (ImageView) findViewById(R.id.img_header);

        AppUtils.loadUserHead(this, ((MyApplication) getApplication()).getCurrentUser(), headerImage);
    }


    /**
     * 权限请求被拒绝时触发
     *
     * @param requestCode 请求码
     * @param perms       包含失败的权限名称
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        showToast("\u7528\u6237\u6388\u6743\u5931\u8d25");
        // Permanently denied permissions can only be granted in system settings, so the dialog
        // sends the user there; the result comes back to onActivityResult with
        // DEFAULT_SETTINGS_REQ_CODE. Otherwise the screen simply closes.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            //权限拒绝，提示用户开启权限
            new AppSettingsDialog.Builder(this).setTitle("\u6388\u6743\u8bf4\u660e").setRationale(permissionRationale).build().show();
        } else {
            finish();
        }
    }

    /**
     * 选择图片权限请求成功触发
     *
     * @param requestCode 请求码
     * @param perms       权限名称
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        showToast("\u7528\u6237\u6388\u6743\u6210\u529f");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from settings without every permission closes the activity, yet the result
        // code is still processed below.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            System.out.println("\u6388\u6743\u7ed3\u679c\uff1a" + permissions);
            if (!EasyPermissions.hasPermissions(this, permissions)) {
                finish();
            }
        }
        System.out.println("requestCode:" + requestCode + " resultCode:" + resultCode);
        // A crop error ends handling with no message, and any other result that is not OK, such as
        // a cancelled pick, is ignored as well.
        if (resultCode == UCrop.RESULT_ERROR) {
            return;
        } else if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 10001 is the request code pickImage uses, so the picked image's URI goes
                // straight to the cropper.
                case 10001:
                    startCrop(data.getData());
                    break;
                case 10002:
                    startCrop(cropUri);
                    break;
                // The cropper wrote its output to cropFile; the output is read back as a bitmap
                // and written over the same file as JPEG at quality 80 before upload.
                case UCrop.REQUEST_CROP:
                    Uri resultUri = UCrop.getOutput(data);
                    try {
                        //以Bitmap的形式的读取图片，并压缩成需要的大小
                        Bitmap mBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                        // If the bitmap cannot be read, nothing is uploaded; any exception in this
                        // block is only printed.
                        if (mBitmap != null) {
                            FileOutputStream fos = new FileOutputStream(cropFile.getPath());
                            mBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                            fos.close();
                            uploadHeader(cropFile);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * 上传头像到服务器
     */
    public final void uploadHeader(File file) {
        // Kept so the UI-thread callback can reach this activity's user and image view.
        ChooseHeaderActivity activity = this;
        showLoadingMessage("\u6b63\u5728\u63d0\u4ea4\u2026");
        //创建一个RequestBody（参数1：数据类型 参数2：传输的文件）
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/png"), file);

        // The random UUID becomes the multipart boundary, and the auth token travels as a form
        // field next to the file part.
        MultipartBody.Builder builder = new MultipartBody.Builder(UUID.randomUUID().toString())
                .setType(MultipartBody.FORM)
                .addFormDataPart("authToken", AppUtils.authToken)
                .addFormDataPart("file", file.getName(), fileBody);

        //发送请求获取服务端返回数据
        Request request = new Request
                .Builder()
                .addHeader("Authorization", "Client-ID " + "...")
                .url("https://server.example/user/updateHeader")
                .post(builder.build())
                .build();

        getHttpClient().newCall(request).enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's background thread; only the UI work is posted to
                // the main thread.
                String responseBody = response.body().string();

                System.out.println(responseBody);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        // An empty body, or JSON without a success key, only dismisses the loading
                        // indicator and shows no message.
                        if (responseBody != null && !responseBody.equals("")) {
                            JSONObject json = JSON.parseObject(responseBody);

                            if (json.containsKey("success")) {

                                if (json.getBoolean("success")) {
                                    // RESULT_CHANGED is set without finishing, so the caller
                                    // learns of the change whenever the user leaves.
                                    setResult(ResultCode.RESULT_CHANGED);

                                    try {
                                        // The preview is decoded from the local file that was
                                        // uploaded, while the response's message field is stored
                                        // as the new head URL.
                                        Bitmap mBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(file));
                                        activity.getCurrentUser().setHeadUrl(json.getString("message"));
                                        getHeaderImage(activity).setImageBitmap(mBitmap);
                                    } catch (IOException e) {
                                        throw new RuntimeException(e);
                                    }
                                } else {
                                    showErrorAlert(json.getString("message"));
                                }
                            }
                        }
                    }
                });

            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Failures arrive off the main thread, so the dismiss and the alert are posted to
                // it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        showErrorAlert("\u63d0\u4ea4\u5931\u8d25\uff01");
                    }
                });
            }
        });
    }


    /**
     * 开始进行图片裁剪操作
     */
    public void startCrop(Uri uri) {
        // The cropper hides its bottom controls, allows a free-style crop frame, and writes PNG at
        // quality 100.
        UCrop.Options options = new UCrop.Options();
        options.setToolbarTitle("\u5934\u50cf\u88c1\u5207");
        //设置顶部栏背景色
        options.setToolbarColor(getResources().getColor(R.color.colorBlack));
        // 设置顶部栏颜色
        options.setToolbarWidgetColor(getResources().getColor(R.color.colorWhite));
        // 设置顶部状态栏背景色
        options.setStatusBarColor(getResources().getColor(R.color.colorBlack));
        // 底部控制，包括旋转、缩放等
        options.setHideBottomControls(true);
        // 裁切后的图像格式
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        // 是否自由调节裁剪框
        options.setFreeStyleCropEnabled(true);
        // 调整裁剪后的图片质量（范围0-100）
        options.setCompressionQuality(100);

        options.setCircleDimmedLayer(false);

        options.setShowCropGrid(false);

        // The output always goes to cropFile; the crop starts at a 1:1 ratio and the result is
        // capped at 800 pixels per side.
        UCrop.of(uri, Uri.fromFile(cropFile))
                .withAspectRatio(1, 1)
                .withMaxResultSize(800, 800)
                .withOptions(options)
                .start(this);
    }

    public final void pickImage() {
        // Without every permission it asks for them instead of opening the gallery; a later grant
        // only shows a toast, so the user must tap again to pick.
        if (!EasyPermissions.hasPermissions(this, permissions)) {
            EasyPermissions.requestPermissions(this, permissionRationale, ResultCode.REQUEST_PERMISSIONS, permissions);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // 如果限制上传到服务器的图片类型时可以直接写如：image/jpeg 、 image/png等的类型
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            // 10001 matches the case in onActivityResult that hands the picked URI to startCrop.
            startActivityForResult(intent, 10001);
        }
    }

    public static void onPickImageClick(ChooseHeaderActivity activity) {
        activity.pickImage();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwarding to EasyPermissions routes the outcome to onPermissionsGranted or
        // onPermissionsDenied.
        System.out.println("onRequestPermissionsResult" + permissions + ":" + grantResults);

        //把结果交给EasyPermissions处理
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    public static ImageView getHeaderImage(ChooseHeaderActivity activity) {
        return activity.headerImage;
    }
}

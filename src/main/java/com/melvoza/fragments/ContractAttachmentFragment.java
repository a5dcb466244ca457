/*
 * Shows one lease form's contract attachments as a paged, refreshable list, and lets the user add,
 * preview, delete or save attachment images. Adding runs from the add button through a
 * camera-or-gallery choice, then the uCrop cropper writing into cropFile, then a JPEG re-encode
 * and a multipart upload, after which the list reloads from page 1. The attachments list is shared
 * by reference with the adapter, and pageNumber is shared by refresh, load-more, upload and the
 * load callbacks. leaseForm must be set, and onCreateView must have run, before any loading,
 * capture or upload happens.
 */
package com.melvoza.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.melvoza.R;
import com.melvoza.activity.BaseActivity;
import com.melvoza.model.ContractAttachment;
import com.melvoza.model.JsonResult;
import com.melvoza.model.LeaseExtinguisherBaseForm;
import com.melvoza.model.PageList;
import com.yalantis.ucrop.UCrop;

import app.adapter.ContractAttachmentAdapter;
import pub.devrel.easypermissions.EasyPermissions;
import app.util.AppUtils;
import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.ResultCode;
import app.util.TextUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The host activity must implement OnAttachmentCountListener. Row buttons report back through
 * itemClick, which the adapter calls with this fragment as its listener.
 */
public class ContractAttachmentFragment extends AlertFragment implements ContractAttachmentAdapter.OnItemClickListener {


    /**
     * Assigned from outside. Its id scopes both the list query and the upload, and neither path
     * checks it for null.
     */
    public LeaseExtinguisherBaseForm leaseForm;
    public File photoFile;//拍照后的照片存储位置
    public File cropFile;//裁切后的图像文件
    public ListView listView;
    public Button addButton;
    /**
     * The same List instance is handed to the adapter, so the fragment changes it in place and
     * then calls notifyDataSetChanged. Elements are ContractAttachment objects and are cast as
     * such in itemClick.
     */
    public List attachments;
    public ContractAttachmentAdapter adapter;
    /**
     * Counts pages from 1. Load-more raises it, while refresh, a successful upload and the child
     * result reset it to 1. A failed load of a later page lowers it again.
     */
    public Integer pageNumber = 1;
    public SmartRefreshLayout refreshLayout;
    /**
     * Set in onAttach and cleared in onDetach. Network callbacks check it for null because they
     * can arrive after the fragment has detached.
     */
    public OnAttachmentCountListener listener;
    public String[] cameraPermissions = new String[]{Manifest.permission.CAMERA};
    public String cameraRationale = "需要开启相机权限，以便进行拍照";
    /**
     * Returns true only for the MEDIA_MOUNTED state, so storage that is mounted read-only counts
     * as not mounted.
     */
    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Without the permissions in cameraPermissions, this call only asks for them and launches
     * nothing.
     */
    private void pickFromGallery() {
        if (!EasyPermissions.hasPermissions(getContext(), cameraPermissions)) {
            EasyPermissions.requestPermissions(this, cameraRationale, ResultCode.REQUEST_PERMISSIONS, cameraPermissions);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            // Request code 160 is matched in onActivityResult, which crops the picked image's URI.
            startActivityForResult(intent, 160);
        }
    }

    public Dialog dialog;
    /**
     * Maps the tapped row index to an action in the same order as the items array in
     * showPickDialog. Reordering those items means changing these cases too.
     */
    class PickDialog implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case 0:
                    takePhoto();
                    break;
                case 1:
                    pickFromGallery();
                    break;
            }
        }
    }

    private void showPickDialog() {
        CharSequence[] items = {"拍照", "图库"};
        new AlertDialog.Builder(getContext())
                .setItems(items, new PickDialog()).show();
    }

    /**
     * After the user confirms, the attachment id is posted. On success the same object is taken
     * out of the shared list with List.remove(Object). The server's message is shown when it
     * reports failure.
     */
    public final void confirmDelete(ContractAttachment attachment) {
        AppUtils.showConfirmDialog("确认删除？", new AppUtils.ConfirmCallback() {
            @Override
            public void onConfirm() {
                Map params = new HashMap();
                params.put("id", "" + attachment.getId());
                HttpUtil.enqueueRequest(getHttpClient(), "https://app.example/contractAttachment/delete",
                        params, getActivity(), new HttpUtil.HttpCallback() {
                            @Override
                            public void onSuccess(String json) {
                                JsonResult result = TextUtil.parseResult(json);
                                if (result.getSuccess()) {
                                    showToastRes(R.string.MSG_DELETE_SUCCESS);
                                    attachments.remove(attachment);
                                    adapter.setTotalCount(adapter.getTotalCount() - 1);
                                    adapter.notifyDataSetChanged();
                                    // This lowers the stored total by one and reports it, e.g. 12
                                    // becomes 11. The list itself shrinks by the removed item
                                    // only.
                                    if (listener != null) {
                                        listener.onAttachmentCountChanged(Uri.parse("setAttachmentCount://" + adapter.getTotalCount()));
                                    }
                                } else {
                                    AppUtils.showErrorDialog(result.getMessage(), getContext());
                                }
                            }

                            @Override
                            public void onError() {
                            }
                        });
            }
        }, getContext());
    }

    /**
     * Held in a field because Picasso keeps Targets only weakly, and a target referenced just from
     * a local could be collected before its bitmap arrives. A second save replaces the earlier
     * target.
     */
    private Target saveTarget;

    /**
     * Loads the full image from the server after confirmation and hands the bitmap to
     * saveBitmapToGallery. A failed load runs the empty callback, so the user sees nothing.
     */
    public final void confirmSaveImage(ContractAttachment attachment) {
        AppUtils.showConfirmDialog("确认保存？", new AppUtils.ConfirmCallback() {
            @Override
            public void onConfirm() {
                saveTarget = new Target() {
                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {

                            }

                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {

                            }

                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                saveBitmapToGallery(bitmap);

                            }
                        };
                Picasso.with(getContext())
                        .load("https://app.example/static/uploadFile?filePath=" + attachment.getUrl())
                        .into(saveTarget);
            }
        }, getContext());
    }


    /**
     * Handles three request codes: 160 (gallery), 161 (camera) and UCrop.REQUEST_CROP. The crop
     * result arrives here because startCrop passes this fragment to uCrop.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return with request code ResultCode.REQUEST_CHILD and result code ResultCode.RESULT_ATTENDANCE_CHANGED
        // restarts the list from page 1.
        if (requestCode == ResultCode.REQUEST_CHILD && resultCode == ResultCode.RESULT_ATTENDANCE_CHANGED) {
            pageNumber = 1;
            loadAttachments();
        }
        // A cancelled camera, picker or cropper returns a result other than RESULT_OK, so nothing
        // below runs and the list stays as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case UCrop.REQUEST_CROP:
                    // This is the URI that startCrop passed as the destination, which points at
                    // cropFile.
                    final Uri resultUri = UCrop.getOutput(data);
                    Bitmap bitmap = null;
                    // Any failure here, including the RuntimeException rethrown from the inner
                    // catch, ends up in the outer catch, which closes the progress and shows an error.
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), resultUri);
                        if (bitmap != null) {
                            try {
                                showProgress("正在压缩图片…");
                                // Overwrites cropFile in place as a JPEG at quality 80, replacing
                                // the PNG at quality 100 that uCrop wrote. The uploaded file
                                // therefore matches the image/jpeg type used in uploadImage.
                                OutputStream outputStream = new FileOutputStream(cropFile.getPath());
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                                outputStream.close();
                                dismissProgress();
                                uploadImage(cropFile);
                            } catch (FileNotFoundException e) {
                                throw new RuntimeException(e);
                            } catch (IOException e) {
                                throw new RuntimeException(e);
                            }
                        } else {
                            showErrorDialog("没有获取到图像。");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        dismissProgress();
                        showErrorDialog("发生了异常！");
                    }
                    break;
                // The gallery picker returns the chosen image's content URI as the intent data.
                case 160:
                    startCrop(data.getData());
                    break;
                // With EXTRA_OUTPUT set, the camera writes to the given URI and need not return
                // data, so the photoUri saved in takePhoto is cropped instead.
                case 161:
                    startCrop(photoUri);
                    break;
            }
        }
    }

    /**
     * Set in takePhoto just before the camera launches, and read back when request 161 returns.
     */
    public Uri photoUri;

    /**
     * Opens a free-style cropper whose first frame is portrait, with a 1000:1414 ratio (about 0.71
     * width per unit of height), which the user can still reshape. The output goes to cropFile.
     * start(context, this) sends the result to this fragment rather than to the activity.
     */
    public void startCrop(Uri source) {
        UCrop.Options options = new UCrop.Options();
        options.setToolbarTitle("附件裁切");
        options.setToolbarColor(getResources().getColor(R.color.colorBlack));
        options.setToolbarWidgetColor(getResources().getColor(R.color.colorWhite));
        options.setStatusBarColor(getResources().getColor(R.color.colorBlack));
        options.setHideBottomControls(true);
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setFreeStyleCropEnabled(true);
        options.setCompressionQuality(100);
        options.setCircleDimmedLayer(false);
        options.setShowCropGrid(false);
        UCrop.of(source,Uri.fromFile(cropFile))
                .withAspectRatio(1000f,1414f)
                .withOptions(options)
                .start(getContext(),this);
    }

    public static interface OnAttachmentCountListener {
        public void onAttachmentCountChanged(Uri setArgs);
    }

    public ContractAttachmentFragment() {
    }

    /**
     * Throws unless the host implements OnAttachmentCountListener, so this fragment can only be
     * added to such activities.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnAttachmentCountListener) {
            listener = (OnAttachmentCountListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Takes one random UUID per view creation, so the photo file and the crop file share a name.
     * Every capture and crop in this view reuses those two files. The leading slash in the crop
     * name still resolves inside the same pictures directory under java.io.File.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contract_attachment, container, false);
        String attachmentName = UUID.randomUUID().toString();//附件名称
        photoFile = new File(requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), attachmentName + ".jpg");//拍照图像文件
        cropFile = new File(requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/crop_" + attachmentName + ".jpg");//裁切后的图像文件
        listView = (ListView) view.findViewById(R.id.list_attachment);
        addButton = (Button) view.findViewById(R.id.btn_add);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh_layout);
        // The adapter receives the shared list and this fragment as its click listener. Row
        // buttons carry their position in the view tag.
        attachments = new ArrayList();
        adapter = new ContractAttachmentAdapter(attachments, getContext(), this);
        listView.setAdapter(adapter);
        // A list-row click only prints the view id. The real actions come through itemClick.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                System.out.println(view.getId());
            }
        });
        refreshLayout.setRefreshHeader(new MaterialHeader(getContext()));
        refreshLayout.setRefreshFooter(new BallPulseFooter(getContext()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                pageNumber = 1;
                loadAttachments();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                // Requests the next page only while fewer rows are shown than the server total.
                // For example, 20 shown of 35 asks for page 3. At 35 of 35 it shows a toast and
                // stops the footer spinner.
                if (adapter.getCount() < adapter.getTotalCount()) {
                    pageNumber = pageNumber + 1;
                    loadAttachments();
                } else {
                    showToastRes(R.string.warn_nomore_data);
                    refreshLayout.finishLoadMore();
                }
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPickDialog();
            }
        });
        // A single full-screen Dialog is reused by showImagePreview, and each preview replaces its
        // content view.
        dialog = new Dialog(getContext(), R.style.FullActivity);

        // Match-parent width and height are set on the attributes read from the activity window,
        // then applied to the dialog window so the preview fills the screen.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);

        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return view;
    }


    /**
     * Builds a new ImageView on each call. Tapping the image closes the shared dialog. Picasso
     * loads asynchronously, so the dialog can appear empty until the image arrives.
     */
    public final void showImagePreview(ContractAttachment attachment) {
        ImageView imageView = new ImageView(getContext());
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Picasso.with(getContext())
                .load("https://app.example/static/uploadFile?filePath=" + attachment.getUrl())
                .into(imageView);
        dialog.setContentView(imageView);
        dialog.show();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Asks for one page of attachments, newest id first. On success, page 1 replaces the list and
     * later pages append to it. The server total drives load-more and is reported to the host.
     * Both finishLoadMore and finishRefresh run whichever gesture started the load.
     */
    public void loadAttachments() {
        Map params = new HashMap();
        params.put("param_baseform_id", "" + leaseForm.getId());
        // The offset is zero-based and derived from the 1-based pageNumber, with
        // ResultCode.PAGE_SIZE as the page size. For example, with a page size of 10, page 3
        // sends start=20 and limit=10.
        params.put("start", "" + (pageNumber - 1) * ResultCode.PAGE_SIZE);
        params.put("limit", "" + ResultCode.PAGE_SIZE);
        params.put("sort", "[{property:\"id\",direction:\"DESC\"}]");
        HttpUtil.enqueueRequest(getHttpClient(),
                "https://app.example/contractAttachment/getList",
                params, (BaseActivity) getActivity(), new HttpUtil.HttpCallback() {
                    @Override
                    public void onSuccess(String json) {
                        // A reply that is not a JSON container is treated as a failure by calling
                        // onError directly.
                        if (TextUtil.isJsonContainer(json)) {
                            PageList pageList = JsonUtil.parsePageList(json, ContractAttachment.class);
                            if (pageNumber == 1) {
                                attachments.clear();
                            }
                            attachments.addAll(pageList.getData());
                            adapter.setTotalCount(pageList.getTotalRecord());
                            adapter.notifyDataSetChanged();
                            refreshLayout.finishLoadMore();
                            refreshLayout.finishRefresh();
                            if (listener != null) {
                                listener.onAttachmentCountChanged(Uri.parse("setAttachmentCount://" + pageList.getTotalRecord()));
                            }
                        } else {
                            onError();
                        }
                    }

                    @Override
                    public void onError() {
                        // Rolls the page back so the next load-more asks for the same page again.
                        // For example, a failed page 3 leaves pageNumber at 2. Page 1 stays at 1.
                        if (pageNumber > 1) {
                            pageNumber--;
                        }
                        refreshLayout.finishLoadMore();
                        refreshLayout.finishRefresh();
                        showSystemError();
                    }
                });
    }

    /**
     * Inserts a MediaStore image row named by the current time in milliseconds under the Pictures
     * relative path, then writes the bitmap into it as a JPEG at quality 80. Any exception is only
     * printed, and no toast appears in that case.
     */
    public void saveBitmapToGallery(Bitmap bitmap) {
        try {
            // 设置保存参数到ContentValues中
            ContentValues contentValues = new ContentValues();
            // 设置文件名
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
            // 设置文件类型
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            // 拿到公共存储路径
            Uri uri = getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            if (TextUtils.isEmpty(uri.toString())) {
                Toast.makeText(getContext(), "保存失败！", Toast.LENGTH_SHORT).show();
                return;
            }
            OutputStream outputStream = getContext().getContentResolver().openOutputStream(uri);
            // compress returns whether the encode succeeded, and that result picks which toast is
            // shown.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream)) {
                Toast.makeText(getContext(), "已保存到相册！", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), "保存失败！", Toast.LENGTH_SHORT).show();
            }
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fails early on devices without a camera, then requires mounted external storage before
     * launching the capture.
     */
    public void takePhoto() {
        if (!getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            showErrorDialog("您的设备没有摄像头，不能进行拍照！");
            return;
        }
        if (isSdCardMounted()) {
            // Wraps photoFile in a content URI so the camera app can write to it. The authority
            // must match a FileProvider declared for the app.
            photoUri = FileProvider.getUriForFile(getContext(), "com.example.fileprovider", photoFile);
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setAction("android.media.action.IMAGE_CAPTURE");

            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

            startActivityForResult(intent, 161);

        } else {
            Toast.makeText(getContext(), "设备没有SD卡！", Toast.LENGTH_SHORT).show();
            Log.e("asd", "设备没有SD卡");
        }
    }

    /**
     * Posts the file as multipart form data together with the auth token, the base form id and the
     * sub-form id, so leaseForm and its sub form must both be non-null. OkHttp runs these
     * callbacks on a background thread, so UI work is posted with runOnUiThread, and each branch
     * dismisses the progress shown here.
     */
    public void uploadImage(File file) {
        showProgress("正在上传图片…");
        MediaType mediaType = MediaType.parse("image/jpeg");
        RequestBody body = RequestBody.create(MediaType.parse("image/jpeg"), file);
        // A random UUID serves as the multipart boundary.
        MultipartBody requestBody = new MultipartBody.Builder(UUID.randomUUID().toString())
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), body)
                .addFormDataPart("authToken", AppUtils.authToken)
                .addFormDataPart("leaseExtinguisherBaseForm.id", String.valueOf(leaseForm.getId()))
                .addFormDataPart("leaseExtinguisherSubForm.id", String.valueOf(leaseForm.getLeaseExtinguisherSubForm().getId()))
                .build();
        // Integer division gives whole kilobytes. For example, 150000 bytes prints as 146 k.
        System.out.println(file.getAbsoluteFile().length() / 1024 + " k" + "---------------------");
        Request request = new Request.Builder()
                .addHeader("Authorization", "Client-ID " + "...")
                .url("https://app.example/contractAttachment/upload")
                .post(requestBody)
                .build();
        getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JsonResult result = TextUtil.parseResult(response.body().string());
                if (result.getSuccess()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            pageNumber = 1;
                            // Reloading page 1 brings the new upload into view, since the list is
                            // sorted by id descending.
                            loadAttachments();
                        }
                    });
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            showErrorDialog(result.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        showErrorDialog("发生了异常！");
                    }
                });
            }
        });

    }

    /**
     * Forwards the grant result to EasyPermissions, with this fragment as the object that receives
     * its callbacks.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * The tag holds the row position, which indexes the same list the adapter displays. The
     * clicked view's id picks among delete, preview and save, and any other id is ignored.
     */
    @Override
    public void itemClick(View view) {
        int position = (int) view.getTag();
        ContractAttachment attachment = (ContractAttachment) attachments.get(position);
        int viewId = view.getId();
        if (viewId == R.id.btn_delete) {
            confirmDelete(attachment);
        } else if (viewId == R.id.img_attachment) {
            showImagePreview(attachment);
        } else if (viewId == R.id.btn_download) {
            confirmSaveImage(attachment);
        }
    }
}

package com.melvoza.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import com.melvoza.R;
import com.melvoza.activity.ContractListActivity;
import com.melvoza.fragments.ContractAttachmentFragment;
import com.melvoza.model.LeaseExtinguisherBaseForm;
import com.melvoza.taskActivity.leaseExtinguisher.LeaseExtinguisherBaseFormInProcessPanel;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import stub.server.Api;

/** E20: a contract photo picked from the gallery, cropped, uploaded, shown and deleted. */
public class AttachmentTest extends ContractTestSupport {

    @Test
    public void pickedAndCroppedPhotoIsUploadedAndCanBeDeleted() throws Exception {
        ContractListActivity list = menu(YEWUYUAN, "服务合同");
        tapRow(list.findViewById(R.id.list_contracts), 1);
        LeaseExtinguisherBaseFormInProcessPanel panel = child(list);
        ContractAttachmentFragment attachments = panel.attachmentFragment;
        click(panel, "上传附件");
        ListView choices = showingAlert().getListView();
        // Choice 1 of the dialog is the gallery, as the ACTION_PICK of the next intent shows.
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        settle();
        Intent pick = shadowOf(panel).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = File.createTempFile("contract", ".jpg");
        // A real 40×30 JPEG is written so that decoding and upload work on actual image data.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(panel).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        settle();
        Intent crop = shadowOf(panel).getNextStartedActivity();
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.getComponent().getClassName());
        // The crop screen never runs, so the picked photo is copied to the fragment's cropFile,
        // where the crop result is expected.
        Files.copy(photo.toPath(), attachments.cropFile.toPath());
        shadowOf(panel).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(attachments.cropFile)));
        settle();
        assertTrue(texts(panel.getWindow().getDecorView()).toString(), texts(panel.getWindow().getDecorView()).contains("附件(1)"));
        assertEquals(1, backend.store().files.keySet().stream().filter(f -> f.startsWith("upload/")).count());
        ListView rows = panel.findViewById(R.id.list_attachment);
        assertTrue(text(rowView(rows, 0), R.id.val_memo).startsWith("孙伟"));
        // The photo opened and saved goes to the album as a JPEG.
        rowButton(rows, 0, R.id.btn_download);
        assertEquals("确认保存？", okShowing());
        // Saving finishes later, so the test settles up to 100 times until the toast appears.
        for (int i = 0; i < 100 && !"已保存到相册！".equals(ShadowToast.getTextOfLatestToast()); i++) settle();
        assertEquals("已保存到相册！", ShadowToast.getTextOfLatestToast());
        // The album now holds an image entry whose type is JPEG.
        try (Cursor album = panel.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
            assertTrue(album.moveToFirst());
            assertEquals("image/jpeg", album.getString(0));
        }
        rowButton(rows, 0, R.id.btn_delete);
        assertEquals("确认删除？", okShowing());
        // After deleting, the tab count drops to 0 and the list is empty.
        assertTrue(texts(panel.getWindow().getDecorView()).contains("附件(0)"));
        assertEquals(0, rows.getAdapter().getCount());
    }

    /** E20: photos deleted one after another count the tab down to none. */
    @Test
    public void photosDeletedInARowCountDownToNone() {
        ContractListActivity list = menu(ADMIN, "服务合同");
        ListView contracts = list.findViewById(R.id.list_contracts);
        Object contract = ((LeaseExtinguisherBaseForm) contracts.getItemAtPosition(1)).getId();
        for (int i = 0; i < 2; i++) {
            // Two attachments are stored directly against contract 1 before its panel opens, so
            // the tab starts at 2.
            backend.store().insert("contractAttachment", Api.obj("url", "upload/" + i + ".jpg", "baseFormId", contract,
                    "releaseTime", "2026-06-01 10:00:00", "user", Api.obj("id", 1)));
        }
        tapRow(contracts, 1);
        LeaseExtinguisherBaseFormInProcessPanel panel = child(list);
        assertTrue(texts(panel.getWindow().getDecorView()).contains("附件(2)"));
        ListView rows = panel.findViewById(R.id.list_attachment);
        for (int i = 0; i < 2; i++) {
            // Row 0 is pressed each time because the list shrinks after every deletion.
            rowButton(rows, 0, R.id.btn_delete);
            assertEquals("确认删除？", okShowing());
        }
        assertTrue(texts(panel.getWindow().getDecorView()).toString(), texts(panel.getWindow().getDecorView()).contains("附件(0)"));
    }
}

package com.melvoza.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.melvoza.R;
import com.melvoza.activity.ContractListActivity;
import com.melvoza.fragments.ContractAttachmentFragment;
import com.melvoza.taskActivity.leaseExtinguisher.LeaseExtinguisherBaseFormInProcessPanel;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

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
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        settle();
        Intent pick = shadowOf(panel).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = File.createTempFile("contract", ".jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        shadowOf(panel).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        settle();
        Intent crop = shadowOf(panel).getNextStartedActivity();
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.getComponent().getClassName());
        Files.copy(photo.toPath(), attachments.cropFile.toPath());
        shadowOf(panel).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(attachments.cropFile)));
        settle();
        assertTrue(texts(panel.getWindow().getDecorView()).toString(), texts(panel.getWindow().getDecorView()).contains("附件(1)"));
        assertEquals(1, backend.store().files.keySet().stream().filter(f -> f.startsWith("upload/")).count());
        ListView rows = panel.findViewById(R.id.list_attachment);
        assertTrue(text(rowView(rows, 0), R.id.val_memo).startsWith("孙伟"));
        rowButton(rows, 0, R.id.btn_delete);
        assertEquals("确认删除？", okShowing());
        assertTrue(texts(panel.getWindow().getDecorView()).contains("附件(0)"));
        assertEquals(0, rows.getAdapter().getCount());
    }
}

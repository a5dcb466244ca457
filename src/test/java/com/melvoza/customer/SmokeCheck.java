package com.melvoza.customer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.melvoza.R;
import com.melvoza.activity.CustomerUserEditActivity;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class SmokeCheck extends CustomerSupport {
    @Test
    public void screensOpen() throws Exception {
        backend.handle("/customerUser/uploadIdCardImage", r -> {
            System.out.println("PARAMS " + r.params.keySet() + " FILES " + r.files.keySet());
            byte[] d = r.files.get("file").data;
            BufferedImage img = ImageIO.read(new java.io.ByteArrayInputStream(d));
            System.out.println("UPLOAD " + d.length + " " + r.files.get("file").contentType + " img=" + (img == null ? null : img.getWidth() + "x" + img.getHeight() + " px(5,5)=" + Integer.toHexString(img.getRGB(5, 5)) + " px(60,30)=" + Integer.toHexString(img.getRGB(60, 30))));
            return Api_ok();
        });
        Activity list = menu("13800000001", "客户");
        ListView lv = list.findViewById(R.id.list_customer);
        tapRow(lv, 1);
        Activity edit = next(list);
        press(edit.findViewById(R.id.lv_customer_user), 0, R.id.btn_edit);
        CustomerUserEditActivity cu = next(edit);
        click(cu, "上传并识别");
        androidx.appcompat.app.AlertDialog d = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        d.getListView().performItemClick(d.getListView().getChildAt(1), 1, 1);
        System.out.println("items " + d.getListView().getAdapter().getCount());
        Intent pick = shadowOf(cu).getNextStartedActivity();
        System.out.println("PICK " + pick);
        BufferedImage img = new BufferedImage(316, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 316; x++) for (int y = 0; y < 200; y++) img.setRGB(x, y, x < 100 ? 0x000000 : 0xffffff);
        File src = new File(cu.getFilesDir(), "card.png");
        ImageIO.write(img, "png", src);
        android.graphics.Bitmap b1 = android.graphics.BitmapFactory.decodeStream(new java.io.ByteArrayInputStream(Files.readAllBytes(src.toPath())));
        System.out.println("DECODEFILE " + b1.getWidth() + "x" + b1.getHeight() + " " + Integer.toHexString(b1.getPixel(150, 30)) + " shadow=" + org.robolectric.shadow.api.Shadow.extract(b1).getClass());
        try (java.io.InputStream in = cu.getContentResolver().openInputStream(Uri.fromFile(src))) { System.out.println("STREAM " + in.getClass() + " " + in.available()); }
        shadowOf(cu).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(src)));
        Intent crop = shadowOf(cu).getNextStartedActivity();
        System.out.println("CROP " + crop + " " + crop.getExtras());
        Uri out = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Files.copy(src.toPath(), new File(out.getPath()).toPath());
        shadowOf(cu).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        settle();
        System.out.println("AFTER " + texts(cu.getWindow().getDecorView()));
    }

    static Object Api_ok() {
        return "{\"success\":true,\"data\":\"{\\\"idnum\\\":\\\"1\\\",\\\"name\\\":\\\"x\\\"}\"}";
    }
}

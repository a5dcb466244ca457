/*
 * Fills a new responsible person from a picture of an ID card that is picked from the gallery and
 * cropped, saves the person, and checks that the picture is stored and shown again when the person
 * is reopened. RealGetBitmap replaces Robolectric's MediaStore bitmap so that the picked file's
 * real pixels reach the app. card draws the text into the picture's lower rows as black and white
 * cells, and pickAndCrop hands that picture to the app through the gallery and uCrop results. A
 * card with no text is not recognised, and then the name stays empty.
 */
package com.melvoza.customer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.melvoza.R;
import com.melvoza.activity.CustomerEditActivity;
import com.melvoza.activity.CustomerListActivity;
import com.melvoza.activity.CustomerUserEditActivity;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** J5: a responsible person filled from an ID-card photo picked from the gallery and cropped. */
@Config(shadows = IdCardTest.RealGetBitmap.class)
public class IdCardTest extends CustomerSupport {

    /** Robolectric's MediaStore answers a blank 100×100 bitmap; this decodes the picture as Android does. */
    @Implements(MediaStore.Images.Media.class)
    public static class RealGetBitmap {
        /**
         * Reads the whole stream through the resolver and decodes the bytes with BitmapFactory, so
         * the picture's real size, here 316 pixels wide, is what the app gets.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri uri) throws IOException {
            try (InputStream in = cr.openInputStream(uri)) {
                return BitmapFactory.decodeStream(new ByteArrayInputStream(in.readAllBytes()));
            }
        }
    }

    @Test
    public void cardPhotoFillsNumberAndNameAndIsSavedWithThePerson() throws IOException {
        CustomerListActivity list = menu(ADMIN, "客户");
        tapRow(list.findViewById(R.id.list_customer), 1);
        CustomerEditActivity edit = next(list);
        click(edit, "添加");
        CustomerUserEditActivity cu = next(edit);
        // A text-free card, which is plain white, gives the recognition failure alert and leaves
        // the name empty.
        pickAndCrop(cu, card(cu, ""));
        ok("未能识别身份证信息");
        assertEquals("", text(cu.getWindow().getDecorView(), R.id.edt_name));
        pickAndCrop(cu, card(cu, "11010519491231002X,孙晓梅"));
        assertEquals("孙晓梅", text(cu.getWindow().getDecorView(), R.id.edt_name));
        assertEquals("11010519491231002X", text(cu.getWindow().getDecorView(), R.id.edt_idcard));
        // The crop handed back is the photo unchanged, so the shown card keeps the photo's width
        // of 316.
        assertEquals(316, shownCard(cu).getWidth());
        type(cu, R.id.edt_mphone, "13955556666");
        click(cu, "提交");
        ok("确定提交吗？");
        ok("保存成功！");
        returnResult(edit, cu);
        ListView persons = edit.findViewById(R.id.lv_customer_user);
        assertTrue(texts(rowView(persons, 0)).containsAll(java.util.List.of("孙晓梅", "11010519491231002X", "13955556666")));
        // The saved person 3 names an image that the backend holds in its files map, so the photo
        // was uploaded with the person.
        assertTrue(backend.store().files.containsKey(backend.store().find("customerUser", 3).getString("certificateImage")));
        rowButton(persons, 0, R.id.btn_edit);
        cu = next(edit);
        assertEquals("孙晓梅", text(cu.getWindow().getDecorView(), R.id.edt_name));
        // Reopening loads the picture later, so the looper is settled up to 200 times until a
        // bitmap is shown.
        for (int i = 0; i < 200 && shownCard(cu) == null; i++) settle();
        assertEquals(316, shownCard(cu).getWidth());
    }

    static Bitmap shownCard(CustomerUserEditActivity cu) {
        return ((BitmapDrawable) cu.idCardImageView.getDrawable()).getBitmap();
    }

    /** Picks `photo` from the gallery and hands it back from uCrop as the crop the user framed. */
    static void pickAndCrop(CustomerUserEditActivity cu, File photo) throws IOException {
        click(cu, "上传并识别");
        AlertDialog source = (AlertDialog) ShadowDialog.getLatestDialog();
        // List item 1 of the source dialog leads to the gallery, as the ACTION_PICK check below
        // confirms.
        source.getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(cu).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(cu).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(cu).getNextStartedActivity();
        Uri out = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // uCrop itself never runs, so the photo's bytes are written to the output path it was
        // given, and that file becomes the crop.
        Files.write(new File(out.getPath()).toPath(), Files.readAllBytes(photo.toPath()));
        shadowOf(cu).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        settle();
    }

    /** A 158:100 card picture whose lower edge carries `text` as the stand-in's reader reads it (CustomerApi). */
    static File card(Activity a, String text) throws IOException {
        // Cells are 316/32 = 9.875 px wide, 32 to a row, and the rows are filled upward from the
        // bottom edge. Cells 0 to 7 hold the byte count and the later cells hold the UTF-8 bytes,
        // each most significant bit first, with a set bit drawn black. "11010519491231002X,孙晓梅" is
        // 28 bytes, so (28+1)*8 = 232 cells, that is 7 full rows and part of an eighth. Empty text
        // draws nothing.
        byte[] t = text.getBytes(UTF_8);
        BufferedImage img = new BufferedImage(316, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 316, 200);
        g.setColor(Color.BLACK);
        double cell = 316 / 32.0;
        for (int i = 0; t.length > 0 && i < (t.length + 1) * 8; i++) {
            if (((i < 8 ? t.length : t[i / 8 - 1]) & 0x80 >> i % 8) != 0) {
                g.fillRect((int) (i % 32 * cell), (int) (200 - (i / 32 + 1) * cell), (int) Math.ceil(cell), (int) Math.ceil(cell));
            }
        }
        // The file is named by the text's char count, so the empty card and the 22-char card do
        // not overwrite each other.
        File f = new File(a.getFilesDir(), "card" + text.length() + ".png");
        ImageIO.write(img, "png", f);
        return f;
    }
}

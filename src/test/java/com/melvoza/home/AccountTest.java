/*
 * Drives the profile screen end to end under Robolectric. Each test logs in with a seeded phone,
 * opens the profile from the home avatar, and then works the views and dialogs the app shows,
 * checking both the UI and the backend store. The static helpers myInfo, alert and ok are shared
 * with the other home tests, which import alert and ok, so the dialog-reading rules here hold
 * there too. Started activities are caught with getNextStartedActivity and opened by the test, and
 * results go back through receiveResult, so each step of a flow runs only when the test calls it.
 */
package com.melvoza.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melvoza.AppTestSupport;
import com.melvoza.R;
import com.melvoza.activity.ChangeMphoneActivity;
import com.melvoza.activity.ChooseHeaderActivity;
import com.melvoza.activity.LoginActivity;
import com.melvoza.activity.MainPageActivity;
import com.melvoza.activity.MyInfoActivity;
import com.melvoza.activity.WelcomeActivity;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import app.util.PrefsUtil;

/** A5 profile, A6 avatar, A7 phone change, A8 log out, A9 ICP link: MyInfoActivity and the screens it opens. */
public class AccountTest extends AppTestSupport {

    /** The home screen's avatar opens the profile. */
    static MyInfoActivity myInfo(MainPageActivity home) {
        // The click only records the start; next(home) reads what home started after it, so the
        // two calls must stay in this order.
        home.findViewById(R.id.img_header).performClick();
        return next(home);
    }

    /** The message of the alert shown last (a loading dialog shown after it is passed over). */
    static String alert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Scans the shown dialogs from newest back to oldest, and the first one with a standard
        // message view wins; null comes back when the list is empty or no dialog has a message.
        for (int i = shown.size() - 1; i >= 0; i--) {
            TextView message = shown.get(i).findViewById(android.R.id.message);
            if (message != null) return message.getText().toString();
        }
        return null;
    }

    /** Presses the positive button (确定) of the dialog shown last. */
    static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Each ok() ends with settle(), so callers can assert on the next alert or screen right
        // after it.
        settle();
    }

    @Test
    public void profileShowsTheUserAndTheIcpNumberOpensTheBrowser() {
        MyInfoActivity info = myInfo(login("13800000010"));
        List<String> shown = texts(info.getWindow().getDecorView());
        // Each expected value must match one whole view text, and the failure message prints every
        // text found.
        for (String s : new String[]{"周敏", "huifangyuan", "总部", "回访员", "13800000010", "1.0", "标准考勤"}) assertTrue(shown.toString(), shown.contains(s));
        // For this user the header badge reads a single space; the avatar test checks that the
        // same badge turns null once a new avatar comes back.
        assertEquals(" ", info.headerBadge.getBadgeText());
        info.findViewById(R.id.val_beian).performClick();
        // The browser is checked only through the started intent's action and data; no activity is
        // opened for it.
        Intent web = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://beian.miit.gov.cn", web.getDataString());
    }

    @Test
    public void pickedAndCroppedAvatarIsUploadedAndKept() throws Exception {
        MainPageActivity home = login("13800000005");
        MyInfoActivity info = myInfo(home);
        info.findViewById(R.id.view_header).performClick();
        Intent toChooser = shadowOf(info).getNextStartedActivity();
        // The chooser is built from the exact intent the profile started, so it receives the
        // extras the app sent.
        ChooseHeaderActivity chooser = open(ChooseHeaderActivity.class, toChooser);
        click(chooser, "更换");
        Intent pick = shadowOf(chooser).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(chooser.getCacheDir(), "photo.png");
        // A real 120×90 PNG in the cache dir gives the picker result a file that can be read and
        // cropped.
        ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(chooser).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // uCrop's screen crops natively; here the test stands in for it and writes the cropped square to its output.
        Intent crop = shadowOf(chooser).getNextStartedActivity();
        // The crop request carries the output URI; writing an 80×80 square there and returning it
        // as EXTRA_OUTPUT_URI completes the round trip.
        Uri out = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        ImageIO.write(new BufferedImage(80, 80, BufferedImage.TYPE_INT_RGB), "png", new File(out.getPath()));
        shadowOf(chooser).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        // The upload runs after the crop result, so the store is read only after settle() returns.
        settle();
        String head = backend.store().userByPhone("13800000005").getString("headUrl");
        assertNotNull(head);
        assertTrue(((ImageView) chooser.findViewById(R.id.img_header)).getDrawable() instanceof BitmapDrawable);
        // Handing the chooser's own result code back to the profile is what clears the header
        // badge checked next.
        shadowOf(info).receiveResult(toChooser, shadowOf(chooser).getResultCode(), null);
        assertNull(info.headerBadge.getBadgeText());
        // Back on the home screen the avatar is fetched from the path the server keeps.
        info.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back from the profile starts home with a new intent; onNewIntent delivers it to the
        // existing home instead of building another one.
        home.onNewIntent(shadowOf(info).getNextStartedActivity());
        ImageView avatar = home.findViewById(R.id.img_header);
        // The avatar loads asynchronously, so the loop settles up to 100 times until the
        // drawable's string form names PicassoDrawable; the assertion after it prints that string
        // if it never does.
        for (int i = 0; i < 100 && !String.valueOf(avatar.getDrawable()).contains("PicassoDrawable"); i++) settle();
        assertTrue(String.valueOf(avatar.getDrawable()), String.valueOf(avatar.getDrawable()).contains("PicassoDrawable"));
        // The app started again resumes the session: the stored avatar path comes back with the user.
        Activity again = next(open(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN)));
        assertEquals(head, ((MainPageActivity) again).getCurrentUser().getHeadUrl());
    }

    @Test
    public void phoneChangesWithTheCodeSentToTheNewNumber() {
        MyInfoActivity info = myInfo(login("13800000006"));
        info.findViewById(R.id.val_mphone).performClick();
        Intent toChange = shadowOf(info).getNextStartedActivity();
        ChangeMphoneActivity change = open(ChangeMphoneActivity.class, toChange);
        // A seven-digit number is refused before any code is sent.
        type(change, R.id.val_mphone, "1390000");
        click(change, "获取验证码");
        assertEquals("手机号格式不正确！", alert());
        // This number belongs to another seeded user, so it is refused as taken.
        type(change, R.id.val_mphone, "13800000007");
        click(change, "获取验证码");
        assertEquals("该手机号已被其他账号使用！", alert());
        type(change, R.id.val_mphone, "13911112222");
        click(change, "获取验证码");
        assertEquals("已发送验证码！", alert());
        click(change, "提交");
        assertEquals("验证码不能为空！", alert());
        // The wrong code is derived from the one the backend sent: if that code is 000000, the
        // test types 111111, otherwise it types 000000, so the two can never match by chance.
        type(change, R.id.val_code, "000000".equals(backend.lastCode("13911112222")) ? "111111" : "000000");
        click(change, "提交");
        // A wrong code still goes through the confirm dialog; the error appears only after ok().
        ok();
        assertEquals("验证码错误！", alert());
        type(change, R.id.val_code, backend.lastCode("13911112222"));
        click(change, "提交");
        // The confirm text names the new number before the change is sent.
        assertTrue(alert().contains("13911112222"));
        ok();
        assertEquals("提交成功！", alert());
        ok();
        assertTrue(change.isFinishing());
        // Returning the change screen's result code to the profile makes the profile show the new
        // number.
        shadowOf(info).receiveResult(toChange, shadowOf(change).getResultCode(), null);
        assertTrue(texts(info.getWindow().getDecorView()).contains("13911112222"));
        // The new number logs in; the old one is no longer known.
        assertEquals("刘洋", login("13911112222").getCurrentUser().getName());
        assertNull(backend.store().userByPhone("13800000006"));
    }

    @Test
    public void logOutClearsTheTokenAndTheServerForgetsIt() {
        MyInfoActivity info = myInfo(login("13800000009"));
        // The token is saved so it can be written back after logout.
        String token = (String) PrefsUtil.get(info, "authToken", "");
        click(info, "退出登录");
        assertEquals("确定退出登录吗？", alert());
        ok();
        Intent toLogin = shadowOf(info).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK must be set, so Back from login cannot return to the logged-in
        // screens.
        assertTrue((toLogin.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", PrefsUtil.get(info, "authToken", ""));
        // Restoring the old token and restarting the app shows that the server no longer accepts
        // it: the welcome screen leads to login, not home.
        PrefsUtil.put(info, "authToken", token);
        assertEquals(LoginActivity.class, next(open(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN))).getClass());
    }
}

/*
 * Covers the update check at startup, the home menu and its badges, the notification prompt,
 * scanning and QR login approval. Each test seeds the backend store before it logs in. position,
 * labels and marker read the home's menuItems list and its grid adapter. scan chains a menu tap,
 * the scanner screen and the result fed back to home, and it returns whatever screen home starts
 * from that result. Alerts and their buttons go through the helpers imported from AccountTest.
 */
package com.melvoza.home;

import static com.melvoza.home.AccountTest.alert;
import static com.melvoza.home.AccountTest.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melvoza.AppTestSupport;
import com.melvoza.R;
import com.melvoza.activity.AuthLoginActivity;
import com.melvoza.activity.MainPageActivity;
import com.melvoza.activity.ScanResultActivity;
import com.melvoza.activity.WebViewActivity;
import com.melvoza.activity.WelcomeActivity;
import com.melvoza.model.MenuItem;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.adapter.MenuAdapter;
import app.util.ResultCode;
import stub.server.Api;

/** A1 self-update, B1 home menu and markers, B2 notification prompt, B3 scanning, A4 QR-code login approval. */
public class HomeTest extends AppTestSupport {

    static int position(MainPageActivity home, String label) {
        // Linear search by display name; returns -1 when no item has the label.
        for (int i = 0; i < home.menuItems.size(); i++) if (((MenuItem) home.menuItems.get(i)).getName().equals(label)) return i;
        return -1;
    }

    static List<String> labels(MainPageActivity home) {
        List<String> out = new ArrayList<>();
        for (Object m : home.menuItems) out.add(((MenuItem) m).getName());
        return out;
    }

    /** The badge text the grid shows on a menu item: "" a dot, a number, or null (none). */
    static String marker(MainPageActivity home, String label) {
        // Asks the adapter for the row at the label's position with no recycled view, then reads
        // the badge from the holder stored in that view's tag.
        MenuAdapter.MenuViewHolder h = (MenuAdapter.MenuViewHolder) home.menuAdapter.getView(position(home, label), null, home.menuGrid).getTag();
        return h.badge.getBadgeText();
    }

    /** Taps 扫一扫, types the code into the scanner and hands its result back; returns the screen the home opens. */
    static Activity scan(MainPageActivity home, String code) {
        // The grid click is simulated by position alone, with no item view.
        home.menuGrid.performItemClick(null, position(home, "扫一扫"), 0);
        Intent toScanner = shadowOf(home).getNextStartedActivity();
        CaptureActivity scanner = open(CaptureActivity.class, toScanner);
        // The scanner reads the code from its android.R.id.edit field, and 确定 confirms it.
        type(scanner, android.R.id.edit, code);
        click(scanner, "确定");
        // The scanner's result code and intent reach home as an activity result, and that is what
        // makes home start the next screen.
        shadowOf(home).receiveResult(toScanner, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        return next(home);
    }

    @Test
    public void newerServerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // External storage is marked mounted so the download target under the external files dir
        // can be used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A stored version named 1.1 is newer than the 1.0 the profile shows, so the welcome
        // screen starts a download.
        backend.store().insert("version", Api.obj("name", "1.1", "memo", "修复若干问题", "releaseTime", "2025-03-01 09:00:00"));
        WelcomeActivity welcome = open(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
        Intent install = null;
        // Polls up to 200 times, settling before each read, until the welcome screen has started
        // an activity.
        for (int i = 0; i < 200 && install == null; i++) {
            settle();
            install = shadowOf(welcome).getNextStartedActivity();
        }
        // The latest dialog is the download progress, and its message carries the version name.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("正在下载新版本：v1.1…", shadowOf(progress).getMessage().toString());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file is read back from the app's external Download dir and must hold exactly the
        // bytes the server sent.
        File apk = new File(welcome.getExternalFilesDir("Download"), "zgDataCenter.apk");
        assertEquals("Stand-in apk, version 1.1\n", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void homeShowsTheRoleMenuWithItsMarkers() {
        JSONObject me = backend.store().userByPhone("13800000003");
        // One custom task started by admin for this user gives the task badge its count of 1.
        JSONObject task = backend.store().insert("customizeTask", Api.obj("content", "盘点东城库存"));
        backend.flow().start("customizeTask", task.get("id"), backend.store().userByName("admin"),
                Api.obj("users", new JSONArray().fluentAdd(me.get("id"))));
        // Three published documents are inserted: two have empty viewers and one is already viewed
        // by this user, so the unread marker shows 2.
        for (String viewers : new String[]{"", "", String.valueOf(me.get("id"))}) {
            backend.store().insert("officeDocument", Api.obj("title", "通知", "actName", "已发布", "viewers", viewers));
        }
        MainPageActivity home = login("13800000003");
        assertEquals(1, home.taskBadge.getBadgeNumber());
        // An empty-string marker is drawn as a dot rather than a count.
        assertEquals("", marker(home, "考勤"));
        assertEquals("", marker(home, "日报"));
        assertEquals("2", marker(home, "公文公告"));
        assertEquals(" ", home.headerBadge.getBadgeText());
        // A document read in its module: the home reloads the count when the module returns.
        backend.store().table("officeDocument").get(0).put("viewers", String.valueOf(me.get("id")));
        home.menuGrid.performItemClick(null, position(home, "公文公告"), 0);
        Intent toDocs = shadowOf(home).getNextStartedActivity();
        shadowOf(home).receiveResult(toDocs, ResultCode.RESULT_DOCUMENT_OPENED, null);
        settle();
        assertEquals("1", marker(home, "公文公告"));
    }

    @Test
    public void menuFollowsRolesAndTheServerMenuList() {
        // With 库存 removed from the seeded menus list, even the admin does not see it, so the
        // server list filters the role menu.
        backend.store().seed.getJSONArray("menus").remove("库存");
        MainPageActivity adminHome = login("13800000001");
        // admin has no tasks, so the task badge has no text at all.
        assertEquals(null, adminHome.taskBadge.getBadgeText());
        List<String> admin = labels(adminHome);
        assertTrue(admin.toString(), admin.contains("任务监管") && admin.contains("灭火器采购") && admin.contains("系统日志"));
        assertFalse(admin.contains("库存") || admin.contains("零散入库"));
        MainPageActivity supplierHome = login("13800000004");
        // Unlike other roles, the supplier gets no 考勤 marker at all.
        assertEquals(null, marker(supplierHome, "考勤"));
        List<String> supplier = labels(supplierHome);
        assertTrue(supplier.toString(), supplier.contains("灭火器采购") && supplier.contains("扫一扫"));
        assertFalse(supplier.contains("客户") || supplier.contains("日报") || supplier.contains("灭火器箱采购"));
        List<String> observer = labels(login("13800000015"));
        assertFalse(observer.contains("自定义任务") || observer.contains("系统日志") || observer.contains("任务监管"));
        assertTrue(observer.contains("系统用户"));
    }

    @Test
    public void disabledNotificationsAskToOpenTheSettings() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Notifications are switched off on the shadowed manager, which makes home show the prompt
        // after login.
        shadowOf(nm).setNotificationsEnabled(false);
        MainPageActivity home = login("13800000002");
        assertTrue(alert().startsWith("你没有开启通知功能"));
        ok();
        Intent settings = shadowOf(home).getNextStartedActivity();
        // Accepting opens the system app-notification settings with this app's package as the
        // extra.
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals("com.melvoza", settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
    }

    @Test
    public void scannedTextOpensTheBrowserOrTheResultScreen() {
        MainPageActivity home = login("13800000013");
        // A URL opens the in-app web view, whose text names the host; a plain code opens the
        // result screen with the raw text.
        Activity web = scan(home, "https://www.example.com/product?id=8");
        assertEquals(WebViewActivity.class, web.getClass());
        assertTrue(texts(web.getWindow().getDecorView()).contains("网页由www.example.com提供"));
        Activity text = scan(home, "MFA-4KG-20250301");
        assertEquals(ScanResultActivity.class, text.getClass());
        assertEquals("MFA-4KG-20250301", ((TextView) text.findViewById(R.id.tv_result)).getText().toString());
    }

    @Test
    public void scannedLoginCodeIsApprovedOrRefused() {
        MainPageActivity home = login("13800000002");
        AuthLoginActivity auth = (AuthLoginActivity) scan(home, "LOGIN://7f3a9c21");
        List<String> shown = texts(auth.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("是否允许当前账号登录？") && shown.contains("登录地：北京市东城区[123.120.8.15]"));
        click(auth, "确认登录");
        assertEquals("授权成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(auth.isFinishing());
        // The approved code is used up; scanning it again shows it expired and offers no buttons.
        AuthLoginActivity again = (AuthLoginActivity) scan(home, "LOGIN://7f3a9c21");
        assertTrue(texts(again.getWindow().getDecorView()).contains("二维码无效或已过期！"));
        assertFalse(texts(again.getWindow().getDecorView()).contains("确认登录"));
        // The prefix alone carries no code: it shows as expired too.
        AuthLoginActivity empty = (AuthLoginActivity) scan(home, "LOGIN://");
        assertTrue(texts(empty.getWindow().getDecorView()).contains("二维码无效或已过期！"));
        AuthLoginActivity other = (AuthLoginActivity) scan(home, "LOGIN://b82e4d90");
        click(other, "拒绝");
        assertEquals("拒绝授权！", ShadowToast.getTextOfLatestToast());
        // The refusal is recorded in the store as state refused on the second qrLogin row.
        assertEquals("refused", backend.store().table("qrLogin").get(1).getString("state"));
    }
}

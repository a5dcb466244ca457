/*
 * Builds the home screen shown after login. It has a header with the current user's avatar, name
 * and joined role names, a task shortcut, and a grid of module entries. The entries are chosen by
 * the user's roles and then narrowed to the names the application lists. A grid tap starts that
 * module's activity for a result, or opens the QR scanner for the reserved "scan" entry; when
 * control returns, the request and result codes decide which marker to refresh or where to route
 * the scanned text. Asynchronous requests set markers: a dot or a count on grid entries through
 * setMenuDot and setMenuBadgeCount, which both search the shared menuItems list and redraw through
 * menuAdapter, plus red badges on the avatar and the task icon.
 */
package com.melvoza.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.melvoza.R;
import com.melvoza.core.MyApplication;
import com.melvoza.model.JsonResult;
import com.melvoza.model.MenuItem;
import com.melvoza.model.User;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.adapter.MenuAdapter;
import app.util.AppUtils;
import app.util.HttpUtil;
import app.util.PrefsUtil;
import app.util.ResultCode;
import app.util.TextUtil;

import org.raphets.roundimageview.RoundImageView;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

/**
 * Also acts as the grid's click listener; onCreate registers it, so onItemClick receives positions
 * that index into menuItems.
 */
public class MainPageActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    public GridView menuGrid;
    /**
     * Raw list of MenuItem in grid order. The same instance is handed to MenuAdapter, so
     * onItemClick can index it by the clicked position, and edits to its entries show once
     * notifyDataSetChanged is called.
     */
    public List menuItems;
    public MenuAdapter menuAdapter;
    /**
     * Red badge over the avatar. Setting its text to a single space shows a dot without a number,
     * and hide clears it.
     */
    public Badge headerBadge;

    public TextView nameView;
    public TextView rolesView;
    public RoundImageView headerImage;
    public RoundImageView taskImage;
    public Badge taskBadge;

    /**
     * Asks the server only when the current user's daily report flag is set; otherwise the "日报"
     * dot keeps whatever state it had. The dot is turned on only when the body is exactly the
     * string true, so any other body, including "True" or a body with surrounding whitespace,
     * clears it.
     */
    public final void checkDailyReport() {
        User user = getCurrentUser();
        System.out.println("user.getDailyReportFlag():"+user.getDailyReportFlag());
        if (user.getDailyReportFlag()) {
            String url = "https://www.service-host.example/dailyReport/needRelaseDailyReport";
            HttpUtil.enqueueRequest(getHttpClient(), url, null, MainPageActivity.this, new HttpUtil.HttpCallback() {
                @Override
                public void onError() {
                    dismissLoading();
                    showSystemError();
                }

                @Override
                public void onSuccess(String responseBody) {
                    if (responseBody.equals("true")) {
                        setMenuDot("日报", true);
                    } else {
                        setMenuDot("日报", false);
                    }
                }
            });
        }
    }
    /**
     * Parses the whole response body as an integer and stores it as the badge count of the "公文公告"
     * entry. A non-numeric body is logged and leaves the count unchanged.
     */
    public final void loadUnreadDocumentCount() {
        String url = "https://www.service-host.example/officeDocument/getUnreadCount";
        HttpUtil.enqueueRequest(getHttpClient(), url, null, MainPageActivity.this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                dismissLoading();
                showSystemError();
            }

            @Override
            public void onSuccess(String responseBody) {
                try {
                    int n = Integer.parseInt(responseBody);

                    setMenuBadgeCount("公文公告", n);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Clears the avatar badge first, then shows a dot when the user has no avatar URL.
     * checkVersionBadge may set the same dot afterwards, so either reason alone is enough for it
     * to appear.
     */
    public final void updateHeaderBadge() {
        headerBadge.hide(false);
        User user = getCurrentUser();
        if (TextUtil.isBlank(user.getHeadUrl())) {
            headerBadge.setBadgeText(" ");
        }
        checkVersionBadge();
    }
    /**
     * Posts param_query_flag=true to the sign-in URL and copies the parsed result's success flag
     * onto the "考勤" entry's dot.
     */
    public final void checkAttendance() {
        String url = "https://www.service-host.example/attendanceModule/attendance/signin";
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("param_query_flag", "true");
        HttpUtil.enqueueRequest(getHttpClient(), url, paramMap, MainPageActivity.this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                dismissLoading();
                showSystemError();
            }

            @Override
            public void onSuccess(String responseBody) {
                JsonResult result = TextUtil.parseResult(responseBody);

                setMenuDot("考勤", result.getSuccess());
            }
        });
    }
    /**
     * Acts only while AppUtils.checkVersions is set. The "versions" preference is read as a JSON
     * array of version names; text that is not JSON is replaced by an empty array, so the dot then
     * shows. The dot appears whenever AppUtils.versionName is absent from the array, for example
     * when the array holds only other names.
     */
    public final void checkVersionBadge(){
        System.out.println("checkVersionRead-----------------------");

        if (AppUtils.checkVersions) {
            String localConfVersions = PrefsUtil.get(this, "versions", "");
            System.out.println("versions-----------------------" + localConfVersions);
            JSONArray jsonArray = null;
            if (TextUtil.isJsonContainer(localConfVersions)) {
                jsonArray = JSON.parseArray(localConfVersions);
            } else {
                jsonArray = new JSONArray();
            }
            boolean flag = jsonArray.contains(AppUtils.versionName);
            if(!flag){
                headerBadge.setBadgeText(" ");
                System.out.println("badge_img_header.setBadgeText");
            }
        }
    }
    /**
     * Fills the task badge from the server. A blank or non-numeric body changes nothing, a
     * positive number is shown on the badge, and zero or less hides it. Errors are ignored here.
     */
    public final void loadTaskCount() {
        String url = "https://www.service-host.example/mytask/getTaskCount";
        HttpUtil.enqueueRequest(getHttpClient(), url, null, MainPageActivity.this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {

            }

            @Override
            public void onSuccess(String responseBody) {
                if (!TextUtil.isBlank(responseBody)) {
                    Integer count;
                    try {
                        count = Integer.parseInt(responseBody);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        return;
                    }
                    if (count > 0) {
                        taskBadge.setBadgeNumber(count);
                    } else {
                        taskBadge.hide(false);
                    }
                }
            }
        });
    }

    /**
     * Opens the system notification settings page for this package. FLAG_ACTIVITY_NEW_TASK starts
     * it in its own task.
     */
    public final void openNotificationSettings(){
        Intent intent = new Intent();
        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
        intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    /**
     * Any exception counts as disabled, so onCreate then offers the settings dialog.
     */
    public final boolean isNotificationEnabled(Context context) {
        try {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Sets the dot on the first entry whose name equals menuName and stops searching. If no entry
     * matches, for example because onCreate filtered it out, no entry changes, yet the adapter is
     * still notified.
     */
    public final void setMenuDot(String menuName, boolean dotFlag) {
        Iterator<MenuItem> iter = menuItems.iterator();
        while (iter.hasNext()) {
            MenuItem menuItem = iter.next();
            if (menuItem.getName().equals(menuName)) {
                menuItem.setDot(dotFlag);
                break;
            }
        }
        menuAdapter.notifyDataSetChanged();
    }
    /**
     * Same search as setMenuDot, but stores a count instead of a dot on the first matching entry.
     */
    public final void setMenuBadgeCount(String menuName, Integer count){
        Iterator<MenuItem> iter = menuItems.iterator();
        while (iter.hasNext()) {
            MenuItem menuItem = iter.next();
            if (menuItem.getName().equals(menuName)) {
                menuItem.setBadgeCount(count);
                break;
            }
        }
        menuAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        /* Process the captured codes */
        super.onActivityResult(requestCode, resultCode, intent);

        // 扫描成功
        if (resultCode == RESULT_OK && requestCode == ResultCode.REQUEST_SCAN.intValue()) {
            if (intent != null) {
                // 扫描的结果
                String ret = intent.getStringExtra("codedContent");

                if (ret.startsWith("LOGIN://")) {
                    String code = ret.split("//", -1)[1];
                    Intent intent1 = new Intent(this, AuthLoginActivity.class);
                    intent1.putExtra("code", code);
                    startActivity(intent1);
                } else if (ret.toLowerCase().startsWith("http://") || ret.toLowerCase().startsWith("https://")) {
                    Intent intent1 = new Intent(this, WebViewActivity.class);
                    intent1.putExtra("url", ret);
                    startActivity(intent1);
                } else {
                    // Any other scanned text goes to ScanResultActivity as the ret extra.
                    Intent intent1 = new Intent(this, ScanResultActivity.class);
                    intent1.putExtra("ret", ret);
                    startActivity(intent1);
                }
            }
        }
        System.out.println("requestCode == Constants.REQUEST_CODE_TO_MAIN:"+requestCode+":"+resultCode);
        // Modules opened from the grid use REQUEST_MENU_MODULE as the request code, so their result
        // code decides which menu marker is refreshed. Any other result code refreshes nothing.
        if (requestCode == ResultCode.REQUEST_MENU_MODULE.intValue()) {
            if (resultCode == ResultCode.RESULT_ATTENDANCE_CHANGED.intValue()) {
                checkAttendance();
            } else if (resultCode == ResultCode.RESULT_DAILY_REPORT_SAVED.intValue()) {
                checkDailyReport();
            } else if (resultCode == ResultCode.RESULT_DOCUMENT_OPENED.intValue()) {
                loadUnreadDocumentCount();
            }
        }
    }

    /**
     * Order matters here. headerBadge must exist before updateHeaderBadge touches it, and
     * menuItems and menuAdapter must exist before the status requests at the end, because their
     * callbacks edit entries and notify the adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);
        // Offers to open the notification settings when notifications are off; cancelling only
        // closes the dialog.
        boolean flag = isNotificationEnabled(this);
        if(!flag) {
            showAskDialogWithCancel("你没有开启通知功能，将无法收取系统的即时通知消息，去设置允许通知？", new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    openNotificationSettings();
                }
            }, new CancelCallback() {
                @Override
                public void cancel() {

                }
            });
        }
        // Only logs the lower-cased brand, with an extra log line for two brand names; nothing
        // else reads it.
        String brand = Build.BRAND.toLowerCase();
        System.out.println("BRAND:----------" + brand);
        if (brand.contains("huawei") || brand.contains("honor")) {
            System.out.println("华为手机");
        }
        headerImage = findViewById(R.id.img_header);
        nameView = findViewById(R.id.lbl_name);
        rolesView = findViewById(R.id.lbl_roles);
        taskImage = findViewById(R.id.img_tasks);

        User user = getCurrentUser();
        AppUtils.loadUserHead(this, user, headerImage);

        // Avatar badge bound to its own target view with a red background and padding. It is
        // created here because updateHeaderBadge, called next, hides it and may set a dot.
        headerBadge = new QBadgeView(this)
                .bindTarget(findViewById(R.id.badge_img_header))
                .setBadgeBackgroundColor(getColor(R.color.colorRed))
                .setBadgePadding(7.0f, true);

        updateHeaderBadge();
        loadTaskCount();

        taskImage.setImageResource(R.mipmap.icon_menu_zdyrw);

        // Task badge starts at zero in exact mode; loadTaskCount and onNewIntent later set or hide
        // its number.
        taskBadge = new QBadgeView(this)
                .bindTarget(findViewById(R.id.badge_img_tasks))
                .setBadgeNumber(0)
                .setExactMode(true)
                .setBadgeBackgroundColor(getColor(R.color.colorRed));

        // Both header shortcuts start their screens with REQUEST_TASKS_OR_INFO and
        // REORDER_TO_FRONT, so an existing instance is brought forward rather than stacked again.
        // onActivityResult has no branch for this request code.
        headerImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainPageActivity.this, MyInfoActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(intent, ResultCode.REQUEST_TASKS_OR_INFO.intValue());
            }
        });

        taskImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainPageActivity.this, MyTaskActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(intent, ResultCode.REQUEST_TASKS_OR_INFO.intValue());
            }
        });

        nameView.setText(user.getName());

        // Joins role names with commas and then strips the trailing comma. For ["a", "b"] the loop
        // builds "a,b," and the substring gives "a,b"; an empty array leaves the label empty.
        String roleStr = "";
        String[] roles = user.getStr_roles_name();
        String roleStrs = "";
        for (String role : roles) {
            roleStrs += role + ",";
        }
        if(!roleStrs.isEmpty()){
            roleStr = roleStrs.substring(0,roleStrs.length()-1);
        }

        rolesView.setText(roleStr);

        menuGrid = findViewById(R.id.menu);

        // Entries are appended in a fixed order, several only for certain roles, and the grid
        // shows them in this order.
        menuItems = new ArrayList();
        AppUtils.hasOnlyRole(user);

        menuItems.add(new MenuItem(R.mipmap.icon_menu_office_document_96, "公文公告", OfficeDocumentListActivity.class.getName()));

        menuItems.add(new MenuItem(R.mipmap.icon_menu_attendance_96, "考勤", AttendanceListActivity.class.getName()));
        menuItems.add(new MenuItem(R.mipmap.icon_msg, "系统消息", SysMsgListActivity.class.getName()));
        // "scan" is a marker rather than a class name; onItemClick checks for it before trying to
        // start an activity.
        menuItems.add(new MenuItem(R.mipmap.icon_menu_scan, "扫一扫", "scan"));

        if (user.hasRole("kuguan")) {
            menuItems.add(new MenuItem(R.mipmap.icon_menu_ruku, "零散入库", PrepareRukuActivity.class.getName()));
            menuItems.add(new MenuItem(R.mipmap.icon_menu_zhwxbh, "置换维修编号", PrepareChangeServiceNumberActivity.class.getName()));
            menuItems.add(new MenuItem(R.mipmap.icon_menu_bdgph, "绑定钢瓶号", PrepareBindCylinderNumberActivity.class.getName()));
        }

        if (user.hasRole("gonghuoshang") || user.hasRole("admin") || user.hasRole("caigou") || user.hasRole("caiwu") || user.hasRole("gudong")) {
            menuItems.add(new MenuItem(R.mipmap.icon_menu_mhqcg, "灭火器采购", OrderExtinguisherListActivity.class.getName()));
        }

        if (user.hasRole("admin") || user.hasRole("caigou") || user.hasRole("caiwu") || user.hasRole("gudong")) {
            menuItems.add(new MenuItem(R.mipmap.icon_menu_mhqxcg, "灭火器箱采购", OrderExtinguisherboxListActivity.class.getName()));
        }
        if (user.hasRole("admin") || user.hasRole("kuguan") || user.hasRole("diqujingli") || user.hasRole("gudong")) {
            menuItems.add(new MenuItem(R.mipmap.icon_menu_mhqdb, "灭火器调拨", AllotExtinguisherListActivity.class.getName()));
            menuItems.add(new MenuItem(R.mipmap.icon_menu_mhqxdb, "灭火器箱调拨", AllotExtinguisherboxListActivity.class.getName()));
        }
        // A user with the gonghuoshang role gets none of the entries in this block, whatever other
        // roles they hold.
        if (!user.hasRole("gonghuoshang")) {
            menuItems.add(new MenuItem(R.mipmap.icon_menu_mhqcx, "查询灭火器", ScanExtinguisherActivity.class.getName()));
            menuItems.add(new MenuItem(R.mipmap.icon_menu_kh, "客户", CustomerListActivity.class.getName()));
            menuItems.add(new MenuItem(R.mipmap.icon_menu_fwht, "服务合同", ContractListActivity.class.getName()));
            menuItems.add(new MenuItem(R.mipmap.icon_menu_wxdd, "维修订单", RepairOrderListActivity.class.getName()));
            if (user.hasRole("admin") || user.hasRole("gudong") || user.hasRole("caiwu") || user.hasRole("diqucaiwu")) {
                menuItems.add(new MenuItem(R.mipmap.icon_menu_kpxx, "发票信息", InvoiceListActivity.class.getName()));
            }
            if (user.hasRole("admin") || user.hasRole("gudong") || user.hasRole("caiwu") || user.hasRole("diqucaiwu") || user.hasRole("yewuyuan")) {
                menuItems.add(new MenuItem(R.mipmap.icon_menu_ticheng, "提成", PercentageListActivity.class.getName()));
            }
            if (user.hasRole("admin") || user.hasRole("gudong") || user.hasRole("diqujingli") || user.hasRole("huifangyuan")) {
                menuItems.add(new MenuItem(R.mipmap.icon_menu, "数据通报", ExtinguisherAbnormalReportListActivity.class.getName()));
            }
            menuItems.add(new MenuItem(R.mipmap.icon_menu_daily_report_96, "日报", DailyReportListActivity.class.getName()));

            if (user.hasRole("caiwu") || user.hasRole("admin") || user.hasRole("gudong") || user.hasRole("kuguan") || user.hasRole("peisongyuan") || user.hasRole("diqujingli") || user.hasRole("huifangyuan")) {
                menuItems.add(new MenuItem(R.mipmap.icon_menu_kc, "库存", ExtinguisherStorageActivity.class.getName()));
            }
            // Users with the ob role lose this entry and the two log entries below, but keep the
            // rest of the block.
            if(!user.hasRole("ob")) {
                menuItems.add(new MenuItem(R.mipmap.icon_menu_zdyrw, "自定义任务", CustomizeTaskListActivity.class.getName()));
            }
            menuItems.add(new MenuItem(R.mipmap.icon_menu_xtyh_96, "系统用户", UserListActivity.class.getName()));
            if(!user.hasRole("ob")) {
                menuItems.add(new MenuItem(R.mipmap.icon_menu_xtrz_96, "系统日志", SystemLogActivity.class.getName()));
                menuItems.add(new MenuItem(R.mipmap.icon_menu_xtrz, "日志查询", SysLogActivity.class.getName()));
            }
        }

        // Granted to huifangyuan only when the user's department is a base one, and to admin or
        // gudong without that check.
        if ((user.hasRole("huifangyuan") && user.getDepartment().isBase()) || user.hasRole("admin") || user.hasRole("gudong")) {
            menuItems.add(new MenuItem(R.mipmap.icon_menu_rwjg, "任务监管", TaskWatchListActivity.class.getName()));
        }

        MyApplication application = (MyApplication) this.getApplication();
        // Keep only the menu entries listed by the application, if it lists any
        if (!application.getMenuNames().isEmpty()) {
            // Walks backwards so that removing index i never shifts entries not yet checked. With
            // five entries, removing index 3 leaves indexes 0 to 2 where they were. When the
            // application's name list is empty, every entry is kept.
            for (int i = menuItems.size() - 1; i >= 0; i--) {
                if (!application.getMenuNames().contains(((MenuItem) menuItems.get(i)).getName())) {
                    menuItems.remove(i);
                }
            }
        }
        // The adapter receives the same list object, so later dot and count changes to its entries
        // appear after notifyDataSetChanged.
        menuAdapter = new MenuAdapter(menuItems, this);
        menuGrid.setAdapter(menuAdapter);
        menuGrid.setOnItemClickListener(this);

        // The status checks come last, after the adapter exists, because their callbacks find grid
        // entries by name and notify the adapter.
        checkAttendance();
        checkDailyReport();
        loadUnreadDocumentCount();
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        // Reads the entry at the clicked position, which relies on menuItems matching the
        // adapter's order. A null class name shows a long toast instead of starting anything.
        Log.i("tag", "我是" + ((MenuItem) menuItems.get(position)).getName());

        String className = ((MenuItem) menuItems.get(position)).getClassName();

        if (className != null) {

            // "scan" is a reserved className rather than an activity. It opens the scanner with
            // REQUEST_SCAN, and that code is what routes the result to the scan branch of
            // onActivityResult.
            if (className.equals("scan")) {
                Intent intent = new Intent(MainPageActivity.this, CaptureActivity.class);
                // The scanner configuration travels in the zxingConfig extra, with full-screen
                // scanning turned on.
                ZxingConfig config = new ZxingConfig();
                config.setPlayBeep(true);//是否播放扫描声音
                config.setShake(false);//是否震动
                config.setFullScreenScan(true);
                intent.putExtra("zxingConfig", config);
                startActivityForResult(intent, ResultCode.REQUEST_SCAN.intValue());
            } else {
                Intent intent = new Intent();
                // Starts the class named by the entry, resolved within this app's package.
                intent.setClassName(this, className);
                // REQUEST_MENU_MODULE is the request code that onActivityResult checks to refresh
                // menu markers.
                startActivityForResult(intent, ResultCode.REQUEST_MENU_MODULE.intValue());
            }
        } else {
            Toast.makeText(MainPageActivity.this, "该模块尚未注册，不能使用！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Back is consumed by returning true, so the activity does not close on its own. Confirming
     * the dialog calls finishAffinity, which finishes this activity and the ones below it that
     * share its affinity. Other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showAskDialog("确认退出？", new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    finishAffinity();
                }
            });

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Extras on a new intent drive the header badges directly. taskCount above zero shows that
        // number, and zero or less hides the badge. showRedPoint true shows the avatar dot, and
        // false hides it. The mere presence of reloadUserInfo reloads the avatar. A missing key
        // leaves its badge as it was.
        super.onNewIntent(intent);
        System.out.println("onNewIntentMain!----------------------------------------------");

        Bundle bundle = intent.getExtras();
        System.out.println("bundle!----------------------------------------------" + bundle);
        if (bundle != null) {
            if (bundle.containsKey("taskCount")) {
                // getInt yields 0 when the stored value is not an int, and 0 hides the task badge.
                Integer count = bundle.getInt("taskCount");

                System.out.println("--------------------------taskCount:" + count);
                if (count > 0) {
                    taskBadge.setBadgeNumber(count);
                } else {
                    taskBadge.hide(true);
                }
            }
            if (bundle.containsKey("showRedPoint")) {
                if (bundle.getBoolean("showRedPoint")) {
                    headerBadge.setBadgeText(" ");
                } else {
                    headerBadge.hide(true);
                }
            }
            if(bundle.containsKey("reloadUserInfo")) {
                System.out.println("Main Page reloadUserInfo");
                User user = getCurrentUser();
                AppUtils.loadUserHead(this, user, headerImage);
            }
        }
    }
}

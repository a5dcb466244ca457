/*
 * Shows the signed-in user's profile and opens the screens that change the avatar or phone number
 * or list versions, along with logout and the record-filing site. refreshUserInfo fills every view
 * from getCurrentUser and sets two red-dot badges. It runs at the end of onCreate and again when a
 * child screen returns RESULT_CHANGED. isVersionSupported both decides and draws the version
 * badge, so every call also refreshes that badge. Leaving by the toolbar button or the back key
 * goes through navigateToMainPage, which tells the main page whether any red dot applies and
 * whether user data changed.
 */
package com.melvoza.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.melvoza.R;
import com.melvoza.model.User;

import app.util.AppUtils;
import app.util.HttpUtil;
import app.util.PrefsUtil;
import app.util.ResultCode;
import app.util.TextUtil;

import org.raphets.roundimageview.RoundImageView;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

/**
 * 我的
 */
public class MyInfoActivity extends BaseToolbarActivity {
    //头像图片
    public RoundImageView avatarView;
    //用户性姓名文本框
    public TextView nameView;
    //用户名文本框
    public TextView usernameView;
    //部门名称文本框
    public TextView departmentView;
    //角色文本框
    public TextView roleView;
    //手机号码文本框
    public TextView mphoneView;
    //考勤规则文本框
    public TextView attendanceRuleView;
    //版本号码
    public TextView versionView;
    //版本号的角标
    public Badge versionBadge;
    //头像的角标
    public Badge headerBadge;
    //ICP备案文本框
    public TextView beianView;
    public boolean redPointEnabled = false;
    /**
     * Set when the phone number or avatar was changed in a child screen. navigateToMainPage sends
     * it once as the "reloadUserInfo" extra and then clears it, so later returns to the main page
     * do not ask for the reload again.
     */
    public boolean reloadUserInfo = false;

    /**
     * 显示用户信息
     */
    private void refreshUserInfo() {
        // Called from onCreate and onActivityResult. Every view and badge used here must already
        // be bound, which is why onCreate calls this last.
        User user = getCurrentUser();

        AppUtils.loadUserHead(this, user, avatarView);

        //判断头像是否为空
        if (TextUtil.isBlank(user.getHeadUrl())) {
            //在头像上显示红点标记；
            headerBadge.setBadgeText(" ");
        } else {
            // A non-blank avatar URL removes the dot that prompts users without an avatar to set
            // one.
            headerBadge.hide(true);
        }
        //刷新版本号的角标
        isVersionSupported();
        nameView.setText(user.getName());
        usernameView.setText(user.getUsername());
        departmentView.setText(user.getDepartment().getName());
        String[] role = user.getStr_roles_name();
        // Joins the role names with commas. Roles {"A","B"} build "A,B,", and the trailing comma
        // is cut below to give "A,B". An empty array leaves "", and the cut is skipped so
        // substring never receives -1.
        String r = "";
        for (String s : role) {
            r += s + ",";
        }
        if (!r.isEmpty()) {
            r = r.substring(0, r.length() - 1);
        }
        roleView.setText(r);

        // This label always shows AppUtils.versionName, the same value isVersionSupported looks for
        // in the saved list.
        versionView.setText(AppUtils.versionName);

        //查询用户是否有考勤规则，如果没有，则隐藏整个layout
        if (user.getAttendanceModuleFlag() && user.getAttendanceModule_Rule_id() != null) {
            // The rule row is shown only when the attendance flag is on and a rule id exists. The
            // click listener passes that id to AttendanceRuleActivity as "id".
            attendanceRuleView.setVisibility(View.VISIBLE);
            attendanceRuleView.setText(user.getAttendanceModule_Rule_name());
            //设置考勤规则的点击监听器
            attendanceRuleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳入到考勤规则界面
                    Intent intent = new Intent(MyInfoActivity.this, AttendanceRuleActivity.class);
                    intent.putExtra("id", user.getAttendanceModule_Rule_id());
                    startActivity(intent);
                }
            });
        } else {
            // Otherwise the value, its label and its arrow are all hidden, so no empty row is left
            // behind.
            attendanceRuleView.setVisibility(View.GONE);
            findViewById(R.id.lbl_attendance_rule).setVisibility(View.GONE);
            findViewById(R.id.img_attendance_rule_right).setVisibility(View.GONE);
        }
        mphoneView.setText(user.getMphone());
    }

    /**
     * 当前版本不在已保存的版本列表中时，在版本号上显示角标
     *
     * @return 当前版本是否在列表中
     */
    public final boolean isVersionSupported() {
        // When version checking is off, the badge is left untouched and the method reports true.
        if (AppUtils.checkVersions) {
            String version = PrefsUtil.get(this, "versions", "");
            // A stored value that isJsonContainer rejects is read as an empty list, so the current
            // version counts as missing and the badge is drawn.
            JSONArray jsonArray = TextUtil.isJsonContainer(version) ? JSONArray.parseArray(version) : new JSONArray();
            if (jsonArray.contains(AppUtils.versionName)) {
                versionBadge.hide(false);
            } else {
                versionBadge.setBadgeText("");
                return false;
            }
        }
        // Reached when checking is off or when the current version is in the saved list.
        return true;
    }

    /**
     * 返回主页
     */
    public final void navigateToMainPage() {
        Intent intent = new Intent(this, MainPageActivity.class);
        // REORDER_TO_FRONT brings an existing MainPageActivity to the front instead of stacking a
        // new one. showRedPoint is true when the version is missing from the saved list or the
        // avatar URL is blank. For example, a listed version with a blank avatar still gives true.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        //是否使用头像修改的提示标记
        boolean s = TextUtil.isBlank(getCurrentUser().getHeadUrl());
        //汇聚两者的情况，如果两个红点标记有一个为true，则直接显示红点标记即可！
        intent.putExtra("showRedPoint", (isVersionSupported() == false || s) ? true : false);
        // The extra is sent as the string "true", not a boolean.
        if (reloadUserInfo) {
            intent.putExtra("reloadUserInfo", "true");
            reloadUserInfo = false;
        }
        startActivity(intent);
    }

    /**
     * 打开备案网址
     */
    public final void openBeianSite(View view) {
        // Opens the ICP filing site in whichever app handles ACTION_VIEW for the URI. The View
        // parameter lets this method serve as the click handler set in onCreate.
        Uri uri = Uri.parse("https://beian.miit.gov.cn");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child screen returns RESULT_CHANGED when something changed. That result is passed on
        // through setResult to this screen's caller.
        if (resultCode == ResultCode.RESULT_CHANGED) {
            setResult(ResultCode.RESULT_CHANGED);

            //修改手机号或头像
            if (requestCode == ResultCode.REQUEST_CHANGE_MPHONE || requestCode == ResultCode.REQUEST_CHANGE_HEAD) {
                // Phone and avatar changes also mark the main page for a user reload before this
                // screen redraws.
                reloadUserInfo = true;
                refreshUserInfo();
            }

            //查看版本列表
            if (requestCode == ResultCode.REQUEST_VERSIONS) {
                // Returning from the version list only redraws, which re-reads the saved version
                // list for the badge.
                refreshUserInfo();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below. All views and badges must be bound
        // before refreshUserInfo runs at the end.
        setContentView(R.layout.activity_my_info);
        setToolbarTitle("我的");

        //初始化头像图片
        avatarView = findViewById(R.id.img_header);
        versionView = findViewById(R.id.val_version);
        nameView = findViewById(R.id.val_name);
        usernameView = findViewById(R.id.val_username);
        departmentView = findViewById(R.id.val_department);
        roleView = findViewById(R.id.val_role);
        mphoneView = findViewById(R.id.val_mphone);
        beianView = findViewById(R.id.val_beian);

        //红点标记
        headerBadge = new QBadgeView(this).bindTarget(findViewById(R.id.view_header)).setBadgeBackgroundColor(getColor(R.color.colorRed)).setBadgePadding(7, true);
        headerBadge.setGravityOffset(18, 4, true);

        //红色标记
        versionBadge = new QBadgeView(this).bindTarget(findViewById(R.id.val_version)).setBadgeBackgroundColor(getColor(R.color.colorRed));
        versionBadge.setGravityOffset(23, 8, true);
        attendanceRuleView = findViewById(R.id.val_attendance_rule);

        //选择头像
        findViewById(R.id.view_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyInfoActivity.this, ChooseHeaderActivity.class);
                // The request code tells onActivityResult to flag a user reload when this screen
                // returns RESULT_CHANGED. The phone-number screen below works the same way.
                startActivityForResult(intent, ResultCode.REQUEST_CHANGE_HEAD);
            }
        });

        //修改手机
        findViewById(R.id.val_mphone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyInfoActivity.this, ChangeMphoneActivity.class);
                startActivityForResult(intent, ResultCode.REQUEST_CHANGE_MPHONE);
            }
        });

        //查看版本列表
        versionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyInfoActivity.this, VersionListActivity.class);
                // With REQUEST_VERSIONS, onActivityResult only redraws when this screen returns.
                startActivityForResult(intent, ResultCode.REQUEST_VERSIONS);
            }
        });

        //退出登录
        findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent until the user confirms the dialog.
                showAskDialogRes(R.string.WARN_LOGOUT, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        showLoadingRes(R.string.MSG_SUBMIT);
                        String url = "https://app.example/user/loginout";
                        HttpUtil.enqueueRequest(getHttpClient(), url, null, MyInfoActivity.this,
                                new HttpUtil.HttpCallback() {
                                    @Override
                                    public void onSuccess(String json) {
                                        // On success the token is cleared both in memory and in
                                        // saved preferences before the login screen opens.
                                        AppUtils.authToken = "";
                                        //清空用户的token令牌记录
                                        PrefsUtil.remove(MyInfoActivity.this, "authToken");
                                        //退出到登陆界面
                                        Intent intent = new Intent(MyInfoActivity.this, LoginActivity.class);
                                        // NEW_TASK together with CLEAR_TASK empties the back
                                        // stack, so Back on the login screen cannot return here or
                                        // to the main page.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        finish();
                                    }

                                    @Override
                                    public void onError() {
                                        // On failure the user stays logged in and only sees the
                                        // error.
                                        dismissLoading();
                                        showSystemError();
                                    }
                                });
                    }
                });
            }
        });

        //返回主页
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateToMainPage();
            }
        });

        //点击备案号码，可以直接跳转到备案网址
        beianView.setOnClickListener(MyInfoActivity.this::openBeianSite);

        refreshUserInfo();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key takes the same route as the toolbar button. Returning true
        // consumes the event, so the default back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            navigateToMainPage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only logs a message. The new intent is not read.
        System.out.println("onNewIntent!----------------------------------------------");
    }

}

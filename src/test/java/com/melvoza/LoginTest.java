package com.melvoza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.melvoza.activity.LoginActivity;
import com.melvoza.activity.MainPageActivity;
import com.melvoza.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.util.PrefsUtil;

/** A3: phone + SMS code login; A2: a stored token resumes the session. */
public class LoginTest extends AppTestSupport {

    @Test
    public void phoneAndCodeLogInToTheRoleMenu() {
        MainPageActivity home = login("13800000003");
        List<String> shown = texts(home.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("张强"));
        assertTrue(shown.toString(), shown.contains("零散入库"));
        // One entry present and another absent shows that the menu is filtered for this user, not
        // just listed in full.
        assertTrue(shown.toString(), !shown.contains("灭火器采购"));
    }

    @Test
    public void emptyPhoneAndWrongCodeShowTheirErrors() {
        LoginActivity login = open(LoginActivity.class, new Intent());
        click(login, "获取验证码");
        assertEquals("手机号不能为空！", alertText());
        type(login, R.id.edt_username, "13800000002");
        click(login, "获取验证码");
        type(login, R.id.edt_code, "000000".equals(backend.lastCode("13800000002")) ? "111111" : "000000");
        click(login, "登录");
        assertTrue(alertText(), alertText().contains("验证码"));
        // The screen staying open shows that a refused code does not move on.
        assertTrue(!login.isFinishing());
    }

    @Test
    public void storedTokenResumesTheSessionAndAnUnknownOneLogsIn() {
        login("13800000002");
        Activity again = next(open(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN)));
        assertEquals(MainPageActivity.class, again.getClass());
        PrefsUtil.put(again, "authToken", "no-such-token");
        Activity login = next(open(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN)));
        assertEquals(LoginActivity.class, login.getClass());
    }

    /**
     * getLatestDialog gives the most recent dialog, so a dialog must have been shown before this
     * is called.
     */
    static String alertText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }
}

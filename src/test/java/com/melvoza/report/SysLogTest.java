/*
 * Checks the two log screens. The admin's 系统日志 screen groups entries into one tab per module, each
 * with its count. The 日志查询 list has a search dialog that filters by module and content. Each test
 * first logs in as the store keeper, which produces the login and verification code entries that
 * the assertions look for.
 */
package com.melvoza.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.melvoza.R;
import com.melvoza.activity.MainPageActivity;
import com.melvoza.activity.SysLogActivity;
import com.melvoza.activity.SystemLogActivity;

import org.junit.Test;

/** P2 the logs of each module in tabs, P3 search the logs by module and content. */
public class SysLogTest extends ReportSupport {

    @Test
    public void loginsAndCodesAreLoggedPerModuleTab() {
        login(KUGUAN);
        SystemLogActivity logs = menu(ADMIN, "系统日志");
        String shown = texts(logs.getWindow().getDecorView()).toString();
        // The tab strip reads as module name followed by count: two 登录 entries and two 短信 entries,
        // one of each per login.
        assertTrue(shown, shown.contains("登录, 2, 短信, 2, 微信模板消息, 灭火器采购"));
        assertTrue(shown, shown.contains("系统管理员(13800000001)登录系统") && shown.contains("张强(13800000003)登录系统"));
        assertTrue(shown, shown.contains("向张强(13800000003)发送登录验证码"));
    }

    /**
     * Opens the dialog, sets the module spinner and the content text, and confirms. settle then
     * runs the work that the AsyncTask posted back, so the title and rows are current when the
     * method returns.
     */
    static void search(SysLogActivity logs, String module, String content) {
        logs.findViewById(R.id.btn_search).performClick();
        Dialog d = dialog();
        select(d.findViewById(R.id.spinner_module), module);
        ((EditText) d.findViewById(R.id.edt_content)).setText(content);
        d.findViewById(R.id.btn_ok).performClick();
        settle();
    }

    @Test
    public void logsAreSearchedByModuleAndContent() {
        login(KUGUAN);
        MainPageActivity home = login(ADMIN);
        SysLogActivity logs = menu(home, "日志查询");
        // Four entries in total: two logins plus two verification code messages.
        assertEquals("日志（4）", title(logs));
        search(logs, "登录", "张强");
        assertEquals("日志（1）", title(logs));
        ListView lv = logs.findViewById(R.id.lv_logs);
        // A row reads as its position, then a date and time pair, then the user's login sentence.
        // The regex accepts any date and time as non-space tokens.
        assertTrue(row(lv, 0).get(0), row(lv, 0).get(0).matches("1\\.\\S+ \\S+ 张强\\(13800000003\\)登录系统"));
        search(logs, "短信", "张强");
        assertEquals("日志（1）", title(logs));
        // No entries exist for the 计划任务 module, so the count drops to zero.
        search(logs, "计划任务", "");
        assertEquals("日志（0）", title(logs));
        // An empty module and empty content select everything again.
        search(logs, "", "");
        assertEquals("日志（4）", title(logs));
        // Reopening the screen from the menu starts unfiltered, at four.
        assertEquals("日志（4）", title(menu(home, "日志查询")));
    }
}

/*
 * Checks who sees what in the reporting area and how an invoice task behaves when it is finished
 * elsewhere. The first test reads the home menu for three roles and checks that the regional
 * manager's data report rows offer viewing but no delete button. The second test has the regional
 * finance user claim an invoice task, completes that same task on the backend, and then checks
 * that submitting from the still-open panel fails and leaves the earlier result in place.
 */
package com.melvoza.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.melvoza.R;
import com.melvoza.activity.ExtinguisherAbnormalReportListActivity;
import com.melvoza.activity.MainPageActivity;
import com.melvoza.taskActivity.issueInvoice.IssueInvoiceDetailPanel;

import org.junit.Test;

import java.util.List;

/** Who sees the entries and buttons of this area, and a task that ended meanwhile. */
public class ReportRulesTest extends ReportSupport {

    @Test
    public void menuEntriesAndDeleteButtonsFollowTheRoles() {
        // menuNames reads the home grid's adapter, so an entry withheld for a role is simply
        // absent from the returned list rather than disabled.
        List<String> sales = menuNames(login(YEWUYUAN));
        assertTrue(sales.toString(), sales.containsAll(List.of("提成", "系统消息", "日志查询")));
        assertFalse(sales.contains("发票信息") || sales.contains("数据通报"));
        List<String> ob = menuNames(login(OB));
        assertTrue(ob.contains("系统消息") && !ob.contains("日志查询") && !ob.contains("提成"));
        MainPageActivity home = login(DIQUJINGLI);
        assertFalse(menuNames(home).contains("发票信息"));
        // The cast must match the activity that the 数据通报 entry starts. lv_data is that screen's
        // list.
        ListView lv = ((ExtinguisherAbnormalReportListActivity) menu(home, "数据通报")).findViewById(R.id.lv_data);
        assertTrue(row(lv, 0).contains("查看灭火器") && !row(lv, 0).contains("删除"));
    }

    @Test
    public void anInvoiceTaskFinishedMeanwhileIsNotIssuedAgain() {
        MainPageActivity home = login(DIQUCAIWU);
        IssueInvoiceDetailPanel panel = claim(home, 1);
        // Finishes the claimed invoice task as user 7 with result false while its panel stays
        // open, so the panel's later submit targets a task that is already done.
        backend.flow().complete(backend.flow().openTask("invoice", 1, null), java.util.Map.of("result", "false"), backend.store().find("user", 7));
        panel.findViewById(R.id.rb_agree).performClick();
        click(panel, "提交");
        // The first okShowing answers the submit confirmation. The second returns the error text,
        // and the panel stays open.
        okShowing();
        assertEquals(panel.getString(R.string.ERROR_SYS), okShowing());
        assertFalse(panel.isFinishing());
        assertEquals("未通过", backend.store().find("invoice", 1).getString("actName"));
    }
}

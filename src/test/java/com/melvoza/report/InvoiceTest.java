/*
 * Tests invoice requests, first as an admin on the list and then as regional finance working the
 * review task. Search, delete, issue and refuse each go through the list's dialogs or the task
 * panel's radios and fields, and each test then reads the result back from the store and the list.
 * The issue test claims tasks in order, so the second claim gets the other invoice.
 */
package com.melvoza.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.melvoza.R;
import com.melvoza.activity.InvoiceListActivity;
import com.melvoza.activity.MainPageActivity;
import com.melvoza.taskActivity.issueInvoice.IssueInvoiceDetailPanel;

import org.junit.Test;

import java.util.List;

/** O1 browse, search and delete invoice requests; O2 issue (courier) or refuse them from the task. */
public class InvoiceTest extends ReportSupport {

    /**
     * Opens the search dialog, sets the name filter and applies it; an empty name clears the
     * filter.
     */
    static void search(InvoiceListActivity list, String name) {
        list.findViewById(R.id.btn_search).performClick();
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.edt_name)).setText(name);
        d.findViewById(R.id.btn_ok).performClick();
        settle();
    }

    @Test
    public void adminSearchesAndDeletesInvoiceRequests() {
        MainPageActivity home = login(ADMIN);
        InvoiceListActivity list = menu(home, "发票信息");
        assertEquals("发票信息(2)", title(list));
        ListView lv = list.findViewById(R.id.lv_invoice);
        assertTrue(row(lv, 0).toString(), row(lv, 0).containsAll(List.of("FP20260902002", "发票信息审核", "增值税专用发票", "工商银行东城支行", "删除")));
        // The ordinary invoice row leaves out the bank shown for the special invoice.
        assertTrue(row(lv, 1).toString(), row(lv, 1).containsAll(List.of("FP20260901001", "增值税普通发票", "fp@chengdong.example")));
        assertFalse(row(lv, 1).contains("工商银行东城支行"));
        search(list, "有限公司");
        assertEquals("发票信息(1)", title(list));
        rowButton(lv, 0, R.id.btn_delete);
        okShowing();
        okShowing();
        assertEquals("发票信息(0)", title(list));
        // With the filter cleared, only the invoice that was not deleted is left.
        search(list, "");
        assertEquals("发票信息(1)", title(list));
        assertEquals("FP20260901001", ((android.widget.TextView) rowView(lv, 0).findViewById(R.id.num)).getText().toString());
        assertEquals("发票信息(1)", title(menu(home, "发票信息")));
        // Deleting the request also removes its open review task.
        assertNull(backend.flow().openTask("invoice", 2, null));
    }

    static void check(IssueInvoiceDetailPanel p, int id) {
        p.findViewById(id).performClick();
        settle();
    }

    @Test
    public void regionalFinanceIssuesByCourierAndRefusesWithAReason() {
        // Claiming index 0 opens the first pending review task, which is invoice 2, as the texts
        // checked next show.
        MainPageActivity home = login(DIQUCAIWU);
        IssueInvoiceDetailPanel panel = claim(home, 0);
        assertTrue(texts(panel.getWindow().getDecorView()).containsAll(List.of("￥360.0元", "增值税专用发票", "服务合同", "FP20260902002", "工商银行东城支行")));
        click(panel, "提交");
        // Each missing field stops the submit with its own alert, which okShowing returns and
        // dismisses.
        assertEquals("请选择操作结果，通过/不通过！", okShowing());
        check(panel, R.id.rb_agree);
        click(panel, "提交");
        assertEquals("请选择种配送方式！", okShowing());
        // Choosing courier delivery shows the tracking-number field and makes it required.
        check(panel, R.id.rb_expressType2);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.edt_expressNum).getVisibility());
        select((Spinner) panel.findViewById(R.id.spinner_expressCompany), "中通快递");
        click(panel, "提交");
        assertEquals("请输入快递单号！", okShowing());
        type(panel, R.id.edt_expressNum, "ZT7788990011");
        click(panel, "提交");
        assertEquals("确认要提交任务：“发票信息审核”？", okShowing());
        okShowing();
        assertTrue(panel.isFinishing());
        JSONObject inv = backend.store().find("invoice", 2);
        assertEquals("已开票", inv.getString("actName"));
        assertEquals("中通快递", inv.getJSONObject("expressCompany").getString("name"));
        assertEquals("ZT7788990011", inv.getString("expressNum"));

        // After invoice 2 is issued, the first pending task is invoice 1.
        panel = claim(home, 0);
        check(panel, R.id.rb_refuse);
        click(panel, "提交");
        // A refusal needs a reason before it can be sent.
        assertEquals("请输入拒绝的原因！", okShowing());
        type(panel, R.id.edt_reason, "税号有误");
        click(panel, "提交");
        okShowing();
        okShowing();
        inv = backend.store().find("invoice", 1);
        assertEquals("未通过", inv.getString("actName"));
        assertEquals("税号有误", inv.getString("errorMsg"));
        // A refused invoice keeps no delivery type.
        assertNull(inv.get("expressType"));

        ListView lv = ((InvoiceListActivity) menu(home, "发票信息")).findViewById(R.id.lv_invoice);
        assertTrue(row(lv, 0).toString(), row(lv, 0).containsAll(List.of("已开票", "快递公司", "中通快递", "ZT7788990011", "开票时间：")));
        assertTrue(row(lv, 1).toString(), row(lv, 1).contains("未通过"));
        // The regional finance role gets no delete button in the list.
        assertFalse("only admins delete", row(lv, 0).contains("删除"));
    }
}

package com.melvoza.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.alibaba.fastjson.JSONObject;
import com.melvoza.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** H7–H11: extinguisher-box purchase orders, from the home menu 灭火器箱采购 and from the task list. */
public class OrderExtinguisherboxTest extends OrderTestSupport {
    static final int LINES = R.id.lv_orderExtinguisherboxItem, LIST = R.id.list_order_extinguisherbox_form;

    /** H7, H8, H9: raise a box order with two lines, see it in the list and open it again. */
    @Test
    public void adminRaisesABoxOrderAndOpensItAgain() {
        Activity list = menu(login("13800000002"), "灭火器箱采购");
        list.findViewById(R.id.btn_add).performClick();
        Activity panel = next(list);
        click(panel, "提交");
        assertEquals("没有采购条目，不能提交！", latestDialogText());
        addItem(panel, 0, "4");
        addItem(panel, 1, "2");
        addItem(panel, 0, "1");
        assertEquals("双具灭火器箱 条目已经存在，不能重复添加！", latestDialogText());
        edit(panel, LINES, 0, R.id.edt_price, "80");
        edit(panel, LINES, 1, R.id.edt_price, "150");
        assertShows(panel, "(2)", "￥620.0元");
        click(panel, "提交");
        okLatest();
        okLatest();
        returnResult(list, panel);
        assertShows(list, "灭火器箱采购(1)", "李明", "总经理审批", "￥620元");
        Activity view = openRow(list, LIST, 0);
        assertShows(view, "双具灭火器箱", "四具灭火器箱", "320.0", "300.0", "￥620.0元");
    }

    /** H10: admin deletes a box order from the list; its lines go with it. */
    @Test
    public void adminDeletesABoxOrder() {
        form("orderExtinguisherbox", "{'priceTotalAll':160.0}", "extinguisherboxType", 1, 2);
        form("orderExtinguisherbox", "{'priceTotalAll':300.0}", "extinguisherboxType", 2, 2);
        Activity list = menu(login("13800000001"), "灭火器箱采购");
        assertShows(list, "灭火器箱采购(2)", "￥300元");
        rowClick(list, LIST, 0, R.id.btn_delete);
        okLatest();
        assertEquals("删除成功！", latestDialogText());
        okLatest();
        assertShows(list, "灭火器箱采购(1)", "￥160元");
        assertEquals(1, backend.store().table("orderExtinguisherboxItem").size());
    }

    /** H11: the general manager drops a line and prices the other, then the warehouse confirms receipt. */
    @Test
    public void generalManagerApprovesAndWarehouseConfirmsReceipt() {
        Object id = form("orderExtinguisherbox", "{'priceTotalAll':0.0}", "extinguisherboxType", 1, 2, 2, 1);
        Activity panel = task("13800000016", "总经理审批");
        rowClick(panel, LINES, 0, R.id.btn_delete);
        okLatest();
        edit(panel, LINES, 0, R.id.edt_price, "140");
        assertEquals("提交成功！", submitTask(panel, R.id.rb_agree));
        assertEquals("qrsh", row("orderExtinguisherboxForm", id).getString("actId"));
        Activity receipt = task("13800000003", "确认收货");
        assertShows(receipt, "四具灭火器箱", "￥140.0元", "(1)");
        assertEquals("提交成功！", submitTask(receipt, 0));
        JSONObject form = row("orderExtinguisherboxForm", id);
        assertEquals("已完成", form.getString("actName"));
        assertEquals(140.0, form.getDoubleValue("priceTotalAll"), 0);
    }

    /** H11 refused, C5: the applicant hands the adjust task to a colleague, who sends the order back for approval. */
    @Test
    public void refusedBoxOrderIsHandedOverAndResubmitted() {
        Object id = form("orderExtinguisherbox", "{'priceTotalAll':0.0}", "extinguisherboxType", 1, 2);
        assertEquals("提交成功！", submitTask(task("13800000016", "总经理审批"), R.id.rb_refuse));
        Activity panel = task("13800000001", "调整申请");
        click(panel, "转办");
        Dialog d = ShadowDialog.getLatestDialog();
        pick(d.findViewById(R.id.spinner_task_transfer_user), "李明");
        d.findViewById(R.id.btn_ok).performClick();
        settle();
        assertEquals("确认将任务：灭火器箱采购 - 调整申请 转让给：李明(13800000002)？", latestDialogText());
        okLatest();
        assertEquals("任务转发成功！", latestDialogText());
        okLatest();
        assertTrue(panel.isFinishing());
        assertEquals("提交成功！", submitTask(task("13800000002", "调整申请"), R.id.rb_agree));
        assertEquals("zjlsp", row("orderExtinguisherboxForm", id).getString("actId"));
    }
}

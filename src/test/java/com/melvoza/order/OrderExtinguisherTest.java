/*
 * Tests the purchase of extinguishers, using the shared helpers to fill the order panel, read the
 * order list and work each approval task. Some tests build orders in the app, and others store
 * them with form and start the process straight away. Each test then checks both what the screens
 * show and what the backend store holds, and several tests walk one order through approval,
 * refusal, shipping and receipt in the order those tasks appear.
 */
package com.melvoza.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melvoza.R;
import com.melvoza.activity.ViewPiActivity;

import org.junit.Test;

/** H1–H6: extinguisher purchase orders, from the home menu 灭火器采购 and from the task list. */
public class OrderExtinguisherTest extends OrderTestSupport {
    static final int LINES = R.id.lv_orderExtinguisherItem;

    /** H2, H3 (and H1 for admin): raise an order with two lines, see it in the list and open it again. */
    @Test
    public void adminRaisesAnOrderAndOpensItAgain() {
        Activity list = menu(login("13800000001"), "灭火器采购");
        list.findViewById(R.id.btn_add).performClick();
        Activity panel = next(list);
        // A zero quantity is refused by the item dialog, so no line is added; the next line is the
        // first real one.
        addItem(panel, 0, "0");
        assertEquals("数量必须>0", latestDialogText());
        addItem(panel, 0, "3");
        addItem(panel, 1, "2");
        // Row 2, with quantity 5, is deleted right away, so only two lines count toward the total.
        addItem(panel, 2, "5");
        rowClick(panel, LINES, 2, R.id.btn_delete);
        okLatest();
        edit(panel, LINES, 0, R.id.edt_price, "120");
        edit(panel, LINES, 1, R.id.edt_price, "175.5");
        // 3 units at 120 make 360.0, and 2 units at 175.5 make 351.0, so the order total is 711.0;
        // the list shows the same total without the decimal.
        assertShows(panel, "(2)", "￥711.0元");
        click(panel, "提交");
        // Submitting without a supplier is refused before any confirmation is shown.
        assertEquals("请选择供货商！", latestDialogText());
        pick(panel, R.id.spinner_providerUser, "华安");
        click(panel, "提交");
        // The first okLatest dismisses the submit confirmation and the second dismisses the result
        // alert.
        okLatest();
        okLatest();
        returnResult(list, panel);
        assertShows(list, "灭火器采购(1)", "华安消防器材厂", "总经理审批", "￥711元");
        Activity view = openRow(list, R.id.list_order_extinguisher_form, 0);
        assertShows(view, "4kg干粉灭火器", "8kg干粉灭火器", "351.0", "(2)", "￥711.0元");
    }

    /** H1 for a supplier (only his orders, by getListByProvider), H4: admin deletes an order. */
    @Test
    public void supplierSeesHisOrdersAndAdminDeletesOne() {
        // A second supplier, id 18, lets the test check that a supplier's list filters by
        // providerUser.
        backend.store().insert("user", JSON.parseObject("{'id':18,'username':'gonghuoshang2','name':'金盾灭火器厂','mphone':'13800000018',"
                + "'sex':1,'department':{'id':1},'str_roles':['gonghuoshang'],'str_roles_name':['供货商'],'inServiceFlag':true}"));
        Object mine = form("orderExtinguisher", "{'providerUser':{'id':4},'priceTotalAll':360.0}", "extinguisherType", 1, 3);
        Object other = form("orderExtinguisher", "{'providerUser':{'id':18},'priceTotalAll':90.0}", "extinguisherType", 2, 1);
        // Login 13800000004 is the supplier whose id is 4, so only the 360.0 order is listed.
        Activity list = menu(login("13800000004"), "灭火器采购");
        assertShows(list, "灭火器采购(1)", "￥360元");
        list = menu(login("13800000001"), "灭火器采购");
        // The newest order comes first, so row 0 is the other supplier's order, and it is the one
        // deleted.
        assertShows(list, "灭火器采购(2)", "金盾灭火器厂");
        rowClick(list, R.id.list_order_extinguisher_form, 0, R.id.btn_delete);
        okLatest();
        okLatest();
        assertShows(list, "灭火器采购(1)", "华安消防器材厂");
        // Deleting the order removes its form and its item lines, and leaves only the line of the
        // order that is kept.
        assertNull(backend.store().find("orderExtinguisherForm", other));
        assertEquals(1, backend.store().table("orderExtinguisherItem").size());
        assertEquals(mine, backend.store().table("orderExtinguisherItem").get(0).get("formId"));
    }

    /** H5: the general manager drops a saved line, prices the other and approves; the order goes to the supplier. */
    @Test
    public void generalManagerApprovesWithEditedLines() {
        Object id = form("orderExtinguisher", "{'providerUser':{'id':4},'priceTotalAll':0.0}", "extinguisherType", 1, 3, 2, 2);
        Activity panel = task("13800000016", "总经理审批");
        rowClick(panel, LINES, 1, R.id.btn_delete);
        okLatest();
        edit(panel, LINES, 0, R.id.edt_price, "110");
        // Passing 0 checks no radio, so the task asks for a pass or fail choice and is not sent.
        assertEquals("请选择操作结果，通过/不通过！", submitTask(panel, 0));
        assertEquals("提交成功！", submitTask(panel, R.id.rb_agree));
        okLatest();
        JSONObject form = row("orderExtinguisherForm", id);
        // ghsfh is the supplier shipping step, the same step that the shipping test jumps to.
        assertEquals("ghsfh", form.getString("actId"));
        // 3 units at 110 make 330.0, which is saved as both the form total and the single line's
        // priceTotal.
        assertEquals(330.0, form.getDoubleValue("priceTotalAll"), 0);
        assertEquals(1, backend.store().table("orderExtinguisherItem").size());
        assertEquals(330.0, backend.store().table("orderExtinguisherItem").get(0).getDoubleValue("priceTotal"), 0);
    }

    /**
     * H5 refused: the applicant adjusts the lines of an order raised in the app at tzsq and sends it back for approval,
     * where the saved lines load again; C6 shows the steps.
     */
    @Test
    public void refusedOrderIsAdjustedByTheApplicant() {
        Activity list = menu(login("13800000001"), "灭火器采购");
        list.findViewById(R.id.btn_add).performClick();
        Activity raise = next(list);
        addItem(raise, 0, "3");
        pick(raise, R.id.spinner_providerUser, "华安");
        click(raise, "提交");
        okLatest();
        okLatest();
        Object id = backend.store().table("orderExtinguisherForm").get(0).get("id");
        // Refusing sends the order back to the applicant's adjust task.
        assertEquals("提交成功！", submitTask(task("13800000016", "总经理审批"), R.id.rb_refuse));
        Activity panel = task("13800000001", "调整申请");
        edit(panel, LINES, 0, R.id.edt_quantity, "4");
        edit(panel, LINES, 0, R.id.edt_price, "100");
        assertEquals("提交成功！", submitTask(panel, R.id.rb_agree));
        // After the adjusted order is sent again, it returns to the general manager step, zjlsp.
        assertEquals("zjlsp", row("orderExtinguisherForm", id).getString("actId"));
        assertEquals(4, backend.store().table("orderExtinguisherItem").get(0).getIntValue("quantity"));
        click(panel, "流程记录");
        ViewPiActivity pi = next(panel);
        assertShows(pi, "总经理审批", "候选人：", "总经理", "调整申请", "处理人：", "系统管理员");
        Activity again = task("13800000016", "总经理审批");
        // The edited line loads again as 4 units at 100, which makes 400.0.
        assertShows(again, "4kg干粉灭火器", "(1)", "￥400.0元");
        assertEquals("提交成功！", submitTask(again, R.id.rb_agree));
        assertShows(task("13800000004", "供货商发货"), "4kg干粉灭火器", "(1)");
    }

    /** H6: the supplier enters serial ranges; each mistake the code checks is shown, matching ranges ship the order. */
    @Test
    public void supplierShipsWithSerialRangesMatchingTheQuantities() {
        Object id = form("orderExtinguisher", "{'providerUser':{'id':4},'priceTotalAll':0.0}", "extinguisherType", 1, 3, 2, 1);
        // The order moves straight to the supplier shipping step, acting as user 1, without the
        // approval tasks.
        backend.flow().jump("orderExtinguisher", id, "ghsfh", backend.store().find("user", 1));
        Activity panel = task("13800000004", "供货商发货");
        // Each submit with 0 is checked before anything is saved, so the same panel shows the next
        // error each time.
        assertEquals("4kg干粉灭火器起始序列号不能为空！", submitTask(panel, 0));
        edit(panel, LINES, 0, R.id.edt_serialStart_1, "2024aa001aa");
        edit(panel, LINES, 0, R.id.edt_serialEnd_1, "2025AA002AA");
        // The start and end serials differ in more than their number part, so they are refused as
        // different segments.
        assertEquals("条目：4kg干粉灭火器 起始序列号和终止序列号不在同一号段", submitTask(panel, 0));
        edit(panel, LINES, 0, R.id.edt_serialEnd_1, "2024AA000AA");
        // An end serial of 000 is below the start of 001.
        assertEquals("条目：4kg干粉灭火器 终止序列号必须大于等于起始序列号", submitTask(panel, 0));
        // The range from 001 to 002 covers 2 of the 3 units.
        edit(panel, LINES, 0, R.id.edt_serialEnd_1, "2024AA002AA");
        edit(panel, LINES, 0, R.id.edt_serialStart_2, "2024-9");
        edit(panel, LINES, 0, R.id.edt_serialEnd_2, "2024-12");
        // A second range that does not match the serial format is named in the error.
        assertEquals("条目：4kg干粉灭火器 2024-9 - 2024-12 不是有效的序列号格式！", submitTask(panel, 0));
        edit(panel, LINES, 0, R.id.edt_serialStart_2, "");
        edit(panel, LINES, 0, R.id.edt_serialEnd_2, "");
        // Clearing range 2 leaves only the range from 001 to 002, which is 2 serials against a
        // quantity of 3.
        assertEquals("条目：4kg干粉灭火器 数量不匹配 需要:3 实际:2", submitTask(panel, 0));
        edit(panel, LINES, 0, R.id.edt_serialStart_3, "2024AA010AA");
        edit(panel, LINES, 0, R.id.edt_serialEnd_3, "2024AA010AA");
        edit(panel, LINES, 1, R.id.edt_serialStart_1, "2024AA020AA");
        edit(panel, LINES, 1, R.id.edt_serialEnd_1, "2024AA020AA");
        assertEquals("提交成功！", submitTask(panel, 0));
        assertEquals("qrsh", row("orderExtinguisherForm", id).getString("actId"));
        Activity receipt = task("13800000003", "确认收货");
        // The start serial was typed in lower case and comes back in upper case.
        assertShows(receipt, "2024AA001AA", "2024AA010AA", "2024AA020AA");
        assertEquals("提交成功！", submitTask(receipt, R.id.rb_agree));
        assertEquals("已完成", row("orderExtinguisherForm", id).getString("actName"));
    }
}

/*
 * Drives the repair-order list screen through Robolectric. It covers creating an order with the
 * form's checks, filtering and counting in the search dialog, the map view, and the row popup
 * menu's edit, settle, cancel-settle, delete and fault-report actions, which depend on the user's
 * role. Each test seeds orders with repairOrder and sub, logs in, and checks both the screen text
 * and the backend's tables and open workflow task. rowMenu picks a visible popup entry by title
 * and returns null when that entry is not offered; the role checks rely on that null.
 */
package com.melvoza.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.melvoza.R;
import com.melvoza.activity.RepairOrderListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import stub.server.Api;

/** G1, G3–G6: the repair-order list from the home menu 维修订单, its search, statistics, new form and row menu. */
public class RepairOrderTest extends StockSupport {

    /** G3: a new order needs customer, address and contacts; its lines give the total; it shows in the list at 订单确认. */
    @Test
    public void createARepairOrder() {
        // The list title carries the order count, zero before anything is seeded.
        RepairOrderListActivity list = menu(login("13800000001"), "维修订单");
        assertShows(list, "维修订单(0)");
        press(list, R.id.btn_add);
        // Adding opens the order panel, which at once opens the customer picker. next is called
        // twice in that order to get both screens.
        Activity panel = next(list), customers = next(panel);
        // Selects customer row 1 with its select button. back returns to the panel with the
        // customer filled in.
        rowClick(customers.getWindow().getDecorView(), R.id.list_customer, 1, R.id.btn_select);
        back(panel, customers);
        click(panel, "提交");
        // Each submit reports only the first failing check. The address is checked first, then the
        // number of chosen contacts.
        assertEquals("地址不能为空！", okLatest());
        type(panel, R.id.edt_address, "北京市东城区东直门外大街10号");
        click(panel, "提交");
        assertEquals("负责人选择的数量不正确！", okLatest());
        ListView contacts = panel.findViewById(R.id.lv_customerUserNames);
        // Tapping the first contact selects it, which gives the （1/1） count asserted below.
        contacts.performItemClick(contacts.getChildAt(0), 0, 0);
        // Two lines: type position 0 with quantity 2 and type position 1 with quantity 1. The
        // quantity is 3 (2 + 1), and the list later shows that 3 with the total of 168.
        addLine(panel, 0, "2");
        addLine(panel, 1, "1");
        assertShows(panel, "城东商场", "东城网点", "朝阳片区", "（1/1）", "（2）", "￥168.0元");
        click(panel, "提交");
        // The first okLatest answers the submit confirmation, and the second returns the result
        // message.
        okLatest();
        assertEquals("提交成功！", okLatest());
        back(list, panel);
        assertShows(list, "维修订单(1)", "城东商场", "订单确认", "赵经理(13900000011)", "3", "￥168元", "未结算");
        // The new order's workflow task waits at step ddqr, the order confirmation.
        JSONObject task = backend.flow().openTask("repairExtinguisherBaseForm", 1, "ddqr");
        assertEquals("diqujingli", task.getString("role"));
        // One stored line for each added type.
        assertEquals(2, backend.store().table("repairExtinguisherItem").size());
    }

    /** G1: the search dialog filters by stage, settlement and texts; 统计 counts settled/all orders and sums for a department. */
    @Test
    public void findRepairOrdersAndCountThem() {
        // The first order is moved to stage fwz and marked settled with a settlement time. The
        // other two orders keep their default stage, which shows as 订单确认.
        sub(repairOrder(ago(2), "fwz", 1, 2)).fluentPut("jiesuanFlag", true).put("jiesuanTime", "2025-02-01 10:00:00");
        repairOrder(ago(2), null, 2, 1);
        JSONObject other = repairOrder(ago(2), null, 3, 1);
        // The third order is moved to department and region 3 and to customer 2. The 东城网点
        // statistics below therefore cover only the first two orders.
        sub(other).fluentPut("department", Api.obj("id", 3)).fluentPut("departmentRegion", Api.obj("id", 3)).put("customer", Api.obj("id", 2));
        RepairOrderListActivity list = menu(login("13800000002"), "维修订单");
        assertShows(list, "维修订单(3)", "李先生", "西城网点");
        press(list, R.id.btn_search);
        Dialog search = ShadowDialog.getLatestDialog();
        choose((Spinner) search.findViewById(R.id.spinner_lcjd), "订单确认");
        search.findViewById(R.id.btn_ok).performClick();
        settle();
        // Stage 订单确认 matches the two orders seeded without a stage.
        assertShows(list, "维修订单(2)");
        // The same dialog object is reused, so these picks add to its current state. Settled, 服务中
        // and customer text 城东 together leave only the first order, with a total of ￥96.
        choose((Spinner) search.findViewById(R.id.spinner_jszt), "已结算");
        choose((Spinner) search.findViewById(R.id.spinner_lcjd), "服务中");
        ((EditText) search.findViewById(R.id.edt_customer_name)).setText("城东");
        search.findViewById(R.id.btn_ok).performClick();
        settle();
        assertShows(list, "维修订单(1)", "服务中", "￥96元", "已结算[2025-02-01 10:00:00]");
        // Reopens the same dialog and changes only the department before asking for statistics.
        press(list, R.id.btn_search);
        choose((Spinner) search.findViewById(R.id.spinner_department), "东城网点");
        search.findViewById(R.id.btn_tongji).performClick();
        settle();
        // For the two 东城网点 orders, one is settled: 1/2 by count, and 96.0 of 168.0 by amount. The
        // unsettled order therefore accounts for 72.0 (168.0 − 96.0). Lines are joined with \r\n.
        assertEquals("查询条件：网点：东城网点\r\n已结算/订单数量：1/2\r\n已结算/金额：96.0/168.0", okLatest());
    }

    /** G2: the title bar's 地图 marks the located orders that the filters select; tapped again it brings the list back. */
    @Test
    public void repairOrdersOnTheMap() {
        repairOrder(ago(2), "fwz", 1, 2);
        repairOrder(ago(2), null, 2, 1);
        // Without a latitude the third order has no position, so the map view counts and marks
        // only two orders.
        sub(repairOrder(ago(2), null, 3, 1)).remove("latitude");
        RepairOrderListActivity list = menu(login("13800000001"), "维修订单");
        click(list, "地图");
        assertShows(list, "维修订单(2)");
        assertEquals(2, list.aMap.getMapScreenMarkers().size());
        // Marker 0 sits at latitude 39.94. The tolerance only absorbs floating-point error.
        assertEquals(39.94, list.aMap.getMapScreenMarkers().get(0).getPosition().latitude, 1e-9);
        press(list, R.id.btn_search);
        Dialog search = ShadowDialog.getLatestDialog();
        choose((Spinner) search.findViewById(R.id.spinner_lcjd), "服务中");
        search.findViewById(R.id.btn_ok).performClick();
        settle();
        assertShows(list, "维修订单(1)");
        // After filtering to 服务中, the single remaining marker carries object 1.
        assertEquals(1, list.aMap.getMapScreenMarkers().get(0).getObject());
        // A second tap on 地图 returns to the list and keeps the filtered count.
        click(list, "地图");
        assertShows(list, "维修订单(1)", "城东商场");
    }

    /** G4: admin changes an order's address and contacts' line-up from the row menu; the list shows the change. */
    @Test
    public void editARepairOrder() {
        repairOrder(ago(2), "fwz", 1, 2);
        RepairOrderListActivity list = menu(login("13800000001"), "维修订单");
        rowMenu(list, 0, "编辑");
        Activity panel = next(list);
        assertShows(panel, "城东商场", "北京市东城区东直门外大街10号", "（1/1）");
        // Clearing the address triggers the same required-field check on edit as on create.
        type(panel, R.id.edt_address, "");
        click(panel, "提交");
        assertEquals("地址不能为空！", okLatest());
        type(panel, R.id.edt_address, "北京市东城区东四北大街8号");
        click(panel, "提交");
        okLatest();
        assertEquals("提交成功！", okLatest());
        back(list, panel);
        assertShows(list, "北京市东城区东四北大街8号");
        // Editing the address leaves the stored line quantity of 2 untouched.
        assertEquals(2, backend.store().table("repairExtinguisherItem").get(0).getIntValue("quantity"));
        // For this other user, the row menu has no visible 编辑 entry, so rowMenu returns null.
        assertNull(rowMenu(menu(login("13800000013"), "维修订单"), 0, "编辑"));
    }

    /** G5: the regional accountant settles, admin cancels the settlement and deletes; others are not offered these. */
    @Test
    public void settleCancelAndDeleteARepairOrder() {
        JSONObject order = repairOrder(ago(2), "fwz", 1, 2);
        // The regional finance user gets 结算 but not 删除.
        RepairOrderListActivity list = menu(login("13800000007"), "维修订单");
        assertNull(rowMenu(list, 0, "删除"));
        rowMenu(list, 0, "结算");
        assertEquals("确定结算吗？", okLatest());
        assertEquals("提交成功！", okLatest());
        // After settling, the row shows 已结算 followed by the settler's name and a bracketed time;
        // only that prefix is checked.
        assertShows(list, "已结算(陈静[");
        // A settled order no longer offers 结算.
        assertNull(rowMenu(list, 0, "结算"));
        list = menu(login("13800000001"), "维修订单");
        rowMenu(list, 0, "取消结算");
        okLatest();
        assertEquals("提交成功！", okLatest());
        assertShows(list, "未结算");
        // Cancelling clears jiesuanFlag on the order's sub-form.
        assertFalse(sub(order).getBooleanValue("jiesuanFlag"));
        rowMenu(list, 0, "删除");
        okLatest();
        assertEquals("删除成功！", okLatest());
        assertShows(list, "维修订单(0)");
        // Deleting an order removes its lines and its open workflow task as well.
        assertTrue(backend.store().table("repairExtinguisherItem").isEmpty());
        assertNull(backend.flow().openTask("repairExtinguisherBaseForm", order.get("id"), null));
    }

    /** G6: an order in service gets a fault report with abnormal lines, which sends it to 报障处理. */
    @Test
    public void reportAFaultOnARepairOrder() {
        JSONObject order = repairOrder(ago(2), "fwz", 1, 2);
        RepairOrderListActivity list = menu(login("13800000013"), "维修订单");
        rowMenu(list, 0, "报障");
        Activity report = next(list);
        // An empty report is refused before any dialog about the order is shown.
        click(report, "提交");
        assertEquals("请添加报障的异常条目！", okLatest());
        press(report, R.id.btn_add_abnormal_item);
        Dialog d = ShadowDialog.getLatestDialog();
        // choose selects the spinner entry by part of its text, so 4kg picks the full 4kg type
        // name shown in the summary below.
        choose((Spinner) d.findViewById(R.id.spinner_extinguisherType), "4kg");
        choose((Spinner) d.findViewById(R.id.spinner_abnormalType), "压力表损坏");
        ((EditText) d.findViewById(R.id.edt_quantity)).setText("2");
        d.findViewById(R.id.btn_ok).performClick();
        type(report, R.id.edt_memo, "两具压力表碎裂");
        click(report, "提交");
        // The confirmation quotes the sub-form's num.
        assertEquals("确认为维修订单：" + sub(order).getString("num") + " 提交报障？", okLatest());
        assertEquals("提交成功！", okLatest());
        back(list, report);
        assertShows(list, "报障处理");
        // Once the order is at 报障处理, 报障 is no longer offered for it.
        assertNull(rowMenu(list, 0, "报障"));
        JSONObject form = backend.store().table("repairExtinguisherBaozhangForm").get(0);
        // Each abnormal line is summarised as type-abnormality×quantity in
        // str_repairExtinguisherBaozhangItems.
        assertEquals("4kg干粉灭火器-压力表损坏×2", form.getString("str_repairExtinguisherBaozhangItems"));
        // The fault report moves the task to step bz, assigned to role huifangyuan.
        assertEquals("huifangyuan", backend.flow().openTask("repairExtinguisherBaseForm", order.get("id"), "bz").getString("role"));
    }

    /** Adds a line in the type-and-quantity dialog: type at `pos`, quantity text. */
    static void addLine(Activity panel, int pos, String quantity) {
        // Opens the dialog for adding a type and quantity line on the panel.
        press(panel, R.id.btn_add_lei);
        Dialog d = ShadowDialog.getLatestDialog();
        ((Spinner) d.findViewById(R.id.spinner_leileb_type)).setSelection(pos);
        ((EditText) d.findViewById(R.id.edt_quantity)).setText(quantity);
        // settle runs what the OK button posts, so the panel's counts and total are current before
        // the next step.
        d.findViewById(R.id.btn_ok).performClick();
        settle();
    }

    /** Opens row `row`'s menu and picks `title`; null when the menu does not offer it. */
    static MenuItem rowMenu(Activity list, int row, String title) {
        // Taps the row's action image, which shows a PopupMenu. ShadowPopupMenu's latest popup is
        // taken to be that menu.
        rowClick(list.getWindow().getDecorView(), R.id.lv_repair_order, row, R.id.img_action);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // Hidden items count as not offered. The screen hides actions by role and order state,
            // so a hidden title gives null just like an absent one.
            if (menu.getItem(i).isVisible() && menu.getItem(i).getTitle().toString().equals(title)) {
                // The shadow popup is not tapped, so its click listener is called directly. settle
                // then runs the requests the action posted.
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
                settle();
                return menu.getItem(i);
            }
        }
        // Also reached when the menu has no items at all.
        return null;
    }
}

/*
 * Tests each step of a repair order as opened from a user's task list: confirming or refusing,
 * pickup with a map point, stock-in data collection, releasing with new service numbers, marking
 * workshop extinguishers, maintenance items, fault processing and renewal. It also covers the
 * read-only detail view with its tabs, and scanning. A test seeds an order at a stage with
 * repairOrder, opens the step with task(user, step name), drives the panel or one of its
 * fragments, and answers dialogs with okLatest. It then checks the workflow row's actId or actName
 * and the stored records. inWorkshop writes the state that stock-in would leave.
 */
package com.melvoza.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.melvoza.R;
import com.melvoza.activity.AMapSelectLocationActivity;
import com.melvoza.model.SelectItem;
import com.melvoza.taskActivity.repairExtinguisher.RepairExtinguisherBaseFormInProcessPanel;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stub.server.Api;

/** G7–G14, F9, F10: a repair order's steps from the task list, its detail tabs and the workshop screens they open. */
public class RepairTaskTest extends StockSupport {

    /** G7: the regional manager confirms an order with a changed line-up, or refuses another; each moves on. */
    @Test
    public void confirmOrRefuseARepairOrder() {
        // ago(0) starts the order today. A null stage leaves it at 订单确认.
        JSONObject order = repairOrder(ago(0), null, 1, 2);
        Activity panel = task("13800000008", "订单确认");
        assertShows(panel, "城东商场", "同意", "拒绝", "（1/1）", "4kg干粉灭火器");
        // The line-type counter counts distinct types, here one.
        assertEquals("（1）", text(panel.getWindow().getDecorView(), R.id.lbl_lei_quantity));
        ListView contacts = panel.findViewById(R.id.lv_customerUserNames);
        // The only contact starts selected (（1/1）). This tap deselects it, so the count check at
        // 同意 fails. The second tap at 534 selects it again.
        contacts.performItemClick(contacts.getChildAt(0), 0, 0);
        click(panel, "同意");
        assertEquals("负责人选择的数量不正确！", okLatest());
        contacts.performItemClick(contacts.getChildAt(0), 0, 0);
        // Adds type position 1 with quantity 3 to the existing line of 2. The total quantity
        // becomes 5 (2 + 3), and the total price becomes 312.0.
        RepairOrderTest.addLine(panel, 1, "3");
        click(panel, "同意");
        okLatest();
        assertEquals("提交成功！", okLatest());
        // Confirming moves the order to step rkjj.
        assertEquals("rkjj", row("repairExtinguisherBaseForm", order.get("id")).getString("actId"));
        assertEquals(5, sub(order).getIntValue("totalQuantity"));
        assertEquals(312.0, sub(order).getDoubleValue("priceTotalAll"), 0);
        // A second fresh order, for the refusal path.
        JSONObject other = repairOrder(ago(0), null, 2, 1);
        panel = task("13800000008", "订单确认");
        click(panel, "拒绝");
        assertEquals("确定取消该维修订单吗？", okLatest());
        assertEquals("提交成功！", okLatest());
        // Refusing ends the process with actName 已取消 instead of moving to the next step.
        assertEquals("已取消", row("repairExtinguisherBaseForm", other.get("id")).getString("actName"));
    }

    /** G10: the pickup step uploads the point chosen on the map before completing; data collection warns of missing stock-ins. */
    @Test
    public void submitPickupWithItsLocationAndDataCollectionWithAWarning() {
        JSONObject order = repairOrder(ago(0), "rkjj", 1, 2);
        // Without a stored latitude, submitting this step offers to pick the location on the map.
        sub(order).remove("latitude");
        RepairExtinguisherBaseFormInProcessPanel panel = task("13800000009", "入库交接");
        press(panel, R.id.btn_taskSubmit);
        // Two questions in a row: submit this task, then whether to choose the location on the
        // map.
        assertEquals("确认要提交任务：“入库交接”？", okLatest());
        assertEquals("需要在地图上选择当前位置吗？", okLatest());
        AMapSelectLocationActivity map = next(panel);
        // The point saved is the camera target after this move. settle lets the map's camera
        // callback run before OK is pressed.
        map.aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.9401, 116.4302), 16));
        settle();
        press(map, R.id.btn_ok);
        back(panel, map);
        // The location upload finishes and reports before the task itself is completed.
        assertEquals("位置上传成功！", okLatest());
        assertEquals("提交成功！", okLatest());
        // The chosen latitude is written to the order's sub-form.
        assertEquals(39.9401, sub(order).getDoubleValue("latitude"), 1e-6);
        assertEquals("rksjcj", row("repairExtinguisherBaseForm", order.get("id")).getString("actId"));
        panel = task("13800000003", "入库数据采集");
        press(panel, R.id.btn_taskSubmit);
        okLatest();
        // No stock-ins were made, so ordered 2 versus stocked 0 raises a warning. Answering it
        // still submits.
        assertEquals("条目与入库数据不一致：4kg干粉灭火器 订单数量2，入库数量0。确定继续提交吗？", okLatest());
        assertEquals("提交成功！", okLatest());
        // The order moves on to jxck.
        assertEquals("jxck", row("repairExtinguisherBaseForm", order.get("id")).getString("actId"));
    }

    /** G11, G9: the store keeper takes a known extinguisher and a newly collected one into the workshop; the tabs show them. */
    @Test
    public void takeExtinguishersIntoTheWorkshop() {
        JSONObject order = repairOrder(ago(0), "rksjcj", 1, 2);
        // A known extinguisher, found later by its service number WX100001, in status 服役.
        extinguisher("2024AA000101AA", "WX100001", null, 1, 0).put("statusName", "服役");
        RepairExtinguisherBaseFormInProcessPanel panel = task("13800000003", "入库数据采集");
        // The stock-in button lives on the overhaul fragment's view, not on the panel itself.
        press(panel.overhaulFragment.getView(), R.id.btn_ruku);
        Activity ruku = next(panel);
        click(ruku, "提交");
        // The warehouse is checked before any number.
        assertEquals("请选择仓库！", okLatest());
        pick(ruku, R.id.spinner_storeHouse, "东城-检修库");
        type(ruku, R.id.edt_extinguisherNumber, "WX100001");
        type(ruku, R.id.edt_cylinderNumber, "123456");
        click(ruku, "提交");
        // Six digits fail, because only 8- or 10-digit cylinder numbers are accepted.
        assertEquals("只支持8位或10位的钢瓶号！", okLatest());
        type(ruku, R.id.edt_cylinderNumber, "12345678");
        // A valid eight-digit cylinder number together with the known service number goes straight
        // in with no dialog. It becomes result 1 below.
        click(ruku, "提交");
        type(ruku, R.id.edt_extinguisherNumber, "WX100009");
        type(ruku, R.id.edt_cylinderNumber, "22222222");
        click(ruku, "提交");
        // An unknown service number is refused while data collection is off.
        assertEquals("未找到灭火器 WX100009，请开启数据采集后入库！", okLatest());
        // Without collecting, a service number alone is enough: a blank cylinder number is not checked.
        type(ruku, R.id.edt_cylinderNumber, "");
        click(ruku, "提交");
        assertEquals("未找到灭火器 WX100009，请开启数据采集后入库！", okLatest());
        ((Switch) ruku.findViewById(R.id.switch_collectDataFlag)).setChecked(true);
        type(ruku, R.id.edt_cylinderNumber, "87654321");
        pick(ruku, R.id.spinner_extinguisherType, "4kg");
        pick(ruku, R.id.spinner_providerUser, "华安");
        // A maker added on the way goes first in the list; the one chosen stays chosen.
        click(ruku, "添加");
        Dialog maker = ShadowDialog.getLatestDialog();
        ((EditText) maker.findViewById(R.id.edt_name)).setText("金盾消防");
        maker.findViewById(R.id.btn_ok).performClick();
        // Two dialogs follow adding the maker; both are answered.
        okLatest();
        okLatest();
        // The maker picked before the addition remains selected even though the new maker is
        // placed first in the list.
        assertEquals("华安消防器材厂", ((SelectItem) ((Spinner) ruku.findViewById(R.id.spinner_providerUser)).getSelectedItem()).getName());
        type(ruku, R.id.edt_manufactureDate, "2023-06-01");
        click(ruku, "提交");
        assertEquals("确认要将灭火器 87654321 入库：东城-检修库?", okLatest());
        // Results are listed newest first and numbered in the order they arrived.
        assertEquals("[2.灭火器 87654321 数据采集完成，已入库：东城-检修库, 1.灭火器 WX100001 已入库：东城-检修库]", results(ruku).toString());
        back(panel, ruku);
        // Two stock-ins and no releases show as 2/0/2 on the type line. The release test turns
        // this into 2/2/2.
        assertShows(panel, "条目(1)", "检修(2)", "服役(0)", "4kg干粉灭火器:2/0/2", "带供货商的条目为：\n4kg干粉灭火器[华安消防器材厂] × 2");
        // The collected row shows the typed manufacture date and a date ten years later.
        assertShows(panel.overhaulFragment.getView(), "87654321", "华安消防器材厂", "2023-06-01", "2033-06-01");
        assertEquals(2, panel.overhaulFragment.getExtinguisherList().size());
        press(panel, R.id.btn_taskSubmit);
        okLatest();
        assertEquals("提交成功！", okLatest());
        assertEquals("jxck", row("repairExtinguisherBaseForm", order.get("id")).getString("actId"));
    }

    /** G12: released extinguishers get a new service number (a used one is refused) and their maintenance data; then jxck submits. */
    @Test
    public void releaseRepairedExtinguishers() {
        JSONObject order = repairOrder(ago(0), "jxck", 1, 2);
        inWorkshop(order, "11111111", 1);
        inWorkshop(order, "22222222", 1);
        // A maintenance item for type 1 on this order supplies the pressure, weight and staff
        // names that the released rows show later.
        backend.store().insert("maintenanceItem", Api.obj("repairExtinguisherSubForm", Api.obj("id", sub(order).get("id")), "extinguisherType", Api.obj("id", 1),
                "extinguisherTypeName", "4kg干粉灭火器", "providerName", "华安消防器材厂", "pressure", 1.2, "weight", 4.5, "weixiuyuanName", "吴刚",
                "jianyanyuanName", "徐丽", "maintenanceDate", "2025-01-05"));
        RepairExtinguisherBaseFormInProcessPanel panel = task("13800000003", "检修出库");
        press(panel, R.id.btn_taskSubmit);
        okLatest();
        // The step cannot be submitted while the workshop still holds extinguishers.
        assertEquals("检修库内存在未出库的灭火器，不允许提交！", okLatest());
        press(panel.serviceFragment.getView(), R.id.btn_chuku);
        Activity chuku = next(panel);
        click(chuku, "提交");
        // At least one of the serial or service number and the cylinder number is required.
        assertEquals("序列号/维修编号、钢瓶号不能同时为空！", okLatest());
        type(chuku, R.id.edt_cylinderNumber, "11111111");
        type(chuku, R.id.edt_newServiceNumber, "WX200001");
        click(chuku, "提交");
        // The first release above took WX200001, so reusing it for the second extinguisher is
        // refused.
        type(chuku, R.id.edt_cylinderNumber, "22222222");
        type(chuku, R.id.edt_newServiceNumber, "WX200001");
        click(chuku, "提交");
        assertEquals("维修编号 WX200001 已被其他灭火器使用！", okLatest());
        type(chuku, R.id.edt_newServiceNumber, "WX200002");
        click(chuku, "提交");
        assertEquals("[2.灭火器 22222222 已出库，维修编号：WX200002, 1.灭火器 11111111 已出库，维修编号：WX200001]", results(chuku).toString());
        back(panel, chuku);
        // Both extinguishers have been released: none remain in the workshop and two are in
        // service, giving 2/2/2.
        assertShows(panel, "检修(0)", "服役(2)", "4kg干粉灭火器:2/2/2");
        // Weight and pressure are shown with their units, Kg and MPa.
        assertShows(panel.serviceFragment.getView(), "WX200002", "4.5Kg", "1.2MPa", "吴刚", "徐丽");
        press(panel, R.id.btn_taskSubmit);
        okLatest();
        assertEquals("提交成功！", okLatest());
        // The order moves on to ckjj.
        assertEquals("ckjj", row("repairExtinguisherBaseForm", order.get("id")).getString("actId"));
    }

    /** G13: the store keeper marks workshop extinguishers lost, scrapped or destroyed, each after two confirmations. */
    @Test
    public void markWorkshopExtinguishersLostScrappedOrDestroyed() {
        JSONObject order = repairOrder(ago(0), "jxck", 1, 3);
        // The workshop list shows the last-inserted extinguisher first. Each loop therefore marks
        // row 0 in turn: first lost, then scrapped, then the first-inserted one is destroyed.
        JSONObject gone = inWorkshop(order, "33333333", 1), scrapped = inWorkshop(order, "22222222", 1), lost = inWorkshop(order, "11111111", 1);
        RepairExtinguisherBaseFormInProcessPanel panel = task("13800000003", "检修出库");
        View overhaul = panel.overhaulFragment.getView();
        String[][] marks = {{"丢失", "标记为丢失"}, {"报废", "标记为报废"}, {"撤销", "的所有数据"}};
        int[] buttons = {R.id.btn_lose, R.id.btn_baofei, R.id.btn_chexiao};
        for (int i = 0; i < 3; i++) {
            rowClick(overhaul, R.id.list_extinguisher, 0, buttons[i]);
            // Each mark asks three times: the question naming the action, a second confirmation
            // starting with 再次确认, and then the result.
            assertTrue(okLatest().endsWith(marks[i][1] + "？"));
            assertTrue(okLatest().startsWith("再次确认"));
            assertEquals("提交成功！", okLatest());
        }
        // The type line drops from 3 to 2 in its first number because the destroyed record is
        // gone.
        assertShows(panel, "检修(0)", "4kg干粉灭火器:2/0/3");
        assertEquals("丢失", row("extinguisher", lost.get("id")).getString("statusName"));
        assertEquals("已报废", row("extinguisher", scrapped.get("id")).getString("statusName"));
        // 撤销 deletes the extinguisher row entirely, unlike the other two marks, which only change
        // statusName.
        assertNull(row("extinguisher", gone.get("id")));
    }

    /** F10: admin records a maintenance item on an order (after the check for a maker) and removes it again. */
    @Test
    public void recordAndRemoveAMaintenanceItem() {
        repairOrder(ago(0), "jxck", 1, 2);
        Activity list = menu(login("13800000001"), "维修订单");
        ListView rows = list.findViewById(R.id.lv_repair_order);
        // Tapping a row, rather than opening a task, opens the order's detail panel.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        RepairExtinguisherBaseFormInProcessPanel panel = next(list);
        press(panel.itemsFragment.getView(), R.id.btn_addMaintenanceItem);
        Activity add = next(panel);
        // The add screen is prefilled with the service company's name and phone.
        assertShows(add, "安盾消防服务有限公司", "010-65000001");
        click(add, "提交");
        // The maker is checked first.
        assertEquals("请选择生产厂家！", okLatest());
        pick(add, R.id.spinner_providerUser, "华安");
        pick(add, R.id.spinner_extinguisherType, "4kg");
        type(add, R.id.edt_pressure, "1.2");
        type(add, R.id.edt_weight, "4.5");
        type(add, R.id.edt_quantity, "2");
        pick(add, R.id.spinner_weixiuyuan, "吴刚");
        pick(add, R.id.spinner_jianyanyuan, "徐丽");
        click(add, "提交");
        assertEquals("确认要添加该条目？", okLatest());
        assertEquals("提交成功！", okLatest());
        back(panel, add);
        View items = panel.itemsFragment.getView();
        // The new item also records the user who entered it.
        assertShows(items, "4kg干粉灭火器", "华安消防器材厂", "2", "1.2", "4.5", "吴刚", "徐丽", "系统管理员");
        rowClick(items, R.id.lv_maintenanceItems, 0, R.id.btn_delete);
        okLatest();
        assertEquals("删除成功！", okLatest());
        assertTrue(backend.store().table("maintenanceItem").isEmpty());
        // Deleting empties both the table and the item list on screen.
        assertEquals(0, ((ListView) items.findViewById(R.id.lv_maintenanceItems)).getCount());
    }

    /** G14: the follow-up clerk completes the fault report (result, abnormal line) before the bz step submits to pickup. */
    @Test
    public void processAFaultReport() {
        JSONObject order = repairOrder(ago(0), "fwz", 1, 2);
        JSONObject report = backend.store().insert("repairExtinguisherBaozhangForm", Api.obj("repairExtinguisherSubFormId", sub(order).get("id"),
                "phoneNumber", "赵经理(13900000011)", "memo", "压力不足", "result", 0, "applyTime", "2025-01-05 09:00:00", "strBaozhangDate", "2025-01-05"));
        // Moves the workflow of this order directly to step bz as user 1, without going through
        // the fault-report screen.
        backend.flow().jump("repairExtinguisher", order.get("id"), "bz", row("user", 1));
        RepairExtinguisherBaseFormInProcessPanel panel = task("13800000010", "报障处理");
        assertShows(panel, "报障(1)");
        press(panel, R.id.btn_taskSubmit);
        okLatest();
        // Submitting the bz step requires the fault report's state to be updated first.
        assertEquals("本节点需要完成报障的状态更新。", okLatest());
        rowClick(panel.faultFragment.getView(), R.id.lv_baozhang_form, 0, R.id.btn_complete);
        Activity edit = next(panel);
        click(edit, "提交");
        // A result must be chosen before saving.
        assertEquals("请选择处理结果！", okLatest());
        pick(edit, R.id.spinner_result, "异常");
        press(edit, R.id.btn_add_baozhang_item);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        choose((android.widget.Spinner) d.findViewById(R.id.spinner_extinguisherType), "4kg");
        choose((android.widget.Spinner) d.findViewById(R.id.spinner_abnormalType), "喷嘴阻塞");
        ((android.widget.EditText) d.findViewById(R.id.edt_quantity)).setText("1");
        d.findViewById(R.id.btn_ok).performClick();
        click(edit, "提交");
        okLatest();
        assertEquals("提交成功！", okLatest());
        back(panel, edit);
        // The line shows the full abnormality name, although only part of it was used to choose
        // it.
        assertShows(panel.faultFragment.getView(), "异常", "4kg干粉灭火器-喷嘴阻塞或喷嘴老化×1", "周敏");
        press(panel, R.id.btn_taskSubmit);
        okLatest();
        assertEquals("提交成功！", okLatest());
        // Processing the fault sends the order back to pickup, step rkjj.
        assertEquals("rkjj", row("repairExtinguisherBaseForm", order.get("id")).getString("actId"));
        // The report gets a completion time dated today.
        assertTrue(row("repairExtinguisherBaozhangForm", report.get("id")).getString("completeTime").startsWith(ago(0)));
    }

    /** G8: an order near its end reminds the sales clerk; renewing needs settlement and starts a new year, lost contact ends it. */
    @Test
    public void decideOnRenewal() {
        String start = java.time.LocalDate.now().minusYears(1).plusDays(10).toString();
        JSONObject lost = repairOrder(start, "fwz", 2, 1), order = repairOrder(start, "fwz", 1, 2);
        JSONObject inService = extinguisher(null, "WX300001", null, 2, 0);
        // An in-service extinguisher tied to the first order, which this test later marks as
        // having lost contact.
        inService.fluentPut("statusName", "服役").fluentPut("repairFlag", true).put("repairOrderId", sub(lost).get("id"));
        assertEquals("xfts", row("repairExtinguisherBaseForm", order.get("id")).getString("actId"));
        Activity panel = task("13800000013", "续费提醒");
        assertShows(panel, "续租", "不续租", "失联", "4kg干粉灭火器");
        click(panel, "续租");
        // Renewal is refused while the order is unsettled.
        assertEquals("该订单尚未结算，不能提交！", okLatest());
        sub(order).put("jiesuanFlag", true);
        // The task is opened again after jiesuanFlag is set.
        panel = task("13800000013", "续费提醒");
        click(panel, "续租");
        okLatest();
        assertEquals("提交成功！", okLatest());
        JSONObject renewed = row("repairExtinguisherBaseForm", order.get("id"));
        assertEquals("ddqr", renewed.getString("actId"));
        // Renewal sends the order back to ddqr and adds another year to the term: end = start + 2
        // years.
        assertEquals(java.time.LocalDate.parse(start).plusYears(2).toString(), sub(renewed).getString("endDate"));
        // The next 续费提醒 task opened here is the first order's, the one to be marked as lost
        // contact.
        panel = task("13800000013", "续费提醒");
        click(panel, "失联");
        assertEquals("确定无法联系到客户吗？", okLatest());
        assertEquals("提交成功！", okLatest());
        assertEquals("已失联", row("repairExtinguisherBaseForm", lost.get("id")).getString("actName"));
        // Lost contact marks that order's in-service extinguisher as 丢失.
        assertEquals("丢失", inService.getString("statusName"));
        Activity list = menu(login("13800000001"), "维修订单");
        ListView rows = list.findViewById(R.id.lv_repair_order);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        RepairExtinguisherBaseFormInProcessPanel detail = next(list);
        // The renewed order's detail shows the previous line-up, and the type line reads 0/0/2.
        assertShows(detail, "存在业务变更，上一份订单条目为：\n4kg干粉灭火器 × 2", "4kg干粉灭火器:0/0/2");
    }

    /** G9: a repair order opened from the list shows its five tabs with their counts, the in/out log and the process history. */
    @Test
    public void followARepairOrdersDetail() {
        JSONObject order = repairOrder(ago(0), "fwz", 1, 2);
        inWorkshop(order, "11111111", 1);
        // The second extinguisher is turned into an in-service one with service number WX200001.
        JSONObject served = inWorkshop(order, "22222222", 1).fluentPut("statusName", "服役").fluentPut("repairFlag", true).fluentPut("serviceNumber", "WX200001");
        // Without a storeHouse it no longer counts as held in the workshop.
        served.remove("storeHouse");
        backend.store().insert("extinguisherInoutLog", Api.obj("extinguisherId", String.valueOf(served.get("id")), "cylinderNumber", "22222222",
                "extinguisherTypeId", 1, "extinguisherTypeName", "4kg干粉灭火器", "sourceStoreHouseNum", "东城-检修库", "targetStoreHouseNum", "客户：城东商场",
                "actionUserName", "张强", "inOutDate", "2025-01-02 10:00:00", "type", 2, "repairOrderId", sub(order).get("id")));
        // A fault report stored with result 2, which the fault tab shows as 异常.
        backend.store().insert("repairExtinguisherBaozhangForm", Api.obj("repairExtinguisherSubFormId", sub(order).get("id"), "memo", "压力不足", "result", 2));
        Activity list = menu(login("13800000013"), "维修订单");
        ListView rows = list.findViewById(R.id.lv_repair_order);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        RepairExtinguisherBaseFormInProcessPanel panel = next(list);
        assertShows(panel, "条目(1)", "检修(1)", "服役(1)", "报障(1)", "出入库(3)", "城东商场", "赵经理(13900000011)", "4kg干粉灭火器:2/1/2");
        // The panel is opened from the list, not from a task, so it offers no submit button.
        assertEquals(View.GONE, panel.findViewById(R.id.btn_taskSubmit).getVisibility());
        assertShows(panel.serviceFragment.getView(), "WX200001", "22222222");
        assertShows(panel.faultFragment.getView(), "压力不足", "异常");
        assertShows(panel.inoutLogFragment.getView(), "东城-检修库", "客户：城东商场", "张强");
        click(panel, "流程记录");
        assertShows(next(panel), "订单确认（已取消）", "地区经理", "开始", "系统管理员");
    }

    /** F9: scanning in a repair order tells its own extinguishers from others and unknown numbers. */
    @Test
    public void checkScannedExtinguishersAgainstTheOrder() {
        JSONObject order = repairOrder(ago(0), "jxck", 1, 2);
        inWorkshop(order, "11111111", 1);
        extinguisher("2024AA000101AA", null, null, 2, 2);
        RepairExtinguisherBaseFormInProcessPanel panel = task("13800000003", "检修出库");
        press(panel.overhaulFragment.getView(), R.id.btn_scanExtinguisher);
        Activity scan = next(panel);
        type(scan, R.id.edt_serviceNumber, "wx-1");
        click(scan, "提交");
        // A malformed service number in lower case is rejected before any lookup.
        assertEquals("请输入正确的灭火器维修编号!", okLatest());
        type(scan, R.id.edt_serviceNumber, "");
        // Looks up by cylinder number alone, after clearing the service number. It becomes result
        // 1.
        type(scan, R.id.edt_cylinderNumber, "11111111");
        click(scan, "提交");
        press(scan, R.id.btn_scanSerialNumber);
        Activity camera = next(scan);
        // The camera screen accepts a typed URL. The serial number comes from its code parameter,
        // as the warning in the results shows.
        type(camera, android.R.id.edit, "https://label.example/q?code=2024AA000101AA");
        press(camera, android.R.id.button1);
        back(scan, camera);
        type(scan, R.id.edt_serviceNumber, "WX999999");
        click(scan, "提交");
        // Three outcomes, newest first: an unknown service number, an extinguisher in stock that
        // belongs to another order, and one of this order's workshop extinguishers.
        assertEquals("[3.未找到灭火器 WX999999！, 2.警告：灭火器 2024AA000101AA 不属于本订单，状态：在库, "
                + "1.灭火器 11111111（4kg干粉灭火器）属于本订单，状态：检修中]", results(scan).toString());
    }

    /** Puts an extinguisher of type `type` into the workshop (东城-检修库) for a repair order, as stock-in does. */
    JSONObject inWorkshop(JSONObject order, String cylinder, int type) {
        // The extinguisher is tied to the order's sub-form, not to the base form. The log entry
        // records the same sub-form id as repairOrderId.
        Object subId = sub(order).get("id");
        // Status 检修中 and repairOrderId together make it count in the order's workshop tab.
        JSONObject e = extinguisher(null, null, cylinder, type, 6).fluentPut("statusName", "检修中").fluentPut("repairOrderId", subId);
        // A type 1 log entry into 东城-检修库 with an empty source, as stock-in would write. The detail
        // tab's 出入库 count includes it.
        backend.store().insert("extinguisherInoutLog", Api.obj("extinguisherId", String.valueOf(e.get("id")), "cylinderNumber", cylinder,
                "extinguisherTypeId", type, "extinguisherTypeName", "4kg干粉灭火器", "sourceStoreHouseNum", "", "targetStoreHouseNum", "东城-检修库",
                "actionUserName", "张强", "inOutDate", "2025-01-01 10:00:00", "type", 1, "repairOrderId", subId));
        return e;
    }
}

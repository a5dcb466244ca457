package com.melvoza.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.melvoza.R;
import com.melvoza.activity.MainPageActivity;
import com.melvoza.activity.RepairOrderListActivity;
import com.melvoza.taskActivity.repairExtinguisher.RepairExtinguisherBaseFormInProcessPanel;

import org.junit.Test;

import java.time.LocalDate;
import java.util.List;

/** The rules the stock and repair jobs rest on: what may be scrapped or stocked in, workshop checks, reminders, departments. */
public class StockRulesTest extends StockSupport {

    /** An extinguisher in service can be neither scrapped nor stocked in loose; one already in the chosen store is refused. */
    @Test
    public void extinguishersInServiceOrInStoreAreRefused() {
        extinguisher("2024AA000501AA", null, null, 1, 0).fluentPut("statusName", "服役").put("repairFlag", true);
        extinguisher("2024AA000502AA", null, null, 1, 6);
        MainPageActivity home = login("13800000003");
        Activity scan = menu(home, "查询灭火器");
        type(scan, R.id.edt_serialNumber, "2024AA000501AA");
        click(scan, "提交");
        Activity detail = next(scan);
        assertShows(detail, "服役");
        click(detail, "报废");
        okLatest();
        assertEquals("该灭火器正在服役，请先回库再报废！", okLatest());
        assertFalse(detail.isFinishing());
        Activity ruku = menu(home, "零散入库");
        pick(ruku, R.id.spinner_storeHouse, "东城-检修库");
        for (String serial : new String[]{"2024AA000501AA", "2024AA000502AA"}) {
            pick(ruku, R.id.spinner_extinguisherType, "4kg");
            pick(ruku, R.id.spinner_providerUser, "华安");
            type(ruku, R.id.edt_serialNumber, serial);
            type(ruku, R.id.dp_manufactureDate, "2024-01-10");
            click(ruku, "提交");
            okLatest();
        }
        assertEquals("[2.灭火器 2024AA000502AA 已在 东城-检修库 中！, 1.灭火器 2024AA000501AA 正在服役，不能入库！]", results(ruku).toString());
    }

    /**
     * Workshop stock-in: a cylinder number unlike the record or taken by another extinguisher is refused, a type the order
     * lacks is taken with a warning; data collection warns of the shortfall, which shows struck through at the next step.
     */
    @Test
    public void workshopStockInChecksNumbersAndTypes() {
        JSONObject order = repairOrder(ago(0), "rksjcj", 1, 2);
        extinguisher("2024AA000601AA", null, "12345678", 2, 0).put("statusName", "服役");
        extinguisher(null, "WX600002", null, 1, 0).put("statusName", "服役");
        RepairExtinguisherBaseFormInProcessPanel panel = task("13800000003", "入库数据采集");
        press(panel.overhaulFragment.getView(), R.id.btn_ruku);
        Activity ruku = next(panel);
        pick(ruku, R.id.spinner_storeHouse, "东城-检修库");
        String[][] entries = {{"2024AA000601AA", "87654321"}, {"2024AA000601AA", "12345678"}, {"WX600002", "12345678"}, {"WX600002", "11112222"}};
        String[] refused = {"钢瓶号 87654321 与灭火器 2024AA000601AA 的记录不符！", null, "钢瓶号 12345678 已被其他灭火器使用！", null};
        for (int i = 0; i < entries.length; i++) {
            type(ruku, R.id.edt_extinguisherNumber, entries[i][0]);
            type(ruku, R.id.edt_cylinderNumber, entries[i][1]);
            click(ruku, "提交");
            if (refused[i] != null) assertEquals(refused[i], okLatest());
        }
        assertEquals("[2.灭火器 WX600002 已入库：东城-检修库, 1.灭火器 2024AA000601AA 已入库：东城-检修库（警告：订单条目中没有8kg干粉灭火器）]",
                results(ruku).toString());
        back(panel, ruku);
        press(panel, R.id.btn_taskSubmit);
        okLatest();
        assertEquals("条目与入库数据不一致：4kg干粉灭火器 订单数量2，入库数量1；8kg干粉灭火器 不在订单条目中。确定继续提交吗？", okLatest());
        okLatest();
        panel = task("13800000003", "检修出库");
        assertShows(panel, "4kg干粉灭火器:1", "总数量：1", "4kg干粉灭火器:1/0/2");
    }

    /** The renewal reminder comes within contract_time_quantum days of an order's end only; a branch user lists his branch's orders. */
    @Test
    public void remindersComeNearTheEndAndBranchesSeeTheirOrders() {
        JSONObject near = repairOrder(LocalDate.now().minusYears(1).plusDays(20).toString(), "fwz", 1, 1);
        JSONObject far = repairOrder(LocalDate.now().minusYears(1).plusDays(60).toString(), "fwz", 1, 1);
        JSONObject west = repairOrder(ago(0), null, 2, 1);
        sub(west).fluentPut("department", row("department", 3)).put("departmentRegion", row("departmentRegion", 3));
        assertEquals("xfts", row("repairExtinguisherBaseForm", near.get("id")).getString("actId"));
        assertEquals("fwz", row("repairExtinguisherBaseForm", far.get("id")).getString("actId"));
        RepairOrderListActivity list = menu(login("13800000008"), "维修订单");
        assertShows(list, "维修订单(2)", "服务中", "东城网点");
        list.findViewById(R.id.btn_search).performClick();
        assertFalse(list.searchDialog.getOutletSpinner().isEnabled());
        List<String> shown = texts(list.getWindow().getDecorView());
        assertTrue(shown.toString(), !shown.contains("西城网点"));
    }
}

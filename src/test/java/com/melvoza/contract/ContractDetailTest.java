/*
 * Drives the detail panel of contract 1 as a storekeeper: stock extinguishers are shipped to the
 * contract, one is marked lost, and scanning tells in-service and lost ones apart. The tab counts
 * the panel shows (lines, in service, lost, in-out, meter readings) are checked after each step.
 */
package com.melvoza.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.melvoza.R;
import com.melvoza.activity.ContractListActivity;
import com.melvoza.activity.ExtinguisherInOutActivity;
import com.melvoza.activity.ScanExtinguisherInCotractActivity;
import com.melvoza.taskActivity.leaseExtinguisher.LeaseExtinguisherBaseFormInProcessPanel;

import org.junit.Test;

import java.util.List;

/** E18, E19, E23–E25, E28, F8, F9: the contract detail, its extinguishers in service, lost ones, stock moves and models. */
public class ContractDetailTest extends ContractTestSupport {

    /**
     * Inserts an in-stock extinguisher with the given id, serial, service number and type id, and
     * fixed provider and storehouse ids.
     */
    void stock(String id, String serial, String service, int type) {
        backend.store().insert("extinguisher", new JSONObject().fluentPut("id", id).fluentPut("serialNumber", serial).fluentPut("serviceNumber", service)
                .fluentPut("extinguisherType", new JSONObject().fluentPut("id", type)).fluentPut("providerUser", new JSONObject().fluentPut("id", 4))
                .fluentPut("storeHouse", new JSONObject().fluentPut("id", 4)).fluentPut("statusName", "在库").fluentPut("manufactureDate", "2026-01-05"));
    }

    /**
     * Returns all texts under the activity's window, which the tests search for tab labels and
     * result lines.
     */
    List<String> shown(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    @Test
    public void shippedExtinguishersServeTheContractUntilOneIsLost() {
        stock("E1", "2026AA1AA0001", "100001", 1);
        stock("E2", "2026AA1AA0002", "100002", 1);
        stock("E3", "2026AA3AA0003", "100003", 3);
        ContractListActivity list = menu(KUGUAN, "服务合同");
        tapRow(list.findViewById(R.id.list_contracts), 1);
        LeaseExtinguisherBaseFormInProcessPanel panel = child(list);
        // Before any shipment the contract shows three lines, none in service, and its per-line
        // counts.
        assertTrue(shown(panel).containsAll(List.of("条目(3)", "服役(0)", "DC20260601001", "城东商场", "￥500元", "4kg干粉灭火器:0/2\n8kg干粉灭火器:0/1\n双具灭火器箱:1/1")));

        click(panel, "添加维保条目");
        assertEquals("添加条目", title(child(panel)));
        click(panel, "出入库");
        ExtinguisherInOutActivity inout = child(panel);
        click(inout, "提交");
        assertEquals("请选择仓库！", okShowing());
        select(inout.storeHouseSpinner, "东城-发货库");
        // The three entries are a serial, a service number and a serial of type 3. The first two
        // ship, and the third is refused because the contract has no line of that type. Results
        // are numbered in the order they were entered.
        for (String num : new String[]{"2026AA1AA0001", "100002", "2026AA3AA0003"}) {
            type(inout, R.id.edt_extinguisherNumber, num);
            click(inout, "提交");
        }
        List<String> results = shown(inout);
        assertTrue(results.toString(), results.contains("3.从 东城-发货库 出库 ：2026AA3AA0003 合同中没有该型号的灭火器条目！"));
        assertTrue(results.toString(), results.contains("2.从 东城-发货库 出库 ：100002 出库已完成。"));
        inout.finish();
        back(panel, inout);
        // Two shipments give two in service, two in-out records and two meter readings.
        assertTrue(shown(panel).toString(), shown(panel).containsAll(List.of("服役(2)", "出入库(2)", "抄表(2)")));

        ListView inService = panel.findViewById(R.id.list_extinguisher);
        // Row 0 holds the extinguisher shipped last, found through its service number. Losing it
        // moves one count from in service to lost, adds an in-out record and removes a meter
        // reading.
        rowButton(inService, 0, R.id.btn_sign_lose);
        assertEquals("确认要将灭火器：2026AA1AA0002 标记为丢失？", okShowing());
        okShowing();
        assertEquals("提交成功！", okShowing());
        assertTrue(shown(panel).toString(), shown(panel).containsAll(List.of("服役(1)", "丢失(1)", "出入库(3)", "抄表(1)")));

        click(panel, "扫码添加");
        ScanExtinguisherInCotractActivity scan = child(panel);
        click(scan, "提交");
        // A scan with all three numbers empty is refused.
        assertEquals("\"序列号和维修编号和钢瓶号不能同时为空!", okShowing());
        type(scan, R.id.edt_serialNumber, "2026AA1AA0001");
        click(scan, "提交");
        type(scan, R.id.edt_serviceNumber, "100002");
        click(scan, "提交");
        results = shown(scan);
        // The shipped serial is reported as serving here, and the lost extinguisher's service
        // number is reported as not belonging, with its lost status in brackets.
        assertTrue(results.toString(), results.contains("1.灭火器 2026AA1AA0001 在本合同中服役。"));
        assertTrue(results.toString(), results.contains("2.警告：灭火器 100002 不属于本合同（丢失）！"));
    }
}

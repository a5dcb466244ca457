/*
 * Covers the branches that the contract jobs depend on: refusals at confirmation, the not-renew
 * and lost-contact outcomes of the renewal reminder, returns to stock, stock moves that are
 * refused, and service-number replacement. Each test sets the workflow or the stored extinguishers
 * first, then claims a task or opens a screen, and checks the stored records.
 */
package com.melvoza.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.melvoza.R;
import com.melvoza.activity.ContractListActivity;
import com.melvoza.activity.ExtinguisherInOutActivity;
import com.melvoza.taskActivity.leaseExtinguisher.ContractBusinessChangePanel;
import com.melvoza.taskActivity.leaseExtinguisher.LeaseExtinguisherBaseFormEditPanel;
import com.melvoza.taskActivity.leaseExtinguisher.LeaseExtinguisherBaseFormInProcessPanel;

import org.junit.Test;

import java.util.List;

/** The branches the contract jobs rest on: refusals, the renewal outcomes, returns to stock and moves the stock refuses. */
public class ContractRulesTest extends ContractTestSupport {

    /**
     * Reads the stored base form of a contract; its stage is held in actId and actName.
     */
    JSONObject contract(int id) {
        return stored("leaseExtinguisherBaseForm", id);
    }

    /**
     * Inserts an extinguisher of type 1 that is already in service on the given sub form and
     * contract number; it has no storehouse.
     */
    void inService(String id, String serial, int subFormId, String contractNum) {
        backend.store().insert("extinguisher", new JSONObject().fluentPut("id", id).fluentPut("serialNumber", serial)
                .fluentPut("extinguisherType", new JSONObject().fluentPut("id", 1)).fluentPut("providerUser", new JSONObject().fluentPut("id", 4))
                .fluentPut("leaseExtinguisherSubFormId", subFormId).fluentPut("contractNum", contractNum).fluentPut("statusName", "服役"));
    }

    @Test
    public void refusedConfirmationCancelsTheContract() {
        // Starting the workflow for base form 2 puts it at confirmation for the regional manager
        // to claim.
        backend.flow().start("leaseExtinguisher", 2, stored("user", 13));
        LeaseExtinguisherBaseFormEditPanel panel = claim(DIQUJINGLI, "服务合同 - 合同确认");
        click(panel, "拒绝");
        assertEquals("确定取消该合同吗？", okShowing());
        assertEquals("提交成功！", okShowing());
        assertEquals("已取消", contract(2).getString("actName"));
    }

    @Test
    public void notRenewingEndsTheContractAndLostContactMarksItsExtinguishersLost() {
        inService("E1", "2026AA1AA0001", 1, "DC20260601001");
        // Both contracts are moved to the renewal reminder. The first claim gets contract 2, whose
        // address is checked, and the second claim gets contract 1.
        backend.flow().jump("leaseExtinguisher", 1, "xztx", stored("user", 10));
        backend.flow().jump("leaseExtinguisher", 2, "xztx", stored("user", 10));
        LeaseExtinguisherBaseFormEditPanel panel = claim(YEWUYUAN, "服务合同 - 续租提醒");
        assertEquals("北京市东城区东直门外大街12号", panel.getEditTextValue(R.id.edt_address));
        click(panel, "不续租");
        assertEquals("确定客户不再续费吗？", okShowing());
        assertEquals("提交成功！", okShowing());
        assertEquals("已终止", contract(2).getString("actName"));
        panel = claim(YEWUYUAN, "服务合同 - 续租提醒");
        click(panel, "失联");
        assertEquals("确定无法联系到客户吗？", okShowing());
        assertEquals("提交成功！", okShowing());
        assertEquals("已失联", contract(1).getString("actName"));
        // Lost contact marks the contract's in-service extinguisher as lost.
        assertEquals("丢失", stored("extinguisher", "E1").getString("statusName"));
    }

    @Test
    public void refusedBusinessChangeKeepsTheLinesBefore() {
        ContractListActivity list = menu(ADMIN, "服务合同");
        action(list.findViewById(R.id.list_contracts), 0, R.id.img_action, "业务变更");
        ContractBusinessChangePanel change = child(list);
        // Row 0 is contract 2. Deleting its only extinguisher line leaves none, so the submit
        // passes a first dialog and is then refused.
        rowButton(change.findViewById(R.id.lv_lei), 0, R.id.btn_delete);
        okShowing();
        click(change, "提交");
        okShowing();
        assertEquals("请添加灭火器条目！", okShowing());
        change.addLeiButton.performClick();
        settle();
        // The added line keeps the dialog's default quantity, since only the type is chosen.
        select(change.leiDialog.typeSpinner, "8kg干粉灭火器");
        change.leiDialog.okButton.performClick();
        settle();
        click(change, "提交");
        okShowing();
        okShowing();
        assertEquals("htqr", contract(2).getString("actId"));
        ContractBusinessChangePanel confirm = claim(DIQUJINGLI, "业务变更 - 合同确认");
        assertEquals("8kg干粉灭火器", ((com.melvoza.model.LeilebItem) confirm.leiItems.get(0)).getExtinguisherType().getName());
        click(confirm, "拒绝");
        assertEquals("确定取消该合同吗？", okShowing());
        assertEquals("提交成功！", okShowing());
        // After the refusal the contract returns to service, keeps sub form 2 and still has
        // exactly one line on it, so the changed lines were not applied.
        assertEquals("服务中", contract(2).getString("actName"));
        assertEquals(2, contract(2).getJSONObject("leaseExtinguisherSubForm").getIntValue("id"));
        assertEquals(1, backend.store().table("leaseExtinguisherItem").stream().filter(l -> Integer.valueOf(2).equals(l.get("formId"))).count());
    }

    @Test
    public void extinguishersReturnOnlyFromTheirOwnContractAndShipOnlyFromStock() {
        // E1 serves contract 1 and E2 serves contract 2; the panel opened is contract 1's.
        inService("E1", "2026AA1AA0001", 1, "DC20260601001");
        inService("E2", "2026AA1AA0002", 2, "DC20260801002");
        ContractListActivity list = menu(KUGUAN, "服务合同");
        tapRow(list.findViewById(R.id.list_contracts), 1);
        LeaseExtinguisherBaseFormInProcessPanel panel = child(list);
        assertTrue(texts(panel.getWindow().getDecorView()).contains("服役(1)"));
        click(panel, "出入库");
        ExtinguisherInOutActivity inout = child(panel);
        select(inout.typeSpinner, "回库");
        select(inout.storeHouseSpinner, "东城-检修库");
        // Returns are accepted only for extinguishers serving this contract, so E1 returns and E2
        // is refused.
        for (String num : new String[]{"2026AA1AA0001", "2026AA1AA0002"}) {
            type(inout, R.id.edt_extinguisherNumber, num);
            click(inout, "提交");
        }
        // Shipping E2 is refused because it already serves the other contract.
        select(inout.typeSpinner, "出库");
        select(inout.storeHouseSpinner, "东城-发货库");
        type(inout, R.id.edt_extinguisherNumber, "2026AA1AA0002");
        click(inout, "提交");
        List<String> results = texts(inout.getWindow().getDecorView());
        assertTrue(results.toString(), results.contains("1.从 东城-检修库 回库 ：2026AA1AA0001 回库已完成。"));
        assertTrue(results.toString(), results.contains("2.从 东城-检修库 回库 ：2026AA1AA0002 该灭火器不在本合同中，不能回库！"));
        assertTrue(results.toString(), results.contains("3.从 东城-发货库 出库 ：2026AA1AA0002 该灭火器已在合同 DC20260801002 中服役，不能出库！"));
        inout.finish();
        back(panel, inout);
        // The return leaves none in service and one in-out record, and E1 now records the
        // storehouse it was returned to.
        assertTrue(texts(panel.getWindow().getDecorView()).containsAll(List.of("服役(0)", "出入库(1)")));
        assertEquals(6, stored("extinguisher", "E1").getJSONObject("storeHouse").getIntValue("id"));
    }

    @Test
    public void serviceNumberIsReplacedOnlyByAFreeOne() {
        inService("E1", "2026AA1AA0001", 1, "DC20260601001");
        inService("E2", "2026AA1AA0002", 1, "DC20260601001");
        stored("extinguisher", "E1").put("serviceNumber", "100001");
        stored("extinguisher", "E2").put("serviceNumber", "100002");
        android.app.Activity change = menu(KUGUAN, "置换维修编号");
        type(change, R.id.edt_serialNumber, "2026AA1AA0001");
        type(change, R.id.edt_newServiceNumber, "200001");
        // The first replacement finds the extinguisher by serial and moves it to a new service
        // number.
        click(change, "提交");
        okShowing();
        type(change, R.id.edt_oldServiceNumber, "100002");
        // Giving the second extinguisher the same new number is refused because another
        // extinguisher already uses it, and E2 keeps its old number.
        type(change, R.id.edt_newServiceNumber, "200001");
        click(change, "提交");
        okShowing();
        List<String> results = texts(change.getWindow().getDecorView());
        assertTrue(results.toString(), results.contains("1.灭火器 2026AA1AA0001 的维修编号已由 100001 置换为 200001。"));
        assertTrue(results.toString(), results.contains("2.维修编号 200001 已被其他灭火器使用！"));
        assertEquals("100002", stored("extinguisher", "E2").getString("serviceNumber"));
    }
}

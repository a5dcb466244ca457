/*
 * Runs the contract workflow tasks: confirmation of a new contract, renewal from the reminder, a
 * business change with its confirmation, and the merge of two contracts. Tasks are claimed as the
 * role that owns them. After each step the test reads the base form's stage, and it reads the
 * current sub form through the base form because renewal and business change can replace that sub
 * form.
 */
package com.melvoza.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.melvoza.R;
import com.melvoza.activity.ContractBusinessChangeActivity;
import com.melvoza.activity.ContractListActivity;
import com.melvoza.activity.ContractMergeActivity;
import com.melvoza.taskActivity.leaseExtinguisher.ContractBusinessChangePanel;
import com.melvoza.taskActivity.leaseExtinguisher.LeaseExtinguisherBaseFormEditPanel;

import org.junit.Test;

import java.util.List;

/** E11, E12, E16, E17: business change, merge, confirmation and renewal tasks. */
public class ContractTaskTest extends ContractTestSupport {

    JSONObject base(int id) {
        return stored("leaseExtinguisherBaseForm", id);
    }

    /**
     * Follows the base form's reference to the sub form that is current now; call it again after a
     * step, since the reference can change.
     */
    JSONObject currentSub(int id) {
        return stored("leaseExtinguisherSubForm", base(id).getJSONObject("leaseExtinguisherSubForm").get("id"));
    }

    @Test
    public void regionalManagerConfirmsANewContractAddingALine() {
        backend.flow().start("leaseExtinguisher", 2, stored("user", 13));
        LeaseExtinguisherBaseFormEditPanel panel = claim(DIQUJINGLI, "服务合同 - 合同确认");
        assertEquals("服务合同 - 合同确认", title(panel));
        assertEquals(View.VISIBLE, panel.agreeButton.getVisibility());
        assertEquals("北京市东城区东直门外大街12号", panel.getEditTextValue(R.id.edt_address));
        ContractEditTest.addLine(panel, panel.addLeiButton, panel.leiDialog, "6L水基灭火器", "2");
        click(panel, "同意");
        okShowing();
        assertEquals("提交成功！", okShowing());
        assertTrue(panel.isFinishing());
        // Agreeing moves contract 2 to the shipping step, and the added line raises its total to
        // 660.
        assertEquals("ck", base(2).getString("actId"));
        assertEquals("出库", base(2).getString("actName"));
        assertEquals(660.0, currentSub(2).getDoubleValue("priceTotalAll"), 0.01);
    }

    /**
     * Sums the quantities of the line rows that belong to the sub form and match the type id. Box
     * tables, whose names end in boxItem, use the box type key; renewed contract 2 gives 3 for
     * type 1.
     */
    int quantity(JSONObject sub, String table, int type) {
        return backend.store().table(table).stream().filter(l -> sub.get("id").equals(l.get("formId")) && Integer.valueOf(type).equals(l.get(table.endsWith("boxItem") ? "extinguisherboxTypeId" : "extinguisherTypeId")))
                .mapToInt(l -> l.getIntValue("quantity")).sum();
    }

    @Test
    public void renewalReminderRenewsForAnotherYear() {
        backend.flow().jump("leaseExtinguisher", 1, "xztx", stored("user", 10));
        backend.flow().jump("leaseExtinguisher", 2, "xztx", stored("user", 10));
        // The first claim is contract 2. In the reminder the lost button is shown and the agree
        // button is hidden.
        LeaseExtinguisherBaseFormEditPanel panel = claim(YEWUYUAN, "服务合同 - 续租提醒");
        assertEquals(View.VISIBLE, panel.signLoseButton.getVisibility());
        assertEquals(View.GONE, panel.agreeButton.getVisibility());
        click(panel, "续租");
        okShowing();
        assertEquals("提交成功！", okShowing());
        JSONObject sub = currentSub(2);
        // Renewal creates a new sub form whose period ends one year after it starts, records sub
        // form 2 as the previous one, sends the contract back to confirmation and copies the
        // lines.
        assertEquals("2027-08-01", sub.getString("startDate"));
        assertEquals("2028-08-01", sub.getString("endDate"));
        assertEquals("htqr", base(2).getString("actId"));
        assertEquals(2, base(2).getIntValue("previousLeaseExtinguisherSubFormId"));
        assertEquals(3, quantity(sub, "leaseExtinguisherItem", 1));
        // A line added on renewal joins the contract's other lines.
        panel = claim(YEWUYUAN, "服务合同 - 续租提醒");
        // The second claim is contract 1; a type-4 line of 2 is added before it renews.
        ContractEditTest.addLine(panel, panel.addLeiButton, panel.leiDialog, "3kg二氧化碳灭火器", "2");
        click(panel, "续租");
        okShowing();
        assertEquals("提交成功！", okShowing());
        JSONObject renewed = currentSub(1);
        assertEquals("2027-06-01", renewed.getString("startDate"));
        // The renewed contract counts 2, 1 and 2 for extinguisher types 1, 2 and 4, and 1 for box
        // type 1, for a total of 900.
        assertEquals(List.of(2, 1, 2, 1), List.of(quantity(renewed, "leaseExtinguisherItem", 1), quantity(renewed, "leaseExtinguisherItem", 2),
                quantity(renewed, "leaseExtinguisherItem", 4), quantity(renewed, "leaseExtinguisherboxItem", 1)));
        assertEquals(900.0, renewed.getDoubleValue("priceTotalAll"), 0.01);
    }

    @Test
    public void businessChangeIsConfirmedAndShowsThePreviousLines() {
        ContractListActivity list = menu(HUIFANGYUAN, "服务合同");
        ListView lv = list.findViewById(R.id.list_contracts);
        action(lv, 1, R.id.img_action, "业务变更");
        ContractBusinessChangePanel panel = child(list);
        assertEquals("城东商场", text(panel.getWindow().getDecorView(), R.id.val_customer_name));
        // Row 1 is contract 1, and it starts with two extinguisher lines.
        assertEquals(2, panel.leiItems.size());
        ListView lei = panel.findViewById(R.id.lv_lei);
        rowButton(lei, 1, R.id.btn_delete);
        okShowing();
        panel.addLeiButton.performClick();
        settle();
        select(panel.leiDialog.typeSpinner, "6L水基灭火器");
        panel.leiDialog.quantityEdit.setText("0");
        panel.leiDialog.okButton.performClick();
        // A zero quantity is refused, and the dialog stays open for a new value.
        assertEquals("数量必须>0", okShowing());
        panel.leiDialog.quantityEdit.setText("3");
        panel.leiDialog.okButton.performClick();
        settle();
        assertEquals("￥770.0元", text(panel.getWindow().getDecorView(), R.id.val_price_total_all));
        // A box row's new quantity counts in the total too.
        EditText boxes = ((ListView) panel.findViewById(R.id.lv_leb)).getChildAt(0).findViewById(R.id.edt_quantity);
        boxes.setText("3");
        boxes.getOnFocusChangeListener().onFocusChange(boxes, false);
        // Changing the box row to 3 and leaving the field recalculates the total, which grows by
        // 160.
        assertEquals("￥930.0元", text(panel.getWindow().getDecorView(), R.id.val_price_total_all));
        click(panel, "提交");
        okShowing();
        assertEquals("提交成功！", okShowing());
        back(list, panel);
        assertEquals("合同确认", text(rowView(lv, 1), R.id.act_name));

        ContractBusinessChangePanel confirm = claim(DIQUJINGLI, "业务变更 - 合同确认");
        // The confirmation shows three lines: the line kept, the one added, and the box line.
        assertEquals(3, confirm.leiItems.size() + confirm.lebItems.size());
        // The older change screen, given the same task, loads the task's contract first.
        ContractBusinessChangeActivity older = open(ContractBusinessChangeActivity.class, confirm.getIntent());
        assertEquals("城东商场", text(older.getWindow().getDecorView(), R.id.val_customer_name));
        click(confirm, "同意");
        okShowing();
        assertEquals("提交成功！", okShowing());
        assertEquals("ck", base(1).getString("actId"));
        // Agreeing moves the contract to shipping, flags the current sub form as changed, and
        // writes a business record for it with a non-zero total.
        assertTrue(currentSub(1).getBooleanValue("ywbgFlag"));
        JSONObject record = backend.store().table("businessRecord").stream().filter(x -> currentSub(1).get("id").equals(x.get("leaseExtinguisherSubFormId"))).findFirst().get();
        assertTrue(record.getDoubleValue("priceTotalAll") != 0);
    }

    @Test
    public void mergeNeedsTwoContractsAndJoinsTheirLines() {
        ContractListActivity list = menu(ADMIN, "服务合同");
        ListView lv = list.findViewById(R.id.list_contracts);
        action(lv, 0, R.id.img_action, "合并合同");
        ContractMergeActivity merge = child(list);
        // The merge screen lists two contracts, and row 0 comes already selected.
        assertEquals("合并合同(2)", title(merge));
        click(merge, "合并");
        assertEquals("至少需要选择2个以上的合同才能进行合并操作！", okShowing());
        // Selecting the second contract makes two of two, which the merge needs.
        tapRow(merge.findViewById(R.id.lv_contracts), 1);
        assertEquals("合并合同(2/2)", title(merge));
        click(merge, "合并");
        assertEquals("确认要合并这2份合同？", okShowing());
        okShowing();
        assertEquals("提交成功！", okShowing());
        back(list, merge);
        assertEquals("已合并", text(rowView(lv, 1), R.id.act_name));
        // Contract 1 is marked merged, and row 0 now shows a quantity of 6.
        assertEquals("6", text(rowView(lv, 0), R.id.quantity));
    }
}

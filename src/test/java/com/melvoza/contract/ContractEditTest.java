/*
 * Creates a new contract through the edit panel, then edits an existing one, checking that the
 * list row shows the result. The edit panel is checked in order: first the address, then the
 * contact count, then the lines. addLine is shared with ContractTaskTest to add lines on any panel
 * that owns a line dialog.
 */
package com.melvoza.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.melvoza.R;
import com.melvoza.activity.AMapSelectLocationActivity;
import com.melvoza.activity.ContractListActivity;
import com.melvoza.activity.CustomerListActivity;
import com.melvoza.dialog.ExtinguisherItemAddDialog;
import com.melvoza.taskActivity.leaseExtinguisher.LeaseExtinguisherBaseFormEditPanel;

import org.junit.Test;

/** E3, E4: a new contract with its lines and contacts; editing a contract's data. */
public class ContractEditTest extends ContractTestSupport {

    @Test
    public void newContractWithLinesAndContactsJoinsTheList() {
        ContractListActivity list = menu(YEWUYUAN, "服务合同");
        list.findViewById(R.id.btn_add).performClick();
        LeaseExtinguisherBaseFormEditPanel panel = child(list);
        // Right after it opens, the edit panel leaves the customer list open as its child.
        CustomerListActivity customers = child(panel);
        ListView cl = customers.findViewById(R.id.list_customer);
        // The customer is picked by the name shown in the row and not by its position.
        for (int i = 0; i < cl.getAdapter().getCount(); i++) {
            if (text(rowView(cl, i), R.id.name).equals("城东商场")) rowButton(cl, i, R.id.btn_select);
        }
        back(panel, customers);
        assertEquals("城东商场", panel.customerNameField.getText().toString());
        // Checks are made one at a time: with no address, submit stops at the address message
        // before the contact count is checked.
        click(panel, "提交");
        assertEquals("地址不能为空！", okShowing());
        type(panel, R.id.edt_address, "北京市东城区和平里1号");
        type(panel, R.id.edt_addressAlias, "和平里店");
        click(panel, "提交");
        assertEquals("负责人选择的数量不正确！", okShowing());
        // Choosing the first contact satisfies the count check.
        tapRow(panel.customerUserListView, 0);
        // Two extinguisher lines and one box line give 500.0 on the panel; the list shows the same
        // total as ￥500, without the decimal.
        addLine(panel, panel.addLeiButton, panel.leiDialog, "4kg干粉灭火器", "2");
        addLine(panel, panel.addLeiButton, panel.leiDialog, "8kg干粉灭火器", "1");
        addLine(panel, panel.addLebButton, panel.lebDialog, "双具灭火器箱", "1");
        assertEquals("￥500.0元", text(panel.getWindow().getDecorView(), R.id.txt_price_total_all));
        click(panel, "提交");
        okShowing();
        assertEquals("提交成功！", okShowing());
        back(list, panel);
        ListView lv = list.findViewById(R.id.list_contracts);
        // The new contract is the third one, shows at row 0 at the confirmation stage, and its
        // task for base form 3 is at step htqr.
        assertEquals("服务合同(3)", title(list));
        View row = rowView(lv, 0);
        assertEquals("合同确认", text(row, R.id.act_name));
        assertEquals("北京市东城区和平里1号", text(row, R.id.address));
        assertEquals("赵经理(13900000011)", text(row, R.id.customerUserNames));
        assertEquals("￥500元", text(row, R.id.priceTotalAll));
        assertEquals("htqr", backend.flow().openTask("leaseExtinguisherBaseForm", 3, null).getString("step"));
    }

    /**
     * Opens the line dialog, chooses the type by name, types the quantity and confirms; settle()
     * runs after the open so the dialog exists, and again after the confirm so the total is
     * updated.
     */
    static void addLine(LeaseExtinguisherBaseFormEditPanel panel, View button, ExtinguisherItemAddDialog dialog, String type, String quantity) {
        button.performClick();
        settle();
        select(dialog.typeSpinner, type);
        dialog.quantityEdit.setText(quantity);
        dialog.okButton.performClick();
        settle();
    }

    @Test
    public void editedContractDataShowsInTheList() {
        // The location is set before the list opens; the map is later confirmed with no address
        // chosen, and the stored latitude equals this value.
        locate(39.9511, 116.4322);
        ContractListActivity list = menu(GUDONG, "服务合同");
        ListView lv = list.findViewById(R.id.list_contracts);
        action(lv, 1, R.id.img_action, "编辑");
        LeaseExtinguisherBaseFormEditPanel panel = child(list);
        // When an existing contract is edited, the add-line button is hidden.
        assertEquals(View.GONE, panel.findViewById(R.id.btn_add_lei).getVisibility());
        assertEquals("北京市东城区东直门外大街10号", panel.getEditTextValue(R.id.edt_address));
        // One of one contacts is chosen, so tapping that row clears it and submit fails the count
        // check; a second tap selects it again.
        assertEquals("（1/1）", text(panel.getWindow().getDecorView(), R.id.lbl_customerUserNamesQuantity));
        tapRow(panel.customerUserListView, 0);
        click(panel, "提交");
        assertEquals("负责人选择的数量不正确！", okShowing());
        tapRow(panel.customerUserListView, 0);
        type(panel, R.id.edt_address, "北京市东城区东直门外大街18号");
        panel.findViewById(R.id.img_address).performClick();
        AMapSelectLocationActivity map = child(panel);
        click(map, "确定");
        // With no address picked on the map, confirming offers to submit the coordinates only.
        assertEquals("您没有选择地址，将仅提交坐标信息，是否仍然提交？", okShowing());
        back(panel, map);
        type(panel, R.id.edt_memo, "前台左侧两具");
        // The date is typed straight into the date field.
        type(panel, R.id.dp_serviceDateProjected, "2027-03-01");
        click(panel, "提交");
        okShowing();
        assertEquals("提交成功！", okShowing());
        back(list, panel);
        View row = rowView(lv, 1);
        assertEquals("北京市东城区东直门外大街18号", text(row, R.id.address));
        // The saved memo gets a bracketed suffix that starts with the editing user's name.
        assertTrue(text(row, R.id.memo).startsWith("前台左侧两具 [李明 "));
        assertEquals("2027-03-01", text(row, R.id.serviceDateProjected));
        JSONObject sub = stored("leaseExtinguisherSubForm", 1);
        assertEquals("2027-03-01", sub.getString("serviceDateProjected"));
        // The stored latitude must match the location set at the start to within 1e-6.
        assertEquals(39.9511, sub.getDoubleValue("latitude"), 1e-6);
    }
}

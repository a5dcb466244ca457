/*
 * Covers the customer list and editor for several roles: search filters, restricted views,
 * creating and editing a customer, deleting customers, managing a customer's responsible persons,
 * and picking a customer for a new contract. Each test logs in through menu, opens the screen, and
 * then settles or confirms alerts with ok after each action. A child screen's result is handed
 * back with returnResult before the parent's list is read again. search and confirm open the
 * list's filter dialog and apply it. The list holds three customers, newest id first, so a new
 * customer shows as row 0 with id 4.
 */
package com.melvoza.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import com.melvoza.R;
import com.melvoza.activity.ContractListActivity;
import com.melvoza.activity.CustomerEditActivity;
import com.melvoza.activity.CustomerListActivity;
import com.melvoza.activity.CustomerUserEditActivity;
import com.melvoza.dialog.CustomerSearchDialog;
import com.melvoza.model.SelectItem;
import com.melvoza.taskActivity.leaseExtinguisher.LeaseExtinguisherBaseFormEditPanel;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** J1–J4, J6: finding, creating, editing and deleting customers, their responsible persons, picking one. */
public class CustomerTest extends CustomerSupport {

    /**
     * Row 0 is customer 3, whose black-list flag is shown; row 1's flag is hidden.
     */
    @Test
    public void searchFiltersByListStateNameDepartmentAndType() {
        CustomerListActivity list = menu(ADMIN, "客户");
        ListView lv = list.findViewById(R.id.list_customer);
        assertTrue(shown(list).contains("客户列表(3)"));
        assertEquals(List.of("3", "西城酒店", "高危场所", "年结", "网点：", "西城网点", "手机号：", "13900000003", "删除"), texts(rowView(lv, 0)));
        assertEquals(View.VISIBLE, rowView(lv, 0).findViewById(R.id.img_blackListFlag).getVisibility());
        assertEquals(View.GONE, rowView(lv, 1).findViewById(R.id.img_blackListFlag).getVisibility());
        CustomerSearchDialog d = search(list);
        // State position 1 together with name "城" leaves one customer, 城东商场; 西城酒店 also contains
        // "城" but is dropped by the state filter.
        d.getStateSpinner().setSelection(1);
        d.customerNameInput.setText("城");
        confirm(d);
        assertTrue(shown(list).contains("客户列表(1)"));
        assertEquals("城东商场", text(rowView(lv, 0), R.id.name));
        // The dialog keeps its earlier filters, so state and name are reset before department
        // position 3 and type position 2 are tried; these leave only 李先生.
        d.getStateSpinner().setSelection(0);
        d.customerNameInput.setText("");
        d.getDepartmentSpinner().setSelection(3);
        d.getCustomerTypeSpinner().setSelection(2);
        confirm(d);
        assertTrue(shown(list).contains("客户列表(1)"));
        assertEquals("李先生", text(rowView(lv, 0), R.id.name));
    }

    /**
     * A salesman sees only his department's single customer, has no delete button, and cannot
     * change the search dialog's department, which is fixed at 东城网点. Searching "李" there finds
     * nothing, since 李先生 belongs to another department, and the no-data image shows. An observer
     * has no add button and opens customers read-only, without 提交, 添加 or 编辑.
     */
    @Test
    public void nonBaseUsersSeeTheirDepartmentAndObserversOnlyRead() {
        CustomerListActivity list = menu(YEWUYUAN, "客户");
        ListView lv = list.findViewById(R.id.list_customer);
        assertTrue(shown(list).contains("客户列表(1)"));
        assertEquals(View.GONE, rowView(lv, 0).findViewById(R.id.btn_delete).getVisibility());
        CustomerSearchDialog d = search(list);
        assertFalse(d.getDepartmentSpinner().isEnabled());
        assertEquals("东城网点", ((SelectItem) d.getDepartmentSpinner().getSelectedItem()).getName());
        d.customerNameInput.setText("李");
        confirm(d);
        assertTrue(shown(list).contains("客户列表(0)"));
        assertEquals(View.VISIBLE, list.findViewById(R.id.img_nodata).getVisibility());

        list = menu(OB, "客户");
        assertEquals(View.GONE, list.findViewById(R.id.btn_add).getVisibility());
        tapRow(list.findViewById(R.id.list_customer), 1);
        CustomerEditActivity edit = next(list);
        assertFalse(shown(edit).contains("提交"));
        assertFalse(shown(edit).contains("添加"));
        assertFalse(shown(edit).contains("编辑"));
    }

    /**
     * A new customer is checked in order (name, then customer type, then phone format, where
     * 1391234 is refused), and only then is the submit confirmed. Adding persons is hidden until
     * the customer is saved. Settlement position 3 and department position 1 appear as 试用 and 东城网点
     * in the new row 0, id 4, and the list count rises to 4.
     */
    @Test
    public void newCustomerIsCheckedSavedAndEdited() {
        CustomerListActivity list = menu(ADMIN, "客户");
        list.findViewById(R.id.btn_add).performClick();
        CustomerEditActivity edit = next(list);
        assertEquals(View.GONE, edit.findViewById(R.id.btn_add_customer_user).getVisibility());
        click(edit, "提交");
        ok("名称不能为空！");
        type(edit, R.id.edt_customer_name, "和平里超市");
        click(edit, "提交");
        ok("请选择客户类型！");
        edit.customerTypeSpinner.setSelection(1);
        edit.settlementTypeSpinner.setSelection(3);
        edit.departmentSpinner.setSelection(1);
        type(edit, R.id.edt_mphone, "1391234");
        click(edit, "提交");
        ok("手机号格式不正确！");
        type(edit, R.id.edt_mphone, "13912345678");
        ((Switch) edit.findViewById(R.id.switch_inserviceFlag)).setChecked(true);
        click(edit, "提交");
        ok("确定提交吗？");
        ok("提交成功！");
        assertEquals(View.VISIBLE, edit.findViewById(R.id.btn_add_customer_user).getVisibility());
        edit.findViewById(R.id.btn_fallback).performClick();
        returnResult(list, edit);
        ListView lv = list.findViewById(R.id.list_customer);
        assertTrue(shown(list).contains("客户列表(4)"));
        assertEquals(List.of("4", "和平里超市", "营业场所", "试用", "网点：", "东城网点", "手机号：", "13912345678", "删除"), texts(rowView(lv, 0)));
        // The row's flag follows the editor's switch_inserviceFlag: switched on here it shows, and
        // switched off in the edit below it is hidden.
        assertEquals(View.VISIBLE, rowView(lv, 0).findViewById(R.id.img_blackListFlag).getVisibility());

        tapRow(lv, 0);
        edit = next(list);
        assertEquals("和平里超市", text(edit.getWindow().getDecorView(), R.id.edt_customer_name));
        assertEquals("试用", ((SelectItem) edit.settlementTypeSpinner.getSelectedItem()).getName());
        assertTrue(((Switch) edit.findViewById(R.id.switch_inserviceFlag)).isChecked());
        // Editing changes the name and turns the switch off; the count stays at 4 and row 0 shows
        // the new name.
        type(edit, R.id.edt_customer_name, "和平里超市二店");
        ((Switch) edit.findViewById(R.id.switch_inserviceFlag)).setChecked(false);
        click(edit, "提交");
        ok("确定提交吗？");
        ok("提交成功！");
        edit.findViewById(R.id.btn_fallback).performClick();
        returnResult(list, edit);
        assertTrue(shown(list).contains("客户列表(4)"));
        assertEquals("和平里超市二店", text(rowView(lv, 0), R.id.name));
        assertEquals(View.GONE, rowView(lv, 0).findViewById(R.id.img_blackListFlag).getVisibility());
    }

    /**
     * Deleting row 1, 李先生 (customer 2), also removes its stored responsible persons, and the count
     * drops to 2. The next row 1, 城东商场, cannot be deleted: the backend answers 删除失败 and the row
     * stays.
     */
    @Test
    public void adminDeletesACustomerWithoutContractsOnly() {
        CustomerListActivity list = menu(ADMIN, "客户");
        ListView lv = list.findViewById(R.id.list_customer);
        rowButton(lv, 1, R.id.btn_delete);
        ok("确定要删除吗？");
        ok("提交成功！");
        assertTrue(shown(list).contains("客户列表(2)"));
        assertFalse(shown(list).contains("李先生"));
        assertTrue(backend.store().table("customerUser").stream().noneMatch(u -> u.getIntValue("customerId") == 2));
        rowButton(lv, 1, R.id.btn_delete);
        ok("确定要删除吗？");
        ok("删除失败！");
        assertTrue(shown(list).contains("客户列表(2)"));
        assertTrue(shown(list).contains("城东商场"));
    }

    /**
     * Customer row 2 starts with one person, 赵经理. A new person needs a name, and a 10-digit ID
     * number is refused while an 18-character one ending in X is accepted. The new person is
     * listed first and numbered 1, and the count becomes （2）. Editing row 1 changes 赵经理's phone,
     * deleting row 0 brings the count back to （1）, and reopening the customer shows the changed
     * phone was saved.
     */
    @Test
    public void responsiblePersonsAreAddedEditedAndDeleted() {
        CustomerListActivity list = menu(ADMIN, "客户");
        tapRow(list.findViewById(R.id.list_customer), 2);
        CustomerEditActivity edit = next(list);
        assertTrue(shown(edit).containsAll(List.of("（1）", "赵经理")));
        click(edit, "添加");
        CustomerUserEditActivity cu = next(edit);
        click(cu, "提交");
        ok("姓名不能为空！");
        type(cu, R.id.edt_name, "钱主管");
        type(cu, R.id.edt_mphone, "13911112222");
        type(cu, R.id.edt_idcard, "1101011990");
        click(cu, "提交");
        ok("身份证号不合法！");
        type(cu, R.id.edt_idcard, "11010119900307123X");
        click(cu, "提交");
        ok("确定提交吗？");
        ok("保存成功！");
        returnResult(edit, cu);
        ListView persons = edit.findViewById(R.id.lv_customer_user);
        assertTrue(shown(edit).contains("（2）"));
        assertEquals(List.of("1", "钱主管", "证件号：", "11010119900307123X", "手机号：", "13911112222", "编辑", "删除"), texts(rowView(persons, 0)));

        rowButton(persons, 1, R.id.btn_edit);
        cu = next(edit);
        assertEquals("110101198001011234", text(cu.getWindow().getDecorView(), R.id.edt_idcard));
        type(cu, R.id.edt_mphone, "13900000099");
        click(cu, "提交");
        ok("确定提交吗？");
        ok("保存成功！");
        returnResult(edit, cu);
        assertTrue(texts(rowView(persons, 1)).contains("13900000099"));

        rowButton(persons, 0, R.id.btn_delete);
        ok("确认删除？");
        ok("删除成功！");
        assertTrue(shown(edit).contains("（1）"));
        edit.findViewById(R.id.btn_fallback).performClick();
        tapRow(list.findViewById(R.id.list_customer), 2);
        assertTrue(shown(next(list)).containsAll(List.of("（1）", "赵经理", "13900000099")));
    }

    /**
     * Adding a contract opens the customer picker straight away, with no tap needed. The picker
     * lists two customers, with a select button in each row and no delete button. Selecting 李先生
     * and returning fills the panel's customer name and his department.
     */
    @Test
    public void contractPanelPicksAnInServiceCustomer() {
        ContractListActivity contracts = menu(ADMIN, "服务合同");
        contracts.findViewById(R.id.btn_add).performClick();
        LeaseExtinguisherBaseFormEditPanel panel = next(contracts);
        CustomerListActivity pick = next(panel);
        ListView lv = pick.findViewById(R.id.list_customer);
        assertTrue(shown(pick).contains("请选择客户"));
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("李先生", text(rowView(lv, 0), R.id.name));
        assertEquals(View.VISIBLE, rowView(lv, 0).findViewById(R.id.btn_select).getVisibility());
        assertEquals(View.GONE, rowView(lv, 0).findViewById(R.id.btn_delete).getVisibility());
        rowButton(lv, 0, R.id.btn_select);
        returnResult(panel, pick);
        assertEquals("李先生", panel.customerNameField.getText().toString());
        assertTrue(shown(panel).contains("西城网点"));
    }

    /**
     * The search button shows the filter dialog, which is then Robolectric's latest dialog.
     */
    static CustomerSearchDialog search(CustomerListActivity list) {
        list.findViewById(R.id.btn_search).performClick();
        return (CustomerSearchDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Applies the dialog's filters and lets the list reload before it is read.
     */
    static void confirm(CustomerSearchDialog d) {
        d.okButton.performClick();
        settle();
    }
}

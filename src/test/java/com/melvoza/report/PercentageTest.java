/*
 * Tests the commission list: the search filters for a salesman and for an admin, select mode with
 * inversion and marking as received, a refusal when a chosen row was already received, and opening
 * a row's contract. The search dialog is kept and reused after each submit, so its spinners and
 * fields keep their values between searches, and selections are counted against the rows currently
 * listed.
 */
package com.melvoza.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.melvoza.R;
import com.melvoza.activity.PercentageListActivity;
import com.melvoza.model.SelectItem;
import com.melvoza.taskActivity.leaseExtinguisher.LeaseExtinguisherBaseFormInProcessPanel;

import org.junit.Test;

import java.util.List;

/** O3 browse and filter commissions, O4 mark my commissions received, O5 open the contract behind one. */
public class PercentageTest extends ReportSupport {

    /**
     * Returns the dialog just opened, which stays attached to the list and can be edited and
     * submitted again.
     */
    static Dialog searchDialog(PercentageListActivity list) {
        list.findViewById(R.id.btn_search).performClick();
        settle();
        return dialog();
    }

    static void submit(Dialog d) {
        d.findViewById(R.id.btn_ok).performClick();
        settle();
    }

    @Test
    public void salesmanFiltersOnlyHisOwnCommissions() {
        PercentageListActivity list = menu(YEWUYUAN, "提成");
        assertEquals("提成(3)", title(list));
        Dialog d = searchDialog(list);
        Spinner dep = d.findViewById(R.id.spinner_department), owner = d.findViewById(R.id.spinner_owner);
        assertEquals("东城网点", ((SelectItem) dep.getSelectedItem()).getName());
        assertEquals("孙伟", ((SelectItem) owner.getSelectedItem()).getName());
        // A salesman's department and owner are preset to his own and locked, so he can only
        // filter his own rows.
        assertFalse(dep.isEnabled() || owner.isEnabled());
        select(d.findViewById(R.id.spinner_jiesuan_flag), "未结算");
        submit(d);
        assertEquals("提成(1)", title(list));
        ListView lv = list.findViewById(R.id.list_result);
        assertTrue(row(lv, 0).toString(), row(lv, 0).containsAll(List.of("TC20260801003", "结算：未结算", "发放：未发放", "金额：￥ 18.00 元")));
        // The same dialog keeps its state, so this search combines the settled flag with a number
        // containing 0601.
        select(d.findViewById(R.id.spinner_jiesuan_flag), "已结算");
        ((EditText) d.findViewById(R.id.edt_num)).setText("0601");
        submit(d);
        assertEquals("提成(1)", title(list));
        assertTrue(row(lv, 0).containsAll(List.of("TC20260601001", "结算：陈静[2026-06-10 10:00:00]", "发放：刘洋[2026-06-15 10:00:00]", "领取：未领取")));
    }

    @Test
    public void adminFiltersByADepartmentsSalesmanAndCannotMarkOthersCommissions() {
        PercentageListActivity list = menu(ADMIN, "提成");
        assertEquals("提成(4)", title(list));
        Dialog d = searchDialog(list);
        Spinner owner = d.findViewById(R.id.spinner_owner);
        // The owner spinner stays empty until a department is chosen, then lists that department's
        // 2 entries.
        assertEquals(0, owner.getAdapter().getCount());
        select(d.findViewById(R.id.spinner_department), "东城网点");
        assertEquals(2, owner.getAdapter().getCount());
        select(owner, "孙伟");
        submit(d);
        assertEquals("提成(3)", title(list));
        // Clearing the owner brings the list back to the department-wide result before select
        // mode.
        select(owner, "");
        submit(d);
        click(list, "选择");
        tapRow(list.findViewById(R.id.list_result), 0);
        // Even with a row selected, the admin does not get the mark-received button for
        // commissions he does not own.
        assertEquals(View.GONE, list.findViewById(R.id.btn_sign_receive).getVisibility());
    }

    @Test
    public void salesmanMarksSettledDispatchedCommissionsReceived() {
        PercentageListActivity list = menu(YEWUYUAN, "提成");
        ListView lv = list.findViewById(R.id.list_result);
        View sign = list.findViewById(R.id.btn_sign_receive);
        click(list, "选择");
        tapRow(lv, 0);
        assertEquals("已选择(1/3)", title(list));
        // Row 0 is the unsettled commission, and any unsettled row in the selection hides the
        // button.
        assertEquals("unsettled row blocks marking", View.GONE, sign.getVisibility());
        click(list, "反选");
        // Inverting swaps row 0 out and rows 1 and 2 in.
        assertEquals("已选择(2/3)", title(list));
        assertEquals(View.VISIBLE, sign.getVisibility());
        // Leaving select mode drops the selection with the button; coming back starts from none.
        click(list, "取消");
        assertEquals(View.GONE, sign.getVisibility());
        click(list, "选择");
        click(list, "反选");
        // Inverting from none selects all 3, and tapping row 0 removes it, which leaves rows 1 and
        // 2.
        tapRow(lv, 0);
        assertEquals("已选择(2/3)", title(list));
        assertEquals(View.VISIBLE, sign.getVisibility());
        click(list, "领取");
        // The total covers the two selected rows only, and the unsettled row 0 is left out.
        assertEquals("确认要对所选的 2 条提成记录总额：￥ 87 元标记领取？", okShowing());
        okShowing();
        assertTrue(row(lv, 1).toString(), String.join(" ", row(lv, 1)).contains("领取：孙伟["));
        assertTrue(String.join(" ", row(lv, 2)).contains("领取：孙伟["));
        assertTrue(row(lv, 0).contains("领取：未领取"));
        // After a fresh login and list, the receipt is still there.
        lv = ((PercentageListActivity) menu(login(YEWUYUAN), "提成")).findViewById(R.id.list_result);
        assertTrue(String.join(" ", row(lv, 2)).contains("领取：孙伟["));
    }

    @Test
    public void aCommissionReceivedMeanwhileIsRefusedWhole() {
        PercentageListActivity list = menu(YEWUYUAN, "提成");
        ListView lv = list.findViewById(R.id.list_result);
        click(list, "选择");
        tapRow(lv, 1);
        tapRow(lv, 2);
        // Commission 1, the row 1 record, is marked received in the store after the selection, as
        // if another session had done it.
        backend.store().find("percentage", 1).fluentPut("receiveTime", "2026-09-01 10:00:00").put("receiver", backend.store().ref("user", 13));
        click(list, "领取");
        okShowing();
        assertEquals("提成 TC20260601001 已标记领取，不能重复标记！", okShowing());
        // The whole request is refused, so commission 2 stays unreceived as well.
        assertEquals(null, backend.store().find("percentage", 2).get("receiveTime"));
    }

    @Test
    public void rowOpensTheContractBehindTheCommission() {
        PercentageListActivity list = menu(YEWUYUAN, "提成");
        rowButton(list.findViewById(R.id.list_result), 2, R.id.btn_view_contract);
        Intent i = shadowOf(list).peekNextStartedActivity();
        assertEquals(LeaseExtinguisherBaseFormInProcessPanel.class.getName(), i.getComponent().getClassName());
        // The button starts the contract panel with the contract id as the "id" extra, here 1.
        assertEquals(1, i.getIntExtra("id", -1));
        Activity contract = next(list);
        assertTrue(texts(contract.getWindow().getDecorView()).toString(), texts(contract.getWindow().getDecorView()).toString().contains("DC20260601001"));
    }
}

/*
 * Exercises the contract search dialog and its statistics. Each filter is applied with the
 * dialog's OK button, and the list title count then shows how many rows are left. Statistics
 * report settled counts and settled amounts against the total for the chosen branch and region.
 */
package com.melvoza.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.melvoza.R;
import com.melvoza.activity.ContractListActivity;
import com.melvoza.dialog.ContractSearchDialog;

import org.junit.Test;

/** E1, E2: the contract list, its search dialog and statistics. */
public class ContractListTest extends ContractTestSupport {

    @Test
    public void searchFiltersTheListWithTheDepartmentLockedForABranchUser() {
        // A branch user sees the two contracts of that branch.
        ContractListActivity list = menu(DIQUCAIWU, "服务合同");
        assertEquals("服务合同(2)", title(list));
        list.findViewById(R.id.btn_search).performClick();
        settle();
        ContractSearchDialog d = list.searchDialog;
        // For this role the department spinner is disabled and preset to the user's own branch.
        assertFalse(d.getDepartmentSpinner().isEnabled());
        assertEquals("东城网点", ((com.melvoza.model.SelectItem) d.getDepartmentSpinner().getSelectedItem()).getName());
        // A partial number is enough to narrow the list to the one contract whose number contains
        // it.
        d.getNumberInput().setText("0801");
        d.okButton.performClick();
        settle();
        ListView lv = list.findViewById(R.id.list_contracts);
        assertEquals("服务合同(1)", title(list));
        assertEquals("DC20260801002", text(rowView(lv, 0), R.id.num_sub));
        // Clearing the number and filtering on the confirmation stage leaves no rows, so the
        // no-data image is shown.
        d.getNumberInput().setText("");
        select(d.getProcessStageSpinner(), "合同确认");
        d.okButton.performClick();
        settle();
        assertEquals("服务合同(0)", title(list));
        assertEquals(View.VISIBLE, list.findViewById(R.id.img_nodata).getVisibility());
    }

    @Test
    public void statisticsCountTheContractsOfTheChosenRegion() {
        ContractListActivity list = menu(GUDONG, "服务合同");
        list.findViewById(R.id.btn_search).performClick();
        settle();
        ContractSearchDialog d = list.searchDialog;
        select(d.getDepartmentSpinner(), "东城网点");
        select(d.getRegionSpinner(), "朝阳片区");
        d.statisticsButton.performClick();
        settle();
        String shown = okShowing();
        assertTrue(shown, shown.contains("网点：东城网点；片区：朝阳片区"));
        // The chosen region has two contracts worth 860 in all, and none of them settled.
        assertTrue(shown, shown.contains("已结算/合同数量：0/2") && shown.contains("已结算/金额：0/860"));
        select(d.getDepartmentSpinner(), "西城网点");
        d.statisticsButton.performClick();
        settle();
        // With the other branch chosen, no contracts are counted.
        assertTrue(showingAlertText(), showingAlertText().contains("已结算/合同数量：0/0"));
    }
}

/*
 * Walks a finance user through the business records of one contract's in-process panel: a record
 * is settled, the settlement is cancelled, then a manual record with two abnormal kinds is added
 * and a record is deleted. After each step the test reads the row text or the record count in the
 * panel header. addKind fills the add screen's kind dialog one line at a time.
 */
package com.melvoza.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.melvoza.R;
import com.melvoza.activity.BusinessRecordManualAddActivity;
import com.melvoza.activity.ContractListActivity;
import com.melvoza.taskActivity.leaseExtinguisher.LeaseExtinguisherBaseFormInProcessPanel;

import org.junit.Test;

/** E21, E22: settling business records and adding a manual one. */
public class BusinessRecordTest extends ContractTestSupport {

    @Test
    public void branchFinanceSettlesAndAddsARecord() {
        ContractListActivity list = menu(DIQUCAIWU, "服务合同");
        tapRow(list.findViewById(R.id.list_contracts), 1);
        LeaseExtinguisherBaseFormInProcessPanel panel = child(list);
        ListView records = panel.findViewById(R.id.list_result);
        // A record starts unsettled, and for this role its delete button is hidden; the delete
        // further down works because the newly added record takes row 0.
        assertEquals("未结算", text(rowView(records, 0), R.id.val_jiesuan_desc));
        assertEquals(View.GONE, rowView(records, 0).findViewById(R.id.btn_delete).getVisibility());
        rowButton(records, 0, R.id.btn_jiesuan);
        assertEquals("确定结算吗？", okShowing());
        assertEquals("提交成功！", okShowing());
        assertTrue(text(rowView(records, 0), R.id.val_jiesuan_desc).startsWith("陈静("));
        // Cancelling uses the same row, so settle followed by cancel leaves the record unsettled
        // as it began.
        rowButton(records, 0, R.id.btn_cancel_jiesuan);
        assertEquals("确定取消结算吗？", okShowing());
        okShowing();
        assertEquals("未结算", text(rowView(records, 0), R.id.val_jiesuan_desc));

        click(panel, "添加业务");
        BusinessRecordManualAddActivity add = child(panel);
        // A submit with no kinds yet is expected to raise one dialog, which is answered before any
        // kind is added.
        click(add, "提交");
        okShowing();
        addKind(add, "4kg干粉灭火器", "灭火器已喷射", "2");
        addKind(add, "8kg干粉灭火器", "灭火器丢失", "1");
        type(add, R.id.edt_memo, "客户自行喷射两具");
        click(add, "提交");
        okShowing();
        assertEquals("提交成功！", okShowing());
        back(panel, add);
        // The count reads 2 after the add, so the panel held one record before, and the delete
        // below brings it back to 1.
        assertTrue(texts(panel.getWindow().getDecorView()).contains("业务记录(2)"));
        View row = rowView(records, 0);
        assertEquals("￥276元", text(row, R.id.val_price_total_all));
        assertTrue(text(row, R.id.val_items).contains("◆（灭火器已喷射）4kg干粉灭火器 : [+2]"));
        // A delete passes two dialogs before the success message.
        rowButton(records, 0, R.id.btn_delete);
        okShowing();
        okShowing();
        assertEquals("提交成功！", okShowing());
        assertTrue(texts(panel.getWindow().getDecorView()).contains("业务记录(1)"));
    }

    /**
     * Opens the kind dialog, picks the extinguisher type and the abnormal kind by their shown
     * names, types the quantity as text and confirms; settle() then runs so the next call sees the
     * added kind.
     */
    static void addKind(BusinessRecordManualAddActivity add, String type, String kind, String quantity) {
        click(add, "添加");
        select(add.dialog.extinguisherTypeSpinner, type);
        select(add.dialog.abnormalTypeSpinner, kind);
        add.dialog.quantityInput.setText(quantity);
        add.dialog.okButton.performClick();
        settle();
    }
}

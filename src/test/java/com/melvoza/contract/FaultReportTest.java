/*
 * Reports a fault on contract row 1 with two abnormal items, claims the fault-handling task that
 * follows, completes its visit log as abnormal and submits it, until the stored form 1 stands at
 * step "ck". addAbnormal adds one item through the report's add dialog, and both items are added
 * before the report is submitted. The report has to be handed back to the list with back before
 * row 1 shows its new step. The task's own submit is refused until its single log card has been
 * completed in the log editor and handed back to the panel.
 */
package com.melvoza.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.melvoza.R;
import com.melvoza.activity.BaozhangActivity;
import com.melvoza.activity.ContractListActivity;
import com.melvoza.activity.HuifangLogEditActivity;
import com.melvoza.dialog.AbnormalItemAddDialog;
import com.melvoza.taskActivity.leaseExtinguisher.LeaseExtinguisherBaseFormInProcessPanel;

import org.junit.Test;

/** E13, E26, E27: a fault report, and its handling through the log of the fault-handling task. */
public class FaultReportTest extends ContractTestSupport {

    /**
     * Opens the add dialog with the button labelled `button`, picks the extinguisher type and the
     * abnormal kind by their shown text, types the quantity and confirms. The same dialog object
     * is used for each item, so the fields are set anew on every call.
     */
    static void addAbnormal(android.app.Activity a, AbnormalItemAddDialog dialog, String button, String type, String kind, String quantity) {
        click(a, button);
        select(dialog.extinguisherTypeSpinner, type);
        select(dialog.abnormalTypeSpinner, kind);
        dialog.quantityInput.setText(quantity);
        dialog.okButton.performClick();
        settle();
    }

    @Test
    public void faultReportIsHandledThroughItsLog() {
        ContractListActivity list = menu(HUIFANGYUAN, "服务合同");
        ListView lv = list.findViewById(R.id.list_contracts);
        action(lv, 1, R.id.img_action, "报障");
        BaozhangActivity report = child(list);
        click(report, "提交");
        // Submitting with no abnormal item is refused at once, before any confirmation is asked.
        assertEquals("请添加报障的异常条目！", okShowing());
        addAbnormal(report, report.dialog, "添加", "4kg干粉灭火器", "压力表损坏", "1");
        addAbnormal(report, report.dialog, "添加", "8kg干粉灭火器", "灭火器瓶身变形", "2");
        type(report, R.id.edt_memo, "前台两具有问题");
        click(report, "提交");
        // With items present, submitting gives two alerts in order: the confirmation naming the
        // contract number, then the success message.
        assertEquals("确认为服务合同：DC20260601001 提交报障？", okShowing());
        assertEquals("提交成功！", okShowing());
        back(list, report);
        assertEquals("报障处理", text(rowView(lv, 1), R.id.act_name));

        LeaseExtinguisherBaseFormInProcessPanel panel = claim(HUIFANGYUAN, "服务合同 - 报障处理");
        // The panel's log tab counts one visit log, the one the report created.
        assertTrue(texts(panel.getWindow().getDecorView()).contains("回访(1)"));
        click(panel, "提交");
        okShowing();
        // The first submit is confirmed and then refused, because the fault log is still open.
        assertEquals("本节点需要先完成记录的填写。", okShowing());
        ListView logs = panel.findViewById(R.id.lv_huifang_log);
        View card = rowView(logs, 0);
        assertEquals("报障", text(card, R.id.tv_typeName));
        // The card joins the items as "type：kind × quantity", separated by "；", in the order they
        // were added.
        assertEquals("4kg干粉灭火器：压力表损坏 × 1；8kg干粉灭火器：灭火器瓶身变形 × 2", text(card, R.id.val_str_leaseExtinguisherAbnormalItems));
        rowButton(logs, 0, R.id.btn_complete);
        HuifangLogEditActivity edit = child(panel);
        assertEquals("报障", text(edit.getWindow().getDecorView(), R.id.val_log_type));
        assertEquals(2, edit.abnormalItems.size());
        // An empty result is a valid selection but is refused on submit.
        select(edit.spinnerResult, "");
        click(edit, "提交");
        assertEquals("请选择处理结果！", okShowing());
        select(edit.spinnerResult, "异常");
        click(edit, "提交");
        okShowing();
        assertEquals("提交成功！", okShowing());
        back(panel, edit);
        card = rowView(logs, 0);
        assertEquals("异常", text(card, R.id.val_result));
        // The abnormal quantity is the sum over the items: 1 + 2 = 3.
        assertEquals("3", text(card, R.id.val_abnormalQuantity));
        assertEquals(View.VISIBLE, card.findViewById(R.id.val_complete_time).getVisibility());
        click(panel, "提交");
        okShowing();
        assertEquals("提交成功！", okShowing());
        // Once the log is complete, the task submits and form 1 moves to step "ck".
        assertEquals("ck", stored("leaseExtinguisherBaseForm", 1).getString("actId"));
    }
}

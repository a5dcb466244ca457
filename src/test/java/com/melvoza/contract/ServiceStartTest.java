/*
 * Drives a confirmed contract, form 2, through the storekeeper's stock-out step, the delivery
 * man's handover step and the visitor's follow-up visit, checking the stored form after the
 * handover and again at the end. The backend flow first jumps the form to step "ck", so the claims
 * start there. Each step is claimed by its own role's phone, and each submit answers a
 * confirmation alert and then a success alert. The visit log must be completed in the log editor
 * and handed back with back before the panel's own submit succeeds.
 */
package com.melvoza.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.melvoza.R;
import com.melvoza.activity.HuifangLogEditActivity;
import com.melvoza.taskActivity.leaseExtinguisher.LeaseExtinguisherBaseFormInProcessPanel;

import org.junit.Test;

/** E18, E26, E27 in task mode: stock-out and handover steps, then the follow-up visit with its ratings. */
public class ServiceStartTest extends ContractTestSupport {

    @Test
    public void confirmedContractGoesThroughStockOutHandoverAndFollowUp() {
        // Puts form 2 of the "leaseExtinguisher" flow at step "ck" directly, passing the stored
        // user 8, so no earlier task has to be done by hand.
        backend.flow().jump("leaseExtinguisher", 2, "ck", stored("user", 8));
        LeaseExtinguisherBaseFormInProcessPanel panel = claim(KUGUAN, "服务合同 - 出库");
        assertEquals("服务合同明细", title(panel));
        click(panel, "提交");
        assertEquals("确认要提交任务：“出库”？", okShowing());
        assertEquals("提交成功！", okShowing());
        panel = claim(PEISONGYUAN, "服务合同 - 出库交接");
        click(panel, "提交");
        // Both alerts of the handover submit are simply accepted: confirm, then success.
        okShowing();
        okShowing();
        // After the handover the form has moved on to step "hf", the visit step.
        assertEquals("hf", stored("leaseExtinguisherBaseForm", 2).getString("actId"));

        panel = claim(HUIFANGYUAN, "服务合同 - 回访");
        assertTrue(texts(panel.getWindow().getDecorView()).contains("回访(1)"));
        ListView logs = panel.findViewById(R.id.lv_huifang_log);
        rowButton(logs, 0, R.id.btn_complete);
        HuifangLogEditActivity edit = child(panel);
        assertEquals("回访", text(edit.getWindow().getDecorView(), R.id.val_log_type));
        select(edit.spinnerResult, "正常");
        click(edit, "提交");
        // A result alone is not enough: the ratings are checked next, and the push-message rating
        // is asked for first.
        assertEquals("请选择巡检推送情况！", okShowing());
        select(edit.spinnerSituationPushMsg, "收到");
        select(edit.spinnerSituationLogistics, "不及时");
        select(edit.spinnerSituationServiceAttitude, "满意");
        type(edit, R.id.edt_question_and_result, "配送晚了一天，已致歉");
        click(edit, "提交");
        okShowing();
        assertEquals("提交成功！", okShowing());
        back(panel, edit);
        android.view.View card = rowView(logs, 0);
        // The card shows what the editor saved: the logistics rating, the result and the remarks
        // text.
        assertEquals("不及时", text(card, R.id.val_situation_logistics));
        assertEquals("正常", text(card, R.id.val_result));
        assertEquals("配送晚了一天，已致歉", text(card, R.id.val_questions_and_results));
        click(panel, "提交");
        okShowing();
        assertEquals("提交成功！", okShowing());
        // Submitting the visit task leaves the form's step name at "服务中".
        assertEquals("服务中", stored("leaseExtinguisherBaseForm", 2).getString("actName"));
    }
}

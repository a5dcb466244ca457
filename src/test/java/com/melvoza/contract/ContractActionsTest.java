/*
 * Checks the row action menu of the contract list for each role and stage. Each test opens the
 * list as one role, reads the actions a row offers, runs one of them through its dialogs, and then
 * checks the row's stage or archive text. Some tests first change a stored sub form so that a row
 * loads in the wanted state. Row 0 is contract 2 and row 1 is contract 1.
 */
package com.melvoza.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.melvoza.R;
import com.melvoza.activity.ContractListActivity;

import org.junit.Test;

import java.time.LocalDate;
import java.util.List;

/** E5–E10: the row menu of the contract list, by role and stage. */
public class ContractActionsTest extends ContractTestSupport {

    /**
     * This role sees archive only on an unarchived row, with no delete, cancel-archive or
     * file-position actions.
     */
    @Test
    public void branchFinanceArchivesAndFindsTheFilePosition() {
        ContractListActivity list = menu(DIQUCAIWU, "服务合同");
        ListView lv = list.findViewById(R.id.list_contracts);
        assertEquals("未归档", text(rowView(lv, 0), R.id.archiveDesc));
        List<String> shown = actions(lv, 0, R.id.img_action);
        assertTrue(shown.toString(), shown.contains("归档") && !shown.contains("删除") && !shown.contains("取消归档") && !shown.contains("查看归档位置"));
        action(lv, 0, R.id.img_action, "归档");
        okShowing();
        assertEquals("提交成功！", okShowing());
        assertTrue(text(rowView(lv, 0), R.id.archiveDesc).startsWith("已归档(陈静["));
        // Row 1 is archived second, and its file position below reads 2.
        action(lv, 1, R.id.img_action, "归档");
        okShowing();
        okShowing();
        action(lv, 1, R.id.img_action, "查看归档位置");
        // The month is built from today's date with a two-digit month, so the expected text
        // follows the clock when the archive was made.
        String month = LocalDate.now().getYear() + "年" + String.format("%02d", LocalDate.now().getMonthValue()) + "月";
        assertEquals("合同：DC20260601001 位于 东城网点 " + month + " 第 2 的位置。", showingAlertText());
        // Once a row is archived, the archive action leaves its menu.
        assertFalse(actions(lv, 1, R.id.img_action).contains("归档"));
    }

    @Test
    public void adminCancelsAnArchiveMovesToInspectionTerminatesAndDeletes() {
        // The archive fields are put on contract 1's stored sub form before the list opens, so
        // that row loads as already archived.
        JSONObject sub = stored("leaseExtinguisherSubForm", 1);
        sub.fluentPut("archiveTime", "2026-12-01 10:00:00").fluentPut("archiveUser", new JSONObject().fluentPut("id", 7)).fluentPut("archiveMonth", "2026年12月");
        ContractListActivity list = menu(ADMIN, "服务合同");
        ListView lv = list.findViewById(R.id.list_contracts);
        List<String> shown = actions(lv, 1, R.id.img_action);
        // An archived row gives the admin these nine actions, and it offers neither archive nor
        // manual renewal.
        assertTrue(shown.toString(), shown.containsAll(List.of("编辑", "删除", "取消归档", "查看归档位置", "转年度检修", "报障", "合并合同", "终止合同", "业务变更")));
        assertFalse(shown.contains("归档") || shown.contains("手动续费"));
        action(lv, 1, R.id.img_action, "取消归档");
        okShowing();
        okShowing();
        assertEquals("未归档", text(rowView(lv, 1), R.id.archiveDesc));
        action(lv, 1, R.id.img_action, "转年度检修");
        okShowing();
        okShowing();
        // After the move to annual inspection the row changes stage, and inspection, terminate and
        // fault report leave its menu.
        assertEquals("年度检修", text(rowView(lv, 1), R.id.act_name));
        shown = actions(lv, 1, R.id.img_action);
        assertFalse(shown.contains("转年度检修") || shown.contains("终止合同") || shown.contains("报障"));
        action(lv, 0, R.id.img_action, "终止合同");
        okShowing();
        okShowing();
        assertEquals("已终止", text(rowView(lv, 0), R.id.act_name));
        // Deleting row 1 leaves one contract, and the remaining contract moves up to row 0.
        action(lv, 1, R.id.img_action, "删除");
        okShowing();
        assertEquals("删除成功！", okShowing());
        assertEquals("服务合同(1)", title(list));
        assertEquals("DC20260801002", text(rowView(lv, 0), R.id.num_sub));
    }

    @Test
    public void manualRenewalNearTheEndStartsTheRenewalReminder() {
        // An end date 20 days ahead puts contract 2 near its end, so its row offers manual renewal
        // but not business change, while row 1 still offers business change.
        stored("leaseExtinguisherSubForm", 2).put("endDate", LocalDate.now().plusDays(20).toString());
        ContractListActivity list = menu(HUIFANGYUAN, "服务合同");
        ListView lv = list.findViewById(R.id.list_contracts);
        List<String> shown = actions(lv, 0, R.id.img_action);
        assertTrue(shown.toString(), shown.contains("手动续费") && !shown.contains("业务变更") && !shown.contains("删除"));
        assertTrue(actions(lv, 1, R.id.img_action).contains("业务变更"));
        action(lv, 0, R.id.img_action, "手动续费");
        // Manual renewal asks twice before it reports success.
        okShowing();
        assertEquals("再次确认需要手动续费吗？", okShowing());
        assertEquals("提交成功！", okShowing());
        assertEquals("续租提醒", text(rowView(lv, 0), R.id.act_name));
        // The workflow task of base form 2 is expected at step xztx, which matches the
        // renewal-reminder stage shown in the row.
        assertEquals("xztx", backend.flow().openTask("leaseExtinguisherBaseForm", 2, null).getString("step"));
    }
}

/*
 * Exercises the office document screens: the 公文公告 list, the edit panel for drafts, the in-process
 * panel for review and reading, and the task list that opens review and rework. Documents are
 * seeded with doc, which writes straight into the backend store. They can also be seeded with
 * submitted, which additionally starts the review flow as the list's 提交 would. Tests log in as
 * different users and walk a document through save, submit, refuse, rework, approve, withdraw and
 * transfer. Along the way they check row texts, unread marks, the menu badge, alerts and stored
 * fields. Read state is tracked through each document's viewers field.
 */
package com.melvoza.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.melvoza.R;
import com.melvoza.activity.MainPageActivity;
import com.melvoza.activity.OfficeDocumentListActivity;
import com.melvoza.activity.ViewPiActivity;
import com.melvoza.dialog.DocumentSearchDialog;
import com.melvoza.dialog.TaskTransferDialog;
import com.melvoza.model.MenuItem;
import com.melvoza.taskActivity.releaseOfficeDocument.ReleaseOfficeDocumentEditPanel;
import com.melvoza.taskActivity.releaseOfficeDocument.ReleaseOfficeDocumentInProcessPanel;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import q.rorbin.badgeview.QBadgeView;

/** N1–N7: office documents from draft through review to reading. */
public class OfficeDocumentTest extends OfficeSupport {

    /** A document of the user released `daysAgo` days ago, in state actName ("" draft, 已发布 published). */
    JSONObject doc(int userId, String title, String actName, int daysAgo) {
        // Times are counted back from today, so date-range searches and the times shown on screen
        // are predictable.
        String day = LocalDate.now().minusDays(daysAgo) + " 09:00:00";
        // Content is derived from the title, so tests can check a document's body from its title
        // alone; viewers starts empty, meaning nobody has read it yet.
        JSONObject d = new JSONObject().fluentPut("title", title).fluentPut("content", title + "，详见附件。").fluentPut("releaseTime", day)
                .fluentPut("releaseUser", new JSONObject().fluentPut("id", userId)).fluentPut("actName", actName).fluentPut("viewers", "");
        // Only a published document gets a reviewer, user 1, with a review time equal to its
        // release time.
        if (actName.equals("已发布")) d.fluentPut("reviewer", new JSONObject().fluentPut("id", 1)).fluentPut("reviewTime", day);
        // Returns what the store's insert returns; callers read its id or set viewers on it.
        return backend.store().insert("officeDocument", d);
    }

    /**
     * Reads the count on the 公文公告 menu badge; it throws AssertionError when the menu has no such
     * item.
     */
    static int badge(MainPageActivity home) {
        for (Object m : home.menuItems) if (((MenuItem) m).getName().equals("公文公告")) return ((MenuItem) m).getBadgeCount();
        throw new AssertionError();
    }

    /** Whether a list row shows its unread mark. */
    static boolean unread(View v) {
        // Walks the view tree depth first and answers true at the first visible QBadgeView; a row
        // with none counts as read.
        if (v instanceof QBadgeView) return v.getVisibility() == View.VISIBLE;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (unread(((ViewGroup) v).getChildAt(i))) return true;
        return false;
    }

    static String shown(android.app.Activity a) {
        // Joins every text in the activity's window, so assertions can search the whole screen at
        // once.
        return texts(a.getWindow().getDecorView()).toString();
    }

    /**
     * User 3 sees three published documents, since user 2's draft is not listed. One of them
     * already names 3 among its viewers, so the badge shows 2.
     */
    @Test
    public void browseSearchAndReadDocuments() {
        doc(2, "春节放假通知", "已发布", 3);
        doc(8, "东城网点安全检查通报", "已发布", 10);
        // Setting viewers to 3 marks this document as read by user 3.
        doc(1, "消防演练安排", "已发布", 1).put("viewers", "3");
        doc(2, "年度计划草稿", "", 0);
        MainPageActivity home = login("13800000003");
        assertEquals(2, badge(home));
        OfficeDocumentListActivity list = menu(home, "公文公告");
        ListView rows = list.findViewById(R.id.list_lv);
        assertEquals(3, rows.getAdapter().getCount());
        // Row 0 is the newest document, the one already read; rows 1 and 2 are unread.
        assertTrue(unread(rowView(rows, 1)) && unread(rowView(rows, 2)) && !unread(rowView(rows, 0)));

        list.findViewById(R.id.btn_search).performClick();
        DocumentSearchDialog search = list.searchDialog;
        // The five-day window, releaser and keyword together leave only the holiday notice,
        // released three days ago.
        search.getStartDateField().setText(LocalDate.now().minusDays(5).toString());
        search.getEndDateField().setText(LocalDate.now().toString());
        search.getReleaseUserField().setText("李明");
        search.getKeywordField().setText("放假");
        search.findViewById(R.id.btn_ok).performClick();
        settle();
        assertEquals(1, rows.getAdapter().getCount());
        assertTrue(rowText(rows, 0), rowText(rows, 0).contains("春节放假通知"));

        tapRow(rows, 0);
        ReleaseOfficeDocumentInProcessPanel view = next(list);
        assertTrue(shown(view), shown(view).contains("春节放假通知，详见附件。") && shown(view).contains("发布：李明(" + LocalDate.now().minusDays(3) + " 09:00:00)")
                && shown(view).contains("审核：系统管理员(" + LocalDate.now().minusDays(3) + " 09:00:00)"));
        // The seal image arrives asynchronously, so settle is repeated for up to five seconds
        // until a drawable appears.
        for (long end = System.currentTimeMillis() + 5000; view.sealImageView.getDrawable() == null && System.currentTimeMillis() < end; ) settle();
        assertTrue("the department seal shows", view.sealImageView.getDrawable() != null);
        list.finish();
        returnResult(home, list);
        // Opening the notice marks it read: the badge drops from 2 to 1 and the row loses its
        // unread mark.
        assertEquals(1, badge(home));
        rows = ((OfficeDocumentListActivity) menu(home, "公文公告")).findViewById(R.id.list_lv);
        assertTrue(unread(rowView(rows, 1)) && !unread(rowView(rows, 2)));
    }

    /**
     * Saving checks the title and then the content before any confirmation; a saved draft stays
     * 待发布 and can be saved again.
     */
    @Test
    public void draftSaveEditAndSubmit() {
        MainPageActivity home = login("13800000003");
        OfficeDocumentListActivity list = menu(home, "公文公告");
        ListView rows = list.findViewById(R.id.list_lv);
        list.findViewById(R.id.btn_add).performClick();
        ReleaseOfficeDocumentEditPanel edit = next(list);
        click(edit, "保存");
        assertEquals("标题不能为空！", lastAlertText());
        type(edit, R.id.edt_title, "库房整理通知");
        click(edit, "保存");
        assertEquals("内容不能为空！", lastAlertText());
        type(edit, R.id.edt_content, "本周五整理库房");
        click(edit, "保存");
        ok("确认保存？");
        ok("提交成功！");
        // A second save from the same panel updates the draft rather than adding one, as the
        // single row shows.
        type(edit, R.id.edt_content, "本周六整理库房");
        click(edit, "保存");
        ok("确认保存？");
        ok("提交成功！");
        edit.finish();
        returnResult(list, edit);
        assertEquals(1, rows.getAdapter().getCount());
        assertTrue(rowText(rows, 0), rowText(rows, 0).contains("本周六整理库房") && rowText(rows, 0).contains("待发布"));

        list.findViewById(R.id.btn_add).performClick();
        edit = next(list);
        type(edit, R.id.edt_title, "安全培训通知");
        type(edit, R.id.edt_content, "下周一全员参加安全培训");
        click(edit, "提交");
        ok("确认提交？");
        ok("提交成功！");
        returnResult(list, edit);
        // The new document took row 0, so the earlier draft is now row 1.
        rowButton(rows, 1, R.id.btn_action);
        pick(R.id.act_edit);
        edit = next(list);
        assertEquals("库房整理通知", edit.titleEdit.getText().toString());
        type(edit, R.id.edt_title, "库房整理通知（更正）");
        click(edit, "提交");
        ok("确认提交？");
        ok("提交成功！");
        returnResult(list, edit);
        rows = ((OfficeDocumentListActivity) menu(home, "公文公告")).findViewById(R.id.list_lv);
        assertEquals(2, rows.getAdapter().getCount());
        assertTrue(rowText(rows, 0), rowText(rows, 0).contains("安全培训通知") && rowText(rows, 0).contains("公文审核"));
        assertTrue(rowText(rows, 1), rowText(rows, 1).contains("库房整理通知（更正）") && rowText(rows, 1).contains("公文审核"));
        // Once under review, the row hides its action button.
        assertFalse("a submitted document has no actions", rowView(rows, 1).findViewById(R.id.btn_action).isShown());
    }

    @Test
    public void submitAndDeleteDraftsFromTheList() {
        doc(2, "春节放假通知", "已发布", 3);
        doc(3, "库房整理通知", "", 1);
        doc(3, "安全培训通知", "", 0);
        OfficeDocumentListActivity list = menu(login("13800000003"), "公文公告");
        ListView rows = list.findViewById(R.id.list_lv);
        // Row 2 is the oldest row, another user's published notice.
        assertFalse("another's published document has no actions", rowView(rows, 2).findViewById(R.id.btn_action).getVisibility() == View.VISIBLE);
        // Row 1 is yesterday's draft, which shows 公文审核 once submitted.
        rowButton(rows, 1, R.id.btn_action);
        pick(R.id.act_submit);
        ok("确定提交吗？");
        ok("提交成功！");
        assertTrue(rowText(rows, 1), rowText(rows, 1).contains("公文审核"));
        rowButton(rows, 0, R.id.btn_action);
        pick(R.id.act_delete);
        ok("确定要删除吗？");
        ok("删除成功！");
        assertEquals(2, rows.getAdapter().getCount());
        // Deleting today's draft moves the submitted one up to row 0.
        assertTrue(rowText(rows, 0), rowText(rows, 0).contains("库房整理通知") && rowText(rows, 0).contains("公文审核"));
    }

    /** The user's draft, submitted for review as the list's 提交 does. */
    void submitted(int userId, String title) {
        // Inserts a draft of today and starts the officeDocument flow with that user as starter,
        // so the next task is the review.
        backend.flow().start("officeDocument", doc(userId, title, "", 0).get("id"), backend.store().find("user", userId));
    }

    /**
     * Before confirming, the reviewer must pick a result and give a reason for a refusal. The
     * refused document returns to its author as a rework task and then goes back for approval.
     */
    @Test
    public void reviewRefuseReworkAndPublish() {
        submitted(3, "库房整理通知");
        ReleaseOfficeDocumentInProcessPanel review = openTask(login("13800000001"));
        assertTrue(shown(review), shown(review).contains("公文公告 - 公文审核") && shown(review).contains("库房整理通知，详见附件。"));
        click(review, "提交");
        assertEquals("本任务需要选择审核结果！", lastAlertText());
        ((RadioButton) review.findViewById(R.id.rb_refuse)).setChecked(true);
        click(review, "提交");
        assertEquals("请输入审核未通过的原因！", lastAlertText());
        type(review, R.id.edt_refuse_reason, "请写明整理时间");
        click(review, "提交");
        ok("确认要提交任务：“公文审核”？");
        ok("提交成功！");

        ReleaseOfficeDocumentEditPanel rework = openTask(login("13800000003"));
        assertTrue(shown(rework), shown(rework).contains("系统管理员") && shown(rework).contains("请写明整理时间"));
        // The rework panel shows the review time that the refusal stored on the document.
        assertEquals(backend.store().find("officeDocument", 1).getString("reviewTime"), ((TextView) rework.findViewById(R.id.val_review_time)).getText().toString());
        type(rework, R.id.edt_content, "本周六上午整理库房");
        click(rework, "提交");
        ok("确认提交？");
        ok("提交成功！");
        assertTrue(rework.isFinishing());

        MainPageActivity home = login("13800000001");
        review = openTask(home);
        assertTrue(shown(review), shown(review).contains("本周六上午整理库房"));
        ((RadioButton) review.findViewById(R.id.rb_agree)).setChecked(true);
        click(review, "提交");
        ok("确认要提交任务：“公文审核”？");
        ok("提交成功！");
        ListView rows = ((OfficeDocumentListActivity) menu(login("13800000003"), "公文公告")).findViewById(R.id.list_lv);
        // After approval the document is published: it no longer shows 公文审核 and is unread for its
        // author.
        assertTrue(rowText(rows, 0), rowText(rows, 0).contains("本周六上午整理库房") && !rowText(rows, 0).contains("公文审核") && unread(rowView(rows, 0)));
    }

    @Test
    public void withdrawnDocumentIsPreviewedWithoutSeal() {
        submitted(3, "库房整理通知");
        ReleaseOfficeDocumentInProcessPanel review = openTask(login("13800000001"));
        ((RadioButton) review.findViewById(R.id.rb_refuse)).setChecked(true);
        type(review, R.id.edt_refuse_reason, "不需要发文");
        click(review, "提交");
        // Passing null confirms without checking the alert's text.
        ok(null);
        ok("提交成功！");
        MainPageActivity home = login("13800000003");
        ReleaseOfficeDocumentEditPanel rework = openTask(home);
        // After the refusal, the author withdraws the document instead of reworking it.
        click(rework, "撤销");
        ok("确认撤销提交？");
        ok("提交成功！");
        OfficeDocumentListActivity list = menu(home, "公文公告");
        ListView rows = list.findViewById(R.id.list_lv);
        assertTrue(rowText(rows, 0), rowText(rows, 0).contains("已撤销") && !unread(rowView(rows, 0)));
        tapRow(rows, 0);
        ReleaseOfficeDocumentInProcessPanel preview = next(list);
        // A withdrawn document opens as a preview without 提交 and without a seal.
        assertTrue(shown(preview), shown(preview).contains("库房整理通知，详见附件。") && !shown(preview).contains("提交"));
        settle();
        assertTrue(preview.sealImageView.getDrawable() == null);
        // viewers stays empty, so previewing a withdrawn document does not count as reading it.
        assertEquals("", backend.store().find("officeDocument", 1).getString("viewers"));
    }

    @Test
    public void reviewerSeesTheHistoryAndTransfersTheTask() {
        submitted(3, "库房整理通知");
        ReleaseOfficeDocumentInProcessPanel review = openTask(login("13800000001"));
        click(review, "流程记录");
        ViewPiActivity history = next(review);
        ListView acts = history.findViewById(R.id.lv_pi);
        assertEquals(2, acts.getAdapter().getCount());
        // Acts are listed newest first: the review above the start.
        assertTrue(rowText(acts, 0) + rowText(acts, 1), rowText(acts, 0).contains("公文审核") && rowText(acts, 1).contains("开始"));
        // Transferring to another user finishes the reviewer's panel and moves the task to that
        // user's list.
        click(review, "转办");
        TaskTransferDialog transfer = (TaskTransferDialog) ShadowDialog.getLatestDialog();
        choose(transfer.userSpinner, "李明");
        transfer.okButton.performClick();
        ok("确认将任务：公文公告 - 公文审核 转让给：李明(13800000002)？");
        ok("任务转发成功！");
        assertTrue(review.isFinishing());
        // The transfer target logs in and finds the document as their first task.
        review = openTask(login("13800000002"));
        assertTrue(shown(review), shown(review).contains("库房整理通知"));
    }
}

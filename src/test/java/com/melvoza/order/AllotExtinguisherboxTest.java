package com.melvoza.order;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.melvoza.R;

import org.junit.Test;

/** I6–I10: extinguisher-box transfers, from the home menu 灭火器箱调拨 and from the task list. */
public class AllotExtinguisherboxTest extends OrderTestSupport {
    static final int LINES = R.id.lv_allotExtinguisherboxItem, LIST = R.id.lv_allot_extinguisherbox_form;

    /** I6, I7, I8: a shareholder asks for boxes for his department, sees the transfer in the list and opens it again. */
    @Test
    public void shareholderRequestsABoxTransferAndOpensItAgain() {
        Activity list = menu(login("13800000002"), "灭火器箱调拨");
        list.findViewById(R.id.btn_add).performClick();
        Activity panel = next(list);
        click(panel, "提交");
        assertEquals("没有调拨条目，不能提交！", latestDialogText());
        addItem(panel, 1, "3");
        addItem(panel, 0, "2");
        addItem(panel, 1, "1");
        assertEquals("四具灭火器箱 条目已经存在，不能重复添加！", latestDialogText());
        edit(panel, LINES, 1, R.id.edt_quantity, "5");
        assertShows(panel, "总部", "(2)", "8");
        click(panel, "提交");
        okLatest();
        okLatest();
        returnResult(list, panel);
        assertShows(list, "灭火器箱调拨(1)", "李明", "地区经理审批", "8", "总部");
        Activity view = openRow(list, LIST, 0);
        assertShows(view, "四具灭火器箱", "3", "双具灭火器箱", "5", "(2)");
    }

    /** I9: admin deletes a box transfer from the list. */
    @Test
    public void adminDeletesABoxTransfer() {
        form("allotExtinguisherbox", "{'targetDepartment':{'id':2},'quantityTotalAll':4}", "extinguisherboxType", 1, 4);
        form("allotExtinguisherbox", "{'targetDepartment':{'id':3},'quantityTotalAll':1}", "extinguisherboxType", 2, 1);
        Activity list = menu(login("13800000001"), "灭火器箱调拨");
        assertShows(list, "灭火器箱调拨(2)", "西城网点");
        rowClick(list, LIST, 0, R.id.btn_delete);
        okLatest();
        okLatest();
        assertShows(list, "灭火器箱调拨(1)", "东城网点");
        assertEquals(1, backend.store().table("allotExtinguisherboxItem").size());
    }

    /** I10: the regional manager drops a line and approves, the general manager's department sends, the warehouse ships. */
    @Test
    public void boxTransferIsApprovedRoutedAndShipped() {
        Object id = form("allotExtinguisherbox", "{'targetDepartment':{'id':2},'quantityTotalAll':6}", "extinguisherboxType", 1, 4, 2, 2);
        Activity panel = task("13800000008", "地区经理审批");
        rowClick(panel, LINES, 0, R.id.btn_delete);
        okLatest();
        assertEquals("提交成功！", submitTask(panel, R.id.rb_agree));
        assertEquals("提交成功！", submitTask(task("13800000016", "总经理审批"), R.id.rb_agree));
        panel = task("13800000003", "移库发货");
        assertShows(panel, "东城网点", "调出部门", "总部", "四具灭火器箱");
        assertEquals("提交成功！", submitTask(panel, 0));
        JSONObject form = row("allotExtinguisherboxForm", id);
        assertEquals("已完成", form.getString("actName"));
        assertEquals(2, form.getIntValue("quantityTotalAll"));
    }
}

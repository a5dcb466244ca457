package com.melvoza.order;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.melvoza.R;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** I1–I5: extinguisher transfers, from the home menu 灭火器调拨 and from the task list. */
public class AllotExtinguisherTest extends OrderTestSupport {
    static final int LINES = R.id.lv_allotExtinguisherItem, LIST = R.id.lv_allot_extinguisher_form;
    static final String FORM = "{'targetStoreHouse':{'id':5},'targetDepartment':{'id':2},'quantityTotalAll':5}";

    /** I1, I2, I3: the warehouse asks for a transfer into its store house, sees it in the list and opens it again. */
    @Test
    public void warehouseRequestsATransferAndOpensItAgain() {
        Activity list = menu(login("13800000003"), "灭火器调拨");
        list.findViewById(R.id.btn_add).performClick();
        Activity panel = next(list);
        click(panel, "提交");
        assertEquals("没有选择目标库，不能提交！", latestDialogText());
        pick(panel, R.id.spinner_targetStoreHouse, "总部-成品库");
        click(panel, "提交");
        assertEquals("没有调拨条目，不能提交！", latestDialogText());
        addItem(panel, 0, "6");
        addItem(panel, 3, "2");
        addItem(panel, 3, "1");
        assertEquals("3kg二氧化碳灭火器 条目已经存在，不能重复添加！", latestDialogText());
        edit(panel, LINES, 1, R.id.edt_quantity, "4");
        assertShows(panel, "(2)", "10");
        click(panel, "提交");
        okLatest();
        okLatest();
        returnResult(list, panel);
        assertShows(list, "灭火器调拨(1)", "张强", "地区经理审批", "10", "总部", "总部-成品库");
        Activity view = openRow(list, LIST, 0);
        assertShows(view, "总部-成品库", "4kg干粉灭火器", "6", "3kg二氧化碳灭火器", "4", "(2)");
    }

    /** I4: admin deletes a transfer from the list; its lines go with it. One deleted meanwhile elsewhere shows why it fails. */
    @Test
    public void adminDeletesATransfer() {
        form("allotExtinguisher", FORM, "extinguisherType", 1, 5);
        Object gone = form("allotExtinguisher", FORM, "extinguisherType", 2, 1);
        form("allotExtinguisher", "{'targetStoreHouse':{'id':8},'targetDepartment':{'id':3},'quantityTotalAll':2}", "extinguisherType", 2, 2);
        Activity list = menu(login("13800000001"), "灭火器调拨");
        assertShows(list, "灭火器调拨(3)", "西城-成品库");
        rowClick(list, LIST, 0, R.id.btn_delete);
        okLatest();
        okLatest();
        assertShows(list, "灭火器调拨(2)", "东城-成品库");
        backend.store().remove("allotExtinguisherForm", gone);
        rowClick(list, LIST, 0, R.id.btn_delete);
        okLatest();
        assertEquals("删除失败，记录不存在！", latestDialogText());
        assertShows(list, "灭火器调拨(2)");
        assertEquals(1, backend.store().table("allotExtinguisherItem").stream().filter(i -> i.getIntValue("quantity") == 5).count());
    }

    /** I1 paging: ten transfers a page, the next page on load-more, then a notice that there are no more. */
    @Test
    public void transferListLoadsTenAtATime() {
        for (int i = 1; i <= 11; i++) form("allotExtinguisher", FORM, "extinguisherType", 1, i);
        Activity list = menu(login("13800000001"), "灭火器调拨");
        ListView lv = list.findViewById(LIST);
        assertEquals(10, lv.getCount());
        SmartRefreshLayout refresh = list.findViewById(R.id.refresh_layout);
        refresh.autoLoadMore();
        settle();
        assertEquals(11, lv.getCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        refresh.autoLoadMore();
        settle();
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        assertShows(list, "灭火器调拨(11)");
    }

    /** I5: the regional manager drops a line and approves, the general manager picks the source, the warehouse ships. */
    @Test
    public void transferIsApprovedRoutedAndShipped() {
        Object id = form("allotExtinguisher", FORM, "extinguisherType", 1, 5, 2, 3);
        Activity panel = task("13800000008", "地区经理审批");
        rowClick(panel, LINES, 1, R.id.btn_delete);
        okLatest();
        edit(panel, LINES, 0, R.id.edt_quantity, "7");
        assertEquals("提交成功！", submitTask(panel, R.id.rb_agree));
        assertEquals(7, row("allotExtinguisherForm", id).getIntValue("quantityTotalAll"));
        panel = task("13800000016", "总经理审批");
        assertEquals("没有选择源库，不能提交！", submitTask(panel, R.id.rb_agree));
        pick(panel, R.id.spinner_sourceStoreHouse, "总部-成品库");
        assertEquals("提交成功！", submitTask(panel, R.id.rb_agree));
        assertEquals("提交成功！", submitTask(task("13800000003", "移库发货"), 0));
        JSONObject form = row("allotExtinguisherForm", id);
        assertEquals("已完成", form.getString("actName"));
        assertEquals("总部", form.getJSONObject("sourceDepartment").getString("name"));
        assertShows(menu(login("13800000001"), "灭火器调拨"), "已完成", "7", "总部-成品库", "东城-成品库");
    }

    /** I5 refused: the applicant changes the lines at tzsq and sends the transfer back to the regional manager. */
    @Test
    public void refusedTransferIsAdjustedByTheApplicant() {
        Object id = form("allotExtinguisher", FORM, "extinguisherType", 1, 5);
        assertEquals("提交成功！", submitTask(task("13800000008", "地区经理审批"), R.id.rb_refuse));
        Activity panel = task("13800000001", "调整申请");
        addItem(panel, 2, "2");
        assertEquals("提交成功！", submitTask(panel, R.id.rb_agree));
        JSONObject form = row("allotExtinguisherForm", id);
        assertEquals("dqjlsp", form.getString("actId"));
        assertEquals(7, form.getIntValue("quantityTotalAll"));
        assertEquals(2, backend.store().table("allotExtinguisherItem").size());
    }
}

/*
 * Robolectric tests that log in as seeded users, open stock screens from the home menu and drive
 * them with the typing, clicking and picking helpers, then check dialog texts, the newest-first
 * result lists and the stored rows. Each test seeds its own extinguishers, purchase records or
 * repair orders in the stub backend before it opens a screen, and some tests read back the objects
 * returned by extinguisher to check what the screen stored. Each okLatest call takes one dialog in
 * turn, so the calls must follow the order in which the screen raises them.
 */
package com.melvoza.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.melvoza.R;
import com.melvoza.activity.ExtinguisherDetailActivity;
import com.melvoza.activity.ExtinguisherStorageActivity;
import com.melvoza.activity.MainPageActivity;
import com.melvoza.fragments.StorageItemFragment;
import com.yzq.zxinglibrary.android.CaptureActivity;

import android.app.Dialog;
import android.widget.Switch;

import org.robolectric.shadows.ShadowDialog;

import stub.server.Api;

import org.junit.Test;

import java.util.List;

/** F1–F7: looking up, scrapping, stocking in, renumbering and counting extinguishers, from the home menu. */
public class StockTest extends StockSupport {

    /** F1, F2: a wrong serial is refused, an unknown one shows no data, a stored one its record; the store keeper scraps it. */
    @Test
    public void lookUpAndScrapAnExtinguisher() {
        // Seeds a type 1 extinguisher with cylinder number 20240101 in store 2, which the detail
        // screen later shows as 总部-成品库.
        extinguisher("2024AA000101AA", null, "20240101", 1, 2);
        Activity scan = menu(login("13800000003"), "查询灭火器");
        // A malformed serial is refused with a dialog before any detail screen opens.
        type(scan, R.id.edt_serialNumber, "2024-101");
        click(scan, "提交");
        assertEquals("请输入正确的灭火器序列号!", okLatest());
        // A well-formed serial that is not stored still opens the detail screen, but with its
        // no-data layout visible.
        type(scan, R.id.edt_serialNumber, "2024AA000999AA");
        click(scan, "提交");
        Activity none = next(scan);
        assertEquals(View.VISIBLE, none.findViewById(R.id.layout_nodata).getVisibility());
        // The lookup by cylinder number finds the extinguisher seeded above.
        type(scan, R.id.edt_cylinderNumber, "20240101");
        click(scan, "提交");
        ExtinguisherDetailActivity detail = next(scan);
        assertShows(detail, "2024AA000101AA", "4kg干粉灭火器", "华安消防器材厂", "2034-01-10", "总部-成品库", "在库");
        // The first okLatest answers the confirmation and the second returns the success message,
        // after which the detail screen closes.
        click(detail, "报废");
        assertEquals("确认要将该灭火器报废？", okLatest());
        assertEquals("提交成功！", okLatest());
        assertTrue(detail.isFinishing());
        type(scan, R.id.edt_serialNumber, "2024AA000101AA");
        click(scan, "提交");
        detail = next(scan);
        assertShows(detail, "已报废");
        // Once the extinguisher is scrapped, the detail screen hides its store label.
        assertEquals(View.GONE, detail.findViewById(R.id.lbl_storeHouse).getVisibility());
    }

    /** F3, F4: stock in by hand after the checks, adding a new maker on the way, then automatically from a purchased serial range. */
    @Test
    public void stockInByHandAndFromAPurchasedRange() {
        // The manual stock-in checks run in order: the store first, then the type.
        Activity ruku = menu(login("13800000003"), "零散入库");
        click(ruku, "提交");
        assertEquals("请选择仓库！", okLatest());
        pick(ruku, R.id.spinner_storeHouse, "东城-检修库");
        type(ruku, R.id.edt_cylinderNum, "20240201");
        click(ruku, "提交");
        assertEquals("手动模式需要选择规格型号！", okLatest());
        // The 添加 button opens a supplier dialog, and the new supplier must be confirmed before it
        // can be picked in the spinner.
        click(ruku, "添加");
        Dialog maker = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) maker.findViewById(R.id.edt_name)).setText("金盾消防");
        maker.findViewById(R.id.btn_ok).performClick();
        assertEquals("确认要添加供货商：金盾消防 ？", okLatest());
        assertEquals("提交成功！", okLatest());
        pick(ruku, R.id.spinner_providerUser, "金盾消防");
        pick(ruku, R.id.spinner_extinguisherType, "8kg");
        type(ruku, R.id.dp_manufactureDate, "2023-05-01");
        click(ruku, "提交");
        assertEquals("确认要将灭火器 20240201 入库：东城-检修库?", okLatest());
        assertEquals("[1.灭火器 20240201 已入库：东城-检修库]", results(ruku).toString());
        // Purchase order CG001 from supplier 4 covers five type 3 extinguishers, serials
        // 2024AA000300AA to 2024AA000304AA; formId 1 expects this form to be the first one stored.
        backend.store().insert("orderExtinguisherForm", Api.obj("num", "CG001", "providerUser", Api.obj("id", 4), "applyTime", "2024-02-01 10:00:00"));
        backend.store().insert("orderExtinguisherItem", Api.obj("formId", 1, "extinguisherType", Api.obj("id", 3), "quantity", 5,
                "serialStart_1", "2024AA000300AA", "serialEnd_1", "2024AA000304AA"));
        ((Switch) ruku.findViewById(R.id.switch_autoFlag)).setChecked(true);
        // Serial 305 lies one past the end of the purchased range, so automatic mode finds no
        // purchase record and logs a refusal.
        type(ruku, R.id.edt_serialNumber, "2024AA000305AA");
        click(ruku, "提交");
        okLatest();
        // After the refusal the submit button counts down from 6s, so the test waits 6100 ms
        // before it submits serial 303, which lies inside the range.
        assertEquals("6s", ((android.widget.TextView) ruku.findViewById(R.id.btn_submit)).getText().toString());
        sleep(6100);
        type(ruku, R.id.edt_serialNumber, "2024AA000303AA");
        click(ruku, "提交");
        okLatest();
        assertEquals("[3.灭火器 2024AA000303AA 已入库：东城-检修库, 2.未找到序列号 2024AA000305AA 的采购记录，请使用手动模式入库！, "
                + "1.灭火器 20240201 已入库：东城-检修库]", results(ruku).toString());
        // Opens the query screen from a fresh login to check what the two stock-ins stored.
        Activity scan = menu(login("13800000003"), "查询灭火器");
        type(scan, R.id.edt_cylinderNumber, "20240201");
        click(scan, "提交");
        // The hand-entered 8kg unit made on 2023-05-01 shows a discard date of 2033-05-01; the
        // purchased 6L unit takes its dates from the purchase, 2024-02-01 to 2030-02-01.
        assertShows(next(scan), "8kg干粉灭火器", "金盾消防", "2023-05-01", "2033-05-01", "东城-检修库");
        type(scan, R.id.edt_serialNumber, "2024AA000303AA");
        click(scan, "提交");
        assertShows(next(scan), "6L水基灭火器", "华安消防器材厂", "2024-02-01", "2030-02-01", "东城-检修库");
    }

    /** F5: a new service number replaces the old one, found by serial or by old number; a number in use is refused. */
    @Test
    public void replaceServiceNumbers() {
        // The first extinguisher has a serial and number WX100001, the second only number
        // WX100002, and both are in store 2.
        JSONObject first = extinguisher("2024AA000201AA", "WX100001", null, 1, 2), second = extinguisher(null, "WX100002", null, 2, 2);
        Activity change = menu(login("13800000003"), "置换维修编号");
        click(change, "提交");
        assertEquals("序列号和旧维修编号不能同时为空!", okLatest());
        // WX100002 already belongs to the second extinguisher, so after the confirmation this
        // binding ends as the refusal that the last entry of the result list holds.
        type(change, R.id.edt_serialNumber, "2024AA000201AA");
        type(change, R.id.edt_newServiceNumber, "WX100002");
        click(change, "提交");
        assertEquals("确认要将灭火器 2024AA000201AA 绑定新维修编号：WX100002?", okLatest());
        type(change, R.id.edt_serialNumber, "2024AA000201AA");
        type(change, R.id.edt_newServiceNumber, "WX100009");
        click(change, "提交");
        okLatest();
        // A lookup by old number finds the second extinguisher, which still has WX100002 because
        // the first attempt was refused.
        type(change, R.id.edt_oldServiceNumber, "WX100002");
        type(change, R.id.edt_newServiceNumber, "WX100010");
        click(change, "提交");
        okLatest();
        List<String> shown = results(change);
        // Newest first: entry 3 renumbers the second extinguisher, entry 2 the first, and entry 1
        // is the refusal.
        assertEquals(3, shown.size());
        assertTrue(shown.get(0), shown.get(0).startsWith("3.") && shown.get(0).contains("WX100010"));
        assertTrue(shown.get(1), shown.get(1).startsWith("2.") && shown.get(1).contains("WX100009"));
        assertTrue(shown.get(2), shown.get(2).contains("WX100002") && shown.get(2).contains("已被"));
        // The returned rows are read after the screen acts, so these checks expect the new numbers
        // to be stored on them.
        assertEquals("WX100009", first.getString("serviceNumber"));
        assertEquals("WX100010", second.getString("serviceNumber"));
    }

    /** F6: a cylinder number is bound to a serial or service number, refused when taken, and bound the other way round. */
    @Test
    public void bindCylinderNumbers() {
        JSONObject first = extinguisher("2024AA000201AA", null, null, 1, 2);
        extinguisher(null, "WX100002", null, 2, 2);
        JSONObject third = extinguisher(null, null, "20240303", 3, 2);
        Activity bind = menu(login("13800000003"), "绑定钢瓶号");
        type(bind, R.id.edt_serialNumber, "2024AA000201AA");
        click(bind, "提交");
        assertEquals("钢瓶号不能为空！", okLatest());
        // The confirmation shows the typed 123 as 000123.
        type(bind, R.id.edt_cylinderNum, "123");
        click(bind, "提交");
        assertEquals("确认要将灭火器 2024AA000201AA 绑定钢瓶号：000123?", okLatest());
        // The same cylinder number, now bound to the first extinguisher, is refused for the one
        // found by service number WX100002.
        type(bind, R.id.edt_serviceNumber, "WX100002");
        type(bind, R.id.edt_cylinderNum, "000123");
        click(bind, "提交");
        okLatest();
        ((Switch) bind.findViewById(R.id.switch_reverseBindFlag)).setChecked(true);
        // In reverse mode the cylinder number 20240303 finds the third extinguisher, and the typed
        // serial is then written to it.
        type(bind, R.id.edt_serialNumber, "2024AA000303AA");
        type(bind, R.id.edt_cylinderNum, "20240303");
        click(bind, "提交");
        okLatest();
        assertEquals("[3.钢瓶号 20240303 的灭火器已绑定序列号：2024AA000303AA, 2.钢瓶号 000123 已绑定灭火器 2024AA000201AA！, "
                + "1.灭火器 2024AA000201AA 已绑定钢瓶号：000123]", results(bind).toString());
        assertEquals("000123", first.getString("cylinderNum"));
        assertEquals("2024AA000303AA", third.getString("serialNumber"));
    }

    /** F7: the five stock tabs count per type for everyone's departments, a branch user sees only his, the store filter narrows. */
    @Test
    public void stockCountsPerTabDepartmentAndStore() {
        // Four in-store units follow: two of type 1 in store 2, one of type 2 in store 5 and one
        // of type 1 in store 6.
        extinguisher("2024AA000001AA", null, null, 1, 2);
        extinguisher("2024AA000002AA", null, null, 1, 2);
        extinguisher("2024AA000003AA", null, null, 2, 5);
        extinguisher("2024AA000004AA", null, null, 1, 6);
        // repairOrder returns the base form, and the sub-form id it references links the next two
        // units to the order.
        Object order = repairOrder(ago(2), "fwz", 1, 2).getJSONObject("repairExtinguisherSubForm").get("id");
        // These two units have no store; one is in service and flagged for repair, the other is
        // lost, and each lands in its own tab.
        extinguisher("2024AA000005AA", "WX5", null, 2, 0).fluentPut("statusName", "服役").fluentPut("repairFlag", true).put("repairOrderId", order);
        extinguisher("2024AA000006AA", null, null, 2, 0).fluentPut("statusName", "丢失").put("repairOrderId", order);
        ExtinguisherStorageActivity stock = menu(login("13800000002"), "库存");
        // The seed holds 2 of each contract type in each department's shipping and finished-goods stores.
        assertEquals("[4kg干粉灭火器, 14, 8kg干粉灭火器, 13]", tab(stock.xuniFragment));
        assertEquals("[]", tab(stock.fuyiFragment));
        assertEquals("[8kg干粉灭火器, 1]", tab(stock.fuyiRepairFragment));
        assertEquals("[4kg干粉灭火器, 1]", tab(stock.jianxiuFragment));
        assertEquals("[8kg干粉灭火器, 1]", tab(stock.diushiFragment));
        // The badge on the first tab totals that tab's counts: 14 + 13 = 27.
        assertEquals("27", stock.slidingTabLayout.getMsgView(0).getText().toString());
        pick(stock, R.id.spinner_storeHouse, "东城-成品库");
        // Narrowed to 东城-成品库, the tab counts 2 of type 1 and 3 of type 2.
        assertEquals("[4kg干粉灭火器, 2, 8kg干粉灭火器, 3]", tab(stock.xuniFragment));
        // Another department counts all its own stores, not the store picked in the one before.
        pick(stock, R.id.spinner_department, "西城网点");
        assertEquals("[4kg干粉灭火器, 4, 8kg干粉灭火器, 4]", tab(stock.xuniFragment));
        // Branch user 13800000008 cannot change department and sees only his own counts, 4 and 5.
        stock = menu(login("13800000008"), "库存");
        assertEquals(false, stock.departmentSpinner.isEnabled());
        assertEquals("[4kg干粉灭火器, 4, 8kg干粉灭火器, 5]", tab(stock.xuniFragment));
        assertEquals("[4kg干粉灭火器, 1]", tab(stock.jianxiuFragment));
    }

    /**
     * F8: from a contract's extinguisher tab the store keeper ships seeded stock out (typed and scanned; not a type the
     * contract lacks) and takes one back; the contract's tabs and the stock counts follow.
     */
    @Test
    public void shipOutAndTakeBackForAContract() {
        // Opens the first listed contract and, from its extinguisher tab, the in/out screen.
        Activity contracts = menu(login("13800000003"), "服务合同");
        android.widget.ListView rows = contracts.findViewById(R.id.list_contracts);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        com.melvoza.taskActivity.leaseExtinguisher.LeaseExtinguisherBaseFormInProcessPanel contract = next(contracts);
        press(contract.extinguisherFragment.getView(), R.id.btn_churuku);
        Activity inOut = next(contract);
        click(inOut, "提交");
        assertEquals("请选择仓库！", okLatest());
        pick(inOut, R.id.spinner_storeHouse, "东城-发货库");
        type(inOut, R.id.edt_extinguisherNumber, "2026AA0009AA");
        click(inOut, "提交");
        // The scan button starts the scanner; the test opens it with that intent, types the code,
        // confirms, and hands its result back to the in/out screen before it submits.
        press(inOut.getWindow().getDecorView(), R.id.btn_scanExtinguisherNumber);
        android.content.Intent toScanner = shadowOf(inOut).getNextStartedActivity();
        CaptureActivity scanner = open(CaptureActivity.class, toScanner);
        type(scanner, android.R.id.edit, "2026AA0010AA");
        click(scanner, "确定");
        shadowOf(inOut).receiveResult(toScanner, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        click(inOut, "提交");
        // Serial 2026AA0011AA is of a type the contract has no item for, so it is refused.
        type(inOut, R.id.edt_extinguisherNumber, "2026AA0011AA");
        click(inOut, "提交");
        // Switching to 回库 and the 检修库 store takes 2026AA0009AA back.
        pick(inOut, R.id.spinner_churukuType, "回库");
        pick(inOut, R.id.spinner_storeHouse, "东城-检修库");
        type(inOut, R.id.edt_extinguisherNumber, "2026AA0009AA");
        click(inOut, "提交");
        List<String> shown = results(inOut);
        assertTrue(shown.toString(), shown.get(0).startsWith("4.从 东城-检修库 回库 ：2026AA0009AA 回库已完成"));
        assertTrue(shown.toString(), shown.get(1).startsWith("3.从 东城-发货库 出库 ：2026AA0011AA 合同中没有该型号的灭火器条目"));
        assertTrue(shown.toString(), shown.get(2).startsWith("2.从 东城-发货库 出库 ：2026AA0010AA 出库已完成"));
        assertTrue(shown.toString(), shown.get(3).startsWith("1.从 东城-发货库 出库 ：2026AA0009AA 出库已完成"));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        contract = next(contracts);
        // Reopened, the contract shows 1 in service (two shipped out, one back) and 3 in/out
        // records, one for each completed operation.
        assertShows(contract, "服役(1)", "出入库(3)");
        ExtinguisherStorageActivity stock = menu(login("13800000008"), "库存");
        // The branch user's first tab now shows 2 and 4 against 4 and 5 before the contract work,
        // and the 检修 tab still shows 1.
        assertEquals("[4kg干粉灭火器, 2, 8kg干粉灭火器, 4]", tab(stock.xuniFragment));
        assertEquals("[4kg干粉灭火器, 1]", tab(stock.jianxiuFragment));
    }

    /**
     * Blocks the test thread for real time, rethrows an interruption unchecked so callers need no
     * throws clause, then settles the screen.
     */
    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        settle();
    }

    /**
     * The texts of every view in a stock tab, for example "[4kg干粉灭火器, 14, 8kg干粉灭火器, 13]", where
     * each type name is followed by its count and an empty tab gives "[]".
     */
    static String tab(StorageItemFragment f) {
        return texts(f.getView()).toString();
    }
}

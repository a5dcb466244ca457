/*
 * Covers the system-user list and editor by role: paging and searching, the restricted view of a
 * regional manager, confirming before dialling a number, creating and editing a user as HR, and
 * deleting users as admin. The list is reached through menu, and alerts are settled with ok; an
 * editor's result is handed back with returnResult before the list is read again. The list holds
 * 17 users, newest first, so a created user shows as row 0 with id 18.
 */
package com.melvoza.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.melvoza.R;
import com.melvoza.activity.UserEditActivity;
import com.melvoza.activity.UserListActivity;
import com.melvoza.core.MyApplication;
import com.melvoza.model.SelectItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** K1–K4: finding, calling, creating, editing and deleting system users. */
public class UserTest extends CustomerSupport {

    /**
     * The first page shows 10 of the 17 users, and loading more brings all 17. A second of
     * main-looper time passes before the next load, which then toasts that there is no more data
     * and adds nothing. The keyword with spaces around it still finds two users, and department
     * position 2 narrows these to 徐丽.
     */
    @Test
    public void usersArePagedAndFoundByKeywordAndDepartment() {
        UserListActivity list = menu(ADMIN, "系统用户");
        ListView lv = list.userListView;
        assertTrue(shown(list).contains("系统用户（17）"));
        assertEquals(10, lv.getAdapter().getCount());
        assertEquals(List.of("17", "郭涛", "网点：", "总部", "账号：", "dongshizhang", "角色：", "董事长", "手机号：", "13800000017"), texts(rowView(lv, 0)));
        list.refreshLayout.autoLoadMore();
        settle();
        assertEquals(17, lv.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.refreshLayout.autoLoadMore();
        settle();
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        assertEquals(17, lv.getAdapter().getCount());
        type(list, R.id.edt_keyword, " 丽 ");
        list.searchButton.performClick();
        settle();
        assertTrue(shown(list).contains("系统用户（2）"));
        list.departmentSpinner.setSelection(2);
        settle();
        assertTrue(shown(list).contains("系统用户（1）"));
        assertEquals("徐丽", text(rowView(lv, 0), R.id.val_name));
    }

    /**
     * A regional manager sees the 6 users of his department, with the department spinner locked to
     * it. He has no add or delete buttons, and tapping a row starts no screen.
     */
    @Test
    public void nonBaseUsersSeeTheirDepartmentWithoutEditing() {
        UserListActivity list = menu(DIQUJINGLI, "系统用户");
        assertTrue(shown(list).contains("系统用户（6）"));
        assertFalse(list.departmentSpinner.isEnabled());
        assertEquals("东城网点", ((SelectItem) list.departmentSpinner.getSelectedItem()).getName());
        // "全部网点" and each department once.
        assertEquals(1 + ((MyApplication) list.getApplication()).getDepartments().size(), list.departmentSpinner.getAdapter().getCount());
        assertEquals(View.GONE, list.findViewById(R.id.btn_add).getVisibility());
        assertEquals(View.GONE, rowView(list.userListView, 0).findViewById(R.id.btn_delete).getVisibility());
        tapRow(list.userListView, 0);
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void tappingAPhoneNumberOpensTheDialerAfterConfirming() {
        UserListActivity list = menu(YEWUYUAN, "系统用户");
        // Tapping row 1's phone asks for confirmation, and only then is the dialer opened with
        // that number.
        rowButton(list.userListView, 1, R.id.val_mphone);
        ok("确认要拨打电话：13800000012 ？");
        Intent dial = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000012", dial.getDataString());
    }

    /**
     * The editor counts the chosen roles out of 17. Submit checks the name first, and then, when
     * attendance is on, asks for a sign-in rule. Tapping role rows 12 and 9 makes it （2/17）. The
     * taken user name kuguan is refused only after the confirmation, by the backend. The saved
     * user 18 leads the list with both roles and the address.
     */
    @Test
    public void hrCreatesAndEditsAUserWithRuleAndRoles() {
        UserListActivity list = menu(HR, "系统用户");
        list.addButton.performClick();
        UserEditActivity edit = next(list);
        assertTrue(shown(edit).contains("（0/17）"));
        click(edit, "提交");
        ok("姓名不能为空！");
        type(edit, R.id.edt_name, "赵敏");
        type(edit, R.id.edt_userName, "kuguan");
        type(edit, R.id.edt_mphone, "13800000099");
        type(edit, R.id.edt_address, "北京市西城区1号");
        edit.spinnerSex.setSelection(1);
        edit.spinnerDepartment.setSelection(2);
        edit.attendanceModuleSwitch.setChecked(true);
        edit.inServiceSwitch.setChecked(true);
        click(edit, "提交");
        ok("当计入考勤时需要关联签到规则！");
        edit.attendanceRuleSpinner.setSelection(1);
        tapRow(edit.rolesListView, 12);
        tapRow(edit.rolesListView, 9);
        assertTrue(shown(edit).contains("（2/17）"));
        click(edit, "提交");
        ok("确定提交吗？");
        ok("用户名已存在！");
        type(edit, R.id.edt_userName, "zhaomin");
        click(edit, "提交");
        ok("确定提交吗？");
        ok("提交成功！");
        returnResult(list, edit);
        assertTrue(shown(list).contains("系统用户（18）"));
        assertEquals(List.of("18", "赵敏", "网点：", "西城网点", "账号：", "zhaomin", "角色：", "回访员,业务员", "手机号：", "13800000099", "地址：", "北京市西城区1号"),
                texts(rowView(list.userListView, 0)));

        tapRow(list.userListView, 0);
        edit = next(list);
        // Sex position 1 and rule position 1 come back as 女 and 门店单班.
        assertEquals("女", ((SelectItem) edit.spinnerSex.getSelectedItem()).getName());
        assertEquals("门店单班", ((SelectItem) edit.attendanceRuleSpinner.getSelectedItem()).getName());
        assertTrue(shown(edit).contains("（2/17）"));
        // Tapping 角色 loads the roles anew, not a second time over the first.
        edit.findViewById(R.id.lbl_roles).performClick();
        settle();
        assertTrue(shown(edit).contains("（2/17）"));
        type(edit, R.id.edt_address, "北京市西城区2号");
        // Turning the in-service switch off makes the row show 离职 after the name.
        edit.inServiceSwitch.setChecked(false);
        click(edit, "提交");
        ok("确定提交吗？");
        ok("提交成功！");
        returnResult(list, edit);
        assertEquals(List.of("18", "赵敏", "离职", "网点：", "西城网点", "账号：", "zhaomin", "角色：", "回访员,业务员", "手机号：", "13800000099", "地址：", "北京市西城区2号"),
                texts(rowView(list.userListView, 0)));
    }

    /**
     * Deleting row 0, 郭涛, drops the count to 16. Deleting the 系统管理员 row, found by keyword, is
     * answered with 系统错误; the row stays and user 1 is still stored.
     */
    @Test
    public void adminDeletesAUserButNotHimself() {
        UserListActivity list = menu(ADMIN, "系统用户");
        rowButton(list.userListView, 0, R.id.btn_delete);
        ok("确定要删除吗？");
        ok("提交成功！");
        assertTrue(shown(list).contains("系统用户（16）"));
        assertFalse(shown(list).contains("郭涛"));
        type(list, R.id.edt_keyword, "系统管理员");
        list.searchButton.performClick();
        settle();
        rowButton(list.userListView, 0, R.id.btn_delete);
        ok("确定要删除吗？");
        ok("系统错误");
        assertTrue(shown(list).contains("系统用户（1）"));
        assertTrue(backend.store().find("user", 1) != null);
    }
}

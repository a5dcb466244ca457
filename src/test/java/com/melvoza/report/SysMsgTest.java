/*
 * Walks a salesman through his system messages. Finishing an invoice process first adds a message
 * for the user who started it. The list shows its count in the title and marks rows unread until
 * they are opened. One row is deleted after a confirmation, and 全部删除 clears the rest. Messages of
 * other users stay in the store.
 */
package com.melvoza.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.melvoza.R;
import com.melvoza.activity.MainPageActivity;
import com.melvoza.activity.SysMsgDetailActivity;
import com.melvoza.activity.SysMsgListActivity;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/** P1 read, delete and clear my system messages; a process that ends tells its starter. */
public class SysMsgTest extends ReportSupport {

    @Test
    public void salesmanReadsDeletesAndClearsHisMessages() {
        // Approving invoice process 1 as user 7 ends it. That produces the newest message, which
        // shows at row 0.
        backend.flow().complete(backend.flow().openTask("invoice", 1, null), Map.of("result", "true"), backend.store().find("user", 7));
        MainPageActivity home = login(YEWUYUAN);
        SysMsgListActivity list = menu(home, "系统消息");
        assertEquals("我的消息(3)", title(list));
        ListView lv = list.findViewById(R.id.lv_data);
        assertEquals(List.of("发票申请：已开票", "您发起的发票申请（FP20260901001）已结束，结果：已开票。"), row(lv, 0).subList(0, 2));
        // The unread icon is VISIBLE before the message is opened.
        assertEquals(View.VISIBLE, rowView(lv, 0).findViewById(R.id.img_isread).getVisibility());
        tapRow(lv, 0);
        SysMsgDetailActivity detail = next(list);
        assertTrue(texts(detail.getWindow().getDecorView()).containsAll(List.of("流程消息", "发票申请：已开票")));
        // Opening the detail marks the message read, and the same list row hides its icon.
        assertEquals(View.GONE, rowView(lv, 0).findViewById(R.id.img_isread).getVisibility());
        // Deletes the second row. The two okShowing calls answer the confirmation and then the
        // dialog that follows it.
        rowButton(lv, 1, R.id.btn_delete);
        okShowing();
        okShowing();
        assertEquals("我的消息(2)", title(list));
        // After the delete, the former third row moves up to position 1.
        assertEquals("合同即将到期", row(lv, 1).get(0));
        click(list, "全部删除");
        // Clearing asks its own question first; the next okShowing answers the dialog after it.
        assertEquals("确认要清空所有消息？", okShowing());
        okShowing();
        assertEquals("我的消息(0)", title(list));
        // Reopening the list confirms that the clear was stored, not just hidden on screen.
        assertEquals("我的消息(0)", title(menu(home, "系统消息")));
        assertNotNull("others' messages stay", backend.store().find("sysMsg", 3));
    }
}

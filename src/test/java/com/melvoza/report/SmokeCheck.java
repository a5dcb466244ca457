package com.melvoza.report;

import android.app.Activity;
import com.melvoza.activity.MainPageActivity;
import org.junit.Test;

public class SmokeCheck extends ReportSupport {
    @Test
    public void open() {
        MainPageActivity home = login(ADMIN);
        System.out.println("MENU " + menuNames(home));
        for (String n : new String[]{"发票信息", "提成", "数据通报", "系统消息", "日志查询", "系统日志"}) {
            try {
                Activity a = menu(home, n);
                System.out.println("OK " + n + " " + texts(a.getWindow().getDecorView()));
            } catch (Throwable t) {
                System.out.println("FAIL " + n);
                t.printStackTrace(System.out);
            }
        }
    }
}

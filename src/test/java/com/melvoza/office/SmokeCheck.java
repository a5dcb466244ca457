package com.melvoza.office;

import android.app.Activity;
import com.melvoza.activity.MainPageActivity;
import org.junit.Test;

public class SmokeCheck extends OfficeSupport {
    @Test
    public void screensOpen() {
        MainPageActivity home = login("13800000001");
        for (String m : new String[]{"自定义任务", "日报", "公文公告"}) {
            Activity a = menu(home, m);
            System.out.println(m + " -> " + texts(a.getWindow().getDecorView()));
        }
    }
}

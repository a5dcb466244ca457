package com.melvoza.home;

import android.content.Intent;

import com.melvoza.AppTestSupport;
import com.melvoza.activity.*;

import org.junit.Test;

public class ScreensCheck extends AppTestSupport {
    @Test
    public void open() {
        MainPageActivity home = login("13800000001");
        System.out.println("HOME " + texts(home.getWindow().getDecorView()));
        for (Class<? extends android.app.Activity> c : java.util.List.of(MyInfoActivity.class, ChooseHeaderActivity.class, ChangeMphoneActivity.class,
                VersionListActivity.class, MyTaskActivity.class, TaskWatchListActivity.class, ScanResultActivity.class, MainActivity.class)) {
            try {
                android.app.Activity a = open(c, new Intent());
                System.out.println("OK " + c.getSimpleName() + " " + texts(a.getWindow().getDecorView()));
            } catch (Throwable t) {
                System.out.println("FAIL " + c.getSimpleName());
                t.printStackTrace(System.out);
            }
        }
        try {
            android.app.Activity a = open(AuthLoginActivity.class, new Intent().putExtra("code", "x"));
            System.out.println("OK auth " + texts(a.getWindow().getDecorView()));
            a = open(ViewPiActivity.class, new Intent().putExtra("piId", "1"));
            System.out.println("OK pi " + texts(a.getWindow().getDecorView()));
            a = open(WebViewActivity.class, new Intent().putExtra("url", "http://example.com/a"));
            System.out.println("OK web " + texts(a.getWindow().getDecorView()));
        } catch (Throwable t) {
            t.printStackTrace(System.out);
        }
    }
}

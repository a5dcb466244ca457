package com.melvoza.customer;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import com.melvoza.AppTestSupport;

import java.util.List;

/** Drives the customer and user screens: confirming the app's alerts, the texts shown. */
abstract class CustomerSupport extends AppTestSupport {
    static final String ADMIN = "13800000001", YEWUYUAN = "13800000013", OB = "13800000015", HR = "13800000014", DIQUJINGLI = "13800000008";

    /** Presses OK of the alert showing, which must say `message` when given. */
    static void ok(String message) {
        if (message != null) assertTrue(showingAlertText(), showingAlertText().contains(message));
        showingAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    static List<String> shown(Activity a) {
        return texts(a.getWindow().getDecorView());
    }
}

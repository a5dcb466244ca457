package com.melvoza;

import android.app.Activity;
import android.content.Intent;

import com.melvoza.activity.WelcomeActivity;

import org.junit.Test;

/**
 * The start command (`mvn test -Dtest=StartApp`): starts the backend stand-in, launches WelcomeActivity under
 * Robolectric and prints what each screen shows. With -Dphone=<a seeded phone> it logs in with the code the
 * stand-in printed and prints the home screen.
 */
public class StartApp extends AppTestSupport {
    @Test
    public void start() {
        System.out.println("backend stand-in at " + backend.url());
        WelcomeActivity welcome = open(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
        show(welcome);
        Activity login = next(welcome);
        show(login);
        String phone = System.getProperty("phone");
        if (phone != null) {
            show(login(phone));
        }
    }

    static void show(Activity a) {
        System.out.println("== " + a.getClass().getSimpleName() + ": " + String.join(" | ", texts(a.getWindow().getDecorView())));
    }
}

/*
 * Requests every permission named in the "permissions" string-array extra in a single request when
 * any one of them is not yet granted, and finishes straight away when all are granted. onCreate
 * starts the request, and onRequestPermissionsResult finishes the activity once the answer for
 * request code 1 arrives, logging when at least one permission was granted.
 */
package com.melvoza.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * 权限处理
 */
public class PermissionActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra("permissions");
        // Request all permissions as soon as one of them is missing
        for (int i = 0 ; i < permissions.length ; i++) {
            // Check if we have permission
            if (checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, 1);
                return;
            }
        }
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // Becomes true when any single result is granted, not only when all are; the activity
            // finishes either way.
            boolean granted = false;
            for(int i = 0; i < grantResults.length; i++){
                if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                    // Mark that the permission was successfully granted
                    granted = true;
                }
            }
            if (granted){
                Log.w("PermissionActivity", "Permissions granted:");
            }
            finish();
        }
    }
}

/*
 * Displays, under a "scan result" toolbar title, the text passed in the intent extra ret; without
 * that extra the text view keeps its layout content.
 */
package com.melvoza.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.melvoza.R;

public class ScanResultActivity extends BaseToolbarActivity{
    public TextView resultView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_result);
        setToolbarTitle("扫码结果");
        resultView = (TextView)findViewById(R.id.tv_result);
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            if(bundle.containsKey("ret")){
                resultView.setText(bundle.getString("ret"));
            }
        }
    }
}

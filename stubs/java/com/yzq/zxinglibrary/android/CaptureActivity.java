// Stand-in for the zxing scanner library's CaptureActivity. The camera is a device, so the code is
// typed into a text field (id android.R.id.edit); OK (id android.R.id.button1) returns RESULT_OK with
// the text under the "codedContent" extra that the callers read. Back returns RESULT_CANCELED.
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {
    private EditText codeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("扫一扫");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        codeEdit = new EditText(this);
        codeEdit.setId(android.R.id.edit);
        codeEdit.setHint("输入条码/二维码内容");
        codeEdit.setSingleLine(true);
        layout.addView(codeEdit);
        Button okButton = new Button(this);
        okButton.setId(android.R.id.button1);
        okButton.setText("确定");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("codedContent", codeEdit.getText().toString());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        layout.addView(okButton);
        setContentView(layout);
    }
}

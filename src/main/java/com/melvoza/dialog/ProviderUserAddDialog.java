/*
 * Asks for one name in a single text field. OK only notifies the listener, after which the caller
 * reads the trimmed text through getName, and Back hides the dialog, keeping the text for a later
 * show.
 */
package com.melvoza.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melvoza.R;
import com.melvoza.core.MyApplication;

public class ProviderUserAddDialog extends BaseDialog {

    public Context context;

    public Button backButton;
    public Button okButton;

    public EditText nameEdit;

    public OnOkListener listener;

    public ProviderUserAddDialog(Context context) {
        super(context);

        this.context = context;
    }

    public String getName() {
        // Trimmed, so whitespace-only input gives "". Both getName and setName use nameEdit, which
        // onCreate assigns, so they work only after the dialog has been created.
        return nameEdit.getText().toString().trim();
    }

    public void setName(String name) {
        nameEdit.setText(name);
    }

    public void setListener(OnOkListener listener) {
        this.listener = listener;
    }

    public interface OnOkListener {
        public void onOk();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_provider_user_add);

        MyApplication app = (MyApplication) context.getApplicationContext();

        nameEdit = (EditText) findViewById(R.id.edt_name);

        okButton = (Button) findViewById(R.id.btn_ok);
        backButton = (Button) findViewById(R.id.btn_back_mini);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOk();
                }
            }
        });

        //region 返回按钮事件
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide() keeps the typed name, so showing this instance again shows the same text.
                hide();
            }
        });

        //endregion
    }
}

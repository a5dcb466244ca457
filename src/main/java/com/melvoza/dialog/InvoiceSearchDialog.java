/*
 * Search-condition dialog with a single name field. The ok button calls the registered
 * SubmitListener, which reads the text through getName. The back button only hides the dialog.
 */
package com.melvoza.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melvoza.R;

public class InvoiceSearchDialog extends BaseDialog {
    private Context context;
    private EditText nameEdit;
    private Button okButton, backButton;
    private SubmitListener listener;

    public InvoiceSearchDialog(Context context) {
        super(context);
        this.context=context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_invoice_search_condition);
        nameEdit=findViewById(R.id.edt_name);
        okButton=findViewById(R.id.btn_ok);
        backButton=findViewById(R.id.btn_back_mini);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, ok does nothing.
                if(listener!=null) {
                    listener.onSubmit();
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    /**
     * Returns the raw, untrimmed text, or an empty string when nothing was typed. nameEdit is only
     * set in onCreate, so calling this earlier fails.
     */
    public String getName() {
        return nameEdit.getText().toString();
    }

    public void setListener(SubmitListener listener) {
        this.listener = listener;
    }

    public interface SubmitListener {
        void onSubmit();
    }
}

/*
 * Shows a form for adding one abnormal item. The form has a spinner of extinguisher types, a
 * spinner of abnormal types and a quantity field that starts at 1. onCreate builds the lists from
 * MyApplication, binds them to adapters and wires the buttons. OK only notifies the
 * ConfirmListener, which then reads the choices back through getQuantity,
 * getSelectedExtinguisherType and getSelectedAbnormalType. Those getters use views found in
 * onCreate, so they work only after the dialog has been created.
 */
package com.melvoza.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.melvoza.R;
import com.melvoza.core.MyApplication;
import com.melvoza.model.ExtinguisherType;
import com.melvoza.model.SelectItem;

import java.util.ArrayList;
import java.util.List;

import app.adapter.ExtinguisherTypeAdapter2;
import app.adapter.SelectItemAdapter2;

public class AbnormalItemAddDialog extends BaseDialog {
    public Context context;
    public List<ExtinguisherType> extinguisherTypes;
    public List<SelectItem> abnormalTypes;
    public Spinner extinguisherTypeSpinner;
    public Spinner abnormalTypeSpinner;
    public EditText quantityInput;
    public Button okButton;
    public Button backButton;
    public ConfirmListener confirmListener;

    public AbnormalItemAddDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_abnormal_item_add);

        // Only the application context is cast, so any Context belonging to this application
        // works; it need not be an activity.
        MyApplication application = (MyApplication) context.getApplicationContext();
        extinguisherTypes = new ArrayList<>();
        // A placeholder with id -1 and an empty name goes first. Position 0 is the spinner's
        // initial selection, so a caller sees id -1 when no type was chosen.
        ExtinguisherType emptyType = new ExtinguisherType();
        emptyType.setId(-1);
        emptyType.setName("");
        extinguisherTypes.add(emptyType);
        extinguisherTypes.addAll((List) application.getExtinguisherTypes());
        abnormalTypes = application.getExtinguisherItems();

        extinguisherTypeSpinner = (Spinner)findViewById(R.id.spinner_extinguisherType);
        abnormalTypeSpinner = (Spinner)findViewById(R.id.spinner_abnormalType);
        extinguisherTypeSpinner.setAdapter(new ExtinguisherTypeAdapter2(extinguisherTypes, context));
        abnormalTypeSpinner.setAdapter(new SelectItemAdapter2(abnormalTypes, context));
        quantityInput = (EditText)findViewById(R.id.edt_quantity);
        quantityInput.setText("1");
        okButton = (Button)findViewById(R.id.btn_ok);
        backButton = (Button)findViewById(R.id.btn_back_mini);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK does not close the dialog itself; what happens next is up to the listener.
                if(AbnormalItemAddDialog.this.confirmListener != null)
                    AbnormalItemAddDialog.this.confirmListener.onConfirm();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back only hides the dialog and never calls the listener.
                AbnormalItemAddDialog.this.hide();
            }
        });
    }

    public Integer getQuantity() {
        // An empty field gives 0. Any other text must be a plain decimal integer, because
        // Integer.parseInt throws NumberFormatException otherwise, for example on "3 " with a
        // trailing space, and this method does not catch it.
        if(!quantityInput.getText().toString().equals(""))
            return Integer.parseInt(quantityInput.getText().toString());
        return 0;
    }

    public SelectItem getSelectedAbnormalType() {
        return (SelectItem) abnormalTypeSpinner.getSelectedItem();
    }

    public ExtinguisherType getSelectedExtinguisherType() {
        return (ExtinguisherType) extinguisherTypeSpinner.getSelectedItem();
    }

    public void setConfirmListener(ConfirmListener listener) {
        this.confirmListener = listener;
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}

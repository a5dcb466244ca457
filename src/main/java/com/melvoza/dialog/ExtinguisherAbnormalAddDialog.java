/*
 * Shows a form for recording an extinguisher anomaly. The form has an extinguisher type spinner,
 * an abnormal type spinner with a fixed list and a quantity field that starts at 1. onCreate
 * builds both lists, binds their adapters and wires the buttons. OK only notifies the
 * ConfirmListener, which reads the choices back through getQuantity, getSelectedExtinguisherType
 * and getSelectedAbnormalType. Those getters use views found in onCreate, so they work only after
 * the dialog has been created.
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

// 灭火器异常情况输入
public class ExtinguisherAbnormalAddDialog extends BaseDialog {
    public Context context;
    public List<ExtinguisherType> extinguisherTypes;
    public List<SelectItem> abnormalTypes;
    public Spinner extinguisherTypeSpinner;
    public Spinner abnormalTypeSpinner;
    public EditText quantityInput;
    public Button okButton;
    public Button backButton;
    public ConfirmListener confirmListener;

    public ExtinguisherAbnormalAddDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_abnormal_item_add);

        // Only the application context is cast, so any Context belonging to this application will
        // do.
        MyApplication application = (MyApplication) context.getApplicationContext();
        extinguisherTypes = new ArrayList<>();
        // The -1 placeholder goes first. Position 0 is the initial selection, so it yields id -1
        // when no type is chosen.
        ExtinguisherType emptyType = new ExtinguisherType();
        emptyType.setId(-1);
        emptyType.setName("");
        extinguisherTypes.add(emptyType);
        extinguisherTypes.addAll((List) application.getExtinguisherTypes());

        abnormalTypes = new ArrayList<>();
        // The abnormal types are a fixed list: a -1 placeholder, then ids 6, 7 and 8, which
        // callers read from getSelectedAbnormalType().
        abnormalTypes.add(new SelectItem(-1, ""));
        abnormalTypes.add(new SelectItem(6, "灭火器已喷射"));
        abnormalTypes.add(new SelectItem(7, "灭火器丢失"));
        abnormalTypes.add(new SelectItem(8, "灭火器丢失找回"));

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
                // OK does not close the dialog itself.
                if(ExtinguisherAbnormalAddDialog.this.confirmListener != null)
                    ExtinguisherAbnormalAddDialog.this.confirmListener.onConfirm();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back only hides the dialog and never calls the listener.
                ExtinguisherAbnormalAddDialog.this.hide();
            }
        });
    }

    public Integer getQuantity() {
        // An empty field gives 0. Other text must be a plain decimal integer, since
        // Integer.parseInt throws NumberFormatException otherwise, for example on "2 " with a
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

/*
 * Dialog for adding one line item: a type chosen from a list held by the application object and a
 * quantity field preset to "1". The application is reached through
 * context.getApplicationContext(). Back hides the dialog, so its spinner choice and quantity
 * remain for a later show of the same instance.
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
import com.melvoza.model.ExtinguisherboxType;
import com.melvoza.model.LeilebItem;

import java.util.List;

import app.adapter.ExtinguisherTypeAdapter2;

/**
 * Type-and-quantity picker. The spinner holds the list from getExtinguisherTypes or the one from
 * getExtinguisherboxTypes, depending on dialogType. OK only notifies the listener, and the caller reads the
 * values through the getters.
 */
public class ExtinguisherItemAddDialog extends BaseDialog {

    public Context context;
    /**
     * Compared with LeilebItem.LEI_DIALOG_TYPE and LEB_DIALOG_TYPE in onCreate; any other value
     * leaves the spinner without an adapter, so both selection getters return null.
     */
    public Integer dialogType;
    public Integer selectedId = -1;

    public EditText quantityEdit;

    public Button backButton;
    public Button okButton;

    public Spinner typeSpinner;

    public OnOkListener listener;

    public List extinguisherTypes;
    public List extinguisherboxTypes;

    public ExtinguisherItemAddDialog(Context context,Integer dialogType) {
        super(context);

        this.context = context;
        this.dialogType=dialogType;
    }

    private void init() {
    }

    /**
     * Empty text gives 0, and "3" gives 3. Any other non-numeric text, including spaces, makes
     * Integer.parseInt throw NumberFormatException. quantityEdit is assigned in onCreate, so this
     * works only after the dialog has been created.
     */
    public Integer getQuantity(){
        Integer quantity=0;

        if(!quantityEdit.getText().toString().equals("")){
            quantity=Integer.parseInt(quantityEdit.getText().toString());
        }

        return quantity;
    }

    /**
     * Call the getter that matches dialogType; each cast assumes the spinner's list holds elements
     * of that type.
     */
    public ExtinguisherType getSelectedType(){
        return (ExtinguisherType)typeSpinner.getSelectedItem();
    }

    public ExtinguisherboxType getSelectedBoxType(){
        return (ExtinguisherboxType)typeSpinner.getSelectedItem();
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

        setContentView(R.layout.dialog_leileb_item_add);

        MyApplication app=(MyApplication)context.getApplicationContext();

        typeSpinner=(Spinner)findViewById(R.id.spinner_leileb_type);

        //region  加载灭火器类型数据
        if(dialogType==LeilebItem.LEI_DIALOG_TYPE){
            extinguisherTypes=app.getExtinguisherTypes();
            ExtinguisherTypeAdapter2 adapter=new ExtinguisherTypeAdapter2(extinguisherTypes,context);
            typeSpinner.setAdapter(adapter);
        }else if(dialogType==LeilebItem.LEB_DIALOG_TYPE){
            extinguisherboxTypes=app.getExtinguisherboxTypes();
            ExtinguisherTypeAdapter2 adapter=new ExtinguisherTypeAdapter2(extinguisherboxTypes,context);
            typeSpinner.setAdapter(adapter);
        }

        //endregion

        quantityEdit=(EditText)findViewById(R.id.edt_quantity);
        // Preset so that confirming without typing gives a quantity of 1.
        quantityEdit.setText("1");

        //region 确定按钮事件
        okButton=(Button)findViewById(R.id.btn_ok);
        backButton=(Button)findViewById(R.id.btn_back_mini);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onOk();
                }
            }
        });
        //endregion

        //region 返回按钮事件
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        //endregion

        init();
    }
}

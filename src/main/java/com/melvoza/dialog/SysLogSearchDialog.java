/*
 * Builds a search-condition dialog for system logs: onCreate inflates the layout, fills a spinner
 * with a fixed list of module entries and wires the two buttons. The confirm button only calls the
 * registered listener, which then reads the chosen module through getModuleSpinner and the typed
 * text through getContent. The cancel button hides the dialog rather than dismissing it, so the
 * same instance and its views can be shown again.
 */
package com.melvoza.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.melvoza.R;
import com.melvoza.model.SelectItem;

import java.util.ArrayList;
import java.util.List;

import app.adapter.SelectItemAdapter2;

public class SysLogSearchDialog extends BaseDialog {

    public Spinner moduleSpinner;
    public Button okButton;
    public Button cancelButton;
    /**
     * Raw list backing the spinner adapter; it is built in onCreate, so it stays null until the
     * dialog has been created.
     */
    public List moduleItems;
    public Context context;
    public EditText contentInput;

    public interface ConfirmListener {
        void onConfirm();
    }

    public ConfirmListener listener;

    /**
     * Reads the text field that onCreate looks up, so it may only be called after the dialog has
     * been created, otherwise contentInput is still null.
     */
    public String getContent() {
        return contentInput.getText().toString();
    }

    public Spinner getModuleSpinner() {
        return moduleSpinner;
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /** 设置内容区域 */
        setContentView(R.layout.dialog_sys_log_search_condition);
        moduleItems = new ArrayList();
        // The empty first entry sits at position 0, so a freshly opened dialog shows a blank
        // selection until the user picks a module.
        moduleItems.add(new SelectItem("", ""));
        moduleItems.add(new SelectItem("Login", "登录"));
        moduleItems.add(new SelectItem("Sms", "短信"));
        moduleItems.add(new SelectItem("Wms", "微信模板消息"));
        moduleItems.add(new SelectItem("OrderExtinguisherItem", "灭火器采购"));
        moduleItems.add(new SelectItem("OrderExtinguisherpartsItem", "配件采购"));
        moduleItems.add(new SelectItem("OrderExtinguisherboxItem", "灭火器箱采购"));
        moduleItems.add(new SelectItem("AllotExtinguisherItem", "灭火器调拨"));
        moduleItems.add(new SelectItem("AllotExtinguisherpartsItem", "配件调拨"));
        moduleItems.add(new SelectItem("AllotExtinguisherboxItem", "灭火器箱调拨"));
        moduleItems.add(new SelectItem("ExtinguisherpartsDrawLog", "配件领取"));
        moduleItems.add(new SelectItem("LeaseExtinguisherItem", "服务合同"));
        moduleItems.add(new SelectItem("RepairExtinguisherItem", "灭火器维修"));
        moduleItems.add(new SelectItem("Instruction", "说明书"));
        moduleItems.add(new SelectItem("QuartzTask", "计划任务"));

        moduleSpinner = (Spinner) this.findViewById(R.id.spinner_module);
        contentInput = (EditText) this.findViewById(R.id.edt_content);
        // context was stored by the constructor, which runs before onCreate, so the adapter always
        // receives it.
        moduleSpinner.setAdapter(new SelectItemAdapter2(moduleItems, context));

        /** 给确定按钮注册点击事件 */
        okButton = (Button) this.findViewById(R.id.btn_ok);
        cancelButton = (Button) this.findViewById(R.id.btn_back_mini);

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a listener the confirm button does nothing, and nothing here closes the
                // dialog.
                if (null != listener) {
                    listener.onConfirm();
                }

            }
        });

        /** 给取消按钮注册事件 */
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide keeps the dialog and its entered values, so a later show brings them back
                // without building the list again.
                SysLogSearchDialog.this.hide();
            }
        });
    }

    /**
     * Only stores the context for the spinner adapter; all views are looked up later in onCreate.
     */
    public SysLogSearchDialog(Context context) {
        super(context);
        this.context = context;
    }

}

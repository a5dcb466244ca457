/*
 * Bottom-sheet dialog with one text box, a send button and a cancel button. Send does no work
 * itself; it only calls the registered ConfirmListener, which reads the text through
 * getContentInput. selectedId is only stored here for the caller to set and read back. Cancel just
 * hides the dialog.
 */
package com.melvoza.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvoza.R;

/**
 * 文本内容编辑对话框
 */
public class ContentEditDialog extends BottomDialog {
    private Context context;
    private EditText edtContent;
    private TextView btnSend,btnCancel;
    private ContentEditDialog.ConfirmListener callback;
    private Integer selectedId;
    /**
     * Returns null until onCreate has run, because the view is looked up there.
     */
    public EditText getContentInput(){
        return edtContent;
    }

    public Integer getSelectedId() {
        return selectedId;
    }

    public void setSelectedId(Integer selectedId) {
        this.selectedId = selectedId;
    }

    public ContentEditDialog(Context context) {
        super(context, R.style.DialogTheme);
        this.context = context;
    }

    /**
     * The click handler reads this field at click time, so the listener may be set before or after
     * the dialog is shown. With no listener, send does nothing.
     */
    public void setCallback(ContentEditDialog.ConfirmListener listener){
        callback=listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_dailyreport_edit);

        edtContent=findViewById(R.id.edt_content);
        btnSend=findViewById(R.id.btn_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback!=null) {
                    callback.onConfirm();
                }
            }
        });
        btnCancel=findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // hide() keeps the dialog object and its views, so the typed text is still there
                // on the next show.
                hide();
            }
        });
    }

    public interface ConfirmListener{
        public void onConfirm();
    }

}

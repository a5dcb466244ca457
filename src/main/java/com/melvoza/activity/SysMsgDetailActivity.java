/*
 * Shows one message passed in the intent extras under sysMsg: its type name, apply time, title and
 * content, with a large button that acts like system back.
 */
package com.melvoza.activity;

import android.os.Bundle;

import com.melvoza.R;
import com.melvoza.model.SysMsg;

/**
 * 消息详情
 *
 * */
public class SysMsgDetailActivity extends BaseToolbarActivity{
    public SysMsg sysMsg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sys_msg_detail);
        setToolbarTitle("我的消息");

        findViewById(R.id.btn_back_big).setOnClickListener(w->onBackPressed());

        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // The extra is cast to SysMsg, so callers must put a SysMsg under this key.
            sysMsg = (SysMsg)bundle.get("sysMsg");
            setTextViewText(R.id.val_msg_type, sysMsg.getTypeName());
            setTextViewText(R.id.val_applyTime,sysMsg.getApplyTime());
            setTextViewText(R.id.val_title,sysMsg.getTitle());
            setTextViewText(R.id.val_content,sysMsg.getContent());
        }
    }
}

/*
 * Changes the signed-in user's mobile number in two steps: request a verification code for the new
 * number, then submit the number with that code. Both steps check the number format first. The
 * submit step also requires a non-blank code and asks for confirmation, then hands off to
 * ChangeMphoneConfirmAction, which posts the change and, through its callbacks, updates the stored
 * user and closes this screen. After a code is sent, a 60-second countdown on the code button
 * blocks repeat requests until it ends.
 */
package com.melvoza.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

import com.melvoza.R;
import com.melvoza.model.JsonResult;

import java.util.HashMap;
import java.util.Map;

import app.util.AppUtils;
import app.util.HttpUtil;
import app.util.TextUtil;

/**
 * 修改手机号 Activity
 */
public class ChangeMphoneActivity extends BaseToolbarActivity {

    /**
     * Shared with CodeCountDownTimer, which rewrites this button's text and clickability.
     */
    public Button codeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_mphone);

        setToolbarTitle("\u66f4\u6539\u624b\u673a\u53f7");

        codeButton = (Button) findViewById(R.id.btn_getcode);

        // 提示信息
        String tip = "\u66f4\u6362\u624b\u673a\u540e\uff0c\u4e0b\u6b21\u767b\u5f55\u53ef\u4f7f\u7528\u65b0\u7684\u624b\u673a\u53f7\u767b\u5f55\u3002\r\n\u5f53\u524d\u624b\u673a\u53f7\uff1a\r\n" + AppUtils.getCurrentUser(getApplication()).getMphone();
        // The tip shows the number of the cached current user, which the submit callback updates
        // on success.
        setTextViewText(R.id.lbl_tip, tip);

        // 绑定事件
        Button getCodeButton = (Button) findViewById(R.id.btn_getcode);
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onGetCodeClick(view);
            }
        });
        Button submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSubmitClick(view);
            }
        });

        // 绑定事件
        Button backButton = (Button) findViewById(R.id.btn_back_big);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    public final void onSubmitClick(View view) {
        String mphone = getEditTextValue(R.id.val_mphone);
        String vcode = getEditTextValue(R.id.val_code);

        // The number is checked before the code, so a bad number is reported even when the code is
        // also blank.
        if (!TextUtil.isMobile(mphone)) {
            showAlertRes(R.string.ERROR_WRONG_MPHONE_NUM);
            return;
        }

        if (TextUtil.isBlank(vcode)) {
            showAlertRes(R.string.ERROR_EMPYT_CODE);
            return;
        }

        // The number and code are captured now; editing the fields while the dialog is open does
        // not change what is submitted.
        showAskDialog("\u786e\u8ba4\u8981\u4fee\u6539\u624b\u673a\u53f7\u4e3a\uff1a" + mphone + "\uff1f", new ChangeMphoneConfirmAction(this, mphone, vcode));
    }

    // 监听发送验证码事件
    public final void onGetCodeClick(View view) {
        String mphone = getEditTextValue(R.id.val_mphone);
        if (!TextUtil.isMobile(mphone)) {
            showAlertRes(R.string.ERROR_WRONG_MPHONE_NUM);
            return;
        }

        showLoadingRes(R.string.MSG_GETTING_CODE);
        Map<String, String> params = new HashMap<>();
        params.put("mphone", mphone);
        HttpUtil.enqueueRequest(getHttpClient(), "https://server.example/user/getcodeByChangeMphone", params, this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                dismissLoading();
                showSystemError();
            }

            @Override
            public void onSuccess(String responseBody) {
                dismissLoading();
                JsonResult result = TextUtil.parseResult(responseBody);
                if (result.getSuccess()) {
                    // The countdown starts only after the server accepts the request: 60000 ms in
                    // total, with a tick every 1000 ms.
                    new CodeCountDownTimer(60000, 1000).start();
                    showAlert("\u5df2\u53d1\u9001\u9a8c\u8bc1\u7801\uff01");
                } else {
                    showErrorAlert(result.getMessage());
                }
            }
        });
    }

    /**
     * 申请验证码按钮的计时器
     */
    public class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            codeButton.setText("\u83b7\u53d6\u9a8c\u8bc1\u7801");
            codeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Clickability is turned off again on every tick, so the button stays blocked for the
            // whole countdown; onFinish restores the label and clickability.
            codeButton.setClickable(false);
            // Integer division drops the fraction, so 42500 ms remaining shows as 42S.
            codeButton.setText(millisUntilFinished / 1000 + "S");
        }
    }
}

/*
 * Signs the user in with a phone number and an SMS code. getCode checks the number, requests a
 * code and, once the server accepts, starts a 60-second countdown on the code button. phoneLogin,
 * which login also calls, sends the number and code, stores the returned auth token and opens the
 * welcome screen. Both handlers use views looked up in onCreate, so onCreate must have run first.
 */
package com.melvoza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.util.HttpUtil;
import app.util.PrefsUtil;
import app.util.TextUtil;
import app.util.AppUtils;

import com.melvoza.R;
import com.melvoza.model.JsonResult;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity {
    public static final Integer MODE_PHONE = 1;//手机登陆
    public static final Integer MODE_CODE = 2;//验证码登陆

    private TextView codeLabel;
    private EditText phoneInput;
    private EditText codeInput;
    private Button codeButton;//验证码按钮

    /**
     * An inner class, so it can reach codeButton. Each tick shows the seconds left as the label;
     * with 59,400 ms left it shows "59S", because integer division drops the fraction. onFinish
     * restores the label and makes the button clickable again.
     */
    public class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            codeButton.setText("获取验证码");
            codeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Clickability is set on every tick, so the button stays locked from the first tick
            // until onFinish.
            codeButton.setClickable(false);
            codeButton.setText(millisUntilFinished / 1000 + "S");
        }
    }

    public void getCode(View view) {
        String phone = phoneInput.getText().toString();

        // Emptiness is checked before format, so an empty field gets its own message.
        if(phone.isEmpty()) {
            showAlert("手机号不能为空！"); return;
        }

        if(!TextUtil.isMobile(phone)){
            showAlert("手机号不合法！"); return;
        }

        // Validation returns before this point, so the early exits never need to dismiss the
        // loading indicator.
        showLoadingMessage("正在提交…");

        Map params = new HashMap();
        params.put("mphone", phone);

        HttpUtil.enqueueRequest(getHttpClient(), "https://www.service.example/user/getCode", params, this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                dismissLoading();
                showSystemError();
            }

            @Override
            public void onSuccess(String data) {
               dismissLoading();

                JsonResult result = TextUtil.parseResult(data);

                if(result.getSuccess()){
                   // The countdown starts only after the server accepts the request, so a failed
                   // request leaves the button usable.
                   CodeCountDownTimer timer = new CodeCountDownTimer(60 * 1000, 1000);
                   timer.start();
                   showToast("已发送验证码！");
               }else{
                    showErrorAlert(result.getMessage());
               }
            }
        });
    }

    public void login(View view){
        phoneLogin(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        codeLabel = (TextView)findViewById(R.id.lbl_code);
        phoneInput = (EditText)findViewById(R.id.edt_username);
        codeInput = (EditText)findViewById(R.id.edt_code);
        codeButton = (Button) findViewById(R.id.btn_getcode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this screen directly and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void phoneLogin(View view) {
        String phone = phoneInput.getText().toString();
        String code = codeInput.getText().toString();
        // Unlike getCode, there is no separate empty check here; the number only has to pass
        // isMobile.
        if(!TextUtil.isMobile(phone)){
            showAlert("手机号不合法！"); return;
        }

        if(code.isEmpty()){
            showAlert("验证码不能为空！"); return;
        }

        showLoadingMessage("正在提交…");

        final Map params = new HashMap();
        params.put("mphone", phone);
        params.put("code", code);

        System.out.println("Constants.BASE_URI + GlobalApi.ACTION_PHONE_LOGIN:https://www.service.example/user/phoneLogin");

        HttpUtil.enqueueRequest(getHttpClient(), "https://www.service.example/user/phoneLogin", params, this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                dismissLoading();
                showSystemError();
            }

            @Override
            public void onSuccess(String data) {
                dismissLoading();
                JsonResult result = TextUtil.parseResult(data);

                if(result.getSuccess()){
                    // access authToken
                    String authToken = result.getData();
                    // The token is saved to preferences so it survives restarts, and set in
                    // AppUtils.authToken for requests made in this process.
                    PrefsUtil.put(LoginActivity.this, "authToken", authToken);
                    AppUtils.authToken = authToken;

                    // GoTo WelcomeActivity
                    Intent intent = new Intent(LoginActivity.this, WelcomeActivity.class);
                    // Finishing right after starting the welcome screen removes the login screen
                    // from the back stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    LoginActivity.this.finish();
                }else{
                    showErrorAlert(result.getMessage());
                }
            }
        });
    }
}

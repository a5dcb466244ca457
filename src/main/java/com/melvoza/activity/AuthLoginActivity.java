/*
 * Shows a pending QR-code login and lets the signed-in user accept or refuse it. On creation it
 * reads the code from the intent extras and fetches the login's address and IP. Only after a valid
 * reply does it reveal the address and both buttons. Accept and refuse each post the same code to
 * the login endpoint with accept set to true or false, and then close the screen. Because the
 * buttons start hidden, their handlers can only run after qrCode has been set from the extras.
 */
package com.melvoza.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.melvoza.R;
import com.melvoza.model.JsonResult;

import java.util.HashMap;
import java.util.Map;

import app.util.HttpUtil;
import app.util.TextUtil;

public class AuthLoginActivity extends BaseToolbarActivity {
    public TextView messageView;
    public TextView addressView;
    public Button acceptButton;
    public Button refuseButton;
    /**
     * Empty until onCreate copies the "code" extra; both button handlers send this value.
     */
    public String qrCode="";

    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        this.setContentView(R.layout.activity_auth_login);
        this.setToolbarTitle("登录授权");
        messageView=this.findViewById(R.id.tv_msg);
        messageView.setText("正在加载…");
        addressView=this.findViewById(R.id.tv_address);
        // The address line and both buttons stay hidden until the login information has loaded.
        addressView.setVisibility(View.GONE);
        acceptButton=this.findViewById(R.id.btn_accept);
        acceptButton.setVisibility(View.GONE);
        refuseButton=this.findViewById(R.id.btn_refuse);
        refuseButton.setVisibility(View.GONE);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map params = new HashMap();
                params.put("code", qrCode);
                params.put("accept","true");
                HttpUtil.enqueueRequest(getHttpClient(), "https://www.app-server.example/user/qrCodeLogin", params, AuthLoginActivity.this, new HttpUtil.HttpCallback() {
                    @Override
                    public void onError() {
                        dismissLoading();

                        showSystemError();
                    }
                    @Override
                    public void onSuccess(String result) {
                        dismissLoading();
                        JsonResult user = TextUtil.parseResult(result);

                        if (user.getSuccess()) {
                            showToast("授权成功！");
                            // After a granted login the screen closes straight away.
                            onBackPressed();
                        }
                        else
                            showAlertThen(user.getMessage(), new ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    onBackPressed();
                                }
                            });
                    }
                });
            }
        });

        refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map params = new HashMap();
                params.put("code", qrCode);
                params.put("accept","false");
                HttpUtil.enqueueRequest(getHttpClient(), "https://www.app-server.example/user/qrCodeLogin", params, AuthLoginActivity.this, new HttpUtil.HttpCallback() {
                    @Override
                    public void onError() {
                        dismissLoading();

                        showSystemError();
                    }
                    @Override
                    public void onSuccess(String result) {
                        dismissLoading();
                        JsonResult user = TextUtil.parseResult(result);

                        // Both outcomes close the screen; only a successful refusal shows a toast
                        // first.
                        if (user.getSuccess()) {
                            showToast("拒绝授权！");
                            onBackPressed();
                        }
                        else
                            onBackPressed();
                    }
                });
            }
        });
        Bundle bundle =getIntent().getExtras();
        // Without a "code" extra nothing is requested, so the screen keeps its loading text and
        // never shows the buttons.
        if(null==bundle||!bundle.containsKey("code")) {
            return;
        }
        else {
            qrCode=bundle.getString("code");
            showLoadingRes(R.string.MSG_LOADING);
            Map params = new HashMap();
            params.put("code", qrCode);
            params.put("authingFlag","true");
            HttpUtil.enqueueRequest(getHttpClient(), "https://www.app-server.example/api/getQRCodeLoginInfo", params, this, new HttpUtil.HttpCallback() {
                @Override
                public void onError() {
                    dismissLoading();

                    showSystemError();
                }
                @Override
                public void onSuccess(String result) {
                    dismissLoading();

                    // A reply that is not JSON is shown as an invalid or expired code, and the
                    // buttons stay hidden.
                    if(TextUtil.isJsonContainer(result)) {
                        com.alibaba.fastjson.JSONObject qrcodeInfo=JSON.parseObject(result);
                        messageView.setText("是否允许当前账号登录？");
                        // The origin is shown as the address followed by the IP in brackets, both
                        // read from the reply's "address" and "ip" fields.
                        addressView.setText("登录地："+qrcodeInfo.getString("address")+"["+qrcodeInfo.getString("ip")+"]");
                        addressView.setVisibility(View.VISIBLE);
                        acceptButton.setVisibility(View.VISIBLE);
                        refuseButton.setVisibility(View.VISIBLE);
                    }
                    else {
                        messageView.setText("二维码无效或已过期！");
                    }
                }
            });
        }

    }
}

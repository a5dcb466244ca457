/*
 * Holds the number and code captured when the user confirms the change-number dialog. On
 * confirmation it shows a loading indicator and posts both values to the change-number endpoint.
 * ChangeMphoneSubmitCallback handles the reply and reads this object's activity and number back
 * through its package-level fields.
 */
package com.melvoza.activity;

import com.melvoza.R;

import java.util.HashMap;
import java.util.Map;

import app.util.HttpUtil;

class ChangeMphoneConfirmAction implements BaseActivity.ConfirmCallback {
    final ChangeMphoneActivity activity;
    final String         mphone;
    final String         vcode;

    ChangeMphoneConfirmAction(ChangeMphoneActivity activity, String mphone, String vcode) {
        this.activity = activity;
        this.mphone = mphone;
        this.vcode = vcode;
    }

    @Override
    public void onConfirm() {
        // 提交修改
        activity.showLoadingRes(R.string.MSG_SUBMIT);
        Map<String, String> params = new HashMap<>();
        params.put("mphone", mphone);
        params.put("vcode", vcode);
        HttpUtil.enqueueRequest(activity.getHttpClient(), "https://server.example/user/changeMphone", params, activity, new ChangeMphoneSubmitCallback(this));
    }
}

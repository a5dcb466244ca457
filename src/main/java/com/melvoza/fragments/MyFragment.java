/*
 * Shows the signed-in user's profile page and lets them change their avatar or phone number, view
 * versions, open their attendance rule and log out. onCreateView binds the header and version
 * views. onActivityCreated then calls setupListeners before loadUserInfo, because loadUserInfo
 * uses attendanceRuleView, which setupListeners looks up. loadUserInfo fills the fields, decides
 * two red-dot markers and reports their combined state to the host through
 * MyFragmentListener.handleAction as a URI. Child screens started for a result come back through
 * onActivityResult, which reloads the profile when they report RESULT_CHANGED.
 */
package com.melvoza.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.melvoza.R;
import com.melvoza.activity.AttendanceRuleActivity;
import com.melvoza.activity.BaseActivity;
import com.melvoza.activity.ChangeMphoneActivity;
import com.melvoza.activity.ChooseHeaderActivity;
import com.melvoza.activity.VersionListActivity;
import com.melvoza.model.User;

import org.raphets.roundimageview.RoundImageView;

import app.util.AppUtils;
import app.util.HttpUtil;
import app.util.PrefsUtil;
import app.util.ResultCode;
import app.util.TextUtil;

public class MyFragment extends AlertFragment {

    public MyFragmentListener listener;
    public RoundImageView headerImage;
    public TextView versionView;
    public ImageView headerPointImage;
    public ImageView versionPointImage;
    /**
     * Reset to false at the start of each loadUserInfo; it ends true when either the avatar dot or
     * the version dot is shown.
     */
    public boolean hasRedPoint = false;

    public TextView attendanceRuleView;

    /**
     * Relies on getView(), so it can only run after onCreateView has returned a view and bound
     * versionView.
     */
    public void setupListeners() {
        attendanceRuleView = getView().findViewById(R.id.val_attendance_rule);

        View headerView = getView().findViewById(R.id.view_header);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ChooseHeaderActivity.class);
                // Each child screen uses its own request code so that onActivityResult can tell
                // which one reported a change.
                startActivityForResult(intent, ResultCode.REQUEST_CHANGE_HEAD);
            }
        });

        View msphoneView = getView().findViewById(R.id.val_mphone);
        msphoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ChangeMphoneActivity.class);
                startActivityForResult(intent, ResultCode.REQUEST_CHANGE_MPHONE);
            }
        });

        versionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), VersionListActivity.class);
                startActivityForResult(intent, ResultCode.REQUEST_VERSIONS);
            }
        });

        Button logoutButton = getView().findViewById(R.id.btn_logout);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout asks for confirmation first; the request runs only from onConfirm.
                showAskDialogRes(R.string.WARN_LOGOUT, new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The token is removed only after the server call succeeds, so on failure
                        // the user stays logged in.
                        showProgressRes(R.string.MSG_SUBMIT);
                        // No request parameters are sent; the host is cast to BaseActivity, so the
                        // host must be one.
                        HttpUtil.enqueueRequest(getHttpClient(),"https://api.service.example/user/loginout", null, (BaseActivity) getActivity(), new HttpUtil.HttpCallback() {
                            @Override
                            public void onError() {
                                // On failure the progress indicator is closed and a generic error
                                // is shown, and the token stays in place.
                                dismissProgress();
                                showSystemError();
                            }
                            @Override
                            public void onSuccess(String content) {
                                AppUtils.authToken = "";
                                PrefsUtil.remove(getContext(),"authToken");
                                listener.handleAction(Uri.parse("action://logout"));
                            }
                        });
                    }
                });
            }
        });

    }

    public void loadUserInfo(){

        // Reset so that a reload, for instance after an avatar is set, can clear the marker the
        // host shows.
        hasRedPoint = false;


        final User user = getUser();

        AppUtils.loadUserHead(getContext(),user,headerImage);

        // A blank head URL means no avatar has been set, which raises the avatar red dot.
        if(TextUtil.isBlank(user.getHeadUrl())){
            hasRedPoint = true;
            headerPointImage.setVisibility(View.VISIBLE);
        }else{
            headerPointImage.setVisibility(View.INVISIBLE);
        }

        setTextById(R.id.val_name, user.getName());
        setTextById(R.id.val_username, user.getUsername());
        setTextById(R.id.val_department, user.getDepartment().getName());
        String str_roles_name = "";
        // Role names are joined with commas and the trailing comma is then dropped: ["A", "B"]
        // builds "A,B," and becomes "A,B", while no roles leave an empty string.
        for (String r: user.getStr_roles_name()) {str_roles_name += r + ",";}
        str_roles_name = str_roles_name.isEmpty() ? "" : str_roles_name.substring(0, str_roles_name.length() - 1);
        setTextById(R.id.val_role, str_roles_name);
        String versionName = AppUtils.getAppVersionName(getContext());
        versionView.setText(versionName);

        // The "versions" preference holds a JSON array of version names, and the dot shows while
        // the installed version name is not in it. A missing or non-JSON value counts as an empty
        // array, so the dot then shows.
        String hasPointVersions = PrefsUtil.get(getContext(), "versions", "");
        System.out.println("load:versions"+hasPointVersions);
        JSONArray hasPointVersionsArray = TextUtil.isJsonContainer(hasPointVersions) ? JSON.parseArray(hasPointVersions) : new JSONArray();

        if(!hasPointVersionsArray.contains(versionName)){
            hasRedPoint = true;
            versionPointImage.setVisibility(View.VISIBLE);
        }else{
            versionPointImage.setVisibility(View.INVISIBLE);
        }

        // The rule row appears only when the attendance flag is on and a rule id exists; otherwise
        // the value, its label and its arrow are all hidden.
        if(user.getAttendanceModuleFlag() && user.getAttendanceModule_Rule_id() != null){
            attendanceRuleView.setVisibility(View.VISIBLE);
            attendanceRuleView.setText(user.getAttendanceModule_Rule_name());

            // The listener captures this user; a later reload sets a new listener that captures
            // the newer user.
            attendanceRuleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), AttendanceRuleActivity.class);
                    intent.putExtra("id",user.getAttendanceModule_Rule_id());
                    startActivity(intent);
                }
            });
        }else{
            attendanceRuleView.setVisibility(View.GONE);
            getView().findViewById(R.id.lbl_attendance_rule).setVisibility(View.GONE);
            getView().findViewById(R.id.img_attendance_rule_right).setVisibility(View.GONE);
        }

        setTextById(R.id.val_mphone, user.getMphone());

        listener.handleAction(Uri.parse("setMyRedPoint://"+ (hasRedPoint ? "true" : "false")));

    }



    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        Log.i("onActivityCreated","onActivityCreated");

        setupListeners();
        loadUserInfo();
    }

    public void onActivityResult(int requestCode,int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // RESULT_CHANGED is the result code that triggers a reload; results with any other code are
        // ignored.
        if(resultCode == ResultCode.RESULT_CHANGED) {

            // The phone, avatar and version screens all lead to the same full reload, which
            // re-reads the user and recomputes both red dots.
            if (requestCode == ResultCode.REQUEST_CHANGE_MPHONE || requestCode == ResultCode.REQUEST_CHANGE_HEAD ) {
                loadUserInfo();
            }

            if (requestCode == ResultCode.REQUEST_VERSIONS ) {
                System.out.println("MyFragment REQUEST_CODE_RELOAD_VERSION");
                loadUserInfo();
            }
        }



    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Attaching stops with an exception unless the host implements MyFragmentListener.
        if (context instanceof MyFragmentListener) {
            listener = (MyFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference lets the host activity be released once the fragment is detached.
        listener = null;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the views needed before setupListeners runs are bound here; the rest are looked up
        // later through getView().
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        headerImage = view.findViewById(R.id.img_header);
        versionView = view.findViewById(R.id.val_version);

        headerPointImage = view.findViewById(R.id.img_header_point);
        versionPointImage = view.findViewById(R.id.img_version_point);
        return view;
    }


    public interface MyFragmentListener {
        public void handleAction(Uri action);
    }
}

/*
 * Base fragment offering shared UI helpers: alert dialogs for questions, errors and warnings,
 * toasts, a reusable loading dialog, and quick access to views, the HTTP client and the current
 * user held by MyApplication. Each Res variant resolves a string resource and forwards to its
 * plain-text counterpart. The alert dialogs are styled through MyAlertDialog and built fresh on
 * each call, while the loading dialog is created lazily and reused across calls.
 */
package com.melvoza.fragments;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;

import com.melvoza.R;
import com.melvoza.core.MyApplication;
import com.melvoza.model.User;

import okhttp3.OkHttpClient;

import com.melvoza.dialog.LoadingDialog;

public class AlertFragment extends Fragment {

    /**
     * Created by the first showProgress call and reused afterwards; it is null before then, which
     * is why dismissProgress and onDestroy check it.
     */
    public LoadingDialog progressDialog;

    public interface ConfirmListener {
        void onConfirm();
    }

    /**
     * The listener runs only on the positive button and must be non-null, since OK calls it
     * unchecked; the negative button has no handler and just closes the dialog.
     */
    public void showAskDialog(String message, ConfirmListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this.getContext(), R.style.MyAlertDialog));
        builder.setTitle(getResources().getString(R.string.WARN_TITLE)).setIcon(R.mipmap.icon_ask).setMessage(message).setPositiveButton(getResources().getString(R.string.BTN_OK_TEXT), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onConfirm();
            }
        }).setNegativeButton(getResources().getString(R.string.BTN_CANCEL_TEXT), null).create().show();
    }

    /**
     * messageResId is unboxed, so passing null throws before any dialog appears.
     */
    public void showAskDialogRes(Integer messageResId, ConfirmListener listener) {
        showAskDialog(getResources().getString(messageResId.intValue()), listener);
    }



    /**
     * Works only while the fragment's view exists, since getView is null before the view is
     * created and after it is destroyed; the id must name an EditText. Trimming turns input "  ab
     * " into "ab".
     */
    public String getInputText(Integer inputId) {
        return ((EditText) getView().findViewById(inputId)).getText().toString().trim();
    }

    public OkHttpClient getHttpClient() {
        // Requires the fragment to be attached, because getActivity returns null otherwise, and
        // the application class to be MyApplication.
        return ((MyApplication) getActivity().getApplication()).getHttpClient();
    }

    public User getUser() {
        return ((MyApplication) getActivity().getApplication()).getCurrentUser();
    }

    public void dismissProgress() {
        if (progressDialog != null){
            progressDialog.dismiss();
        }
    }
    public void setTextById(Integer id, String value) {
        TextView fld = (TextView) getView().findViewById(id);
        // Maps a null value to an empty string before setting the text.
        fld.setText(value == null ? "" : value);
    }

    public void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.MyAlertDialog));
        // The OK handler is empty, so pressing it only closes the dialog.
        builder.setTitle(getResources().getString(R.string.WARN_TITLE)).setIcon(R.drawable.ic_error_black_24dp).setMessage(message).setPositiveButton(getResources().getString(R.string.BTN_OK_TEXT), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create().show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a still-showing loading dialog from outliving the fragment.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }


    public void showErrorDialogRes(Integer messageResId) {
        showErrorDialog(getResources().getString(messageResId.intValue()));
    }

    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void showToastRes(Integer messageResId) {
        showToast(getResources().getString(messageResId.intValue()));
    }

    public void showProgress(String message) {
        if (progressDialog == null){
            progressDialog = new LoadingDialog(getContext());
        }
        // Because the instance is reused, repeated calls create no further loading dialogs; each
        // call sets the new message and shows the same one.
        progressDialog.setMessage(message).show();
    }

    public void showProgressRes(Integer messageResId) {
        showProgress(getResources().getString(messageResId.intValue()));
    }

    public void showWarningDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.MyAlertDialog));
        builder.setTitle(getResources().getString(R.string.WARN_TITLE)).setIcon(R.drawable.ic_warning_black_24dp).setMessage(message).setPositiveButton(getResources().getString(R.string.BTN_OK_TEXT), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create().show();
    }

    public void showWarningConfirm(String message, ConfirmListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.MyAlertDialog));
        // Unlike showAskDialog there is no cancel button, so OK is the only button and it always
        // invokes the listener.
        builder.setTitle(getResources().getString(R.string.WARN_TITLE)).setIcon(R.drawable.ic_warning_black_24dp).setMessage(message).setPositiveButton(getResources().getString(R.string.BTN_OK_TEXT), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onConfirm();
            }
        }).create().show();
    }

    public void showWarningDialogRes(Integer messageResId) {
        showWarningDialog(getResources().getString(messageResId.intValue()));
    }

    public void showWarningConfirmRes(Integer messageResId, ConfirmListener listener) {
        showWarningConfirm(getResources().getString(messageResId.intValue()), listener);
    }

    /**
     * Shortcut for the generic system error message, routed through showErrorDialogRes.
     */
    public void showSystemError() {
        showErrorDialogRes(Integer.valueOf(R.string.ERROR_SYS));
    }
}

/*
 * Static helpers shared by the app's screens: dialogs for confirming, showing errors and dialling,
 * a popup for choosing among several phone numbers, a date picker that writes back into an
 * EditText, avatar loading, spinner selection and input filters. Several public static fields hold
 * process-wide flags and strings that any class can read or overwrite. The phone helpers chain
 * together: showPhoneMenu parses the numbers, then calls callPhone directly for one number or goes
 * through showPopupMenu for several. The remaining helpers stand alone and need only a live
 * Context or view.
 */
package app.util;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import com.squareup.picasso.Picasso;
import com.melvoza.R;
import com.melvoza.activity.AMapGetLocationActivity;
import com.melvoza.core.MyApplication;
import com.melvoza.model.SelectItem;
import com.melvoza.model.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.OkHttpClient;

import app.adapter.SelectItemAdapter2;

public abstract class AppUtils {
    /**
     * Process-wide flags and strings held as mutable statics; they are not tied to any screen's
     * lifecycle, so a value set anywhere stays until it is changed again or the process ends.
     */
    public static Boolean checkVersions = false;
    public static Boolean needRefresh = false;
    public static Boolean formSaved = false;

    public static String authToken = "";

    public static String versionName = "";

    /**
     * Run only when the user presses the positive button of showConfirmDialog.
     */
    public interface ConfirmCallback { void onConfirm(); };

    //显示确认对话框
    public static void showConfirmDialog(String message, final ConfirmCallback callback, final Context context) {
        // The themed wrapper styles the dialog; the cancel button gets a null listener, so it only
        // dismisses and the callback is never run.
        new AlertDialog.Builder(new ContextThemeWrapper(context,R.style.MyAlertDialog))
                .setTitle(context.getResources().getString(R.string.WARN_TITLE))
                .setIcon(R.mipmap.icon_ask)
                .setMessage(message)
                .setPositiveButton(context.getResources().getString(R.string.BTN_OK_TEXT), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirm();
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.BTN_CANCEL_TEXT), null)
                .create()
                .show();
    }

    //显示错误信息对话框
    public static void showErrorDialog(String message, Context context) {
        new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.MyAlertDialog))
                .setTitle(context.getResources().getString(R.string.WARN_TITLE))
                .setIcon(R.drawable.ic_error_black_24dp)
                .setMessage(message)
                .setPositiveButton(context.getResources().getString(R.string.BTN_OK_TEXT), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create()
                .show();
    }

    //点击电话号码显示拨打电话对话框
    public static void callPhone(Context context, final String tel) {
        // Unlike the other dialogs, this uses the context's own theme, and the message text is
        // built here instead of coming from resources.
        new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.WARN_TITLE))
                .setIcon(R.mipmap.icon_ask)
                .setMessage("确认要拨打电话：" + tel + " ？")
                .setPositiveButton(context.getResources().getString(R.string.BTN_OK_TEXT), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_DIAL opens the dialer with the number filled in; the user still
                        // has to place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + tel));
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.BTN_CANCEL_TEXT), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create()
                .show();

    }

    public static void showPhoneMenu(final Context context, View v, String strPhone) {
        //判断电话号码的数量
        List<String> list_phone = new ArrayList<>();
        // Expects comma-separated entries with the number in brackets, e.g. "Home(123),Work(456)"
        // gives "123" and "456": each entry is cut from after its first '(' up to, but not
        // including, its last character.
        String[] array_str = strPhone.split(",");
        for (int i=0;i<array_str.length;i++) {
            String str = array_str[i].substring(array_str[i].indexOf('(')+1,array_str[i].length()-1);
            list_phone.add(str);
        }
        // A single number skips the menu and goes straight to the confirm-to-dial dialog.
        if(list_phone.size()==1) {
            callPhone(context,list_phone.get(0));
        } else {
            //如果有多个电话号码，则显示电话号码列表
            showPopupMenu(context,v,list_phone);
        }
    }

    public static void showPopupMenu(final Context context, View v, final List<String> list_phone) {
        PopupMenu popupMenu = new PopupMenu(context,v);
        Menu menu = popupMenu.getMenu();
        for (int i=0;i<list_phone.size();i++) {
            // Item ids start at 1 and order follows the list, so id N maps back to list index N-1
            // in the click handler.
            menu.add(Menu.NONE,i+1,i,list_phone.get(i));
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int itemId = menuItem.getItemId();
                callPhone(context,list_phone.get(itemId-1));
                // Returning true marks the click as handled.
                return true;
            }
        });
        popupMenu.show();
    }

    public static void openLocationActivity(Context context, Double lat, Double llg, String address) {
        // Passes the coordinates and address as extras under these exact keys, so the receiving
        // screen must read the same names.
        Intent intent = new Intent(context, AMapGetLocationActivity.class);
        intent.putExtra("latitude",lat);
        intent.putExtra("longitude",llg);
        intent.putExtra("address",address);
        context.startActivity(intent);
    }


    //ScrollView先于子控件获取焦点，触摸时请求焦点
    public static void takeFocusOnTouch(ScrollView scrollView) {
        // Letting the ScrollView take focus before its children lets it pull focus away from a
        // focused child such as an EditText.
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                v.requestFocusFromTouch();
                // Returning false leaves the touch unconsumed, so normal scrolling and child
                // clicks still happen after focus is requested.
                return false;
            }
        });
    }

    public static OkHttpClient getHttpClient(Context context) {
        // The application context must be a MyApplication; otherwise the cast throws
        // ClassCastException.
        MyApplication application = (MyApplication) context.getApplicationContext();
        return application.getHttpClient();
    }

    //获取版本信息
    public static String getAppVersionName(Context context) {
        // This local shadows the static versionName field, so the field is not updated here; on
        // any lookup failure the empty string is returned.
        String versionName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static User getCurrentUser(Application application) {
        MyApplication ap = (MyApplication) application;
        return ap.getCurrentUser();
    }

    public static void selectSpinnerItemById(Spinner spinner, Integer id) {
        // A null or -1 id means no selection is wanted, so the spinner keeps its current position.
        // The spinner's adapter must be a SelectItemAdapter2.
        if (id == null || id == -1) {
            return;
        }
        SelectItemAdapter2 itemAdapter = (SelectItemAdapter2) spinner.getAdapter();
        List<SelectItem> list = itemAdapter.getItems();
        for (int i=0; i<list.size(); i++) {
            // The first item whose id equals the given one is selected; with no match the spinner
            // keeps its current position.
            if (list.get(i).getId().equals(id)) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    //判断用户是否只有"ob"这一个角色
    public static boolean hasOnlyRole(User user) {
        // True only when the user has "ob" and exactly one role, e.g. roles {"ob"} gives true but
        // {"ob","x"} gives false.
        return user.hasRole("ob") && user.getStr_roles().length == 1;
    }

    //选择日期
    public static void showDatePicker(Context context, final EditText editText) {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String strDate = editText.getText().toString();
        Date date = null;
        try {
            // Empty or malformed text, such as "" or "2020/1/1", makes parse throw, and the picker
            // then opens on today's date.
            date = format.parse(strDate);
        } catch (Exception e) {
            date = new Date();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // No date-set listener is passed; the custom positive button below reads the picker itself
        // and writes the result.
        DatePickerDialog dialog = new DatePickerDialog(context, null,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setButton(DatePickerDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.BTN_OK_TEXT),
                new DatePickerDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog1, int which) {
                        DatePicker picker = dialog.getDatePicker();
                        int year = picker.getYear();
                        // Months are zero-based in both DatePicker and Calendar, so the value
                        // passes straight through; the "yyyy-MM-dd" format turns it back into a
                        // month from 01 to 12.
                        int month = picker.getMonth();
                        int dayOfMonth = picker.getDayOfMonth();
                        Calendar cal = Calendar.getInstance();
                        cal.set(year, month, dayOfMonth);
                        editText.setText(format.format(cal.getTime()));
                    }
                });
        dialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, context.getResources().getString(R.string.BTN_CANCEL_TEXT),
                new DatePickerDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only logs; the dialog dismisses and the EditText is left
                        // unchanged.
                        System.out.println("BUTTON_NEGATIVE~~");
                    }
                });
        dialog.show();
    }

    public static void loadUserHead(final Context context, User inUser, final ImageView head) {
        String strUrl = inUser.getHeadUrl();
        // A non-blank path is sent as a query parameter to the server and loaded asynchronously by
        // Picasso; a blank one falls back to a built-in placeholder.
        if (!TextUtil.isBlank(strUrl)) {
            Picasso picasso = Picasso.with(context);
            picasso.load("https://www.app-server.example/static/uploadFile?filePath="+strUrl).into(head);
        } else {
            // Only sex 1 picks the male placeholder; any other value, unset included, gets the
            // female one.
            if (inUser.getSex()==1) {
                head.setImageResource(R.drawable.icon_header_empty_male);
            } else {
                head.setImageResource(R.drawable.icon_header_empty_female);
            }
        }
    }

    public static void restrictToDigitsAndX(EditText etNo) {
        // The raw number type shows a numeric keyboard, while the key listener set afterwards
        // accepts only the ten digits and 'X', e.g. "12X" is kept but "a" or "x" is dropped.
        etNo.setInputType(InputType.TYPE_CLASS_TEXT);
        etNo.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        etNo.setKeyListener(DigitsKeyListener.getInstance("0123456789X"));
    }


    public static void restrictToDigitsAndL(EditText etNo) {
        // Same arrangement as restrictToDigitsAndX, with 'L' as the only letter accepted instead
        // of 'X'.
        etNo.setInputType(InputType.TYPE_CLASS_TEXT);
        etNo.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        etNo.setKeyListener(DigitsKeyListener.getInstance("0123456789L"));
    }
}

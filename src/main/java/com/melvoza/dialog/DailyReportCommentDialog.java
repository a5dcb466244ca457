/*
 * Bottom dialog that shows one daily report with its comments and lets the user add or delete
 * comments through the backend. bindDailyReport fills the header and the shared comments list, and
 * it must run after onCreate, which creates those views and the list. Sending posts the typed text
 * after a confirm prompt, then appends the comment the server returns. Deletion goes through
 * DeleteCommentCallback and DeleteResponseCallback, which use the package-visible comments,
 * commentAdapter, refreshCommentCount and reloadDailyReportComments. After each change the
 * report's own comment list is reloaded and the host DailyReportListActivity is told to refresh.
 */
package com.melvoza.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvoza.R;
import com.melvoza.activity.DailyReportListActivity;
import com.melvoza.model.DailyReport;
import com.melvoza.model.DailyReportComment;
import com.melvoza.model.JsonResult;
import com.melvoza.plugins.ListViewForScrollView;

import app.adapter.DailyReportCommentAdapter;
import app.util.AppUtils;
import app.util.HttpUtil;
import app.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.raphets.roundimageview.RoundImageView;

public class DailyReportCommentDialog extends BottomDialog {
    Context context;
    private EditText etComment;
    private Button btnSend;
    private ConstraintLayout baseLayouts;
    private RoundImageView imgHeader;
    private TextView valUserName;
    private TextView valReleaseTime;
    private TextView valContent;
    private TextView lblCommentCount;
    private TextView valCommentCount;
    private TextView valCommentCountTitle;
    private ListViewForScrollView lvComments;
    private NestedScrollView sv;
    /**
     * The adapter and DeleteResponseCallback share this list. It is changed in place and never
     * replaced, so the adapter keeps seeing the same instance.
     */
    List comments;
    DailyReportCommentAdapter commentAdapter;
    private DailyReport dailyReport;
    private ImageButton btnBackMini;
    private ImageButton btnClose;

    public DailyReportCommentDialog(Context context) {
        super(context, R.style.DialogTheme);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_dailyreport_comment_edit);
        baseLayouts=findViewById(R.id.baseLayouts);
        imgHeader=findViewById(R.id.img_header);
        valUserName=findViewById(R.id.val_user_name);
        valReleaseTime=findViewById(R.id.val_release_time);
        valContent=findViewById(R.id.val_content);
        lblCommentCount=findViewById(R.id.lbl_comment_count);
        valCommentCount=findViewById(R.id.val_comment_count);
        valCommentCountTitle=findViewById(R.id.val_comment_count_title);
        lvComments=findViewById(R.id.lv_comments);
        sv=findViewById(R.id.sv);

        // bindDailyReport relies on this list and on the views above, so it can only run after
        // onCreate.
        comments = new ArrayList();
        commentAdapter = new DailyReportCommentAdapter(comments, context);
        commentAdapter.setListener(new DailyReportCommentAdapter.CommentItemListener() {
            @Override
            public void itemClick(View v) {
                // The clicked view's tag must hold the Integer row index, because the cast unboxes
                // it. That index selects the comment from the shared list.
                int position = (int) v.getTag();
                DailyReportComment comment = (DailyReportComment) comments.get(position);
                // Only the delete button is acted on; clicks on other tagged views in a row are
                // ignored.
                if (v.getId() == R.id.btn_delete) {
                    deleteComment(comment);
                }
            }
        });
        lvComments.setAdapter(commentAdapter);

        etComment = findViewById(R.id.edt_comment);
        btnSend = findViewById(R.id.btn_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });

        btnBackMini = findViewById(R.id.btn_back_mini);
        // bringToFront draws the button above overlapping siblings in the layout, so it stays
        // clickable.
        btnBackMini.bringToFront();
        btnBackMini.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("hide");
                // Both the back and close buttons go through onBackPressed, the same path as the
                // hardware back key.
                onBackPressed();
            }
        });

        btnClose = findViewById(R.id.btn_close);
        btnClose.bringToFront();
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("hide");
                onBackPressed();
            }
        });
    }

    /**
     * Nothing is removed here. The comment leaves the list only after the user confirms and the
     * server reports success, in DeleteResponseCallback.
     */
    private void deleteComment(DailyReportComment comment) {
        AppUtils.ConfirmCallback callback = new DeleteCommentCallback(this,comment);
        AppUtils.showConfirmDialog("确认删除？", callback, context);
    }

    public void sendComment() {
        // Empty or whitespace-only input returns without any prompt. Only this check trims; the
        // text sent below keeps its surrounding spaces.
        if(etComment.getText().toString().trim().isEmpty()){
            return;
        }
        AppUtils.ConfirmCallback callback = new AppUtils.ConfirmCallback() {
            @Override
            public void onConfirm() {
                Map<String, String> requestParam = new HashMap();
                // dailyReport must already be bound by bindDailyReport, because its id ties the
                // new comment to the report.
                requestParam.put("dailyReport.id", "" + dailyReport.getId());
                requestParam.put("content", etComment.getText().toString());
                HttpUtil.enqueueRequest(AppUtils.getHttpClient(context), "https://www.backend.example/dailyReportComment/save", requestParam, (Activity) context, new HttpUtil.HttpCallback() {
                    @Override
                    public void onSuccess(String data) {
                        JsonResult jsonResult = TextUtil.parseResult(data);
                        if (jsonResult.getSuccess()) {
                            Gson gson = new Gson();
                            // The server's data field is mapped into a DailyReportComment, which
                            // is appended exactly as returned.
                            DailyReportComment comment = gson.fromJson(jsonResult.getData(), new TypeToken<DailyReportComment>() {
                            }.getType());
                            // If no comment is returned, the list, the count and the input all
                            // stay unchanged and no message is shown.
                            if (comment != null) {
                                comments.add(comment);
                                commentAdapter.notifyDataSetChanged();
                                refreshCommentCount();
                                // The local list is updated first, so the report and the activity
                                // refresh from a list that already holds the new comment.
                                reloadDailyReportComments();
                                // The input is cleared only after a successful save, so a rejected
                                // comment keeps its text.
                                etComment.setText("");
                                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                // getCurrentFocus may be null when no view has focus; in that case
                                // the keyboard is left as it is.
                                if (inputMethodManager.isActive() && DailyReportCommentDialog.this.getCurrentFocus() != null) {
                                    inputMethodManager.hideSoftInputFromWindow(DailyReportCommentDialog.this.getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                }
                                // The new comment is appended at the end, so scrolling to the
                                // bottom brings it into view.
                                sv.fullScroll(View.FOCUS_DOWN);
                            }
                        } else {
                            AppUtils.showErrorDialog(jsonResult.getMessage(), context);
                        }
                    }

                    @Override
                    public void onError() {
                    }
                });
            }
        };
        AppUtils.showConfirmDialog("确认提交？", callback, context);
    }

    /**
     * With 3 comments the count shows "3", the label and the count are visible, and the title is
     * "回复(3)". With 0 comments both are hidden and the title has no number.
     */
    void refreshCommentCount() {
        int count = comments.size();
        valCommentCount.setText("" + count);
        valCommentCount.setVisibility(count>0?View.VISIBLE:View.GONE);
        lblCommentCount.setVisibility(count>0?View.VISIBLE:View.GONE);
        valCommentCountTitle.setText(count>0?"回复("+count+")":"回复");
    }

    void reloadDailyReportComments() {
        // Hands the shared list to the report, which refreshes its own comment data from it.
        dailyReport.reloadDailyReportComments(comments);
        //刷新适配器
        DailyReportListActivity rActivity = (DailyReportListActivity) context;
        rActivity.notifyAdapterChanged();
    }

    public void bindDailyReport(DailyReport dailyReport) {
        this.dailyReport=dailyReport;
        AppUtils.loadUserHead(context,dailyReport.getUser(),imgHeader);
        valUserName.setText(dailyReport.getUser().getName());
        valReleaseTime.setText(dailyReport.getReleaseTime());
        valContent.setText(dailyReport.getContent());
        // clear plus addAll keeps the list instance the adapter already holds.
        comments.clear();
        comments.addAll(dailyReport.getDailyReportComments());
        // refreshCommentCount below sets these same views again, so its result is what finally
        // shows.
        if (comments.isEmpty()) {
            lblCommentCount.setVisibility(View.GONE);
        }else{
            lblCommentCount.setVisibility(View.VISIBLE);
            valCommentCount.setVisibility(View.VISIBLE);
        }
        commentAdapter.notifyDataSetChanged();
        refreshCommentCount();
    }
}

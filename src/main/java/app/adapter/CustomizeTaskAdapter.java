/*
 * Binds CustomizeTask records to rows of layout_customize_task_list, reusing recycled rows through
 * a holder stored in the row's tag. Each bind fills a descending sequence number, task text
 * fields, an optional expected time and an optional completion status. It shows the delete button
 * only for users allowed to delete the task. That permission comes from the user read once in the
 * constructor. The button's tag holds the row position, and clicks on it are forwarded to the
 * CustomizeTaskItemListener.
 */
package app.adapter;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvoza.R;
import com.melvoza.model.CustomizeTask;
import com.melvoza.model.User;

import app.util.AppUtils;

import java.util.List;

public class CustomizeTaskAdapter extends BaseAdapter
        implements View.OnClickListener {

    /**
     * Raw list whose elements are cast to CustomizeTask in getView.
     */
    public List items;

    public Context context;

    public CustomizeTaskItemListener listener;

    /*当前登录用户*/
    public User user;

    /**
     * Base of the displayed sequence numbers. getView shows totalCount minus position, so the
     * value must be set before rows are bound for the numbers to be right.
     */
    public Long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Long totalCount) {
        this.totalCount = totalCount;
    }

    /*列表序号的基数*/
    public Long totalCount;

    /**
     * totalCount starts at 0L so that getTotalCount never unboxes a null Long in getView.
     */
    public CustomizeTaskAdapter(List items, Context context, CustomizeTaskItemListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        totalCount  = 0L;
        // The logged-in user is looked up once, here, through the application context. getView
        // uses this cached user for every delete-permission check, so a later change of user is
        // not seen by this adapter.
        user = AppUtils.getCurrentUser((Application) context.getApplicationContext());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        CustomizeTaskViewHolder viewHolder;
        // Inflate and cache child views only when no recycled row is given. Otherwise the holder
        // is taken back from the row's tag.
        if(view == null) {
            viewHolder = new CustomizeTaskViewHolder();
            view = LayoutInflater.from(this.context).inflate(R.layout.layout_customize_task_list,
                    viewGroup,false);

            viewHolder.setIndex(view.findViewById(R.id.tv_index));

            viewHolder.setNum(view.findViewById(R.id.num));
            viewHolder.setActName(view.findViewById(R.id.act_name));
            viewHolder.setDepartmentName(view.findViewById(R.id.val_department));
            viewHolder.setApplyUserName(view.findViewById(R.id.val_apply_user_name));
            viewHolder.setContent(view.findViewById(R.id.val_content));
            viewHolder.setAssigneeUserNames(view.findViewById(R.id.val_assignee_user_names));

            viewHolder.setExpectTimeLabel(view.findViewById(R.id.lbl_expect_time));
            viewHolder.setExpectTimeValue(view.findViewById(R.id.val_expect_time));
            viewHolder.setCompletedLabel(view.findViewById(R.id.lbl_completed));
            viewHolder.setCompletedValue(view.findViewById(R.id.val_completed));

            viewHolder.setViewDetailImage((ImageView) view.findViewById(R.id.img_view_detail));
            viewHolder.setDeleteButton(view.findViewById(R.id.btn_delete));

            view.setTag(viewHolder);
        }
        else {
            viewHolder = (CustomizeTaskViewHolder)view.getTag();
        }

        CustomizeTask task = (CustomizeTask)items.get(position);

        // Numbers count down from the base. With totalCount 25, positions 0, 1 and 2 show 25, 24
        // and 23.
        viewHolder.getIndex().setText(String.valueOf(getTotalCount() - position));

        viewHolder.getNum().setText(task.getNum());
        viewHolder.getActName().setText(task.getActName());
        viewHolder.getDepartmentName().setText(task.getDepartmentName());
        // Applicant name followed by the apply time in parentheses, for example "Name(time)".
        viewHolder.getApplyUserName().setText(task.getApplyUserName() + "(" + task.getApplyTime() +")");

        // Content longer than 50 characters is cut to its first 50 plus "…". An 80-character text
        // shows characters 0 to 49 and the ellipsis. Content must be non-null, or length() throws.
        String content = task.getContent().length() > 50 ? task.getContent().substring(0, 50) + "…":task.getContent();

        viewHolder.getContent().setText(content);

        viewHolder.getAssigneeUserNames().setText(task.getAssigneeUserNames());

        // Only the first 11 characters of the expected time are shown, so a non-null value must be
        // at least 11 characters long. Label and value are both hidden when the time is null.
        viewHolder.getExpectTimeValue().setText(task.getExpectTime() == null ? "" :
                task.getExpectTime().substring(0, 11));

        viewHolder.getExpectTimeLabel().setVisibility(task.getExpectTime() != null? View.VISIBLE:View.GONE);

        viewHolder.getExpectTimeValue().setVisibility(task.getExpectTime() != null? View.VISIBLE:View.GONE);

        // Status text stays empty when completed is null. True gives green "已完成", false gives red
        // "未完成", and both append the complete time in parentheses.
        String completedText = "";
        if(task.getCompleted() != null) {
            if(task.getCompleted()) {
                completedText = "已完成"+
                "("+ task.getCompleteTime() + ")";
                viewHolder.getCompletedValue().setTextColor(context.getResources().getColor(R.color.colorGreen));
            }
            else {
                completedText = "未完成"+
                        "("+ task.getCompleteTime() + ")";
                viewHolder.getCompletedValue().setTextColor(context.getResources().getColor(R.color.colorRed));

            }
        }
        viewHolder.getCompletedValue().setText(completedText);

        // Label and value are hidden together when there is no completion status. Setting
        // visibility on every bind resets rows recycled from tasks that had one.
        viewHolder.getCompletedLabel().setVisibility(task.getCompleted() != null? View.VISIBLE:View.GONE);
        viewHolder.getCompletedValue().setVisibility(task.getCompleted() != null? View.VISIBLE:View.GONE);

        // Delete is offered to users with the admin role or to the task's applicant. applyUserId
        // is the receiver of equals, so it must be non-null. The else branch hides the button on
        // recycled rows that showed it before.
        if(user.hasRole("admin") || task.getApplyUserId().equals(user.getId())) {
            viewHolder.getDeleteButton().setTag(position);
            viewHolder.getDeleteButton().setOnClickListener(this);
            viewHolder.getDeleteButton().setVisibility(View.VISIBLE);
        } else {
            viewHolder.getDeleteButton().setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Forwards the clicked delete button, whose tag is the row position, to the listener given at
     * construction.
     */
    @Override
    public void onClick(View view) {
        listener.itemClick(view);
    }

    /**
     * Holds the row's child views so rebinding a recycled row needs no findViewById. Setters
     * return the view they store.
     */
    public class CustomizeTaskViewHolder {

        public TextView index;

        public TextView num;

        public TextView actName;

        public TextView departmentName;

        public TextView applyUserName;

        public TextView content;

        public TextView assigneeUserNames;

        public TextView expectTimeLabel;
        public TextView expectTimeValue;

        public TextView completedLabel;
        public TextView completedValue;

        public Button deleteButton;

        public ImageView viewDetailImage;

        public TextView getIndex() {
            return index;
        }

        public TextView setIndex(TextView index) {
            this.index = index;
            return this.index;
        }

        public TextView getNum() {
            return num;
        }

        public TextView getCompletedValue() {
            return completedValue;
        }

        public TextView setCompletedValue(TextView completedValue) {
            this.completedValue = completedValue;
            return this.completedValue;
        }

        public TextView setNum(TextView num) {
            this.num = num;
            return this.num;
        }

        public ImageView setViewDetailImage(ImageView imageView) {
            this.viewDetailImage = imageView;
            return viewDetailImage;
        }

        public Button getDeleteButton() {
            return deleteButton;
        }

        public Button setDeleteButton(Button deleteButton) {
            this.deleteButton = deleteButton;
            return this.deleteButton;
        }

        public TextView getActName() {
            return actName;
        }

        public TextView setActName(TextView actName) {
            this.actName = actName;
            return this.actName;
        }

        public TextView getDepartmentName() {
            return departmentName;
        }

        public TextView setDepartmentName(TextView departmentName) {
            this.departmentName = departmentName;
            return this.departmentName;
        }

        public TextView getApplyUserName() {
            return applyUserName;
        }

        public TextView setApplyUserName(TextView applyUserName) {
            this.applyUserName = applyUserName;
            return this.applyUserName;
        }

        public TextView getContent() {
            return content;
        }

        public TextView setContent(TextView content) {
            this.content = content;
            return this.content;
        }

        public TextView getAssigneeUserNames() {
            return assigneeUserNames;
        }

        public TextView setAssigneeUserNames(TextView assigneeUserNames) {
            this.assigneeUserNames = assigneeUserNames;
            return this.assigneeUserNames;
        }

        public TextView getExpectTimeLabel() {
            return expectTimeLabel;
        }

        public TextView setExpectTimeLabel(TextView expectTimeLabel) {
            this.expectTimeLabel = expectTimeLabel;
            return this.expectTimeLabel;
        }

        public TextView getExpectTimeValue() {
            return expectTimeValue;
        }

        public TextView setExpectTimeValue(TextView expectTimeValue) {
            this.expectTimeValue = expectTimeValue;
            return this.expectTimeValue;
        }

        public TextView getCompletedLabel() {
            return completedLabel;
        }

        public TextView setCompletedLabel(TextView completedLabel) {
            this.completedLabel = completedLabel;
            return this.completedLabel;
        }
    }

    /**
     * Receives delete-button clicks, with the button's Integer position tag identifying the task.
     */
    public interface CustomizeTaskItemListener {
        void itemClick(View view);
    }
}

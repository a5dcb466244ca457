/*
 * Renders MyTask records as rows with a descending index, process and task name, description,
 * creation time, candidate and assignee. getView builds each row once from layout_task_watch_list,
 * keeps its views in a TaskViewHolder set as the row's tag, and rebinds text and visibility on
 * every call. The index depends on totalCount, which the caller supplies through setTotalCount.
 * The adapter also acts as a click listener that hands clicked views to the ItemClickListener
 * given at construction.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvoza.R;
import com.melvoza.model.MyTask;

import app.util.TextUtil;

import java.util.List;

public class TaskListAdapter extends BaseAdapter implements View.OnClickListener{

    private Context context;
    private List items;
    /**
     * Total number of tasks; it stays null until setTotalCount is called, and getView unboxes it,
     * so it must be set before the list first renders or the bind throws NullPointerException.
     */
    private Long totalCount;
    private ItemClickListener itemClickListener;

    public TaskListAdapter(List items, Context context, ItemClickListener itemClickListener) {
        this.items = items;
        this.context = context;
        this.itemClickListener = itemClickListener;
    }

    public Long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Long totalCount) {
        this.totalCount = totalCount;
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
    public View getView(final int position, View convertView, final ViewGroup parent) {
        TaskViewHolder holder;

        if (convertView == null) {
            holder = new TaskViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_task_watch_list, parent, false);
            holder.setIndexView((TextView) convertView.findViewById(R.id.tv_index));
            holder.setTaskNameView((TextView) convertView.findViewById(R.id.val_task_name));
            holder.setContentView((TextView) convertView.findViewById(R.id.val_content));
            holder.setCreateTimeView((TextView) convertView.findViewById(R.id.val_create_time));
            holder.setCandidateLabelView((TextView) convertView.findViewById(R.id.lbl_candidate));
            holder.setCandidateView((TextView) convertView.findViewById(R.id.val_candidate));
            holder.setAssigneeLabelView((TextView) convertView.findViewById(R.id.lbl_assignee_user_names));
            holder.setAssigneeView((TextView) convertView.findViewById(R.id.val_assignee_user_names));
            convertView.setTag(holder);
        } else {
            holder = (TaskViewHolder) convertView.getTag();
        }

        // Each element must be a MyTask whose business object is non-null, since its description
        // is read without a check. The index is totalCount minus position, so with totalCount 30
        // the first row reads 30 and the fourth reads 27, counting down even when items holds
        // fewer entries than the total.
        MyTask myTask = (MyTask) items.get(position);

        /* 显示序号 */
        holder.getIndexView().setText(String.valueOf(getTotalCount() - position));

        /* 显示流程名称 - 节点名称 */
        holder.getTaskNameView().setText(myTask.getDfName() + " - " + myTask.getTaskName());

        /* 显示内容 */
        holder.getContentView().setText(myTask.getBusinessObject().getDescription());


        /* 显示候选人 */
        holder.getCandidateLabelView().setVisibility(TextUtil.isBlank(myTask.getIdentityLinks()) ? View.GONE : View.VISIBLE);
        // Label and value are hidden together when the identity links text is blank, and the text
        // is rewritten on every bind, so a reused row never keeps another task's candidates.
        holder.getCandidateView().setVisibility(TextUtil.isBlank(myTask.getIdentityLinks()) ? View.GONE : View.VISIBLE);
        holder.getCandidateView().setText(myTask.getIdentityLinks());


        /* 显示指派人 */
        holder.getAssigneeLabelView().setVisibility(TextUtil.isBlank(myTask.getAssignee()) ? View.GONE : View.VISIBLE);
        // The assignee follows the same rule: blank text hides both the label and the value.
        holder.getAssigneeView().setVisibility(TextUtil.isBlank(myTask.getAssignee()) ? View.GONE : View.VISIBLE);
        holder.getAssigneeView().setText(myTask.getAssignee());

        /* 显示创建时间 */
        holder.getCreateTimeView().setText(myTask.getCreateTime());

        return convertView;
    }

    /**
     * Forwards any view this adapter is registered on to the listener passed in the constructor; a
     * null listener would throw here.
     */
    @Override
    public void onClick(View v) {
        itemClickListener.itemClick(v);
    }

    /**
     * Callback the hosting screen implements to react to clicks; it receives the clicked view
     * itself.
     */
    public interface ItemClickListener{
        public void itemClick(View view);
    }

    /**
     * Per-row cache of the eight text views found in the layout, created once per inflated row and
     * reused through the row's tag.
     */
    private class TaskViewHolder {
        private TextView indexView;
        private TextView taskNameView; // 显示流程名与节点名
        private TextView contentView; // 显示内容
        private TextView createTimeView; // 显示创建时间
        private TextView candidateLabelView; // 候选人-[label]
        private TextView candidateView; // 候选人-[value]
        private TextView assigneeLabelView; // 指派人-[label]
        private TextView assigneeView; // 指派人-[value]


        public TextView getIndexView() {
            return indexView;
        }

        public void setIndexView(TextView indexView) {
            this.indexView = indexView;
        }

        public TextView getTaskNameView() {
            return taskNameView;
        }

        public void setTaskNameView(TextView taskNameView) {
            this.taskNameView = taskNameView;
        }

        public TextView getContentView() {
            return contentView;
        }

        public void setContentView(TextView contentView) {
            this.contentView = contentView;
        }

        public TextView getCreateTimeView() {
            return createTimeView;
        }

        public void setCreateTimeView(TextView createTimeView) {
            this.createTimeView = createTimeView;
        }

        public TextView getCandidateLabelView() {
            return candidateLabelView;
        }

        public void setCandidateLabelView(TextView candidateLabelView) {
            this.candidateLabelView = candidateLabelView;
        }

        public TextView getCandidateView() {
            return candidateView;
        }

        public void setCandidateView(TextView candidateView) {
            this.candidateView = candidateView;
        }

        public TextView getAssigneeLabelView() {
            return assigneeLabelView;
        }

        public void setAssigneeLabelView(TextView assigneeLabelView) {
            this.assigneeLabelView = assigneeLabelView;
        }

        public TextView getAssigneeView() {
            return assigneeView;
        }

        public void setAssigneeView(TextView assigneeView) {
            this.assigneeView = assigneeView;
        }
    }
}

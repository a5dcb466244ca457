/*
 * Shows task objects as list rows with an index, a combined name, a description, a creation time
 * and three buttons. getView reuses rows through a TaskViewHolder kept in the row tag, fills the
 * texts from the task at that position and tags each button with that position. All three buttons
 * send clicks to this adapter's onClick, which hands the pressed view to the TaskClickListener
 * given to the constructor. Which buttons appear depends on whether the task has an assignee.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.melvoza.R;
import com.melvoza.model.MyTask;

import java.util.List;

import app.util.TextUtil;

public class TaskListAdapter2 extends BaseAdapter implements View.OnClickListener{
	public Context context;
	public List tasks;
	public TaskClickListener listener;

	/**
	 * Receives the pressed button itself; its tag holds the row position as an Integer, and its id
	 * tells the three buttons apart.
	 */
	public interface TaskClickListener{
		void itemClick(View v);
	}

	public TaskListAdapter2(List tasks, Context context, TaskClickListener listener){
		this.tasks =tasks;
		this.context = context;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return tasks.size();
	}

	@Override
	public Object getItem(int position) {
		return tasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TaskViewHolder viewHolder;
		// Inflation and view lookups happen only for new rows; a recycled row brings its holder in
		// its tag.
		if(convertView==null){
			viewHolder = new TaskViewHolder();
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			convertView = layoutInflater.inflate(R.layout.layout_tasks, parent, false);
			viewHolder.setIndexView((TextView)convertView.findViewById(R.id.tv_index));
			viewHolder.setTaskNameView((TextView)convertView.findViewById(R.id.tv_taskName));
			viewHolder.setDescView((TextView)convertView.findViewById(R.id.tv_desc));
			viewHolder.setCreateTimeView((TextView)convertView.findViewById(R.id.tv_createTime));
			viewHolder.setViewButton((Button)convertView.findViewById(R.id.btn_viewTask));
			viewHolder.setClaimButton((Button)convertView.findViewById(R.id.btn_claimTask));
			viewHolder.setTransactButton((Button)convertView.findViewById(R.id.btn_transactTask));
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (TaskViewHolder)convertView.getTag();
		}
		MyTask task = (MyTask)tasks.get(position);
		// Numbers rows in reverse: with 5 tasks, position 0 shows 5 and position 4 shows 1.
		viewHolder.getIndexView().setText(String.valueOf(tasks.size()-position));
		viewHolder.getTaskNameView().setText(task.getDfName()+" - "+task.getTaskName());
		viewHolder.getDescView().setText(task.getBusinessObject().getDescription());
		viewHolder.getCreateTimeView().setText(task.getCreateTime());
		// Tags and listeners are set on every bind because a recycled row's buttons still carry
		// the position of the row they showed before.
		viewHolder.getViewButton().setTag(position);
		viewHolder.getViewButton().setOnClickListener(this);
		viewHolder.getClaimButton().setTag(position);
		viewHolder.getClaimButton().setOnClickListener(this);
		viewHolder.getTransactButton().setTag(position);
		viewHolder.getTransactButton().setOnClickListener(this);

		// A blank assignee shows claim and view and hides transact; any assignee hides claim and
		// view and shows transact. Both branches set all three buttons, so a recycled row keeps
		// none of its old state.
		if(TextUtil.isBlank(task.getAssignee())){
			viewHolder.getClaimButton().setVisibility(View.VISIBLE);
			viewHolder.getTransactButton().setVisibility(View.GONE);
			viewHolder.getViewButton().setVisibility(View.VISIBLE);
		}else {
			viewHolder.getClaimButton().setVisibility(View.GONE);
			viewHolder.getTransactButton().setVisibility(View.VISIBLE);
			viewHolder.getViewButton().setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Forwards without a null check, so the listener passed to the constructor has to be non-null
	 * by the time any button is pressed.
	 */
	@Override
	public void onClick(View v) {
		listener.itemClick(v);
	}

	public class TaskViewHolder{
		public TextView indexView;
		public TextView taskNameView;
		public TextView descView;
		public TextView createTimeView;
		public Button viewButton;
		public Button claimButton;
		public Button transactButton;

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

		public TextView getDescView() {
			return descView;
		}

		public void setDescView(TextView descView) {
			this.descView = descView;
		}

		public TextView getCreateTimeView() {
			return createTimeView;
		}

		public void setCreateTimeView(TextView createTimeView) {
			this.createTimeView = createTimeView;
		}

		public Button getViewButton() {
			return viewButton;
		}

		public void setViewButton(Button viewButton) {
			this.viewButton = viewButton;
		}

		public Button getClaimButton() {
			return claimButton;
		}

		public void setClaimButton(Button claimButton) {
			this.claimButton = claimButton;
		}

		public Button getTransactButton() {
			return transactButton;
		}

		public void setTransactButton(Button transactButton) {
			this.transactButton = transactButton;
		}
	}

}

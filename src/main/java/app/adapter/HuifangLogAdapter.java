/*
 * Renders the log entries of a task as list rows and can show a completion button on the first
 * row. getView reuses rows through HuifangLogViewHolder, then maps numeric codes on each
 * LeaseExtinguisherHuifangLog to fixed labels. It shows each label/value pair only when the entry
 * carries that field. Clicks on the completion button reach the adapter's onClick, which forwards
 * them to the HuifangLogItemListener supplied by the owner; the button's tag holds the row
 * position. The current user is fetched once at construction and kept in a field.
 */
package app.adapter;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.TextUtil;
import com.melvoza.R;
import com.melvoza.model.LeaseExtinguisherHuifangLog;
import com.melvoza.model.MyTask;
import com.melvoza.model.User;

import java.util.List;

public class HuifangLogAdapter extends BaseAdapter implements View.OnClickListener{
	private List items;
	private Context context;
	/**
	 * Receives completion-button clicks and is called without a null check. The owner must pass
	 * one whenever a task may show the button.
	 */
	private HuifangLogItemListener listener;
	private Long totalCount = 0L;
	/**
	 * Decides whether the completion button can appear; a null task hides it on every row.
	 */
	private MyTask task;
	private User user;
	
	public HuifangLogAdapter(List items, Context context, MyTask task, HuifangLogItemListener listener) {
		super();
		this.items = items;
		this.context = context;
		this.task = task;
		this.listener = listener;
		// The application context is cast to Application, so the context passed in must belong to
		// an Application.
		this.user = AppUtils.getCurrentUser((Application) context.getApplicationContext());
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
	public View getView(int position, View view, ViewGroup parent) {
		HuifangLogViewHolder holder = null;
		// Inflates the row and looks up all its label and value views once only when there is no
		// view to recycle. Reused rows get the same views back from the tag.
		if(view == null){
			holder = new HuifangLogViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.layout_huifang_log, parent, false /* attachToRoot */);
			holder.setIndex((TextView) view.findViewById(R.id.tv_index));
			holder.setTypeName((TextView) view.findViewById(R.id.tv_typeName));
			holder.setApplyTime((TextView) view.findViewById(R.id.val_apply_time));
			holder.setResultLabel((TextView) view.findViewById(R.id.lbl_result));
			holder.setResult((TextView) view.findViewById(R.id.val_result));
			holder.setMemoLabel((TextView) view.findViewById(R.id.lbl_memo));
			holder.setMemo((TextView) view.findViewById(R.id.val_memo));
			holder.setAbnormalItemsLabel((TextView) view.findViewById(R.id.lbl_str_leaseExtinguisherAbnormalItems));
			holder.setAbnormalItems((TextView) view.findViewById(R.id.val_str_leaseExtinguisherAbnormalItems));
			holder.setAbnormalQuantityLabel((TextView) view.findViewById(R.id.lbl_abnormalQuantity));
			holder.setAbnormalQuantity((TextView) view.findViewById(R.id.val_abnormalQuantity));
			holder.setResponsibleLabel((TextView) view.findViewById(R.id.lbl_strFuzeren));
			holder.setResponsible((TextView) view.findViewById(R.id.val_strFuzeren));
			holder.setCompleteButton((Button) view.findViewById(R.id.btn_complete));
			holder.setPushMsgLabel((TextView) view.findViewById(R.id.lbl_situation_push_msg));
			holder.setPushMsg((TextView) view.findViewById(R.id.val_situation_push_msg));
			holder.setLogisticsLabel((TextView) view.findViewById(R.id.lbl_situation_logistics));
			holder.setLogistics((TextView) view.findViewById(R.id.val_situation_logistics));
			holder.setAttitudeLabel((TextView) view.findViewById(R.id.lbl_situation_service_attitude));
			holder.setAttitude((TextView) view.findViewById(R.id.val_situation_service_attitude));
			holder.setQuestionsLabel((TextView) view.findViewById(R.id.lbl_questions_and_results));
			holder.setQuestions((TextView) view.findViewById(R.id.val_questions_and_results));
			holder.setCommentsLabel((TextView) view.findViewById(R.id.lbl_comments_and_suggestions));
			holder.setComments((TextView) view.findViewById(R.id.val_comments_and_suggestions));
			holder.setCompleteTimeLabel((TextView) view.findViewById(R.id.lbl_complete_time));
			holder.setCompleteTime((TextView) view.findViewById(R.id.val_complete_time));
			view.setTag(holder);
		}
		else{
			holder = (HuifangLogViewHolder) view.getTag();
		}
		
		LeaseExtinguisherHuifangLog leaseExtinguisherHuifangLog = (LeaseExtinguisherHuifangLog) items.get(position);
		// Numbers rows in descending order: with 5 entries, position 0 shows 5 and position 4
		// shows 1.
		holder.getIndex().setText(String.valueOf(getCount() - position));
		
		// Starts empty so that a type code outside 1 to 4 shows no type rather than a reused row's
		// old text.
		String typeName = "";
		switch (leaseExtinguisherHuifangLog.getHuifangType()) {
		case 1:
			typeName = "回访";
			break;
		case 2:
			typeName = "巡检";
			break;
		case 3:
			typeName = "报障";
			break;
		case 4:
			typeName = "出巡";
			break;
		}
		holder.getTypeName().setText(typeName);
		holder.getApplyTime().setText(leaseExtinguisherHuifangLog.getApplyTime());
		
		// Codes 1 and 2 choose the text. The label/value pair below is shown for any non-null code
		// and hidden only when the field is null.
		if(leaseExtinguisherHuifangLog.getSituationPushMsg() != null){
			if (leaseExtinguisherHuifangLog.getSituationPushMsg() == 1) {
				holder.getPushMsg().setText("收到");
			}
			else if(leaseExtinguisherHuifangLog.getSituationPushMsg() == 2){
				holder.getPushMsg().setText("未收到");
			}
		}
		
		// Visibility is set on every bind because rows are reused. Without this, a pair hidden for
		// one entry would stay hidden for the next entry drawn into the same view.
		holder.getPushMsgLabel().setVisibility(leaseExtinguisherHuifangLog.getSituationPushMsg() != null ? View.VISIBLE : View.GONE);
		holder.getPushMsg().setVisibility(leaseExtinguisherHuifangLog.getSituationPushMsg() != null ? View.VISIBLE : View.GONE);
		
		if(leaseExtinguisherHuifangLog.getSituationLogistics() != null){
			if (leaseExtinguisherHuifangLog.getSituationLogistics() == 1) {
				holder.getLogistics().setText("及时");
			}
			else if(leaseExtinguisherHuifangLog.getSituationLogistics() == 2){
				holder.getLogistics().setText("不及时");
			}
		}
		
		// Logistics follows the same rule as the push-message field: codes 1 and 2 pick the text,
		// and the pair is visible whenever the value is non-null.
		holder.getLogisticsLabel().setVisibility(leaseExtinguisherHuifangLog.getSituationLogistics() != null ? View.VISIBLE : View.GONE);
		holder.getLogistics().setVisibility(leaseExtinguisherHuifangLog.getSituationLogistics() != null ? View.VISIBLE : View.GONE);
		
		if(leaseExtinguisherHuifangLog.getSituationServiceAttitude() != null){
			if (leaseExtinguisherHuifangLog.getSituationServiceAttitude() == 1) {
				holder.getAttitude().setText("满意");
			}
			else if(leaseExtinguisherHuifangLog.getSituationServiceAttitude() == 2){
				holder.getAttitude().setText("不满意");
			}
		}
		
		// Service attitude uses the same null-based visibility, with codes 1 and 2 mapped to the
		// two fixed labels.
		holder.getAttitudeLabel().setVisibility(leaseExtinguisherHuifangLog.getSituationServiceAttitude() != null ? View.VISIBLE : View.GONE);
		holder.getAttitude().setVisibility(leaseExtinguisherHuifangLog.getSituationServiceAttitude() != null ? View.VISIBLE : View.GONE);
		
		// A result of 1 or 2 maps to a label and anything else to empty text. The pair is shown
		// whenever a result is present, so an unknown code shows the label with an empty value.
		String resultName = "";
		if(leaseExtinguisherHuifangLog.getResult() != null){
			if (leaseExtinguisherHuifangLog.getResult() == 1) {
				resultName = "正常";
			}
			else if(leaseExtinguisherHuifangLog.getResult() == 2){
				resultName = "异常";
			}
		}
		holder.getResult().setText(resultName);
		holder.getResultLabel().setVisibility(leaseExtinguisherHuifangLog.getResult() != null ? View.VISIBLE : View.GONE);
		holder.getResult().setVisibility(leaseExtinguisherHuifangLog.getResult() != null ? View.VISIBLE : View.GONE);
		
		// A null memo becomes empty text. The label and value appear only when TextUtil.isBlank
		// rejects the memo.
		holder.getMemo().setText(leaseExtinguisherHuifangLog.getMemo() == null ? "" : leaseExtinguisherHuifangLog.getMemo());
		holder.getMemoLabel().setVisibility(!TextUtil.isBlank(leaseExtinguisherHuifangLog.getMemo()) ? View.VISIBLE : View.GONE);
		holder.getMemo().setVisibility(!TextUtil.isBlank(leaseExtinguisherHuifangLog.getMemo()) ? View.VISIBLE : View.GONE);
		
		// Questions, comments, completion time, abnormal items and responsible person all follow
		// one rule. The raw text is set, and the label/value pair is visible only when the text is
		// not blank.
		holder.getQuestions().setText(leaseExtinguisherHuifangLog.getQuestionsAndResults());
		holder.getQuestionsLabel().setVisibility(!TextUtil.isBlank(leaseExtinguisherHuifangLog.getQuestionsAndResults()) ? View.VISIBLE : View.GONE);
		holder.getQuestions().setVisibility(!TextUtil.isBlank(leaseExtinguisherHuifangLog.getQuestionsAndResults()) ? View.VISIBLE : View.GONE);
		
		holder.getComments().setText(leaseExtinguisherHuifangLog.getCommentsAndSuggestions());
		holder.getCommentsLabel().setVisibility(!TextUtil.isBlank(leaseExtinguisherHuifangLog.getCommentsAndSuggestions()) ? View.VISIBLE : View.GONE);
		holder.getComments().setVisibility(!TextUtil.isBlank(leaseExtinguisherHuifangLog.getCommentsAndSuggestions()) ? View.VISIBLE : View.GONE);
		
		holder.getCompleteTime().setText(leaseExtinguisherHuifangLog.getCompleteTime());
		holder.getCompleteTimeLabel().setVisibility(!TextUtil.isBlank(leaseExtinguisherHuifangLog.getCompleteTime()) ? View.VISIBLE : View.GONE);
		holder.getCompleteTime().setVisibility(!TextUtil.isBlank(leaseExtinguisherHuifangLog.getCompleteTime()) ? View.VISIBLE : View.GONE);
		
		holder.getAbnormalItems().setText(leaseExtinguisherHuifangLog.getStr_leaseExtinguisherAbnormalItems());
		holder.getAbnormalItemsLabel().setVisibility(!TextUtil.isBlank(leaseExtinguisherHuifangLog.getStr_leaseExtinguisherAbnormalItems()) ? View.VISIBLE : View.GONE);
		holder.getAbnormalItems().setVisibility(!TextUtil.isBlank(leaseExtinguisherHuifangLog.getStr_leaseExtinguisherAbnormalItems()) ? View.VISIBLE : View.GONE);
		
		// String concatenation turns the Integer into text. Both views are hidden when the
		// quantity is null or 0, so a quantity of 3 shows "3" while 0 hides the pair.
		holder.getAbnormalQuantity().setText("" + leaseExtinguisherHuifangLog.getAbnormalQuantity());
		holder.getAbnormalQuantityLabel().setVisibility(leaseExtinguisherHuifangLog.getAbnormalQuantity() == null || leaseExtinguisherHuifangLog.getAbnormalQuantity() == 0 ? View.GONE : View.VISIBLE);
		holder.getAbnormalQuantity().setVisibility(leaseExtinguisherHuifangLog.getAbnormalQuantity() == null || leaseExtinguisherHuifangLog.getAbnormalQuantity() == 0 ? View.GONE : View.VISIBLE);
		
		holder.getResponsible().setText(leaseExtinguisherHuifangLog.getStrFuzeren());
		holder.getResponsibleLabel().setVisibility(!TextUtil.isBlank(leaseExtinguisherHuifangLog.getStrFuzeren()) ? View.VISIBLE : View.GONE);
		holder.getResponsible().setVisibility(!TextUtil.isBlank(leaseExtinguisherHuifangLog.getStrFuzeren()) ? View.VISIBLE : View.GONE);
		
		// The button appears only on position 0, and only when the task key is hf, bz or cxjj. For
		// example, a task keyed bz shows it on the first row alone; any other key, or a null task,
		// hides it on every row.
		if(task != null){
			String taskDfKey = task.getTaskDfKey();
			if(position == 0 && (taskDfKey.equals("hf") || taskDfKey.equals("bz") || taskDfKey.equals("cxjj"))){
				holder.getCompleteButton().setVisibility(View.VISIBLE);
				// Tagging the button with its position lets the listener read the clicked row from
				// v.getTag(). The adapter registers itself as the button's click listener.
				holder.getCompleteButton().setTag(position);
				holder.getCompleteButton().setOnClickListener(this);
			}
			else{
				// Hidden explicitly here because a reused view may come from position 0, where the
				// button was made visible.
				holder.getCompleteButton().setVisibility(View.GONE);
			}
		}
		else{
			holder.getCompleteButton().setVisibility(View.GONE);
		}
		
		return view;
	}
	
	/**
	 * Caches a row's views so findViewById runs once per inflated row. Each value has its own
	 * label view so the two can be hidden together.
	 */
	public class HuifangLogViewHolder{
		private TextView index;
		private TextView typeName;
		private TextView applyTime;
		private TextView result;
		private TextView resultLabel;
		private TextView memo;
		private TextView memoLabel;
		private TextView questions;
		private TextView questionsLabel;
		private TextView comments;
		private TextView commentsLabel;
		private TextView completeTime;
		private TextView completeTimeLabel;
		private TextView abnormalItems;
		private TextView abnormalItemsLabel;
		private TextView abnormalQuantity;
		private TextView abnormalQuantityLabel;
		private TextView responsible;
		private TextView responsibleLabel;
		private Button completeButton;
		private TextView pushMsg;
		private TextView pushMsgLabel;
		private TextView logistics;
		private TextView logisticsLabel;
		private TextView attitude;
		private TextView attitudeLabel;
		
		public TextView getIndex() {
			return index;
		}
		public void setIndex(TextView index) {
			this.index = index;
		}
		public TextView getTypeName() {
			return typeName;
		}
		public TextView getApplyTime() {
			return applyTime;
		}
		public void setApplyTime(TextView applyTime) {
			this.applyTime = applyTime;
		}
		public TextView getResultLabel() {
			return resultLabel;
		}
		public void setResultLabel(TextView resultLabel) {
			this.resultLabel = resultLabel;
		}
		public TextView getResult() {
			return result;
		}
		public void setResult(TextView result) {
			this.result = result;
		}
		public TextView getMemoLabel() {
			return memoLabel;
		}
		public void setMemoLabel(TextView memoLabel) {
			this.memoLabel = memoLabel;
		}
		public TextView getMemo() {
			return memo;
		}
		public void setMemo(TextView memo) {
			this.memo = memo;
		}
		public TextView getQuestionsLabel() {
			return questionsLabel;
		}
		public void setQuestionsLabel(TextView questionsLabel) {
			this.questionsLabel = questionsLabel;
		}
		public TextView getQuestions() {
			return questions;
		}
		public void setQuestions(TextView questions) {
			this.questions = questions;
		}
		public TextView getCommentsLabel() {
			return commentsLabel;
		}
		public void setCommentsLabel(TextView commentsLabel) {
			this.commentsLabel = commentsLabel;
		}
		public TextView getComments() {
			return comments;
		}
		public void setComments(TextView comments) {
			this.comments = comments;
		}
		public TextView getCompleteTimeLabel() {
			return completeTimeLabel;
		}
		public void setCompleteTimeLabel(TextView completeTimeLabel) {
			this.completeTimeLabel = completeTimeLabel;
		}
		public TextView getCompleteTime() {
			return completeTime;
		}
		public void setCompleteTime(TextView completeTime) {
			this.completeTime = completeTime;
		}
		public TextView getAbnormalItemsLabel() {
			return abnormalItemsLabel;
		}
		public void setAbnormalItemsLabel(TextView abnormalItemsLabel) {
			this.abnormalItemsLabel = abnormalItemsLabel;
		}
		public TextView getAbnormalItems() {
			return abnormalItems;
		}
		public void setAbnormalItems(TextView abnormalItems) {
			this.abnormalItems = abnormalItems;
		}
		public TextView getAbnormalQuantityLabel() {
			return abnormalQuantityLabel;
		}
		public void setAbnormalQuantityLabel(TextView abnormalQuantityLabel) {
			this.abnormalQuantityLabel = abnormalQuantityLabel;
		}
		public TextView getAbnormalQuantity() {
			return abnormalQuantity;
		}
		public void setAbnormalQuantity(TextView abnormalQuantity) {
			this.abnormalQuantity = abnormalQuantity;
		}
		public void setTypeName(TextView typeName) {
			this.typeName = typeName;
		}
		public TextView getResponsibleLabel() {
			return responsibleLabel;
		}
		public void setResponsibleLabel(TextView responsibleLabel) {
			this.responsibleLabel = responsibleLabel;
		}
		public TextView getResponsible() {
			return responsible;
		}
		public void setResponsible(TextView responsible) {
			this.responsible = responsible;
		}
		public Button getCompleteButton() {
			return completeButton;
		}
		public void setCompleteButton(Button completeButton) {
			this.completeButton = completeButton;
		}
		public TextView getPushMsgLabel() {
			return pushMsgLabel;
		}
		public void setPushMsgLabel(TextView pushMsgLabel) {
			this.pushMsgLabel = pushMsgLabel;
		}
		public TextView getPushMsg() {
			return pushMsg;
		}
		public void setPushMsg(TextView pushMsg) {
			this.pushMsg = pushMsg;
		}
		public TextView getLogisticsLabel() {
			return logisticsLabel;
		}
		public void setLogisticsLabel(TextView logisticsLabel) {
			this.logisticsLabel = logisticsLabel;
		}
		public TextView getLogistics() {
			return logistics;
		}
		public void setLogistics(TextView logistics) {
			this.logistics = logistics;
		}
		public TextView getAttitudeLabel() {
			return attitudeLabel;
		}
		public void setAttitudeLabel(TextView attitudeLabel) {
			this.attitudeLabel = attitudeLabel;
		}
		public TextView getAttitude() {
			return attitude;
		}
		public void setAttitude(TextView attitude) {
			this.attitude = attitude;
		}
	}
	
	/**
	 * Callback the owner implements to handle completion-button clicks; v is the button, tagged
	 * with the Integer position of its row.
	 */
	public interface HuifangLogItemListener{
		void itemClick(View v);
	}
	
	@Override
	public void onClick(View v) {
		// Passes the clicked button straight through, so the listener sees the position tag set in
		// getView.
		listener.itemClick(v);
	}
}

/*
 * Binds a list of attendance rule objects to list rows, one row per rule. getView inflates the row
 * layout only when no recycled row is offered. It caches the name label, four section containers
 * and twelve time labels in a RuleViewHolder stored as the row's tag, then fills them from the
 * rule at that position. Each section shows its normal start, normal end and late end times when
 * the rule's matching flag is set, and is hidden otherwise.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvoza.R;
import com.melvoza.model.AttendanceModule_Rule;

import java.util.List;

public class AttendanceRuleAdapter extends BaseAdapter implements View.OnClickListener{
	public Context context;
	/**
	 * Raw list held by reference; getView casts each element to AttendanceModule_Rule, so any
	 * other element type fails with ClassCastException when its row is drawn. After changing the
	 * list, callers have to call notifyDataSetChanged for the list view to catch up.
	 */
	public List rules;
	/**
	 * Starts at 0 in the constructor and is read and written only through its getter and setter;
	 * row building never uses it.
	 */
	public Long totalCount;

	public AttendanceRuleAdapter(List rules, Context context){
		this.rules =rules;
		this.context = context;
		this.totalCount =0L;
	}

	public Long getTotalCount(){
		return this.totalCount;
	}

	public void setTotalCount(Long totalCount){
		this.totalCount = totalCount;
	}

	/**
	 * Row count is the list's current size; an empty list yields no rows, so getView is not asked
	 * for any.
	 */
	@Override
	public int getCount() {
		return rules.size();
	}

	@Override
	public Object getItem(int position) {
		return rules.get(position);
	}

	/**
	 * The position itself serves as the id, so ids shift whenever rules are inserted or removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RuleViewHolder viewHolder;
		// A null convertView means there is no recycled row to reuse. A new row is inflated with
		// attachToRoot false, since the list view attaches it itself, and each child is looked up
		// once. Storing the holder as the tag spares later binds the findViewById calls.
		if(convertView==null){
			viewHolder = new RuleViewHolder();
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			convertView = layoutInflater.inflate(R.layout.layout_attendance_rule, parent, false);
			viewHolder.setNameView((TextView)convertView.findViewById(R.id.val_rule_name));
			viewHolder.setSmAmLayout(convertView.findViewById(R.id.view_sm_am));
			viewHolder.setSmPmLayout(convertView.findViewById(R.id.view_sm_pm));
			viewHolder.setWtAmLayout(convertView.findViewById(R.id.view_wt_am));
			viewHolder.setWtPmLayout(convertView.findViewById(R.id.view_wt_pm));
			viewHolder.setSmAmNormalStart((TextView)convertView.findViewById(R.id.val_sm_am_normal_time_start));
			viewHolder.setSmAmNormalEnd((TextView)convertView.findViewById(R.id.val_sm_am_normal_time_end));
			viewHolder.setSmAmLateEnd((TextView)convertView.findViewById(R.id.val_sm_am_late_time_end));
			viewHolder.setSmPmNormalStart((TextView)convertView.findViewById(R.id.val_sm_pm_normal_time_start));
			viewHolder.setSmPmNormalEnd((TextView)convertView.findViewById(R.id.val_sm_pm_normal_time_end));
			viewHolder.setSmPmLateEnd((TextView)convertView.findViewById(R.id.val_sm_pm_late_time_end));
			viewHolder.setWtAmNormalStart((TextView)convertView.findViewById(R.id.val_wt_am_normal_time_start));
			viewHolder.setWtAmNormalEnd((TextView)convertView.findViewById(R.id.val_wt_am_normal_time_end));
			viewHolder.setWtAmLateEnd((TextView)convertView.findViewById(R.id.val_wt_am_late_time_end));
			viewHolder.setWtPmNormalStart((TextView)convertView.findViewById(R.id.val_wt_pm_normal_time_start));
			viewHolder.setWtPmNormalEnd((TextView)convertView.findViewById(R.id.val_wt_pm_normal_time_end));
			viewHolder.setWtPmLateEnd((TextView)convertView.findViewById(R.id.val_wt_pm_late_time_end));
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (RuleViewHolder)convertView.getTag();
		}
		// Every value below is rewritten on each call because a recycled row still shows the
		// previous rule's name, times and section visibility.
		AttendanceModule_Rule rule = (AttendanceModule_Rule)rules.get(position);
		viewHolder.getNameView().setText(rule.getName());
		// Visibility is set in both branches: on a recycled row, skipping the GONE branch would
		// leave a section showing from an earlier rule. Times are written only while a section is
		// visible, so a hidden section may keep stale text the user cannot see. For example, a
		// rule with only this first flag set shows one section and hides the other three.
		if(rule.getSm_am_flag()){
			viewHolder.getSmAmLayout().setVisibility(View.VISIBLE);
			viewHolder.getSmAmNormalStart().setText(rule.getSm_am_state_normal_time_start());
			viewHolder.getSmAmNormalEnd().setText(rule.getSm_am_state_normal_time_end());
			viewHolder.getSmAmLateEnd().setText(rule.getSm_am_state_late_time_end());
		}else{
			viewHolder.getSmAmLayout().setVisibility(View.GONE);
		}
		if(rule.getSm_pm_flag()){
			viewHolder.getSmPmLayout().setVisibility(View.VISIBLE);
			viewHolder.getSmPmNormalStart().setText(rule.getSm_pm_state_normal_time_start());
			viewHolder.getSmPmNormalEnd().setText(rule.getSm_pm_state_normal_time_end());
			viewHolder.getSmPmLateEnd().setText(rule.getSm_pm_state_late_time_end());
		}else{
			viewHolder.getSmPmLayout().setVisibility(View.GONE);
		}
		// The last two sections follow the same show-and-fill or hide rule, each with its own flag
		// and time getters.
		if(rule.getWt_am_flag()){
			viewHolder.getWtAmLayout().setVisibility(View.VISIBLE);
			viewHolder.getWtAmNormalStart().setText(rule.getWt_am_state_normal_time_start());
			viewHolder.getWtAmNormalEnd().setText(rule.getWt_am_state_normal_time_end());
			viewHolder.getWtAmLateEnd().setText(rule.getWt_am_state_late_time_end());
		}else{
			viewHolder.getWtAmLayout().setVisibility(View.GONE);
		}
		if(rule.getWt_pm_flag()){
			viewHolder.getWtPmLayout().setVisibility(View.VISIBLE);
			viewHolder.getWtPmNormalStart().setText(rule.getWt_pm_state_normal_time_start());
			viewHolder.getWtPmNormalEnd().setText(rule.getWt_pm_state_normal_time_end());
			viewHolder.getWtPmLateEnd().setText(rule.getWt_pm_state_late_time_end());
		}else{
			viewHolder.getWtPmLayout().setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		throw new NullPointerException();
	}

	/**
	 * Cache of one row's child views, filled once by getView right after inflation and read on
	 * every later bind of that row; its getters and setters only read and write the public fields.
	 */
	public class RuleViewHolder{
		public TextView smAmNormalStart;
		public TextView smAmNormalEnd;
		public TextView smAmLateEnd;
		public TextView smPmNormalStart;
		public TextView smPmNormalEnd;
		public TextView smPmLateEnd;
		public TextView nameView;
		public TextView wtAmNormalStart;
		public TextView wtAmNormalEnd;
		public TextView wtAmLateEnd;
		public TextView wtPmNormalStart;
		public TextView wtPmNormalEnd;
		public TextView wtPmLateEnd;
		public View smAmLayout;
		public View smPmLayout;
		public View wtAmLayout;
		public View wtPmLayout;

		public TextView getNameView() {
			return nameView;
		}

		public void setNameView(TextView nameView) {
			this.nameView = nameView;
		}

		public View getSmAmLayout() {
			return smAmLayout;
		}

		public void setSmAmLayout(View smAmLayout) {
			this.smAmLayout = smAmLayout;
		}

		public View getSmPmLayout() {
			return smPmLayout;
		}

		public void setSmPmLayout(View smPmLayout) {
			this.smPmLayout = smPmLayout;
		}

		public View getWtAmLayout() {
			return wtAmLayout;
		}

		public void setWtAmLayout(View wtAmLayout) {
			this.wtAmLayout = wtAmLayout;
		}

		public View getWtPmLayout() {
			return wtPmLayout;
		}

		public void setWtPmLayout(View wtPmLayout) {
			this.wtPmLayout = wtPmLayout;
		}

		public TextView getSmAmNormalStart() {
			return smAmNormalStart;
		}

		public void setSmAmNormalStart(TextView smAmNormalStart) {
			this.smAmNormalStart = smAmNormalStart;
		}

		public TextView getSmAmNormalEnd() {
			return smAmNormalEnd;
		}

		public void setSmAmNormalEnd(TextView smAmNormalEnd) {
			this.smAmNormalEnd = smAmNormalEnd;
		}

		public TextView getSmAmLateEnd() {
			return smAmLateEnd;
		}

		public void setSmAmLateEnd(TextView smAmLateEnd) {
			this.smAmLateEnd = smAmLateEnd;
		}

		public TextView getSmPmNormalStart() {
			return smPmNormalStart;
		}

		public void setSmPmNormalStart(TextView smPmNormalStart) {
			this.smPmNormalStart = smPmNormalStart;
		}

		public TextView getSmPmNormalEnd() {
			return smPmNormalEnd;
		}

		public void setSmPmNormalEnd(TextView smPmNormalEnd) {
			this.smPmNormalEnd = smPmNormalEnd;
		}

		public TextView getSmPmLateEnd() {
			return smPmLateEnd;
		}

		public void setSmPmLateEnd(TextView smPmLateEnd) {
			this.smPmLateEnd = smPmLateEnd;
		}

		public TextView getWtAmNormalStart() {
			return wtAmNormalStart;
		}

		public void setWtAmNormalStart(TextView wtAmNormalStart) {
			this.wtAmNormalStart = wtAmNormalStart;
		}

		public TextView getWtAmNormalEnd() {
			return wtAmNormalEnd;
		}

		public void setWtAmNormalEnd(TextView wtAmNormalEnd) {
			this.wtAmNormalEnd = wtAmNormalEnd;
		}

		public TextView getWtAmLateEnd() {
			return wtAmLateEnd;
		}

		public void setWtAmLateEnd(TextView wtAmLateEnd) {
			this.wtAmLateEnd = wtAmLateEnd;
		}

		public TextView getWtPmNormalStart() {
			return wtPmNormalStart;
		}

		public void setWtPmNormalStart(TextView wtPmNormalStart) {
			this.wtPmNormalStart = wtPmNormalStart;
		}

		public TextView getWtPmNormalEnd() {
			return wtPmNormalEnd;
		}

		public void setWtPmNormalEnd(TextView wtPmNormalEnd) {
			this.wtPmNormalEnd = wtPmNormalEnd;
		}

		public TextView getWtPmLateEnd() {
			return wtPmLateEnd;
		}

		public void setWtPmLateEnd(TextView wtPmLateEnd) {
			this.wtPmLateEnd = wtPmLateEnd;
		}
	}
}

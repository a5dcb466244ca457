/*
 * Renders a list of ActInstance records as rows showing a numbered activity name, start time,
 * candidate, assignee, end time and duration. getView inflates layout_pi once per recycled row and
 * caches its text views in a PiViewHolder stored as the row's tag, so later binds only fetch the
 * holder and rewrite text and visibility. Each optional field hides its label and value together
 * when empty, and because rows are reused, every bind resets both views instead of relying on what
 * an earlier item left behind.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvoza.R;
import com.melvoza.model.ActInstance;

import app.util.TextUtil;

import java.util.List;

/**
 * 流程节点实例列表适配器
 */

public class PiListAdapter extends BaseAdapter {
    /**
     * Used only to get a LayoutInflater when a row is first created.
     */
    Context context;
    /**
     * Raw list read by position; getView casts each element to ActInstance, so it must hold only
     * that type.
     */
    List items;

    public PiListAdapter(List items, Context context) {
        this.items = items;
        this.context = context;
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


    /**
     * Binds the ActInstance at position to a row, reusing convertView when the list hands one
     * back; the parent is passed to inflate with attachToRoot false so the row takes layout
     * parameters from the list without being added to it.
     */
    public View getView(int position, View convertView, final ViewGroup parent) {
        PiViewHolder holder;

        if (convertView == null) {
            holder = new PiViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_pi, parent, false);
            holder.setPiLabelView((TextView) convertView.findViewById(R.id.lbl_pi));
            holder.setStartTimeLabelView((TextView) convertView.findViewById(R.id.lbl_startTime));
            holder.setStartTimeView((TextView) convertView.findViewById(R.id.val_startTime));
            holder.setCandidateLabelView((TextView) convertView.findViewById(R.id.lbl_candidate));
            holder.setCandidateView((TextView) convertView.findViewById(R.id.val_candidate));
            holder.setAssigneeLabelView((TextView) convertView.findViewById(R.id.lbl_assignee));
            holder.setAssigneeView((TextView) convertView.findViewById(R.id.val_assignee));
            // setFlags replaces the paint's flags with underline alone, which is why anti-aliasing
            // is switched back on next; both are set once when the row is created and carry over
            // when the row is reused.
            holder.getAssigneeView().getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            holder.getAssigneeView().getPaint().setAntiAlias(true);
            holder.setEndTimeLabelView((TextView) convertView.findViewById(R.id.lbl_endTime));
            holder.setEndTimeView((TextView) convertView.findViewById(R.id.val_endTime));
            holder.setDurationLabelView((TextView) convertView.findViewById(R.id.lbl_durationTimeStr));
            holder.setDurationView((TextView) convertView.findViewById(R.id.val_durationTimeStr));
            convertView.setTag(holder);
        } else {
            holder = (PiViewHolder) convertView.getTag();
        }

        // Rows are numbered in reverse: the label is the item count minus position, so with 4
        // items position 0 reads "4." and position 3 reads "1.", each followed by the activity
        // name.
        ActInstance ai = (ActInstance) items.get(position);

        /* 流程/节点名称 */
        holder.getPiLabelView().setText(getCount() - position + "." + ai.getActivityName());

        /* 开始时间 */
        holder.getStartTimeView().setText(ai.getStartTime());

        /* 候选人 */
        holder.getCandidateView().setText(ai.getCandidate());
        // Label visibility is decided first and then copied onto the value view, so the pair
        // always shows or hides together; a blank candidate hides both.
        holder.getCandidateLabelView().setVisibility(TextUtil.isBlank(ai.getCandidate()) ? View.GONE : View.VISIBLE);
        holder.getCandidateView().setVisibility(holder.getCandidateLabelView().getVisibility());

        /* 指派人 */
        if (ai.getAssignee() != null) {
            holder.getAssigneeView().setText(ai.getAssignee().getName());
        }
        holder.getAssigneeLabelView().setVisibility(ai.getAssignee() == null ? View.GONE : View.VISIBLE);
        holder.getAssigneeView().setVisibility(holder.getAssigneeLabelView().getVisibility());

        /* 结束时间 */
        holder.getEndTimeView().setText(ai.getEndTime());
        // End time follows the same rule as the candidate: blank text hides label and value
        // together, so an activity without an end time shows neither.
        holder.getEndTimeLabelView().setVisibility(TextUtil.isBlank(ai.getEndTime()) ? View.GONE : View.VISIBLE);
        holder.getEndTimeView().setVisibility(holder.getEndTimeLabelView().getVisibility());

        /* 持续时间 */
        holder.getDurationView().setText(ai.getDurationTimeStr());
        // Duration uses the same blank check, copying the label's visibility onto the value.
        holder.getDurationLabelView().setVisibility(TextUtil.isBlank(ai.getDurationTimeStr()) ? View.GONE : View.VISIBLE);
        holder.getDurationView().setVisibility(holder.getDurationLabelView().getVisibility());

        return convertView;
    }

    /**
     * Caches the row's text views so getView can skip findViewById on reused rows; one instance
     * lives in each row's tag for as long as the row exists.
     */
    private class PiViewHolder {
        private TextView piLabelView;
        private TextView startTimeLabelView;
        private TextView startTimeView;
        private TextView candidateLabelView;
        private TextView candidateView;
        private TextView assigneeLabelView;
        private TextView assigneeView;
        private TextView endTimeLabelView;
        private TextView durationLabelView;
        private TextView endTimeView;
        private TextView durationView;

        public TextView getPiLabelView() {
            return piLabelView;
        }

        public void setPiLabelView(TextView piLabelView) {
            this.piLabelView = piLabelView;
        }

        public TextView getDurationView() {
            return durationView;
        }

        public void setDurationView(TextView durationView) {
            this.durationView = durationView;
        }

        public TextView getStartTimeLabelView() {
            return startTimeLabelView;
        }

        public void setStartTimeLabelView(TextView startTimeLabelView) {
            this.startTimeLabelView = startTimeLabelView;
        }

        public TextView getStartTimeView() {
            return startTimeView;
        }

        public void setStartTimeView(TextView startTimeView) {
            this.startTimeView = startTimeView;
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

        public TextView getEndTimeLabelView() {
            return endTimeLabelView;
        }

        public void setEndTimeLabelView(TextView endTimeLabelView) {
            this.endTimeLabelView = endTimeLabelView;
        }

        public TextView getEndTimeView() {
            return endTimeView;
        }

        public void setEndTimeView(TextView endTimeView) {
            this.endTimeView = endTimeView;
        }

        public TextView getDurationLabelView() {
            return durationLabelView;
        }

        public void setDurationLabelView(TextView durationLabelView) {
            this.durationLabelView = durationLabelView;
        }
    }
}

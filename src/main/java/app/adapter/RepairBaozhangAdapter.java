/*
 * Binds RepairExtinguisherBaozhangForm records to rows of layout_repair_order_baozhang_form,
 * reusing recycled rows through a holder in the row's tag. For each form it fills a countdown
 * index, a fixed type label and the report date. Optional fields (result, memo, item summary,
 * abnormal quantity, responsible person, completion time) are written and then shown or hidden as
 * label-and-value pairs depending on whether they have content. A complete button appears only on
 * the first row, and only when the MyTask given at construction has the key "bz". Its clicks are
 * forwarded to the BaozhangItemListener with the row position as the button's tag.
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
import com.melvoza.model.RepairExtinguisherBaozhangForm;

import app.util.TextUtil;

import java.util.List;

public class RepairBaozhangAdapter extends BaseAdapter
        implements View.OnClickListener {

    public List items;

    public Context context;

    public Long totalCount;

    public BaozhangItemListener listener;

    /**
     * May be null. getView then hides the complete button on every row.
     */
    public MyTask task;

    public void setTotalCount(Long totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * The listener is required, since onClick calls it without a null check. totalCount starts at
     * 0L.
     */
    public RepairBaozhangAdapter(List items, Context context, MyTask task,
                               BaozhangItemListener listener) {
        this.items = items;
        this.context = context;
        this.task = task;
        this.listener = listener;
        totalCount  = 0L;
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

        RepairBaozhangViewHolder repairViewHolder;
        // Inflate and cache every child view only for a fresh row. Recycled rows return their
        // holder from getTag.
        if(view == null) {
            repairViewHolder = new RepairBaozhangViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.layout_repair_order_baozhang_form,
                    viewGroup,false);

            repairViewHolder.setIndex(view.findViewById(R.id.tv_index));
            repairViewHolder.setTypeName(view.findViewById(R.id.tv_typeName));

            repairViewHolder.setBaozhangTime(view.findViewById(R.id.val_baozhangTime));

            repairViewHolder.setResultLabel(view.findViewById(R.id.lbl_result));
            repairViewHolder.setResultValue(view.findViewById(R.id.val_result));

            repairViewHolder.setMemoLabel(view.findViewById(R.id.lbl_memo));
            repairViewHolder.setMemoValue(view.findViewById(R.id.val_memo));

            repairViewHolder.setItemsLabel(view.findViewById(R.id.lbl_str_repairExtinguisherBaozhangItems));
            repairViewHolder.setItemsValue(view.findViewById(R.id.val_str_repairExtinguisherBaozhangItems));

            repairViewHolder.setAbnormalLabel(view.findViewById(R.id.lbl_abnormalQuantity));
            repairViewHolder.setAbnormalValue(view.findViewById(R.id.val_abnormalQuantity));

            repairViewHolder.setResponsibleLabel(view.findViewById(R.id.lbl_strFuzeren));
            repairViewHolder.setResponsibleValue(view.findViewById(R.id.val_strFuzeren));


            repairViewHolder.setCompleteTimeLabel(view.findViewById(R.id.lbl_completeTime));
            repairViewHolder.setCompleteTimeValue(view.findViewById(R.id.val_completeTime));

            repairViewHolder.setCompleteButton(view.findViewById(R.id.btn_complete));

            view.setTag(repairViewHolder);
        }
        else {
            repairViewHolder = (RepairBaozhangViewHolder)view.getTag();
        }

        RepairExtinguisherBaozhangForm form = (RepairExtinguisherBaozhangForm)items.get(position);

        // The index is the list size minus the position, independent of totalCount. With 4 forms
        // the rows read 4, 3, 2, 1.
        repairViewHolder.getIndex().setText(String.valueOf(getCount() - position));

        // The type label is the same fixed text for every row.
        repairViewHolder.getTypeName().setText("报障");

        repairViewHolder.getBaozhangTime().setText(form.getBaozhangDate());


        // Result 1 maps to "正常" and 2 to "异常". Any other non-null code leaves the text empty while
        // the label and value stay visible, and null hides both.
        String result = "";
        if(form.getResult() != null) {
            if(form.getResult() == 1) result = "正常";
            else if(form.getResult() == 2) result = "异常";
        }
        repairViewHolder.getResultValue().setText(result);
        repairViewHolder.getResultLabel().setVisibility(form.getResult() != null? View.VISIBLE:View.GONE);
        repairViewHolder.getResultValue().setVisibility(form.getResult() != null? View.VISIBLE:View.GONE);


        // Each optional text pair below is written first and then hidden when TextUtil.isBlank
        // reports the value blank. Setting visibility on every bind resets rows recycled from
        // forms that had the field.
        repairViewHolder.getMemoValue().setText(form.getMemo());
        repairViewHolder.getMemoLabel().setVisibility(TextUtil.isBlank(form.getMemo()) ? View.GONE:View.VISIBLE);
        repairViewHolder.getMemoValue().setVisibility(TextUtil.isBlank(form.getMemo()) ? View.GONE:View.VISIBLE);

        repairViewHolder.getItemsValue().setText(form.getStr_repairExtinguisherBaozhangItems());
        repairViewHolder.getItemsLabel().setVisibility(TextUtil.isBlank(form.getStr_repairExtinguisherBaozhangItems()) ? View.GONE:View.VISIBLE);
        repairViewHolder.getItemsValue().setVisibility(TextUtil.isBlank(form.getStr_repairExtinguisherBaozhangItems())? View.GONE:View.VISIBLE);

        // Concatenating with "" turns a null quantity into the text "null". That text is never
        // seen, because null or 0 hides both label and value. A quantity of 3 shows "3".
        repairViewHolder.getAbnormalValue().setText(form.getAbnormalQuantity() + "");
        repairViewHolder.getAbnormalLabel().setVisibility(
                (form.getAbnormalQuantity() == null || form.getAbnormalQuantity() == 0) ? View.GONE:View.VISIBLE);
        repairViewHolder.getAbnormalValue().setVisibility(
                (form.getAbnormalQuantity() == null || form.getAbnormalQuantity() == 0) ? View.GONE:View.VISIBLE);


        // Responsible-person pair, shown only when the string is not blank.
        repairViewHolder.getResponsibleValue().setText(form.getStrFuzeren());
        repairViewHolder.getResponsibleLabel().setVisibility(TextUtil.isBlank(form.getStrFuzeren()) ? View.GONE:View.VISIBLE);
        repairViewHolder.getResponsibleValue().setVisibility(TextUtil.isBlank(form.getStrFuzeren())? View.GONE:View.VISIBLE);

        // Completion-time pair, hidden while the time is blank.
        repairViewHolder.getCompleteTimeValue().setText(form.getCompleteTime());
        repairViewHolder.getCompleteTimeLabel().setVisibility(TextUtil.isBlank(form.getCompleteTime()) ? View.GONE:View.VISIBLE);
        repairViewHolder.getCompleteTimeValue().setVisibility(TextUtil.isBlank(form.getCompleteTime())? View.GONE:View.VISIBLE);

        // Every branch sets the button's visibility explicitly, because a recycled row may arrive
        // with the button still visible.
        if(this.task != null) {
            String dfKey = this.task.getTaskDfKey();
            // Only position 0 gets the button, so its tag is always 0. When a task is present its
            // dfKey must be non-null, since it is the receiver of equals.
            if(position == 0 && dfKey.equals("bz")) {
                repairViewHolder.getCompleteButton().setVisibility(View.VISIBLE);
                repairViewHolder.getCompleteButton().setTag(position);
                repairViewHolder.getCompleteButton().setOnClickListener(this);
            }
            else {
                repairViewHolder.getCompleteButton().setVisibility(View.GONE);
            }
        }
        else {
            repairViewHolder.getCompleteButton().setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Passes the clicked complete button, tagged with its position, to the listener given at
     * construction.
     */
    @Override
    public void onClick(View view) {
        listener.itemClick(view);
    }

    /**
     * Caches the row's child views, including each optional field's label and value, so both can
     * be toggled together on rebind.
     */
    public class RepairBaozhangViewHolder {

        public TextView index;

        public TextView typeName;

        public TextView baozhangTime;

        public TextView resultLabel;

        public TextView resultValue;

        public TextView memoLabel;

        public TextView memoValue;

        public TextView itemsLabel;

        public TextView itemsValue;

        public TextView abnormalLabel;

        public TextView abnormalValue;

        public TextView responsibleLabel;

        public TextView responsibleValue;

        public TextView completeTimeLabel;

        public TextView completeTimeValue;

        public Button completeButton;

        public TextView getItemsLabel() {
            return itemsLabel;
        }

        public TextView setItemsLabel(TextView itemsLabel) {
            this.itemsLabel = itemsLabel;
            return this.itemsLabel;
        }

        public TextView getItemsValue() {
            return itemsValue;
        }

        public TextView setItemsValue(TextView itemsValue) {
            this.itemsValue = itemsValue;
            return this.itemsValue;
        }

        public TextView getAbnormalLabel() {
            return abnormalLabel;
        }

        public TextView setAbnormalLabel(TextView abnormalLabel) {
            this.abnormalLabel = abnormalLabel;
            return this.abnormalLabel;
        }

        public TextView getIndex() {
            return index;
        }

        public TextView setIndex(TextView index) {
            this.index = index;
            return this.index;
        }

        public TextView getTypeName() {
            return typeName;
        }

        public TextView getAbnormalValue() {
            return abnormalValue;
        }

        public TextView setAbnormalValue(TextView abnormalValue) {
            this.abnormalValue = abnormalValue;
            return this.abnormalValue;
        }

        public TextView setTypeName(TextView typeName) {
            this.typeName = typeName;
            return this.typeName;
        }

        public TextView getResponsibleLabel() {
            return responsibleLabel;
        }

        public TextView setResponsibleLabel(TextView responsibleLabel) {
            this.responsibleLabel = responsibleLabel;
            return this.responsibleLabel;
        }

        public TextView getResponsibleValue() {
            return responsibleValue;
        }

        public TextView setResponsibleValue(TextView responsibleValue) {
            this.responsibleValue = responsibleValue;
            return this.responsibleValue;
        }

        public TextView getCompleteTimeLabel() {
            return completeTimeLabel;
        }

        public TextView setCompleteTimeLabel(TextView completeTimeLabel) {
            this.completeTimeLabel = completeTimeLabel;
            return this.completeTimeLabel;
        }

        public TextView getCompleteTimeValue() {
            return completeTimeValue;
        }

        public TextView setCompleteTimeValue(TextView completeTimeValue) {
            this.completeTimeValue = completeTimeValue;
            return this.completeTimeValue;
        }

        public Button getCompleteButton() {
            return completeButton;
        }

        public Button setCompleteButton(Button completeButton) {
            this.completeButton = completeButton;
            return this.completeButton;
        }

        public TextView getBaozhangTime() {
            return baozhangTime;
        }

        public TextView setBaozhangTime(TextView baozhangTime) {
            this.baozhangTime = baozhangTime;
            return this.baozhangTime;
        }

        public TextView getResultLabel() {
            return resultLabel;
        }

        public TextView setResultLabel(TextView resultLabel) {
            this.resultLabel = resultLabel;
            return this.resultLabel;
        }

        public TextView getResultValue() {
            return resultValue;
        }

        public TextView setResultValue(TextView resultValue) {
            this.resultValue = resultValue;
            return this.resultValue;
        }

        public TextView getMemoLabel() {
            return memoLabel;
        }

        public TextView setMemoLabel(TextView memoLabel) {
            this.memoLabel = memoLabel;
            return this.memoLabel;
        }

        public TextView getMemoValue() {
            return memoValue;
        }

        public TextView setMemoValue(TextView memoValue) {
            this.memoValue = memoValue;
            return this.memoValue;
        }
    }

    /**
     * Receives complete-button clicks. The view's tag is the Integer row position.
     */
    public interface BaozhangItemListener {
        void itemClick(View view);
    }
}

/*
 * Renders Percentage records as list rows. Each row shows identifiers, department, owner,
 * expression and a two-decimal amount, plus three status lines for settlement, dispatch and
 * receipt, each green when done and red otherwise. Child views are cached in a
 * PercentageViewHolder stored as the row tag. Row numbers count down from totalCount, and
 * setTotalCount changes it without redrawing, so callers set it before the list is shown or
 * refreshed. setSelectionMode turns a per-row selection icon on or off and redraws. The contract
 * button in each row forwards its click, tagged with the row position, to the listener registered
 * through setItemClickListener.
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

import app.util.AppUtils;
import app.util.TextUtil;

import com.melvoza.R;
import com.melvoza.model.Percentage;
import com.melvoza.model.User;

import java.util.List;

public class PercentageAdapter extends BaseAdapter implements View.OnClickListener{

    /**
     * Untyped list. getView and setSelectionMode both cast its elements to Percentage.
     */
    public List items;
    public Context context;
    /**
     * Base for the descending row numbers. It is a Long, so it is unboxed each time getView
     * subtracts the position.
     */
    public Long totalCount;
    public PercentageItemClickListener listener;
    /**
     * Starts false, so rows hide their selection icons until setSelectionMode(true).
     */
    public Boolean selectionMode = false;
    public User user;

    public PercentageAdapter(List items, Context context){
        this.items = items;
        this.context = context;
        // Until setTotalCount is called, rows count down from 0 and show 0, -1, -2 and so on.
        totalCount = 0l;
        user = AppUtils.getCurrentUser((Application) context.getApplicationContext());
    }

    public Long getTotalCount() {
        return totalCount;
    }

    /**
     * Must be called before any contract button is clicked, because onClick calls the listener
     * without a check.
     */
    public void setItemClickListener(PercentageItemClickListener listener){
        this.listener = listener;
    }
    /**
     * Entering selection mode clears every item's selected flag so the selection starts empty.
     * Leaving it keeps the flags and only hides the icons.
     */
    public void setSelectionMode(Boolean mode){
        selectionMode = mode;
        if(mode){
            for(Percentage item : (List<Percentage>)items){
                item.setSelected(false);
            }
        }
        // Redraws the visible rows so the icons appear or disappear at once.
        notifyDataSetChanged();
    }

    /**
     * Unlike setSelectionMode, this does not call notifyDataSetChanged, so visible rows keep their
     * old numbers until the next redraw.
     */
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
    public View getView(int position, View rowView, ViewGroup parent) {

        PercentageViewHolder viewHolder;

        // A null rowView means no recycled row is available, so the layout is inflated and its
        // views are looked up once.
        if(rowView == null){
            viewHolder = new PercentageViewHolder();

            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.layout_percentages, parent, false);
            viewHolder.setIconSelected((ImageView) rowView.findViewById(R.id.icon_selected));
            viewHolder.setIndexText((TextView) rowView.findViewById(R.id.tv_index));
            viewHolder.setNumText((TextView) rowView.findViewById(R.id.val_num));
            viewHolder.setBusinessRecordText((TextView) rowView.findViewById(R.id.val_business_record_num));
            viewHolder.setDepartmentText((TextView) rowView.findViewById(R.id.val_department));
            viewHolder.setApplyTimeText((TextView)rowView.findViewById(R.id.val_apply_time));
            viewHolder.setSettlementText((TextView) rowView.findViewById(R.id.val_jiesuan_desc));
            viewHolder.setOwnerText((TextView) rowView.findViewById(R.id.val_owner));
            viewHolder.setExpressionText((TextView) rowView.findViewById(R.id.val_expression));
            viewHolder.setAmountText((TextView) rowView.findViewById(R.id.val_amount));
            viewHolder.setDispatchText((TextView) rowView.findViewById(R.id.val_dispatch_desc));
            viewHolder.setReceiveText((TextView) rowView.findViewById(R.id.val_receive_desc));
            viewHolder.setContractButton((Button) rowView.findViewById(R.id.btn_view_contract));

            rowView.setTag(viewHolder);
        }else{
            viewHolder = (PercentageViewHolder) rowView.getTag();
        }

        Percentage item = (Percentage) items.get(position);
        // rows are numbered counting down from the base index
        viewHolder.getIndexText().setText(String.valueOf(getTotalCount() - position));
        viewHolder.getNumText().setText(item.getNum());
        // Each detail line below is a fixed label prefix plus the value. A null value concatenated
        // here prints as the text "null".
        viewHolder.getBusinessRecordText().setText("业务：" + item.getBusinessRecordNum());
        viewHolder.getDepartmentText().setText("网点：" +item.getDepartment().getName());
        viewHolder.getApplyTimeText().setText("时间：" + item.getApplyTime());

        //结算
        if(item.getJiesuanFlag()){
            // Settlement status comes from the boolean flag. When it is set, the settling user's
            // name and the settlement time in brackets are shown in green.
            viewHolder.getSettlementText().setText("结算：" + item.getJiesuanUser().getName() + "[" + item.getJiesuanTime() + "]");
            viewHolder.getSettlementText().setTextColor(context.getResources().getColor(R.color.colorGreen));
        }else{
            viewHolder.getSettlementText().setText("结算：未结算");
            viewHolder.getSettlementText().setTextColor(context.getResources().getColor(R.color.colorRed));
        }

        viewHolder.getOwnerText().setText("归属：" + item.getOwner().getName() + "(" + item.getOwner().getMphone() + ")");
        viewHolder.getExpressionText().setText("表达式：" + item.getExpression());
        // Formats with two decimals in the default locale; for example, an amount of 12.5 becomes
        // "12.50".
        viewHolder.getAmountText().setText("金额：￥ " + String.format("%.2f", item.getAmount()) + " 元");
        //派发
        if(!TextUtil.isBlank(item.getDispatchTime())){
            // Unlike settlement, dispatch counts as done when its time is non-blank, and the
            // dispatching user is then read for the name.
            viewHolder.getDispatchText().setText("发放：" + item.getDispatchUser().getName() + "[" + item.getDispatchTime() + "]");
            viewHolder.getDispatchText().setTextColor(context.getResources().getColor(R.color.colorGreen));
        }else{
            viewHolder.getDispatchText().setText("发放：未发放");
            viewHolder.getDispatchText().setTextColor(context.getResources().getColor(R.color.colorRed));
        }

        //领取
        if(!TextUtil.isBlank(item.getReceiveTime())){
            // Receipt follows the same rule: a non-blank receive time marks it done, and the
            // receiver's name is shown.
            viewHolder.getReceiveText().setText("领取：" + item.getReceiver().getName() + "[" + item.getReceiveTime() + "]");
            viewHolder.getReceiveText().setTextColor(context.getResources().getColor(R.color.colorGreen));
        }else{
            viewHolder.getReceiveText().setText("领取：未领取");
            viewHolder.getReceiveText().setTextColor(context.getResources().getColor(R.color.colorRed));
        }

        // Outside selection mode the icon is GONE, so it takes no space in the row.
        if(selectionMode){
            viewHolder.getIconSelected().setVisibility(View.VISIBLE);

            // The icon reflects the item's own flag, so toggling a row means changing the item and
            // redrawing.
            if(item.getSelected()){
                viewHolder.getIconSelected().setImageResource(R.drawable.icon_select_true);
            }else {
                viewHolder.getIconSelected().setImageResource(R.drawable.icon_select_false);
            }
        }else{
            viewHolder.getIconSelected().setVisibility(View.GONE);
        }

        // The tag and listener are set on every bind so a recycled button reports the position it
        // now shows.
        viewHolder.getContractButton().setTag(position);
        viewHolder.getContractButton().setOnClickListener(this);
        return rowView;
    }

    @Override
    public void onClick(View v) {
        // Passes the button itself, and the listener reads the row position from its Integer tag.
        listener.itemClick(v);
    }

    /**
     * Single callback for contract button clicks.
     */
    public interface PercentageItemClickListener{
        public void itemClick(View v);
    }

    /**
     * Holds one row's child views. It is filled once when the row is inflated and reused on every
     * later bind.
     */
    public class PercentageViewHolder{


        public TextView indexText;
        public TextView numText;
        public TextView businessRecordText;
        public TextView departmentText;
        public TextView applyTimeText;
        public TextView settlementText;
        public TextView ownerText;
        public TextView expressionText;
        public TextView amountText;
        public TextView dispatchText;
        public TextView receiveText;
        public Button contractButton;
        public ImageView iconSelected;

        public ImageView getIconSelected() {
            return iconSelected;
        }

        public void setIconSelected(ImageView iconSelected) {
            this.iconSelected = iconSelected;
        }


        public TextView getIndexText() {
            return indexText;
        }

        public TextView getDispatchText() {
            return dispatchText;
        }

        public void setDispatchText(TextView dispatchText) {
            this.dispatchText = dispatchText;
        }

        public void setIndexText(TextView indexText) {
            this.indexText = indexText;
        }

        public TextView getReceiveText() {
            return receiveText;
        }

        public void setReceiveText(TextView receiveText) {
            this.receiveText = receiveText;
        }

        public Button getContractButton() {
            return contractButton;
        }

        public void setContractButton(Button contractButton) {
            this.contractButton = contractButton;
        }

        public TextView getNumText() {
            return numText;
        }

        public void setNumText(TextView numText) {
            this.numText = numText;
        }

        public TextView getBusinessRecordText() {
            return businessRecordText;
        }

        public void setBusinessRecordText(TextView businessRecordText) {
            this.businessRecordText = businessRecordText;
        }

        public TextView getDepartmentText() {
            return departmentText;
        }

        public void setDepartmentText(TextView departmentText) {
            this.departmentText = departmentText;
        }

        public TextView getApplyTimeText() {
            return applyTimeText;
        }

        public void setApplyTimeText(TextView applyTimeText) {
            this.applyTimeText = applyTimeText;
        }

        public TextView getSettlementText() {
            return settlementText;
        }

        public void setSettlementText(TextView settlementText) {
            this.settlementText = settlementText;
        }

        public TextView getOwnerText() {
            return ownerText;
        }

        public void setOwnerText(TextView ownerText) {
            this.ownerText = ownerText;
        }

        public TextView getExpressionText() {
            return expressionText;
        }

        public void setExpressionText(TextView expressionText) {
            this.expressionText = expressionText;
        }

        public TextView getAmountText() {
            return amountText;
        }

        public void setAmountText(TextView amountText) {
            this.amountText = amountText;
        }
    }
}

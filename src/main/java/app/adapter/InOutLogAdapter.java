/*
 * Shows warehouse in and out log entries as a list, one row per ExtinguisherInoutLog. getView
 * inflates the row layout only when no recycled view is given and keeps its child views in an
 * InOutLogViewHolder stored as the view's tag. On every call it rebinds all fields from the item
 * at that position. The log type chooses the row's heading text and, for transfers, a red
 * background, and optional fields are hidden together with their captions when blank. Row numbers
 * count down from totalCount, which the owner sets through setTotalCount.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvoza.R;
import com.melvoza.model.ExtinguisherInoutLog;

import app.util.TextUtil;

import java.util.List;

/**
 * 描述：出入库日志数据适配器
 */
public class InOutLogAdapter extends BaseAdapter {

    /**
     * 声明所需组件
     */
    public List items;              //页面展示的数据
    public Context context;         //上下文环境
    /**
     * Total number of log entries, used for descending row numbers. It starts at 0 until
     * setTotalCount is called.
     */
    public Long totalCount;

    /**
     * 构造函数
     *
     * @param items
     */
    public InOutLogAdapter(List items, Context context) {
        this.totalCount = Long.valueOf(0);
        this.items = items;
        this.context = context;
    }

    public Long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Long totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public int getCount() {
        // Row count follows the live list, so the owner must call notifyDataSetChanged after
        // changing it.
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        InOutLogViewHolder holder;
        // The layout is inflated and its child views looked up only when there is no recycled view
        // to reuse.
        if (view == null) {
            holder = new InOutLogViewHolder();
            view = LayoutInflater.from(this.context).inflate(R.layout.layout_in_out_log, viewGroup, false);
            holder.setIndex((TextView) view.findViewById(R.id.tv_index));
            holder.setTypeName((TextView) view.findViewById(R.id.tv_typeName));
            holder.setSerialNumber((TextView) view.findViewById(R.id.val_serialNumber));
            holder.setServiceNumber((TextView) view.findViewById(R.id.val_serviceNumber));
            holder.setLblCylinderNumber((TextView) view.findViewById(R.id.lbl_cylinderNumber));
            holder.setCylinderNumber((TextView) view.findViewById(R.id.val_cylinderNumber));
            holder.setExtinguisherTypeName((TextView) view.findViewById(R.id.val_extinguisherTypeName));
            holder.setLblSourceStoreHouseNum((TextView) view.findViewById(R.id.lbl_sourceStoreHouseNum));
            holder.setSourceStoreHouseNum((TextView) view.findViewById(R.id.val_sourceStoreHouseNum));
            holder.setLblTargetStoreHouseNum((TextView) view.findViewById(R.id.lbl_targetStoreHouseNum));
            holder.setTargetStoreHouseNum((TextView) view.findViewById(R.id.val_targetStoreHouseNum));
            holder.setInOutDate((TextView) view.findViewById(R.id.val_inOutDate));
            holder.setLblActionUserName((TextView) view.findViewById(R.id.lbl_actionUserName));
            holder.setActionUserName((TextView) view.findViewById(R.id.val_actionUserName));
            view.setTag(holder);
        } else {
            holder = (InOutLogViewHolder) view.getTag();
        }

        // The default rounded background is reapplied on every bind, before the type check,
        // because a recycled view may still carry the red background from a transfer row.
        view.setBackground(context.getResources().getDrawable(R.drawable.bg_view_radius));

        // The list must hold ExtinguisherInoutLog objects, or this cast fails.
        ExtinguisherInoutLog extinguisherInoutLog = (ExtinguisherInoutLog) items.get(i);

        // Numbers count down: with totalCount 10, positions 0 through 9 show 10 down to 1.
        holder.getIndex().setText(String.valueOf(this.getTotalCount() - i));

        String inOutTypeName = "";
        // Maps the numeric type to a heading: 1 is inbound, 2 is outbound, and 3 is a transfer,
        // which also gets the red background. Any other value leaves the heading empty and the
        // default background. getType must not be null because intValue is called on it.
        switch (extinguisherInoutLog.getType().intValue()) {
            case 1:
                inOutTypeName = "入库";
                break;
            case 2:
                inOutTypeName = "出库";
                break;
            case 3:
                inOutTypeName = "转移";
                view.setBackground(context.getResources().getDrawable(R.drawable.bg_round_red));
                break;
        }
        holder.getTypeName().setText(inOutTypeName);

        holder.getSerialNumber().setText(extinguisherInoutLog.getSerialNumber());
        holder.getServiceNumber().setText(extinguisherInoutLog.getServiceNumber());
        holder.getCylinderNumber().setText(extinguisherInoutLog.getCylinderNumber());
        // Here the caption's visibility is set first, from whether TextUtil.isBlank reports the
        // cylinder number blank.
        holder.getLblCylinderNumber().setVisibility(TextUtil.isBlank(extinguisherInoutLog.getCylinderNumber())
                ? View.GONE : View.VISIBLE);
        // The value then copies the caption's just-set visibility, so this line must stay after
        // the one above for the pair to match.
        holder.getCylinderNumber().setVisibility(holder.getLblCylinderNumber().getVisibility());

        holder.getExtinguisherTypeName().setText(extinguisherInoutLog.getExtinguisherTypeName());

        holder.getSourceStoreHouseNum().setText(extinguisherInoutLog.getSourceStoreHouseNum());
        // For the source, target and action-user fields the order is reversed: the value's
        // visibility is computed first and the caption copies it.
        holder.getSourceStoreHouseNum().setVisibility(TextUtil.isBlank(
                extinguisherInoutLog.getSourceStoreHouseNum()) ? View.GONE : View.VISIBLE);
        holder.getLblSourceStoreHouseNum().setVisibility(holder.getSourceStoreHouseNum().getVisibility());

        holder.getTargetStoreHouseNum().setText(extinguisherInoutLog.getTargetStoreHouseNum());
        holder.getTargetStoreHouseNum().setVisibility(TextUtil.isBlank(
                extinguisherInoutLog.getTargetStoreHouseNum()) ? View.GONE : View.VISIBLE);
        holder.getLblTargetStoreHouseNum().setVisibility(holder.getTargetStoreHouseNum().getVisibility());

        // The date is always shown, with no blank check.
        holder.getInOutDate().setText(extinguisherInoutLog.getInOutDate());
        holder.getActionUserName().setText(extinguisherInoutLog.getActionUserName());
        holder.getActionUserName().setVisibility(TextUtil.isBlank(
                extinguisherInoutLog.getActionUserName()) ? View.GONE : View.VISIBLE);
        holder.getLblActionUserName().setVisibility(holder.getActionUserName().getVisibility());

        return view;
    }

    /**
     * Caches one row's child views. Fields prefixed lbl are captions that mirror the visibility of
     * their value views.
     */
    public class InOutLogViewHolder {

        private TextView index;
        private TextView typeName;
        private TextView serialNumber;
        private TextView serviceNumber;
        private TextView extinguisherTypeName;
        private TextView lblCylinderNumber;
        private TextView cylinderNumber;
        private TextView lblSourceStoreHouseNum;
        private TextView sourceStoreHouseNum;
        private TextView lblTargetStoreHouseNum;
        private TextView targetStoreHouseNum;
        private TextView inOutDate;
        private TextView lblActionUserName;
        private TextView actionUserName;

        private TextView getIndex() {
            return index;
        }

        private void setIndex(TextView index) {
            this.index = index;
        }

        private TextView getTypeName() {
            return typeName;
        }

        private void setTypeName(TextView typeName) {
            this.typeName = typeName;
        }

        private TextView getSerialNumber() {
            return serialNumber;
        }

        private void setSerialNumber(TextView serialNumber) {
            this.serialNumber = serialNumber;
        }

        private TextView getServiceNumber() {
            return serviceNumber;
        }

        private void setServiceNumber(TextView serviceNumber) {
            this.serviceNumber = serviceNumber;
        }

        private TextView getLblCylinderNumber() {
            return lblCylinderNumber;
        }

        private void setLblCylinderNumber(TextView lblCylinderNumber) {
            this.lblCylinderNumber = lblCylinderNumber;
        }

        private TextView getCylinderNumber() {
            return cylinderNumber;
        }

        private void setCylinderNumber(TextView cylinderNumber) {
            this.cylinderNumber = cylinderNumber;
        }

        private TextView getExtinguisherTypeName() {
            return extinguisherTypeName;
        }

        private void setExtinguisherTypeName(TextView extinguisherTypeName) {
            this.extinguisherTypeName = extinguisherTypeName;
        }

        private TextView getLblSourceStoreHouseNum() {
            return lblSourceStoreHouseNum;
        }

        private void setLblSourceStoreHouseNum(TextView lblSourceStoreHouseNum) {
            this.lblSourceStoreHouseNum = lblSourceStoreHouseNum;
        }

        private TextView getSourceStoreHouseNum() {
            return sourceStoreHouseNum;
        }

        private void setSourceStoreHouseNum(TextView sourceStoreHouseNum) {
            this.sourceStoreHouseNum = sourceStoreHouseNum;
        }

        private TextView getLblTargetStoreHouseNum() {
            return lblTargetStoreHouseNum;
        }

        private void setLblTargetStoreHouseNum(TextView lblTargetStoreHouseNum) {
            this.lblTargetStoreHouseNum = lblTargetStoreHouseNum;
        }

        private TextView getTargetStoreHouseNum() {
            return targetStoreHouseNum;
        }

        private void setTargetStoreHouseNum(TextView targetStoreHouseNum) {
            this.targetStoreHouseNum = targetStoreHouseNum;
        }

        private TextView getInOutDate() {
            return inOutDate;
        }

        private void setInOutDate(TextView inOutDate) {
            this.inOutDate = inOutDate;
        }

        private TextView getLblActionUserName() {
            return lblActionUserName;
        }

        private void setLblActionUserName(TextView lblActionUserName) {
            this.lblActionUserName = lblActionUserName;
        }

        private TextView getActionUserName() {
            return actionUserName;
        }

        private void setActionUserName(TextView actionUserName) {
            this.actionUserName = actionUserName;
        }
    }

}

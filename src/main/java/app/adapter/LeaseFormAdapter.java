/*
 * Builds the rows of a list of lease forms, one row per LeaseExtinguisherBaseForm and its
 * LeaseExtinguisherSubForm. getView inflates the row layout once per recycled view and caches its
 * widgets in a LeaseFormViewHolder. On each bind it fills the widgets with formatted text (index,
 * department, address, dates, rounded prices, archive and memo lines) and shows or hides the
 * optional label/value pairs. The row index counts down from totalCount, which the caller sets.
 * Clicks on the action image, the location image and the customer-user names all go to the single
 * ItemClickListener, each view tagged with its row position.
 */
package app.adapter;

import android.app.Application;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.ResultCode;
import app.util.TextUtil;

import com.melvoza.R;
import com.melvoza.model.LeaseExtinguisherBaseForm;
import com.melvoza.model.LeaseExtinguisherSubForm;
import com.melvoza.model.User;

import java.util.List;

public class LeaseFormAdapter extends BaseAdapter implements View.OnClickListener {
    public List forms;
    public Context context;
    public ItemClickListener itemClickListener;
    /**
     * Fetched once in the constructor, so role checks use the user who was current when the
     * adapter was created.
     */
    public User currentUser;
    /**
     * Starts at 0 in the constructor. It is used only to number the rows in descending order.
     */
    public Long totalCount;

    public LeaseFormAdapter(List forms, Context context) {
        this.forms = forms;
        this.context = context;
        this.totalCount = 0L;
        // The context's application context must be an android.app.Application, or this cast
        // throws.
        currentUser = AppUtils.getCurrentUser((Application)context.getApplicationContext());
    }

    public Long getTotalCount() {
        return totalCount;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Call this before the list draws, because rows bound earlier keep the index computed from the
     * old total.
     */
    public void setTotalCount(Long totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public int getCount() {
        return forms.size();
    }

    @Override
    public Object getItem(int position) {
        return forms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LeaseFormViewHolder vh;
        // Inflation and the findViewById lookups run only for new rows; recycled rows reuse the
        // holder stored in the view tag.
        if (convertView == null) {
            vh = new LeaseFormViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_contracts, parent, false);

            vh.setTvIndex((TextView)convertView.findViewById(R.id.tv_index));
            vh.setImgAction((ImageView)convertView.findViewById(R.id.img_action));
            vh.setActName((TextView)convertView.findViewById(R.id.act_name));
            vh.setNumSub((TextView)convertView.findViewById(R.id.num_sub));
            vh.setDepartmentName((TextView)convertView.findViewById(R.id.department_name));
            vh.setDepartmentRegionName((TextView)convertView.findViewById(R.id.department_region_name));
            vh.setCustomerName((TextView)convertView.findViewById(R.id.customer_name));
            vh.setLblAddress((TextView)convertView.findViewById(R.id.lbl_address));
            vh.setAddress((TextView)convertView.findViewById(R.id.address));
            vh.setImgAddress((ImageView)convertView.findViewById(R.id.img_address));
            vh.setLblNetApplyFlag((TextView)convertView.findViewById(R.id.lbl_net_apply_flag));
            vh.setLblSettlementType((TextView)convertView.findViewById(R.id.lbl_settlement_type));

            vh.setLblAddressAlias((TextView)convertView.findViewById(R.id.lbl_addressAlias));
            vh.setAddressAlias((TextView)convertView.findViewById(R.id.addressAlias));

            vh.setCustomerUserNames((TextView)convertView.findViewById(R.id.customerUserNames));
            // Paint.setFlags replaces every paint flag with the underline flag, which is why
            // anti-aliasing is switched back on in the next line. This runs once per inflated
            // view, not on every bind.
            vh.getCustomerUserNames().getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            vh.getCustomerUserNames().getPaint().setAntiAlias(true);

            vh.setFormType((TextView)convertView.findViewById(R.id.formType));
            vh.setQuantity((TextView)convertView.findViewById(R.id.quantity));
            vh.setApplyUserName((TextView)convertView.findViewById(R.id.applyUserName));
            vh.setTimeInterval((TextView)convertView.findViewById(R.id.val_timeInterval));
            vh.setLblServiceDateProjected((TextView)convertView.findViewById(R.id.lbl_serviceDateProjected));
            vh.setServiceDateProjected((TextView)convertView.findViewById(R.id.serviceDateProjected));
            vh.setLblServiceDateActual((TextView)convertView.findViewById(R.id.lbl_serviceDateActual));
            vh.setServiceDateActual((TextView)convertView.findViewById(R.id.serviceDateActual));

            vh.setPriceTotalAll((TextView)convertView.findViewById(R.id.priceTotalAll));
            vh.setLblJiesuanDesc((TextView)convertView.findViewById(R.id.lbl_jiesuanDesc));
            vh.setJiesuanDesc((TextView)convertView.findViewById(R.id.jiesuanDesc));
            vh.setLblArchiveDesc((TextView)convertView.findViewById(R.id.lbl_archiveDesc));
            vh.setArchiveDesc((TextView)convertView.findViewById(R.id.archiveDesc));

            vh.setLblMemo((TextView)convertView.findViewById(R.id.lbl_memo));
            vh.setMemo((TextView)convertView.findViewById(R.id.memo));

            convertView.setTag(vh);
        } else {
            vh = (LeaseFormViewHolder)convertView.getTag();
        }

        // getView assumes the sub form, its department, region and customer, and both business
        // price totals are non-null, because it dereferences them without checks.
        final LeaseExtinguisherBaseForm baseForm = (LeaseExtinguisherBaseForm)forms.get(position);
        final LeaseExtinguisherSubForm subForm = baseForm.getLeaseExtinguisherSubForm();

        // Rows are numbered downward. For example, with totalCount 25, position 0 shows "25" and
        // position 24 shows "1". If totalCount is left at 0, position 3 shows "-3".
        vh.getTvIndex().setText(String.valueOf(this.getTotalCount() - position));
        vh.getActName().setText(baseForm.getActName());
        vh.getNumSub().setText(subForm.getNum());
        // Shows the department name followed by its prefix in parentheses, for example "Name(PX)".
        vh.getDepartmentName().setText(subForm.getDepartment().getName() + "(" + subForm.getDepartment().getPrefix()+ ")");
        vh.getDepartmentRegionName().setText(subForm.getDepartmentRegion().getName());
        vh.getCustomerName().setText(subForm.getCustomer().getName());

        String address = subForm.getAddress();
        // A distance description is added in brackets only when the distance is non-null and its
        // int value is above 0. A null or zero distance leaves the plain address.
        if(subForm.getDistance() != null && subForm.getDistance().intValue() > 0) {
            address += "[" + subForm.getDistanceDesc() + "]";
        }
        vh.getAddress().setText(address);
        // The alias label and value are shown or hidden together. Both branches set visibility so
        // that a recycled row never keeps the previous row's state.
        if(!TextUtil.isBlank(subForm.getAddressAlias())) {
            vh.getLblAddressAlias().setVisibility(View.VISIBLE);
            vh.getAddressAlias().setVisibility(View.VISIBLE);
            vh.getAddressAlias().setText(subForm.getAddressAlias());
        } else {
            vh.getLblAddressAlias().setVisibility(View.GONE);
            vh.getAddressAlias().setVisibility(View.GONE);
        }

        vh.getCustomerUserNames().setText(subForm.getCustomerUserNames());

        // Maps the three known form-type constants to their display labels.
        if (subForm.getFormType() == LeaseExtinguisherSubForm.FORMTYPE_YINGYECHANGSUO) {
            vh.getFormType().setText("营业场所");
        } else if (subForm.getFormType() == LeaseExtinguisherSubForm.FORMTYPE_GEREN) {
            vh.getFormType().setText("个人用户");
        } else if (subForm.getFormType() == LeaseExtinguisherSubForm.FORMTYPE_WEIXIANCHANGSUO) {
            vh.getFormType().setText("危险场所");
        }

        vh.getQuantity().setText(subForm.getTotalQuantity() + "");
        // A form with no apply user shows the fixed customer label, and the apply time is always
        // added in parentheses, as in "Name(time)".
        String applyUserName = baseForm.getApplyUser() == null ? "客户" : baseForm.getApplyUser().getName();
        applyUserName += "(" + baseForm.getApplyTime() + ")";
        vh.getApplyUserName().setText(applyUserName);

        // Joins the start and end dates with " ~ ". A null date appears as the text "null".
        String timeInterval = subForm.getStartDate() + " ~ " + subForm.getEndDate();
        vh.getTimeInterval().setText(timeInterval);

        // The projected and actual service-date rows each appear only when their date is non-null.
        // Both branches set visibility so recycled rows are reset.
        if (subForm.getServiceDateProjected() != null) {
            vh.getLblServiceDateProjected().setVisibility(View.VISIBLE);
            vh.getServiceDateProjected().setVisibility(View.VISIBLE);
            vh.getServiceDateProjected().setText(baseForm.getLeaseExtinguisherSubForm().getServiceDateProjected());
        }
        else {
            vh.getLblServiceDateProjected().setVisibility(View.GONE);
            vh.getServiceDateProjected().setVisibility(View.GONE);
        }

        if (subForm.getServiceDateActual() != null) {
            vh.getLblServiceDateActual().setVisibility(View.VISIBLE);
            vh.getServiceDateActual().setVisibility(View.VISIBLE);
            vh.getServiceDateActual().setText(baseForm.getLeaseExtinguisherSubForm().getServiceDateActual());
        } else {
            vh.getLblServiceDateActual().setVisibility(View.GONE);
            vh.getServiceDateActual().setVisibility(View.GONE);
        }

        // The total is rounded half up to a whole amount before display. For example, 1234.5
        // becomes "￥1235元".
        vh.getPriceTotalAll().setText("￥" + Math.round(subForm.getPriceTotalAllBusiness().doubleValue()) + "元");
        // Paid and total are both rounded, so a paid amount of 120.4 against a total of 300.6
        // shows "120/301".
        long jiesuanPricePaid = Math.round(baseForm.getPriceTotalAllBusinessPaid().doubleValue());
        String jiesuanDesc = jiesuanPricePaid + "/" + Math.round(baseForm.getPriceTotalAllBusiness().doubleValue());
        // A null settlement flag counts as not settled.
        Boolean jiesuanFlag = baseForm.getBusinessJiesuanFlag() == null ? false : baseForm.getBusinessJiesuanFlag();
        vh.getJiesuanDesc().setText(jiesuanDesc);
        // Green means settled. Otherwise the colour depends on the rounded paid amount: orange
        // when above 0, red when 0. A paid amount of 0.4 rounds to 0 and shows red.
        if (jiesuanFlag == true){
            vh.getJiesuanDesc().setTextColor(context.getResources().getColor(R.color.colorGreen));
        } else {
            if (jiesuanPricePaid > 0) {
                vh.getJiesuanDesc().setTextColor(context.getResources().getColor(R.color.colorOrange));
            } else {
                vh.getJiesuanDesc().setTextColor(context.getResources().getColor(R.color.colorRed));
            }
        }


        // Stays as the unarchived text unless an archive time exists.
        String archiveDesc = "未归档";
        if (subForm.getArchiveTime() != null) {
            if (subForm.getArchiveUser() != null) {
                // With an archive user the text reads "已归档(user[time])"; without one it reads
                // "已归档[time]".
                archiveDesc = "已归档(" + subForm.getArchiveUser().getName() + "[" + baseForm.getLeaseExtinguisherSubForm().getArchiveTime() + "])";
            } else {
                archiveDesc = "已归档[" + subForm.getArchiveTime() + "]";
            }
        }

        vh.getArchiveDesc().setText(archiveDesc);
        // The label and the value switch colour together: green when archived, the default font
        // colour otherwise.
        if (subForm.getArchiveTime() != null){
            vh.getLblArchiveDesc().setTextColor(context.getResources().getColor(R.color.colorGreen));
            vh.getArchiveDesc().setTextColor(context.getResources().getColor(R.color.colorGreen));
        } else {
            vh.getLblArchiveDesc().setTextColor(context.getResources().getColor(R.color.colorFont));
            vh.getArchiveDesc().setTextColor(context.getResources().getColor(R.color.colorFont));
        }

        // The memo label and value appear only when TextUtil.isBlank reports the memo as not
        // blank.
        if (!TextUtil.isBlank(subForm.getMemo())) {
            vh.getLblMemo().setVisibility(View.VISIBLE);
            vh.getMemo().setVisibility(View.VISIBLE);
            String memo = subForm.getMemo();
            // The time suffix is added only when a memo time exists, with the user name before it
            // when known. For example, "text [Name time]" or "text [time]".
            if (subForm.getMemoTime() != null) {
                memo += " [";
                if (subForm.getMemoUser() != null) {
                    memo += subForm.getMemoUser().getName() + " ";
                }
                memo += subForm.getMemoTime() + "]";
            }
            vh.getMemo().setText(memo);
        } else {
            vh.getLblMemo().setVisibility(View.GONE);
            vh.getMemo().setVisibility(View.GONE);
        }


        // The location icon needs both coordinates. If either is null, it is hidden.
        boolean isLocationVisible = subForm.getLatitude() != null &&
                subForm.getLongitude() != null;
        vh.getImgAddress().setVisibility(isLocationVisible ? View.VISIBLE : View.GONE);

        //互联网预约标识
        vh.getLblNetApplyFlag().setVisibility((subForm.getNetApplyFlag() != null && subForm.getNetApplyFlag() == true) ? View.VISIBLE : View.GONE);

        //结算类型标识
        if (subForm.getSettlementType() == null || subForm.getSettlementType() == ResultCode.SETTLEMENT_NORMAL) {
            // A null settlement type or ResultCode.SETTLEMENT_NORMAL hides the badge. Any other value
            // shows it, with its text picked by matching the other ResultCode constants.
            vh.getLblSettlementType().setVisibility(View.GONE);
        } else {
            // Labels exist only for the annual, trial and charity constants.
            vh.getLblSettlementType().setVisibility(View.VISIBLE);
            if (subForm.getSettlementType() == ResultCode.SETTLEMENT_ANNUAL) {
                vh.getLblSettlementType().setText("年结");
            }
            else if (subForm.getSettlementType() == ResultCode.SETTLEMENT_TRIAL) {
                vh.getLblSettlementType().setText("试用");
            }
            else if (subForm.getSettlementType() == ResultCode.SETTLEMENT_CHARITY) {
                vh.getLblSettlementType().setText("公益");
            }
        }

        // Users for whom hasRole("ob") is true get no action image. Other users get it tagged and
        // wired to the shared click handler.
        if(currentUser.hasRole("ob")){
            vh.getImgAction().setVisibility(View.GONE);
        }
        else{
            vh.getImgAction().setVisibility(View.VISIBLE);
            // The tag holds the row position so the listener can map the click back to a form in
            // the list.
            vh.getImgAction().setTag(position);
            vh.getImgAction().setOnClickListener(this);
        }

        // The location image is tagged and wired even when hidden, so it reports the correct
        // position whenever it becomes visible.
        vh.getImgAddress().setTag(position);
        vh.getImgAddress().setOnClickListener(this);

        // The underlined customer-user names act as a link and go to the same handler as the
        // images. The receiver can tell the sources apart by view id.
        vh.getCustomerUserNames().setTag(position);
        vh.getCustomerUserNames().setOnClickListener(this);


        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Every clickable view in every row comes here. The listener must be set before the user
        // taps, because it is not null-checked.
        itemClickListener.itemClick(v);
    }


    /**
     * The host implements this to handle action, location and customer-name clicks.
     */
    public static interface ItemClickListener{
        void itemClick(View v);
    }

    /**
     * Caches the row's widgets after the one-time findViewById lookups so that binding a recycled
     * row needs no lookups.
     */
    public class LeaseFormViewHolder{
        public TextView tvIndex;
        public TextView actName;
        public ImageView imgAction;
        public TextView numSub;
        public TextView departmentName;
        public TextView departmentRegionName;
        public TextView customerName;
        public TextView address;
        public ImageView imgAddress;
        public TextView customerUserNames;
        public TextView formType;
        public TextView quantity;
        public TextView applyUserName;
        public TextView lblServiceDateProjected;
        public TextView serviceDateProjected;
        public TextView lblServiceDateActual;
        public TextView serviceDateActual;
        public TextView priceTotalAll;
        public TextView jiesuanDesc;

        public TextView timeInterval;
        public TextView lblAddress;
        public TextView lblNetApplyFlag;
        public TextView lblSettlementType;
        public TextView lblJiesuanDesc;
        public TextView lblArchiveDesc;
        public TextView archiveDesc;

        public TextView lblAddressAlias;
        public TextView addressAlias;

        public TextView lblMemo;
        public TextView memo;


        public TextView getTvIndex() {
            return tvIndex;
        }

        public TextView getActName() {
            return actName;
        }

        public void setActName(TextView actName) {
            this.actName = actName;
        }

        public TextView getNumSub() {
            return numSub;
        }

        public void setNumSub(TextView numSub) {
            this.numSub = numSub;
        }

        public TextView getDepartmentName() {
            return departmentName;
        }

        public void setDepartmentName(TextView departmentName) {
            this.departmentName = departmentName;
        }

        public TextView getDepartmentRegionName() {
            return departmentRegionName;
        }

        public void setDepartmentRegionName(TextView departmentRegionName) {
            this.departmentRegionName = departmentRegionName;
        }

        public TextView getCustomerName() {
            return customerName;
        }

        public void setTvIndex(TextView tvIndex) {
            this.tvIndex = tvIndex;
        }

        public void setLblAddress(TextView lblAddress) {
            this.lblAddress = lblAddress;
        }

        public ImageView getImgAction() {
            return imgAction;
        }

        public TextView getAddress() {
            return address;
        }

        public TextView getLblNetApplyFlag() {
            return lblNetApplyFlag;
        }

        public void setAddress(TextView address) {
            this.address = address;
        }

        public void setLblNetApplyFlag(TextView lblNetApplyFlag) {
            this.lblNetApplyFlag = lblNetApplyFlag;
        }

        public ImageView getImgAddress() {
            return imgAddress;
        }

        public void setImgAction(ImageView imgAction) {
            this.imgAction = imgAction;
        }

        public void setImgAddress(ImageView imgAddress) {
            this.imgAddress = imgAddress;
        }

        public TextView getLblSettlementType() {
            return lblSettlementType;
        }

        public void setLblSettlementType(TextView lblSettlementType) {
            this.lblSettlementType = lblSettlementType;
        }

        public TextView getLblAddressAlias() {
            return lblAddressAlias;
        }

        public void setLblAddressAlias(TextView lblAddressAlias) {
            this.lblAddressAlias = lblAddressAlias;
        }

        public TextView getAddressAlias() {
            return addressAlias;
        }

        public void setAddressAlias(TextView addressAlias) {
            this.addressAlias = addressAlias;
        }

        public TextView getCustomerUserNames() {
            return customerUserNames;
        }

        public void setCustomerUserNames(TextView customerUserNames) {
            this.customerUserNames = customerUserNames;
        }

        public void setCustomerName(TextView customerName) {
            this.customerName = customerName;
        }

        public TextView getFormType() {
            return formType;
        }

        public void setFormType(TextView formType) {
            this.formType = formType;
        }

        public TextView getQuantity() {
            return quantity;
        }

        public void setQuantity(TextView quantity) {
            this.quantity = quantity;
        }

        public TextView getApplyUserName() {
            return applyUserName;
        }

        public void setApplyUserName(TextView applyUserName) {
            this.applyUserName = applyUserName;
        }

        public TextView getTimeInterval() {
            return timeInterval;
        }

        public void setTimeInterval(TextView timeInterval) {
            this.timeInterval = timeInterval;
        }

        public TextView getLblServiceDateProjected() {
            return lblServiceDateProjected;
        }

        public void setLblServiceDateProjected(TextView lblServiceDateProjected) {
            this.lblServiceDateProjected = lblServiceDateProjected;
        }

        public TextView getServiceDateProjected() {
            return serviceDateProjected;
        }

        public void setServiceDateProjected(TextView serviceDateProjected) {
            this.serviceDateProjected = serviceDateProjected;
        }

        public TextView getLblServiceDateActual() {
            return lblServiceDateActual;
        }

        public void setLblServiceDateActual(TextView lblServiceDateActual) {
            this.lblServiceDateActual = lblServiceDateActual;
        }

        public TextView getServiceDateActual() {
            return serviceDateActual;
        }

        public void setServiceDateActual(TextView serviceDateActual) {
            this.serviceDateActual = serviceDateActual;
        }

        public TextView getPriceTotalAll() {
            return priceTotalAll;
        }

        public void setPriceTotalAll(TextView priceTotalAll) {
            this.priceTotalAll = priceTotalAll;
        }

        public TextView getLblJiesuanDesc() {
            return lblJiesuanDesc;
        }

        public void setLblJiesuanDesc(TextView lblJiesuanDesc) {
            this.lblJiesuanDesc = lblJiesuanDesc;
        }

        public TextView getJiesuanDesc(){ return jiesuanDesc;}

        public void setJiesuanDesc(TextView jiesuanDesc) { this.jiesuanDesc = jiesuanDesc;}

        public TextView getLblArchiveDesc() {
            return lblArchiveDesc;
        }

        public void setLblArchiveDesc(TextView lblArchiveDesc) { this.lblArchiveDesc = lblArchiveDesc;}

        public TextView getArchiveDesc(){ return archiveDesc;}

        public void setArchiveDesc(TextView archiveDesc) { this.archiveDesc = archiveDesc;}

        public TextView getLblMemo() {
            return lblMemo;
        }

        public void setLblMemo(TextView lblMemo) {
            this.lblMemo = lblMemo;
        }

        public TextView getMemo() {
            return memo;
        }

        public void setMemo(TextView memo) {
            this.memo = memo;
        }
    }




}

/*
 * Lists repair orders, each a base form with a sub form that holds the customer, address,
 * quantity, price and settlement data, and binds every field into a recycled row. The current user
 * is read once in the constructor, and their role decides whether the action image and act name
 * react to clicks. Every view that gets this adapter as click listener first gets the row position
 * as its tag. onClick hands the clicked view to itemListener, which the constructor sets.
 * totalCount is set from outside and affects only the index numbers shown.
 */
package app.adapter;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvoza.R;
import com.melvoza.model.RepairExtinguisherBaseForm;
import com.melvoza.model.RepairExtinguisherSubForm;
import com.melvoza.model.User;

import java.util.List;

import app.util.AppUtils;
import app.util.TextUtil;

/**
 * RepairOrderAdapter
 */
public class RepairOrderAdapter extends BaseAdapter implements View.OnClickListener {

  /**
   * Receives each clicked view; the view carries its row position as its tag.
   */
  public interface RepairOrderItemClickListener {
    void itemClick(View v);
  }

  public List items;
  public Context context;
  /**
   * Fetched from the application in the constructor; getView calls hasRole on it for every row, so
   * it must be non-null.
   */
  public User user;
  public RepairOrderItemClickListener itemListener;
  /**
   * Sets the number shown in each row's index: totalCount minus the row position. It starts at 0
   * and must be non-null when rows are bound, because it is unboxed for the subtraction.
   */
  public Long totalCount;

  /**
   * The listener given here receives every click; a null listener makes the first click throw
   * NullPointerException.
   */
  public RepairOrderAdapter(List items, Context c, RepairOrderItemClickListener listener) {
    this.items = items;
    this.context = c;
    this.itemListener = listener;
    this.totalCount = 0L;
    // The application context of an Android app is its Application object, which is what this cast
    // relies on.
    this.user = AppUtils.getCurrentUser(((Application) (c.getApplicationContext())));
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
  public Object getItem(int i) {
    return items.get(i);
  }

  @Override
  public long getItemId(int i) {
    return i;
  }

  @Override
  public View getView(int i, View convertView, ViewGroup viewGroup) {
    RepairOrderViewHolder viewHolder;
    // No recycled row: inflate one, look up all child views once and store them in a holder on the
    // view's tag.
    if (convertView == null) {

      viewHolder = new RepairOrderViewHolder();
      convertView =
          LayoutInflater.from(context).inflate(R.layout.layout_repair_orders, viewGroup, false);

      viewHolder.setIndexView((TextView) convertView.findViewById(R.id.tv_index));
      viewHolder.setNumView((TextView) convertView.findViewById(R.id.num));

      viewHolder.setDetailImageView((ImageView) convertView.findViewById(R.id.img_view_detail));
      viewHolder.setActionImageView((ImageView) convertView.findViewById(R.id.img_action));

      viewHolder.setActNameView((TextView) convertView.findViewById(R.id.act_name));

      viewHolder.setNumSubView((TextView) convertView.findViewById(R.id.num_sub));
      viewHolder.setDepartmentNameView((TextView) convertView.findViewById(R.id.department_name));
      viewHolder.setDepartmentRegionView(
          (TextView) convertView.findViewById(R.id.department_region_name));
      viewHolder.setCustomerNameView((TextView) convertView.findViewById(R.id.customer_name));
      viewHolder.setAddressLabelView((TextView) convertView.findViewById(R.id.lbl_address));
      viewHolder.setAddressView((TextView) convertView.findViewById(R.id.address));
      viewHolder.setAddressImageView((ImageView) convertView.findViewById(R.id.img_address));
      viewHolder.setNetApplyFlagView((ImageView) convertView.findViewById(R.id.img_net_apply_flag));

      viewHolder.setAddressAliasLabelView((TextView) convertView.findViewById(R.id.lbl_addressAlias));
      viewHolder.setAddressAliasView((TextView) convertView.findViewById(R.id.addressAlias));
      viewHolder.setCustomerUserNamesView((TextView) convertView.findViewById(R.id.customerUserNames));
      viewHolder.setFormTypeView((TextView) convertView.findViewById(R.id.formType));
      viewHolder.setQuantityView((TextView) convertView.findViewById(R.id.quantity));
      viewHolder.setApplyUserNameView((TextView) convertView.findViewById(R.id.applyUserName));
      viewHolder.setApplyTimeView((TextView) convertView.findViewById(R.id.applyTime));
      viewHolder.setStartDateView((TextView) convertView.findViewById(R.id.dp_startDate));
      viewHolder.setEndDateView((TextView) convertView.findViewById(R.id.dp_endDate));
      viewHolder.setPriceTotalView((TextView) convertView.findViewById(R.id.priceTotalAll));
      viewHolder.setJiesuanDescLabelView((TextView) convertView.findViewById(R.id.lbl_jiesuanDesc));
      viewHolder.setJiesuanDescView((TextView) convertView.findViewById(R.id.jiesuanDesc));

      convertView.setTag(viewHolder);
    } else {
      viewHolder = (RepairOrderViewHolder) convertView.getTag();
    }

    // Raw list elements must be RepairExtinguisherBaseForm, and each must have a non-null sub
    // form, since item2 is dereferenced throughout.
    RepairExtinguisherBaseForm item = (RepairExtinguisherBaseForm) items.get(i);
    RepairExtinguisherSubForm item2 = item.getRepairExtinguisherSubForm();

    // Counts down from totalCount. With totalCount 20, rows 0, 1 and 3 show "20", "19" and "17".
    // With the default 0 they show "0", "-1", "-2".
    viewHolder.getIndexView().setText(String.valueOf(getTotalCount() - i));
    viewHolder.getNumView().setText(item.getNum());

    viewHolder.getActNameView().setText(item.getActName());

    viewHolder.getNumSubView().setText(item2.getNum());
    // Department, region and customer must all be non-null because their names are read without
    // checks.
    viewHolder.getDepartmentNameView().setText(item2.getDepartment().getName());
    viewHolder.getDepartmentRegionView().setText(item2.getDepartmentRegion().getName());
    viewHolder.getCustomerNameView().setText(item2.getCustomer().getName());

    String addr = item2.getAddress();
    // The distance text is appended only for a non-null distance whose integer value is above
    // zero. A null, 0 or negative distance shows the bare address, while 3 turns it into the
    // address followed by the distance text in square brackets.
    if (item2.getDistance() != null && item2.getDistance().intValue() > 0) {
      addr = addr + "[" + item2.getDistanceDesc() + "]";
    }
    viewHolder.getAddressView().setText(addr);

    // Label and alias show or hide together; the else branch must hide both because a recycled row
    // may still show the previous item's alias.
    if (!TextUtil.isBlank(item2.getAddressAlias())) {
      viewHolder.getAddressAliasLabelView().setVisibility(View.VISIBLE);
      viewHolder.getAddressAliasView().setVisibility(View.VISIBLE);
      viewHolder.getAddressAliasView().setText(item2.getAddressAlias());
    } else {
      viewHolder.getAddressAliasLabelView().setVisibility(View.GONE);
      viewHolder.getAddressAliasView().setVisibility(View.GONE);
    }

    viewHolder.getCustomerUserNamesView().setText(item2.getCustomerUserNames());

    // Only these three constants set a label; any other form type leaves the view's text as it
    // was.
    if (item2.getFormType() == RepairExtinguisherSubForm.FORMTYPE_YINGYECHANGSUO) {
      viewHolder.getFormTypeView().setText("营业场所");
    } else if (item2.getFormType() == RepairExtinguisherSubForm.FORMTYPE_GEREN) {
      viewHolder.getFormTypeView().setText("个人用户");
    } else if (item2.getFormType() == RepairExtinguisherSubForm.FORMTYPE_WEIXIANCHANGSUO) {
      viewHolder.getFormTypeView().setText("危险场所");
    }

    // Concatenating with "" makes a String, so setText does not treat the quantity as a string
    // resource id as setText(int) would.
    viewHolder.getQuantityView().setText(item2.getTotalQuantity() + "");

    // A null apply user shows a fixed label in place of a name.
    viewHolder.getApplyUserNameView().setText(item.getApplyUser() == null ? "客户" : item.getApplyUser().getName());
    viewHolder.getApplyTimeView().setText(item.getApplyTime());
    viewHolder.getStartDateView().setText(item2.getStartDate());
    viewHolder.getEndDateView().setText(item2.getEndDate());

    // getPriceTotalAll() must be non-null; intValue() keeps only the integer part, which is then
    // placed between the currency sign and the unit text.
    viewHolder.getPriceTotalView().setText("￥" + item2.getPriceTotalAll().intValue() + "元");

    // Three forms: settled with a user gives the settled label, the user's name and the settlement
    // time in brackets; settled without a user gives the label and the time; unsettled gives a
    // separate label.
    String jiesuanDesc = "";
    if (item2.getJiesuanFlag()) {
      if (item2.getJiesuanUser() != null) {
        jiesuanDesc = "已结算(" + item2.getJiesuanUser().getName() + "[" + item2.getJiesuanTime() + "])";
      } else {
        jiesuanDesc = "已结算[" + item2.getJiesuanTime() + "]";
      }
    } else {
      jiesuanDesc = "未结算";
    }
    viewHolder.getJiesuanDescView().setText(jiesuanDesc);
    // Both branches set the colour of the label and the value, so a recycled row never keeps the
    // green of an earlier settled item.
    if (item2.getJiesuanFlag()) {
      viewHolder.getJiesuanDescLabelView().setTextColor(context.getResources().getColor(R.color.colorGreen));
      viewHolder.getJiesuanDescView().setTextColor(context.getResources().getColor(R.color.colorGreen));
    } else {
      viewHolder.getJiesuanDescLabelView().setTextColor(context.getResources().getColor(R.color.colorFont));
      viewHolder.getJiesuanDescView().setTextColor(context.getResources().getColor(R.color.colorFont));
    }

    // The location icon needs both coordinates; a latitude with a null longitude hides it.
    boolean hasLocation = item2.getLatitude() != null && item2.getLongitude() != null;
    viewHolder.getAddressImageView().setVisibility(hasLocation ? View.VISIBLE : View.GONE);

    // Set on every bind so a recycled row does not keep the flag of the previous item.
    viewHolder.getNetApplyFlagView().setVisibility(item2.getNetApplyFlag() ? View.VISIBLE : View.GONE);

    // Each clickable view carries its row position as the tag; the listener receives the view
    // itself and can tell the views apart by their ids.
    viewHolder.getNumView().setTag(i);
    viewHolder.getNumView().setOnClickListener(this);
    viewHolder.getDetailImageView().setTag(i);
    viewHolder.getDetailImageView().setOnClickListener(this);
    
    // Users with the "ob" role get a hidden action image and no tag or listener set on it or on
    // the act name; other users get both clickable.
    if (!user.hasRole("ob")) {
      viewHolder.getActionImageView().setVisibility(View.VISIBLE);
      viewHolder.getActionImageView().setTag(i);
      viewHolder.getActionImageView().setOnClickListener(this);

      viewHolder.getActNameView().setTag(i);
      viewHolder.getActNameView().setOnClickListener(this);
    }else{
      viewHolder.getActionImageView().setVisibility(View.GONE);
    }

    // After both role checks the end state is the same: a hidden action image for "ob", otherwise
    // a visible, clickable action image and act name.
    if(user.hasRole("ob")){
      viewHolder.getActionImageView().setVisibility(View.GONE);
    }else{
      viewHolder.getActionImageView().setVisibility(View.VISIBLE);
      viewHolder.getActionImageView().setTag(i);
      viewHolder.getActionImageView().setOnClickListener(this);

      viewHolder.getActNameView().setTag(i);
      viewHolder.getActNameView().setOnClickListener(this);
    }

    // The address image gets a listener even when hidden; a GONE view takes no clicks, so only
    // rows with both coordinates react.
    viewHolder.getAddressImageView().setTag(i);
    viewHolder.getAddressImageView().setOnClickListener(this);

    viewHolder.getCustomerUserNamesView().setTag(i);
    viewHolder.getCustomerUserNamesView().setOnClickListener(this);

    return convertView;
  }

  @Override
  public void onClick(View view) {
    // Forwards clicks from the order number, detail image, address image, customer names and, for
    // users without the "ob" role, the action image and act name.
    itemListener.itemClick(view);
  }

  /**
   * RepairOrderViewHolder
   */
  public class RepairOrderViewHolder {
    /**
     * Child views found once per inflated row and reused for each item bound into it.
     */
    public TextView indexView;
    public TextView numView;
    public ImageView detailImageView;
    public ImageView actionImageView;
    
    public TextView actNameView;
    
    public TextView numSubView;
    public TextView departmentNameView;
    public TextView departmentRegionView;
    public TextView customerNameView;
    public TextView addressLabelView;
    public TextView addressView;
    public ImageView addressImageView;
    public ImageView netApplyFlagView;
    public TextView addressAliasLabelView;
    public TextView addressAliasView;
    public TextView customerUserNamesView;
    public TextView formTypeView;
    public TextView quantityView;
    public TextView applyUserNameView;
    public TextView applyTimeView;
    public TextView startDateView;
    public TextView endDateView;
    public TextView priceTotalView;
    /**
     * getView changes only this label's text colour.
     */
    public TextView jiesuanDescLabelView;
    public TextView jiesuanDescView;

    public TextView getIndexView() {
      return indexView;
    }

    public void setIndexView(TextView indexView) {
      this.indexView = indexView;
    }

    public TextView getNumView() {
      return numView;
    }

    public void setNumView(TextView numView) {
      this.numView = numView;
    }

    public ImageView getDetailImageView() {
      return detailImageView;
    }

    public void setDetailImageView(ImageView detailImageView) {
      this.detailImageView = detailImageView;
    }

    public ImageView getActionImageView() {
      return actionImageView;
    }

    public void setActionImageView(ImageView actionImageView) {
      this.actionImageView = actionImageView;
    }

    public TextView getActNameView() {
      return actNameView;
    }

    public void setActNameView(TextView actNameView) {
      this.actNameView = actNameView;
    }

    public TextView getNumSubView() {
      return numSubView;
    }

    public void setNumSubView(TextView numSubView) {
      this.numSubView = numSubView;
    }

    public TextView getDepartmentNameView() {
      return departmentNameView;
    }

    public void setDepartmentNameView(TextView departmentNameView) {
      this.departmentNameView = departmentNameView;
    }

    public TextView getDepartmentRegionView() {
      return departmentRegionView;
    }

    public void setDepartmentRegionView(TextView departmentRegionView) {
      this.departmentRegionView = departmentRegionView;
    }

    public TextView getCustomerNameView() {
      return customerNameView;
    }

    public void setCustomerNameView(TextView customerNameView) {
      this.customerNameView = customerNameView;
    }

    public TextView getAddressLabelView() {
      return addressLabelView;
    }

    public void setAddressLabelView(TextView addressLabelView) {
      this.addressLabelView = addressLabelView;
    }

    public TextView getAddressView() {
      return addressView;
    }

    public void setAddressView(TextView addressView) {
      this.addressView = addressView;
    }

    public ImageView getAddressImageView() {
      return addressImageView;
    }

    public void setAddressImageView(ImageView addressImageView) {
      this.addressImageView = addressImageView;
    }

    public ImageView getNetApplyFlagView() {
      return netApplyFlagView;
    }

    public void setNetApplyFlagView(ImageView netApplyFlagView) {
      this.netApplyFlagView = netApplyFlagView;
    }

    public TextView getAddressAliasLabelView() {
      return addressAliasLabelView;
    }

    public void setAddressAliasLabelView(TextView addressAliasLabelView) {
      this.addressAliasLabelView = addressAliasLabelView;
    }

    public TextView getAddressAliasView() {
      return addressAliasView;
    }

    public void setAddressAliasView(TextView addressAliasView) {
      this.addressAliasView = addressAliasView;
    }

    public TextView getCustomerUserNamesView() {
      return customerUserNamesView;
    }

    public void setCustomerUserNamesView(TextView customerUserNamesView) {
      this.customerUserNamesView = customerUserNamesView;
    }

    public TextView getFormTypeView() {
      return formTypeView;
    }

    public void setFormTypeView(TextView formTypeView) {
      this.formTypeView = formTypeView;
    }

    public TextView getQuantityView() {
      return quantityView;
    }

    public void setQuantityView(TextView quantityView) {
      this.quantityView = quantityView;
    }

    public TextView getApplyUserNameView() {
      return applyUserNameView;
    }

    public void setApplyUserNameView(TextView applyUserNameView) {
      this.applyUserNameView = applyUserNameView;
     }

    public TextView getApplyTimeView() {
      return applyTimeView;
    }

    public void setApplyTimeView(TextView applyTimeView) {
      this.applyTimeView = applyTimeView;
    }

    public TextView getStartDateView() {
      return startDateView;
    }

    public void setStartDateView(TextView startDateView) {
      this.startDateView = startDateView;
    }

    public TextView getEndDateView() {
      return endDateView;
    }

    public void setEndDateView(TextView endDateView) {
      this.endDateView = endDateView;
    }

    public TextView getPriceTotalView() {
      return priceTotalView;
    }

    public void setPriceTotalView(TextView priceTotalView) {
      this.priceTotalView = priceTotalView;
    }

    public TextView getJiesuanDescLabelView() {
      return jiesuanDescLabelView;
    }

    public void setJiesuanDescLabelView(TextView jiesuanDescLabelView) {
      this.jiesuanDescLabelView = jiesuanDescLabelView;
    }

    public TextView getJiesuanDescView() {
      return jiesuanDescView;
    }

    public void setJiesuanDescView(TextView jiesuanDescView) {
      this.jiesuanDescView = jiesuanDescView;
    }
  }
}

/*
 * Binds ExtinguisherAbnormalReport objects to list rows. Each row shows the report number, the
 * lease or repair sub-form the report belongs to with that form's department, region, customer,
 * address and contact names, the apply time and a numbered summary of its items. getView inflates
 * a row once, caches its child views in a ReportHolder stored as the tag, and rewrites every field
 * on each call so recycled rows keep no stale data. Both row buttons are tagged with the row
 * position and routed through onClick to the ReportItemListener, so setListener must be called
 * before any button is pressed.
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
import com.melvoza.R;
import com.melvoza.model.ExtinguisherAbnormalReport;
import com.melvoza.model.ExtinguisherAbnormalReportItem;
import com.melvoza.model.User;

import java.util.List;

public class ReportAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * A raw list; each element is cast to ExtinguisherAbnormalReport when its row is bound.
     */
    private List reports;
    private Context context;
    /**
     * Starts at zero. Rows are numbered total minus position, so a total of 10 gives 10, 9 and 8
     * for the first three rows.
     */
    private Long total;       //数据总条数
    private ReportItemListener listener;
    /**
     * Fetched once in the constructor and checked on every getView to decide whether the delete
     * button appears. A null user would make that check throw.
     */
    public User currentUser;


    public ReportAdapter(List reports, Context context) {
        this.reports = reports;
        this.context = context;
        this.total = (long)0 ;
        // The cast requires the application context to be an Application instance; AppUtils
        // resolves the current user from it.
        currentUser = AppUtils.getCurrentUser(((Application)(context.getApplicationContext())));
    }

    public Long getTotal() {
        return total;
    }

    public void setListener(ReportItemListener listener){
        this.listener = listener;
    }

    /**
     * Takes effect on the next getView call. Passing null makes getView throw when it unboxes the
     * total.
     */
    public void setTotal(Long total) {
        this.total = total;
    }

    @Override
    public int getCount() {
        return reports.size();
    }

    @Override
    public Object getItem(int i) {
        return reports.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift when reports before a row are added or
        // removed.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        View view = null;
        ReportHolder holder = null;

        // Inflation and view lookups happen only for a new row. Recycled rows reuse the
        // ReportHolder kept in their tag.
        if (convertView == null) {
            holder = new ReportHolder();
            view = LayoutInflater.from(context).inflate(R.layout.layout_extinguisher_abnormal_report, parent, false);
            holder.setIndexView((TextView) view.findViewById(R.id.tv_index));
            holder.setNumView((TextView) view.findViewById(R.id.num));
            holder.setLeaseLabel((TextView) view.findViewById(R.id.lbl_leaseExtinguisherSubForm));
            holder.setLeaseView((TextView) view.findViewById(R.id.val_leaseExtinguisherSubForm));
            holder.setRepairLabel((TextView) view.findViewById(R.id.lbl_repairExtinguisherSubForm));
            holder.setRepairView((TextView) view.findViewById(R.id.val_repairExtinguisherSubForm));
            holder.setDepartmentView((TextView) view.findViewById(R.id.val_department));
            holder.setDepartmentRegionView((TextView) view.findViewById(R.id.val_departmentRegion));
            holder.setCustomerView((TextView) view.findViewById(R.id.val_customer));
            holder.setAddressView((TextView) view.findViewById(R.id.val_address));
            holder.setCustomerUserNamesView((TextView) view.findViewById(R.id.val_customerUserNames));
            holder.setApplyTimeView((TextView) view.findViewById(R.id.val_applyTime));
            holder.setItemsView((TextView) view.findViewById(R.id.val_extinguisherAbnormalReportItems));
            holder.setDeleteButton((Button) view.findViewById(R.id.btn_delete));
            holder.setViewButton((Button) view.findViewById(R.id.btn_viewExtinguisher));
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ReportHolder) view.getTag();
        }

        // The lease sub-form takes precedence: if both sub-forms are set, only the lease one is
        // shown.
        ExtinguisherAbnormalReport report = (ExtinguisherAbnormalReport) reports.get(i);

        holder.getIndexView().setText(String.valueOf(getTotal() - i));
        holder.getNumView().setText( report.getNum());
        // Each branch sets the visibility of both number pairs and all five shared text fields,
        // because a recycled row may hold another report's values. The chosen sub-form's
        // department, region and customer are dereferenced directly and must not be null.
        if (report.getLeaseExtinguisherSubForm() != null){
            holder.getLeaseView().setText(report.getLeaseExtinguisherSubForm().getNum());
            holder.getLeaseLabel().setVisibility(View.VISIBLE);
            holder.getLeaseView().setVisibility(View.VISIBLE);
            holder.getRepairLabel().setVisibility(View.GONE);
            holder.getRepairView().setVisibility(View.GONE);

            holder.getDepartmentView().setText(report.getLeaseExtinguisherSubForm().getDepartment().getName());
            holder.getDepartmentRegionView().setText(report.getLeaseExtinguisherSubForm().getDepartmentRegion().getName());
            holder.getCustomerView().setText(report.getLeaseExtinguisherSubForm().getCustomer().getName());
            holder.getAddressView().setText(report.getLeaseExtinguisherSubForm().getAddress());
            holder.getCustomerUserNamesView().setText(report.getLeaseExtinguisherSubForm().getCustomerUserNames());
        }else if (report.getRepairExtinguisherSubForm() != null){
            holder.getRepairView().setText(report.getRepairExtinguisherSubForm().getNum());
            holder.getLeaseLabel().setVisibility(View.GONE);
            holder.getLeaseView().setVisibility(View.GONE);
            holder.getRepairLabel().setVisibility(View.VISIBLE);
            holder.getRepairView().setVisibility(View.VISIBLE);

            holder.getDepartmentView().setText(report.getRepairExtinguisherSubForm().getDepartment().getName());
            holder.getDepartmentRegionView().setText(report.getRepairExtinguisherSubForm().getDepartmentRegion().getName());
            holder.getCustomerView().setText(report.getRepairExtinguisherSubForm().getCustomer().getName());
            holder.getAddressView().setText(report.getRepairExtinguisherSubForm().getAddress());
            holder.getCustomerUserNamesView().setText(report.getRepairExtinguisherSubForm().getCustomerUserNames());
        }else {
            // With neither sub-form present, the shared texts are cleared to empty rather than
            // hidden, and both number label/value pairs are hidden.
            holder.getDepartmentView().setText("");
            holder.getDepartmentRegionView().setText("");
            holder.getCustomerView().setText("");
            holder.getAddressView().setText("");
            holder.getCustomerUserNamesView().setText("");
            holder.getLeaseLabel().setVisibility(View.GONE);
            holder.getLeaseView().setVisibility(View.GONE);
            holder.getRepairLabel().setVisibility(View.GONE);
            holder.getRepairView().setVisibility(View.GONE);
        }

        holder.getApplyTimeView().setText(report.getApplyTime());
        // The items collection must not be null, and its toArray order decides the numbering. Each
        // entry becomes n.provider[type]×quantity, with a newline only between entries. Two items
        // give 1.A[X]×3, a line break, then 2.B[Y]×1; an empty collection gives empty text.
        Object[] objs = report.getExtinguisherAbnormalReportItems().toArray();
        StringBuilder items = new StringBuilder();
        for (int j =0; j < objs.length; j++){
            ExtinguisherAbnormalReportItem item = (ExtinguisherAbnormalReportItem)objs[j];
            items.append((j+1) + "." + item.getProvider().getName() + "[" + item.getExtinguisherType().getName() + "]×" + item.getQuantity());
            if (j != objs.length - 1){
                items.append("\n");
            }
        }
        holder.getItemsView().setText(items.toString());

        // The row position is stored as the button's tag so the listener can find the report. It
        // is set again on every bind because a recycled button still carries the previous row's
        // position.
        holder.getViewButton().setTag(i);
        holder.getViewButton().setOnClickListener(this);
        // Only admins get a tagged, clickable delete button. For everyone else it is set to GONE,
        // so the layout closes the gap.
        if (currentUser.hasRole("admin")){
            holder.getDeleteButton().setTag(i);
            holder.getDeleteButton().setOnClickListener(this);
            holder.getDeleteButton().setVisibility(View.VISIBLE);
        }else {
            holder.getDeleteButton().setVisibility(View.GONE);
        }


        return view;
    }

    @Override
    public void onClick(View v) {
        // Forwards clicks from both buttons unchanged. The listener receives the button itself:
        // its id tells the view button from the delete button, and its tag holds the row position.
        // Throws if no listener has been set.
        listener.itemClick(v);
    }


    /**
     * Callback for the row buttons. Implementers get the clicked Button, whose tag is the row
     * position boxed as an Integer.
     */
    public interface ReportItemListener{
        void itemClick(View v);
    }

    /**
     * Caches the row's child views, including both buttons, so rebinding avoids repeated lookups;
     * each setter returns the view it assigns.
     */
    public class ReportHolder {
        private TextView indexView;
        private TextView numView;
        private TextView leaseLabel;
        private TextView leaseView;
        private TextView repairLabel;
        private TextView repairView;
        private TextView departmentView;
        private TextView departmentRegionView;
        private TextView customerView;
        private TextView addressView;
        private TextView customerUserNamesView;
        private TextView applyTimeView;
        private TextView itemsView;
        private Button deleteButton;
        private Button viewButton;

        public TextView getIndexView() {
            return indexView;
        }

        public TextView setIndexView(TextView indexView) {
            return this.indexView = indexView;
        }

        public TextView getNumView() {
            return numView;
        }

        public TextView setNumView(TextView numView) {
            return this.numView = numView;
        }

        public TextView getLeaseLabel() {
            return leaseLabel;
        }

        public TextView setLeaseLabel(TextView leaseLabel) {
            return this.leaseLabel = leaseLabel;
        }

        public TextView getLeaseView() {
            return leaseView;
        }

        public TextView setLeaseView(TextView leaseView) {
            return this.leaseView = leaseView;
        }

        public TextView getRepairLabel() {
            return repairLabel;
        }

        public TextView setRepairLabel(TextView repairLabel) {
            return this.repairLabel = repairLabel;
        }

        public TextView getRepairView() {
            return repairView;
        }

        public TextView setRepairView(TextView repairView) {
            return this.repairView = repairView;
        }

        public TextView getDepartmentView() {
            return departmentView;
        }

        public TextView setDepartmentView(TextView departmentView) {
            return this.departmentView = departmentView;
        }

        public TextView getDepartmentRegionView() {
            return departmentRegionView;
        }

        public TextView setDepartmentRegionView(TextView departmentRegionView) {
            return this.departmentRegionView = departmentRegionView;
        }

        public TextView getCustomerView() {
            return customerView;
        }

        public TextView setCustomerView(TextView customerView) {
            return this.customerView = customerView;
        }

        public TextView getAddressView() {
            return addressView;
        }

        public TextView setAddressView(TextView addressView) {
            return this.addressView = addressView;
        }

        public TextView getCustomerUserNamesView() {
            return customerUserNamesView;
        }

        public TextView setCustomerUserNamesView(TextView customerUserNamesView) {
            return this.customerUserNamesView = customerUserNamesView;
        }

        public TextView getApplyTimeView() {
            return applyTimeView;
        }

        public TextView setApplyTimeView(TextView applyTimeView) {
            return this.applyTimeView = applyTimeView;
        }

        public TextView getItemsView() {
            return itemsView;
        }

        public TextView setItemsView(TextView itemsView) {
            return this.itemsView = itemsView;
        }


        public Button getDeleteButton() {
            return deleteButton;
        }

        public Button setDeleteButton(Button deleteButton) {
            return this.deleteButton = deleteButton;
        }

        public Button getViewButton() {
            return viewButton;
        }

        public Button setViewButton(Button viewButton) {
            return this.viewButton = viewButton;
        }

    }

}

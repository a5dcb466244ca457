/*
 * Binds a list of Extinguisher objects to Android list rows. Each row shows fixed identifying data
 * plus optional groups: service number, service date, maintenance record, storehouse and status.
 * getView inflates the row layout only when no recycled view is offered and stores an
 * AbnormalHolder of cached TextViews in the view's tag. On every call it then rewrites each text
 * and sets each optional label/value pair to VISIBLE or GONE, so a reused row never keeps the
 * previous item's data. Row numbers count down from the total passed to setTotal, so the caller
 * sets that total before the list draws.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.util.TextUtil;
import com.melvoza.R;
import com.melvoza.model.Extinguisher;
import com.melvoza.model.MaintenanceRecord;

import java.util.List;

public class AbnormalAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * A raw list read by position; every element must be an Extinguisher, or the cast in getView
     * throws a ClassCastException. The constructor keeps the caller's own list reference, so later
     * changes to that list appear once the list view is told the data changed.
     */
    private List items;
    private Context context;
    /**
     * In this class the total is read only by getView, where it numbers rows downward; it is
     * independent of the list size.
     */
    private Long total;       //数据总条数

    /**
     * Stores the list and the context used to inflate rows. The total starts at zero, so until
     * setTotal is called rows are numbered 0, -1, -2 and so on.
     */
    public AbnormalAdapter(List items, Context context, AbnormalMarker abnormalMarker) {
        this.items = items;
        this.context = context;
        this.total = (long)0 ;
    }

    public Long getTotal() {
        return total;
    }

    /**
     * Takes effect on the next getView call. Passing null makes getView throw when it unboxes the
     * total to subtract the position.
     */
    public void setTotal(Long total) {
        this.total = total;
    }

    @Override
    public int getCount() {
        // The row count follows the list size, not the total, so the total may be larger than the
        // number of rows loaded.
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an item's id changes whenever items before it are
        // added or removed.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        View view = null;
        AbnormalHolder holder = null;
        // A null convertView means there is no recycled row. The layout is then inflated and each
        // child view is looked up once and cached in the holder. attachToRoot is false because the
        // list view adds the row to itself.
        if (convertView == null) {
            holder = new AbnormalHolder();
            view = LayoutInflater.from(context).inflate(R.layout.layout_extinguisher_abnormal, parent, false);
            holder.setIndexView((TextView) view.findViewById(R.id.tv_index));
            holder.setSerialNumberLabel((TextView) view.findViewById(R.id.lbl_serialNumber));
            holder.setSerialNumberView((TextView) view.findViewById(R.id.serialNumber));
            holder.setExtinguisherTypeNameView((TextView) view.findViewById(R.id.extinguisherTypeName));
            holder.setProviderUserNameView((TextView) view.findViewById(R.id.providerUserName));
            holder.setCylinderNumberView((TextView) view.findViewById(R.id.cylinderNumber));
            holder.setManufactureDateView((TextView) view.findViewById(R.id.manufactureDate));
            holder.setDiscardDateView((TextView) view.findViewById(R.id.discardDate));

            holder.setServiceNumberLabel((TextView) view.findViewById(R.id.lbl_serviceNumber));
            holder.setServiceNumberView((TextView) view.findViewById(R.id.serviceNumber));

            holder.setServiceDateLabel((TextView) view.findViewById(R.id.lbl_serviceDate));
            holder.setServiceDateView((TextView) view.findViewById(R.id.serviceDate));

            holder.setWeightLabel((TextView) view.findViewById(R.id.lbl_weight));
            holder.setWeightView((TextView) view.findViewById(R.id.weight));

            holder.setPressureLabel((TextView) view.findViewById(R.id.lbl_pressure));
            holder.setPressureView((TextView) view.findViewById(R.id.pressure));

            holder.setWeixiuyuanLabel((TextView) view.findViewById(R.id.lbl_weixiuyuanName));
            holder.setWeixiuyuanNameView((TextView) view.findViewById(R.id.weixiuyuanName));

            holder.setJianyanyuanLabel((TextView) view.findViewById(R.id.lbl_jianyanyuanName));
            holder.setJianyanyuanNameView((TextView) view.findViewById(R.id.jianyanyuanName));

            holder.setStoreHouseLabel((TextView) view.findViewById(R.id.lbl_storeHouse));
            holder.setStoreHouseView((TextView) view.findViewById(R.id.storeHouse));

            holder.setStatusNameView((TextView) view.findViewById(R.id.statusName));

            // The else branch gets the holder back through this tag. A recycled view therefore has
            // to come from this adapter's own layout for the cast to AbnormalHolder to succeed.
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (AbnormalHolder) view.getTag();
        }
        // The displayed index is total minus position. With a total of 25, position 0 shows 25 and
        // position 3 shows 22.
        Extinguisher item = (Extinguisher) items.get(i);

        //显示序号
        holder.getIndexView().setText(String.valueOf(getTotal() - i) );
        // Type name, provider user name, cylinder number and both dates are written without null
        // checks. getExtinguisherType and getProviderUser must therefore return non-null objects,
        // or binding throws.
        holder.getExtinguisherTypeNameView().setText(item.getExtinguisherType().getName());
        holder.getProviderUserNameView().setText(item.getProviderUser().getName());
        holder.getCylinderNumberView().setText(item.getCylinderNum());
        holder.getManufactureDateView().setText(item.getManufactureDate());
        holder.getDiscardDateView().setText(item.getDiscardDate());
        // Each optional field pairs a label with a value. Both are shown when the value is present
        // and both are set to GONE otherwise, so the row closes up with no blank gap. Both
        // branches must set visibility because a recycled row may still carry the opposite state
        // from its previous item.
        if (item.getSerialNumber() != null) {
            holder.getSerialNumberView().setText(item.getSerialNumber());
            holder.getSerialNumberLabel().setVisibility(View.VISIBLE);
            holder.getSerialNumberView().setVisibility(View.VISIBLE);
        } else {
            // The hidden value view keeps its old text; only the visibility stops it from showing.
            holder.getSerialNumberLabel().setVisibility(View.GONE);
            holder.getSerialNumberView().setVisibility(View.GONE);
        }

        if (item.getServiceNumber() != null) {
            holder.getServiceNumberView().setText(item.getServiceNumber());
            holder.getServiceNumberLabel().setVisibility(View.VISIBLE);
            holder.getServiceNumberView().setVisibility(View.VISIBLE);
        } else {
            holder.getServiceNumberLabel().setVisibility(View.GONE);
            holder.getServiceNumberView().setVisibility(View.GONE);
        }
        if (item.getServiceDate() != null) {
            holder.getServiceDateView().setText(item.getServiceDate());
            holder.getServiceDateLabel().setVisibility(View.VISIBLE);
            holder.getServiceDateView().setVisibility(View.VISIBLE);
        } else {
            holder.getServiceDateLabel().setVisibility(View.GONE);
            holder.getServiceDateView().setVisibility(View.GONE);
        }
        // One maintenance record controls four label/value pairs at once. Weight and pressure get
        // their unit appended after the value's string form, so a weight of 4 reads 4Kg and a
        // pressure of 1.2 reads 1.2MPa.
        if (item.getMaintenanceRecord() != null) {
            MaintenanceRecord mr = item.getMaintenanceRecord();
            holder.getWeightView().setText(mr.getWeight() + "Kg");
            holder.getPressureView().setText(mr.getPressure() + "MPa");
            holder.getWeixiuyuanNameView().setText(mr.getWeixiuyuanName());
            holder.getJianyanyuanNameView().setText(mr.getJianyanyuanName());
            holder.getWeightLabel().setVisibility(View.VISIBLE);
            holder.getWeightView().setVisibility(View.VISIBLE);
            holder.getPressureLabel().setVisibility(View.VISIBLE);
            holder.getPressureView().setVisibility(View.VISIBLE);
            holder.getWeixiuyuanLabel().setVisibility(View.VISIBLE);
            holder.getWeixiuyuanNameView().setVisibility(View.VISIBLE);
            holder.getJianyanyuanLabel().setVisibility(View.VISIBLE);
            holder.getJianyanyuanNameView().setVisibility(View.VISIBLE);
        } else {
            holder.getWeightLabel().setVisibility(View.GONE);
            holder.getWeightView().setVisibility(View.GONE);
            holder.getPressureLabel().setVisibility(View.GONE);
            holder.getPressureView().setVisibility(View.GONE);
            holder.getWeixiuyuanLabel().setVisibility(View.GONE);
            holder.getWeixiuyuanNameView().setVisibility(View.GONE);
            holder.getJianyanyuanLabel().setVisibility(View.GONE);
            holder.getJianyanyuanNameView().setVisibility(View.GONE);
        }
        // Only the storehouse's number is displayed. The label and value are hidden together when
        // there is no storehouse.
        if (item.getStoreHouse()!=null){
            holder.getStoreHouseView().setText(item.getStoreHouse().getNum());
            holder.getStoreHouseLabel().setVisibility(View.VISIBLE);
            holder.getStoreHouseView().setVisibility(View.VISIBLE);
        }else{
            holder.getStoreHouseLabel().setVisibility(View.GONE);
            holder.getStoreHouseView().setVisibility(View.GONE);
        }
        // The status has no label, so only its value view is toggled. A status name that
        // TextUtil.isBlank rejects hides the view just as a missing one would.
        if (!TextUtil.isBlank(item.getStatusName())) {
            holder.getStatusNameView().setText(item.getStatusName());
            holder.getStatusNameView().setVisibility(View.VISIBLE);
        } else {
            holder.getStatusNameView().setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        throw null;
    }

    public interface AbnormalMarker{

    }

    /**
     * Holds the row's child views so getView can rebind them without calling findViewById again.
     * Labels are kept apart from their values so a whole pair can be hidden together. Each setter
     * returns the view it assigns, and getView ignores that return value.
     */
    public class AbnormalHolder {
        private TextView indexView;

        private TextView serialNumberLabel;
        private TextView serialNumberView;
        private TextView extinguisherTypeNameView;
        private TextView providerUserNameView;
        private TextView cylinderNumberView;
        private TextView manufactureDateView;
        private TextView discardDateView;

        private TextView serviceNumberLabel;
        private TextView serviceNumberView;

        private TextView serviceDateLabel;
        private TextView serviceDateView;

        private TextView weightLabel;
        private TextView weightView;

        private TextView pressureLabel;
        private TextView pressureView;

        private TextView weixiuyuanLabel;
        private TextView weixiuyuanNameView;

        private TextView jianyanyuanLabel;
        private TextView jianyanyuanNameView;

        private TextView storeHouseLabel;
        private TextView storeHouseView;

        private TextView statusNameView;

        public TextView getExtinguisherTypeNameView() {
            return extinguisherTypeNameView;
        }

        public TextView setExtinguisherTypeNameView(TextView extinguisherTypeNameView) {
            return this.extinguisherTypeNameView = extinguisherTypeNameView;
        }

        public TextView getProviderUserNameView() {
            return providerUserNameView;
        }

        public TextView setProviderUserNameView(TextView providerUserNameView) {
            return this.providerUserNameView = providerUserNameView;
        }

        public TextView getCylinderNumberView() {
            return cylinderNumberView;
        }

        public TextView setCylinderNumberView(TextView cylinderNumberView) {
            return this.cylinderNumberView = cylinderNumberView;
        }

        public TextView getManufactureDateView() {
            return manufactureDateView;
        }

        public TextView setManufactureDateView(TextView manufactureDateView) {
            return this.manufactureDateView = manufactureDateView;
        }

        public TextView getDiscardDateView() {
            return discardDateView;
        }

        public TextView setDiscardDateView(TextView discardDateView) {
            return this.discardDateView = discardDateView;
        }

        public TextView getServiceNumberLabel() {
            return serviceNumberLabel;
        }

        public TextView setServiceNumberLabel(TextView customerRepairDetailLabel) {
            return this.serviceNumberLabel = customerRepairDetailLabel;
        }

        public TextView getServiceNumberView() {
            return serviceNumberView;
        }

        public TextView setServiceNumberView(TextView customerRepairDetailView) {
            return this.serviceNumberView = customerRepairDetailView;
        }

        public TextView getIndexView() {
            return indexView;
        }

        public TextView setIndexView(TextView indexView) {
            return this.indexView = indexView;
        }

        public TextView getSerialNumberLabel() {
            return serialNumberLabel;
        }

        public TextView getServiceDateLabel() {
            return serviceDateLabel;
        }

        public TextView setServiceDateLabel(TextView serviceDateLabel) {
            return this.serviceDateLabel = serviceDateLabel;
        }

        public TextView setSerialNumberLabel(TextView serialNumberLabel) {
            return this.serialNumberLabel = serialNumberLabel;
        }

        public TextView getSerialNumberView() {
            return serialNumberView;
        }

        public TextView setSerialNumberView(TextView serialNumberView) {
            return this.serialNumberView = serialNumberView;
        }

        public TextView getServiceDateView() {
            return serviceDateView;
        }

        public TextView setServiceDateView(TextView serviceDateView) {
            return this.serviceDateView = serviceDateView;
        }

        public TextView getWeightLabel() {
            return weightLabel;
        }

        public TextView setWeightLabel(TextView weightLabel) {
            return this.weightLabel = weightLabel;
        }

        public TextView getWeightView() {
            return weightView;
        }

        public TextView setWeightView(TextView weightView) {
            return this.weightView = weightView;
        }

        public TextView getPressureLabel() {
            return pressureLabel;
        }

        public TextView setPressureLabel(TextView pressureLabel) {
            return this.pressureLabel = pressureLabel;
        }

        public TextView getPressureView() {
            return pressureView;
        }

        public TextView setPressureView(TextView pressureView) {
            return this.pressureView = pressureView;
        }

        public TextView getWeixiuyuanLabel() {
            return weixiuyuanLabel;
        }

        public TextView setWeixiuyuanLabel(TextView weixiuyuanLabel) {
            return this.weixiuyuanLabel = weixiuyuanLabel;
        }

        public TextView getWeixiuyuanNameView() {
            return weixiuyuanNameView;
        }

        public TextView setWeixiuyuanNameView(TextView weixiuyuanNameView) {
            return this.weixiuyuanNameView = weixiuyuanNameView;
        }

        public TextView getJianyanyuanLabel() {
            return jianyanyuanLabel;
        }

        public TextView setJianyanyuanLabel(TextView jianyanyuanLabel) {
            return this.jianyanyuanLabel = jianyanyuanLabel;
        }

        public TextView getJianyanyuanNameView() {
            return jianyanyuanNameView;
        }

        public TextView setJianyanyuanNameView(TextView jianyanyuanNameView) {
            return this.jianyanyuanNameView = jianyanyuanNameView;
        }

        public TextView getStoreHouseLabel() {
            return storeHouseLabel;
        }

        public TextView setStoreHouseLabel(TextView storeHouseLabel) {
            return this.storeHouseLabel = storeHouseLabel;
        }

        public TextView getStoreHouseView() {
            return storeHouseView;
        }

        public TextView setStoreHouseView(TextView storeHouseView) {
            return this.storeHouseView = storeHouseView;
        }

        public TextView getStatusNameView() {
            return statusNameView;
        }

        public TextView setStatusNameView(TextView statusNameView) {
            return this.statusNameView = statusNameView;
        }
    }

}

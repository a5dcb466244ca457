/*
 * Fills a list with one row per extinguisher on a repair order, showing its type, provider, dates
 * and numbers, plus its maintenance readings when a maintenance record exists. getView inflates
 * the row layout only when no recycled view is given, caches the row's child views in a
 * RepairOrderViewHolder kept as the view's tag, and on every call rebinds text and visibility from
 * the item at that position. Rows are numbered downward from totalCount, so setTotalCount should
 * be called before the list draws. Users with the kuguan role get action buttons tagged with the
 * row position. Their clicks reach onClick, which hands the button to the
 * RepairOrderItemClickListener given to the constructor.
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

import com.melvoza.R;
import com.melvoza.model.Extinguisher;
import com.melvoza.model.MaintenanceRecord;
import com.melvoza.model.User;

import app.util.AppUtils;
import app.util.ResultCode;

import java.util.List;

/**
 * 描述：灭火器维修单数据适配器
 */
public class ExtinguisherRepairOrderAdapter extends BaseAdapter implements View.OnClickListener {


    /**
     * 声明所需组件
     */
    public List items;             //维修单数据
    public Context context;        //上下文环境
    public User currentUser;       //当前登录用户
    /**
     * Receives every action button click. The adapter itself is each button's OnClickListener and
     * forwards the clicked view here.
     */
    public RepairOrderItemClickListener listener;
    /**
     * Total number of records, used to number rows in descending order. It starts at 0 until
     * setTotalCount is called.
     */
    public Long totalCount;
    /**
     * Compared with ResultCode.STATUS_ENABLED and ResultCode.STATUS_DISABLED to decide whether the
     * chexiao button is offered on each row.
     */
    public Integer mode;

    /**
     * 构造函数
     *
     * @param items
     * @param context
     */
    public ExtinguisherRepairOrderAdapter(List items, Context context, RepairOrderItemClickListener listener, Integer mode) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        this.totalCount = Long.valueOf(0);
        this.mode = mode;
        //获取当前登录用户信息
        this.currentUser = AppUtils.getCurrentUser((Application) context.getApplicationContext());
    }

    public Long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Long totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public int getCount() {
        // Row count follows the live list. After the owner changes items, it must call
        // notifyDataSetChanged for the list to redraw.
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        System.out.println("\u5f00\u59cb\u6e32\u67d3\u706d\u706b\u5668\u2026\u2026");
        RepairOrderViewHolder holder;
        // A null view means there is no recycled row to reuse. Only then is the layout inflated
        // and each child looked up once, and the holder is stored in the view's tag so later binds
        // skip findViewById.
        if (view == null) {
            holder = new RepairOrderViewHolder();
            // Passing the parent with attachToRoot false lets the row take layout parameters from
            // the parent without being added to it, since the list adds rows itself.
            view = LayoutInflater.from(context).inflate(R.layout.layout_extinguisher_repair_order, viewGroup, false);
            holder.setIndex((TextView) view.findViewById(R.id.tv_index));
            holder.setLblSerialNumber((TextView) view.findViewById(R.id.lbl_serialNumber));
            holder.setSerialNumber((TextView) view.findViewById(R.id.serialNumber));
            holder.setExtinguisherTypeName((TextView) view.findViewById(R.id.extinguisherTypeName));
            holder.setProviderUserName((TextView) view.findViewById(R.id.providerUserName));
            holder.setLblCylinderNum((TextView) view.findViewById(R.id.lbl_cylinderNum));
            holder.setCylinderNumber((TextView) view.findViewById(R.id.cylinderNumber));
            holder.setManufactureDate((TextView) view.findViewById(R.id.manufactureDate));
            holder.setDiscardDate((TextView) view.findViewById(R.id.discardDate));
            holder.setLblServiceNumber((TextView) view.findViewById(R.id.lbl_serviceNumber));
            holder.setServiceNumber((TextView) view.findViewById(R.id.serviceNumber));
            holder.setLblServiceDate((TextView) view.findViewById(R.id.lbl_serviceDate));
            holder.setServiceDate((TextView) view.findViewById(R.id.serviceDate));
            holder.setLblWeight((TextView) view.findViewById(R.id.lbl_weight));
            holder.setWeight((TextView) view.findViewById(R.id.weight));
            holder.setLblPressure((TextView) view.findViewById(R.id.lbl_pressure));
            holder.setPressure((TextView) view.findViewById(R.id.pressure));
            holder.setLblWeixiuyuanName((TextView) view.findViewById(R.id.lbl_weixiuyuanName));
            holder.setWeixiuyuanName((TextView) view.findViewById(R.id.weixiuyuanName));
            holder.setLblJianyanyuanName((TextView) view.findViewById(R.id.lbl_jianyanyuanName));
            holder.setJianyanyuanName((TextView) view.findViewById(R.id.jianyanyuanName));
            holder.setLblScanTime((TextView) view.findViewById(R.id.lbl_scanTime));
            holder.setScanTime((TextView) view.findViewById(R.id.scanTime));
            holder.setBtnLose((Button) view.findViewById(R.id.btn_lose));
            holder.setBtnBaofei((Button) view.findViewById(R.id.btn_baofei));
            holder.setBtnChexiao((Button) view.findViewById(R.id.btn_chexiao));
            view.setTag(holder);
        } else {
            // A recycled row's holder still points at its child views, which show the previous
            // item's data until the code below rebinds them.
            holder = (RepairOrderViewHolder) view.getTag();
        }

        // The list must hold Extinguisher objects; any other element type fails this cast.
        Extinguisher extinguisher = (Extinguisher) items.get(i);
        // Counts down from the total. With totalCount 25, position 0 shows 25 and position 24
        // shows 1.
        holder.getIndex().setText(String.valueOf(getTotalCount() - i));
        // Every extinguisher is expected to carry a type and a provider user, because both are
        // read here without a null check.
        holder.getExtinguisherTypeName().setText(extinguisher.getExtinguisherType().getName());
        holder.getProviderUserName().setText(extinguisher.getProviderUser().getName());

        // Each optional field sets visibility in both branches because a recycled row may have
        // shown or hidden it for an earlier item. A null value hides the caption and the value,
        // leaving the old text unseen rather than cleared.
        if (extinguisher.getCylinderNum() != null) {
            holder.getCylinderNumber().setText(extinguisher.getCylinderNum());
            holder.getLblCylinderNum().setVisibility(View.VISIBLE);
            holder.getCylinderNumber().setVisibility(View.VISIBLE);
        } else {
            holder.getLblCylinderNum().setVisibility(View.GONE);
            holder.getCylinderNumber().setVisibility(View.GONE);
        }

        // Dates are shown exactly as the model returns them, with no formatting and no null check.
        holder.getManufactureDate().setText(extinguisher.getManufactureDate());
        holder.getDiscardDate().setText(extinguisher.getDiscardDate());

        if (extinguisher.getSerialNumber() != null) {
            holder.getSerialNumber().setText(extinguisher.getSerialNumber());
            holder.getLblSerialNumber().setVisibility(View.VISIBLE);
            holder.getSerialNumber().setVisibility(View.VISIBLE);
        } else {
            holder.getLblSerialNumber().setVisibility(View.GONE);
            holder.getSerialNumber().setVisibility(View.GONE);
        }

        if (extinguisher.getServiceNumber() != null) {
            holder.getServiceNumber().setText(extinguisher.getServiceNumber());
            holder.getLblServiceNumber().setVisibility(View.VISIBLE);
            holder.getServiceNumber().setVisibility(View.VISIBLE);
        } else {
            holder.getLblServiceNumber().setVisibility(View.GONE);
            holder.getServiceNumber().setVisibility(View.GONE);
        }

        if (extinguisher.getServiceDate() != null) {
            holder.getServiceDate().setText(extinguisher.getServiceDate());
            holder.getLblServiceDate().setVisibility(View.VISIBLE);
            holder.getServiceDate().setVisibility(View.VISIBLE);
        } else {
            holder.getLblServiceDate().setVisibility(View.GONE);
            holder.getServiceDate().setVisibility(View.GONE);
        }

        // The four maintenance readings are shown or hidden as one group, decided only by whether
        // a maintenance record exists. For example, a weight of 4.5 shows as 4.5Kg and a pressure
        // of 1.2 as 1.2MPa.
        if (extinguisher.getMaintenanceRecord() != null) {
            MaintenanceRecord maintenanceRecord = extinguisher.getMaintenanceRecord();
            holder.getWeight().setText(maintenanceRecord.getWeight() + "Kg");
            holder.getPressure().setText(maintenanceRecord.getPressure() + "MPa");
            holder.getWeixiuyuanName().setText(maintenanceRecord.getWeixiuyuanName());
            holder.getJianyanyuanName().setText(maintenanceRecord.getJianyanyuanName());

            holder.getLblWeight().setVisibility(View.VISIBLE);
            holder.getWeight().setVisibility(View.VISIBLE);
            holder.getLblPressure().setVisibility(View.VISIBLE);
            holder.getPressure().setVisibility(View.VISIBLE);
            holder.getLblWeixiuyuanName().setVisibility(View.VISIBLE);
            holder.getWeixiuyuanName().setVisibility(View.VISIBLE);
            holder.getLblJianyanyuanName().setVisibility(View.VISIBLE);
            holder.getJianyanyuanName().setVisibility(View.VISIBLE);
        } else {
            holder.getLblWeight().setVisibility(View.GONE);
            holder.getWeight().setVisibility(View.GONE);
            holder.getLblPressure().setVisibility(View.GONE);
            holder.getPressure().setVisibility(View.GONE);
            holder.getLblWeixiuyuanName().setVisibility(View.GONE);
            holder.getWeixiuyuanName().setVisibility(View.GONE);
            holder.getLblJianyanyuanName().setVisibility(View.GONE);
            holder.getJianyanyuanName().setVisibility(View.GONE);
        }

        if (extinguisher.getScanTime() != null) {
            holder.getScanTime().setText(extinguisher.getScanTime());
            holder.getLblScanTime().setVisibility(View.VISIBLE);
            holder.getScanTime().setVisibility(View.VISIBLE);
        } else {
            holder.getLblScanTime().setVisibility(View.GONE);
            holder.getScanTime().setVisibility(View.GONE);
        }

        // Only users with the kuguan role see action buttons. For everyone else all three are
        // hidden, so a recycled row cannot keep buttons from an earlier bind.
        if (this.currentUser.hasRole("kuguan")) {
            // The position stored as the tag is how the listener finds the clicked item, through
            // view.getTag(). It is rewritten on each bind because a recycled button still carries
            // the old row's position.
            holder.getBtnLose().setTag(i);
            holder.getBtnLose().setOnClickListener(this);
            holder.getBtnLose().setVisibility(View.VISIBLE);

            holder.getBtnBaofei().setTag(i);
            // All buttons on all rows share this adapter as their OnClickListener, so a single
            // onClick serves them all. The listener can tell the three kinds apart by view id.
            holder.getBtnBaofei().setOnClickListener(this);
            holder.getBtnBaofei().setVisibility(View.VISIBLE);

            // The mode decides the chexiao button: with STATUS_ENABLED it is tagged, wired and
            // shown, and with STATUS_DISABLED it is hidden.
            if (this.mode == ResultCode.STATUS_ENABLED) {
                holder.getBtnChexiao().setTag(i);
                holder.getBtnChexiao().setOnClickListener(this);
                holder.getBtnChexiao().setVisibility(View.VISIBLE);
            } else if (this.mode == ResultCode.STATUS_DISABLED) {
                holder.getBtnChexiao().setVisibility(View.GONE);
            }
        } else {
            holder.getBtnLose().setVisibility(View.GONE);
            holder.getBtnBaofei().setVisibility(View.GONE);
            holder.getBtnChexiao().setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onClick(View view) {
        // Passes the clicked button straight on. The listener comes from the constructor and is
        // never checked here, so it must not be null if buttons are shown.
        this.listener.itemClick(view);
    }

    /**
     * Callback for row buttons. The View argument is the clicked Button, and its tag is the
     * Integer row position set in getView.
     */
    public interface RepairOrderItemClickListener {
        public void itemClick(View view);
    }

    /**
     * Holds one row's child views so that findViewById runs only when the row is inflated. Its
     * private accessors are still reachable from the enclosing adapter because it is an inner
     * class.
     */
    public class RepairOrderViewHolder {

        private TextView index;
        /**
         * Fields prefixed lbl are captions, which getView shows or hides together with the value
         * view that follows them.
         */
        private TextView lblSerialNumber;
        private TextView serialNumber;
        private TextView extinguisherTypeName;
        private TextView providerUserName;
        private TextView lblCylinderNum;
        private TextView cylinderNumber;
        private TextView manufactureDate;
        private TextView discardDate;
        private TextView lblServiceNumber;
        private TextView serviceNumber;
        private TextView lblServiceDate;
        private TextView serviceDate;
        private TextView lblWeight;
        private TextView weight;
        private TextView lblPressure;
        private TextView pressure;
        private TextView lblWeixiuyuanName;
        private TextView weixiuyuanName;
        private TextView lblJianyanyuanName;
        private TextView jianyanyuanName;
        private TextView lblScanTime;
        private TextView scanTime;

        /**
         * Action buttons, shown only for the kuguan role and tagged with the row position on each
         * bind.
         */
        private Button btnLose;
        private Button btnBaofei;
        private Button btnChexiao;

        private TextView getIndex() {
            return index;
        }

        private void setIndex(TextView index) {
            this.index = index;
        }

        private TextView getLblSerialNumber() {
            return lblSerialNumber;
        }

        private void setLblSerialNumber(TextView lblSerialNumber) {
            this.lblSerialNumber = lblSerialNumber;
        }

        private TextView getSerialNumber() {
            return serialNumber;
        }

        private void setSerialNumber(TextView serialNumber) {
            this.serialNumber = serialNumber;
        }

        private TextView getLblServiceNumber() {
            return lblServiceNumber;
        }

        private void setLblServiceNumber(TextView lblServiceNumber) {
            this.lblServiceNumber = lblServiceNumber;
        }

        private TextView getServiceNumber() {
            return serviceNumber;
        }

        private void setServiceNumber(TextView serviceNumber) {
            this.serviceNumber = serviceNumber;
        }

        private TextView getLblCylinderNum() {
            return lblCylinderNum;
        }

        private void setLblCylinderNum(TextView lblCylinderNum) {
            this.lblCylinderNum = lblCylinderNum;
        }

        private TextView getCylinderNumber() {
            return cylinderNumber;
        }

        private void setCylinderNumber(TextView cylinderNumber) {
            this.cylinderNumber = cylinderNumber;
        }

        private TextView getManufactureDate() {
            return manufactureDate;
        }

        private void setManufactureDate(TextView manufactureDate) {
            this.manufactureDate = manufactureDate;
        }

        private TextView getDiscardDate() {
            return discardDate;
        }

        private void setDiscardDate(TextView discardDate) {
            this.discardDate = discardDate;
        }

        private TextView getExtinguisherTypeName() {
            return extinguisherTypeName;
        }

        private void setExtinguisherTypeName(TextView extinguisherTypeName) {
            this.extinguisherTypeName = extinguisherTypeName;
        }

        private TextView getProviderUserName() {
            return providerUserName;
        }

        private void setProviderUserName(TextView providerUserName) {
            this.providerUserName = providerUserName;
        }

        private TextView getLblServiceDate() {
            return lblServiceDate;
        }

        private void setLblServiceDate(TextView lblServiceDate) {
            this.lblServiceDate = lblServiceDate;
        }

        private TextView getServiceDate() {
            return serviceDate;
        }

        private void setServiceDate(TextView serviceDate) {
            this.serviceDate = serviceDate;
        }

        private TextView getLblWeight() {
            return lblWeight;
        }

        private void setLblWeight(TextView lblWeight) {
            this.lblWeight = lblWeight;
        }

        private TextView getWeight() {
            return weight;
        }

        private void setWeight(TextView weight) {
            this.weight = weight;
        }

        private TextView getLblPressure() {
            return lblPressure;
        }

        private void setLblPressure(TextView lblPressure) {
            this.lblPressure = lblPressure;
        }

        private TextView getPressure() {
            return pressure;
        }

        private void setPressure(TextView pressure) {
            this.pressure = pressure;
        }

        private TextView getLblWeixiuyuanName() {
            return lblWeixiuyuanName;
        }

        private void setLblWeixiuyuanName(TextView lblWeixiuyuanName) {
            this.lblWeixiuyuanName = lblWeixiuyuanName;
        }

        private TextView getWeixiuyuanName() {
            return weixiuyuanName;
        }

        private void setWeixiuyuanName(TextView weixiuyuanName) {
            this.weixiuyuanName = weixiuyuanName;
        }

        private TextView getLblJianyanyuanName() {
            return lblJianyanyuanName;
        }

        private void setLblJianyanyuanName(TextView lblJianyanyuanName) {
            this.lblJianyanyuanName = lblJianyanyuanName;
        }

        private TextView getJianyanyuanName() {
            return jianyanyuanName;
        }

        private void setJianyanyuanName(TextView jianyanyuanName) {
            this.jianyanyuanName = jianyanyuanName;
        }

        private TextView getLblScanTime() {
            return lblScanTime;
        }

        private void setLblScanTime(TextView lblScanTime) {
            this.lblScanTime = lblScanTime;
        }

        private TextView getScanTime() {
            return scanTime;
        }

        private void setScanTime(TextView scanTime) {
            this.scanTime = scanTime;
        }

        private Button getBtnLose() {
            return btnLose;
        }

        private void setBtnLose(Button btnLose) {
            this.btnLose = btnLose;
        }

        private Button getBtnBaofei() {
            return btnBaofei;
        }

        private void setBtnBaofei(Button btnBaofei) {
            this.btnBaofei = btnBaofei;
        }

        private Button getBtnChexiao() {
            return btnChexiao;
        }

        private void setBtnChexiao(Button btnChexiao) {
            this.btnChexiao = btnChexiao;
        }

    }
}

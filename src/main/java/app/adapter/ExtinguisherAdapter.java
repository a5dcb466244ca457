/*
 * Binds a list of Extinguisher objects to rows of a ListView-style widget. It reuses inflated row
 * views through ExtinguisherHolder, so each row's TextViews and button are looked up only once.
 * getView fills each row from one item, numbers rows down from the value given to setTotal, and
 * hides caption/value pairs whose data is absent. When editing is allowed and the user read in the
 * constructor has the "kuguan" role, each row shows a button. Clicks on that button reach onClick,
 * which hands the button to the ExtinguisherItemClickListener. The list is held by reference, so
 * callers change it and then call notifyDataSetChanged themselves.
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
import app.util.TextUtil;

import com.melvoza.R;
import com.melvoza.model.Extinguisher;
import com.melvoza.model.MaintenanceRecord;
import com.melvoza.model.User;

import java.util.List;

/**
 * getView registers this adapter as the click listener of each sign-lose button it shows, so
 * onClick receives that button as its view.
 */
public class ExtinguisherAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Callback for row button clicks: itemClick receives the clicked button, and the button's tag
     * holds the row position as an Integer set in getView.
     */
    public static interface ExtinguisherItemClickListener {
        void itemClick(View itemView);
    }

    /**
     * Caches the views of one inflated row and is stored as the row view's tag, so a recycled row
     * skips findViewById. Each static setter stores a view into the given holder and returns that
     * same view, and each getter reads it back. The fields are public, and getView reads
     * lblScanTime directly as well as through the accessors.
     */
    public static class ExtinguisherHolder {
        public static TextView setLblScanTime(ExtinguisherHolder extinguisherHolder, TextView tv_lbl_scanTime) {
            extinguisherHolder.lblScanTime = tv_lbl_scanTime;
            return tv_lbl_scanTime;
        }

        public static TextView setExtinguisherTypeName(ExtinguisherHolder extinguisherHolder, TextView tv_extinguisherTypeName) {
            extinguisherHolder.extinguisherTypeName = tv_extinguisherTypeName;
            return tv_extinguisherTypeName;
        }

        public static TextView getScanTime(ExtinguisherHolder holder) {
            return holder.scanTime;
        }

        public static TextView setScanTime(ExtinguisherHolder holder, TextView scanTime) {
            holder.scanTime = scanTime;
            return scanTime;
        }

        public static Button getSignLoseButton(ExtinguisherHolder holder) {
            return holder.signLoseButton;
        }

        public static Button setSignLoseButton(ExtinguisherHolder holder, Button signLoseButton) {
            holder.signLoseButton = signLoseButton;
            return signLoseButton;
        }

        public static TextView getProviderUserName(ExtinguisherHolder holder) {
            return holder.providerUserName;
        }

        public static TextView setProviderUserName(ExtinguisherHolder holder, TextView providerUserName) {
            holder.providerUserName = providerUserName;
            return providerUserName;
        }

        public static TextView getLblCylinderNum(ExtinguisherHolder holder) {
            return holder.lblCylinderNum;
        }

        public static TextView setLblCylinderNum(ExtinguisherHolder holder,
                                                 TextView lblCylinderNum) {
            holder.lblCylinderNum = lblCylinderNum;
            return lblCylinderNum;
        }

        public static TextView getCylinderNum(ExtinguisherHolder holder) {
            return holder.cylinderNum;
        }


        public static TextView setCylinderNum(ExtinguisherHolder holder, TextView cylinderNum) {
            holder.cylinderNum = cylinderNum;
            return cylinderNum;
        }

        public static TextView getManufactureDate(ExtinguisherHolder holder) {
            return holder.manufactureDate;
        }

        public static TextView setManufactureDate(ExtinguisherHolder holder, TextView manufactureDate) {
            holder.manufactureDate = manufactureDate;
            return manufactureDate;
        }

        public static TextView getDiscardDate(ExtinguisherHolder holder) {
            return holder.discardDate;
        }

        public static TextView setDiscardDate(ExtinguisherHolder holder, TextView discardDate) {
            holder.discardDate = discardDate;
            return discardDate;
        }

        public static TextView getLblServiceNumber(ExtinguisherHolder holder) {
            return holder.lblServiceNumber;
        }

        public static TextView setLblServiceNumber(ExtinguisherHolder holder, TextView lblServiceNumber) {
            holder.lblServiceNumber = lblServiceNumber;
            return lblServiceNumber;
        }

        public static TextView getServiceNumber(ExtinguisherHolder holder) {
            return holder.serviceNumber;
        }

        public static TextView setServiceNumber(ExtinguisherHolder holder, TextView serviceNumber) {
            holder.serviceNumber = serviceNumber;
            return serviceNumber;
        }

        public static TextView getIndex(ExtinguisherHolder holder) {
            return holder.index;
        }

        public static TextView setIndex(ExtinguisherHolder holder, TextView index) {
            holder.index = index;
            return index;
        }

        public static TextView getSerialNumber(ExtinguisherHolder holder) {
            return holder.serialNumber;
        }

        public static TextView setSerialNumber(ExtinguisherHolder holder,
                                               TextView serialNumber) {
            holder.serialNumber = serialNumber;
            return serialNumber;
        }

        public static TextView getLblServiceDate(ExtinguisherHolder holder) {
            return holder.lblServiceDate;
        }

        public static TextView setLblServiceDate(ExtinguisherHolder holder, TextView lblServiceDate) {
            holder.lblServiceDate = lblServiceDate;
            return lblServiceDate;
        }

        public static TextView getServiceDate(ExtinguisherHolder holder) {
            return holder.serviceDate;
        }

        public static TextView setServiceDate(ExtinguisherHolder holder, TextView serviceDate) {
            holder.serviceDate = serviceDate;
            return serviceDate;
        }

        public static TextView getLblWeight(ExtinguisherHolder holder) {
            return holder.lblWeight;
        }

        public static TextView setLblWeight(ExtinguisherHolder holder, TextView lblWeight) {
            holder.lblWeight = lblWeight;
            return lblWeight;
        }

        public static TextView getWeight(ExtinguisherHolder holder) {
            return holder.weight;
        }

        public static TextView setWeight(ExtinguisherHolder holder, TextView weight) {
            holder.weight = weight;
            return weight;
        }

        public static TextView getLblPressure(ExtinguisherHolder holder) {
            return holder.lblPressure;
        }

        public static TextView setLblPressure(ExtinguisherHolder holder, TextView lblPressure) {
            holder.lblPressure = lblPressure;
            return lblPressure;
        }

        public static TextView getPressure(ExtinguisherHolder holder) {
            return holder.pressure;
        }

        public static TextView setPressure(ExtinguisherHolder holder, TextView pressure) {
            holder.pressure = pressure;
            return pressure;
        }

        public static TextView getLblWeixiuyuanName(ExtinguisherHolder holder) {
            return holder.lblWeixiuyuanName;
        }

        public static TextView setLblWeixiuyuanName(ExtinguisherHolder holder, TextView lblWeixiuyuanName) {
            holder.lblWeixiuyuanName = lblWeixiuyuanName;
            return lblWeixiuyuanName;
        }

        public static TextView getWeixiuyuanName(ExtinguisherHolder holder) {
            return holder.weixiuyuanName;
        }

        public static TextView setWeixiuyuanName(ExtinguisherHolder holder,
                                                 TextView weixiuyuanName) {
            holder.weixiuyuanName = weixiuyuanName;
            return weixiuyuanName;
        }

        public static TextView getLblJianyanyuanName(ExtinguisherHolder holder) {
            return holder.lblJianyanyuanName;
        }

        public static TextView setLblJianyanyuanName(ExtinguisherHolder holder, TextView lblJianyanyuanName) {
            holder.lblJianyanyuanName = lblJianyanyuanName;
            return lblJianyanyuanName;
        }

        public static TextView getJianyanyuanName(ExtinguisherHolder holder) {
            return holder.jianyanyuanName;
        }

        public static TextView setJianyanyuanName(ExtinguisherHolder holder, TextView jianyanyuanName) {
            holder.jianyanyuanName = jianyanyuanName;
            return jianyanyuanName;
        }

        public static TextView getExtinguisherTypeName(ExtinguisherHolder holder) {
            return holder.extinguisherTypeName;
        }


        /**
         * Row number view, filled with total minus position on every bind.
         */
        public TextView index;
        public TextView serialNumber;
        public TextView extinguisherTypeName;
        public TextView providerUserName;
        /**
         * Each lbl-prefixed field is the caption for the value view declared after it; getView
         * always shows or hides the two together.
         */
        public TextView lblCylinderNum;
        public TextView cylinderNum;
        public TextView manufactureDate;
        public TextView discardDate;
        public TextView lblServiceNumber;
        public TextView serviceNumber;
        public TextView lblServiceDate;
        public TextView serviceDate;
        public TextView lblWeight;
        public TextView weight;
        public TextView lblPressure;
        public TextView pressure;
        public TextView lblWeixiuyuanName;
        public TextView weixiuyuanName;
        public TextView lblJianyanyuanName;
        public TextView jianyanyuanName;
        public TextView lblScanTime;
        public TextView scanTime;
        /**
         * Visible only when canEdit is true and the current user has the "kuguan" role; its tag
         * carries the row position.
         */
        public Button signLoseButton;


    }

    /**
     * Raw list held by reference; getView casts each element to Extinguisher, so any other element
     * type throws ClassCastException there.
     */
    public List items;
    public Context context;
    public ExtinguisherItemClickListener listener;
    /**
     * Starting value for the downward row numbering. It begins at 0, so call setTotal with a
     * non-null value before rows are bound, or the numbers run 0, -1, -2 and so on.
     */
    public Long total;
    public boolean canEdit = true;
    /**
     * Set only in the constructor. getView calls hasRole on it whenever canEdit is true, so it
     * must be non-null in that case.
     */
    public User currentUser;

    /**
     * The Boolean canEdit is unboxed into the primitive field, so passing null throws
     * NullPointerException. The application context is cast to Application before the current user
     * is looked up, so the context must supply one.
     */
    public ExtinguisherAdapter(List items, Boolean canEdit, Context context, ExtinguisherItemClickListener l) {

        this.items = items;
        this.context = context;
        this.listener = l;
        this.total = Long.valueOf(0L);
        this.canEdit = canEdit;
        this.currentUser = AppUtils.getCurrentUser((Application) context.getApplicationContext());
    }

    public Long getTotal() {
        return total;
    }

    /**
     * Affects only rows bound after the call; rows already drawn keep their numbers until the list
     * redraws, for example after notifyDataSetChanged.
     */
    public void setTotal(Long total) {
        this.total = total;
    }

    @Override
    public int getCount() {
        return items.size();

    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The id is just the position, so ids do not follow an item when the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Either inflates a new row and caches its views in a fresh holder, or takes the holder from
     * convertView's tag. It then rewrites every text and visibility, because a recycled row still
     * shows the previous item's values.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Prints a fixed message to standard output on every row bind.
        System.out.println("开始渲染灭火器……");

        ExtinguisherHolder holder = null;
        if (convertView == null) {
            holder = new ExtinguisherHolder();
            // With attachToRoot set to false, parent supplies only layout parameters, and the list
            // view adds the returned row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_extinguisher_contract, parent, false);
            ExtinguisherHolder.setIndex(holder, (TextView) convertView.findViewById(R.id.tv_index));
            ExtinguisherHolder.setSerialNumber(holder, (TextView) convertView
                    .findViewById(R.id.serialNumber));

            ExtinguisherHolder.setExtinguisherTypeName(holder, (TextView) convertView
                    .findViewById(R.id.extinguisherTypeName));

            ExtinguisherHolder.setProviderUserName(holder, (TextView) convertView
                    .findViewById(R.id.providerUserName));

            ExtinguisherHolder.setLblCylinderNum(holder, (TextView) convertView
                    .findViewById(R.id.lbl_cylinderNum));

            ExtinguisherHolder.setCylinderNum(holder, (TextView) convertView
                    .findViewById(R.id.cylinderNum));

            ExtinguisherHolder.setManufactureDate(holder, (TextView) convertView
                    .findViewById(R.id.manufactureDate));

            ExtinguisherHolder.setDiscardDate(holder, (TextView) convertView
                    .findViewById(R.id.discardDate));

            ExtinguisherHolder.setLblServiceNumber(holder, (TextView) convertView
                    .findViewById(R.id.lbl_serviceNumber));

            ExtinguisherHolder.setServiceNumber(holder, (TextView) convertView
                    .findViewById(R.id.serviceNumber));

            ExtinguisherHolder.setLblServiceDate(holder, (TextView) convertView
                    .findViewById(R.id.lbl_serviceDate));

            ExtinguisherHolder.setServiceDate(holder, (TextView) convertView
                    .findViewById(R.id.serviceDate));

            ExtinguisherHolder.setLblWeight(holder, (TextView) convertView
                    .findViewById(R.id.lbl_weight));

            ExtinguisherHolder.setWeight(holder, (TextView) convertView
                    .findViewById(R.id.weight));

            ExtinguisherHolder.setLblPressure(holder, (TextView) convertView
                    .findViewById(R.id.lbl_pressure));

            ExtinguisherHolder.setPressure(holder, (TextView) convertView
                    .findViewById(R.id.pressure));

            ExtinguisherHolder.setLblWeixiuyuanName(holder, (TextView) convertView
                    .findViewById(R.id.lbl_weixiuyuanName));

            ExtinguisherHolder.setWeixiuyuanName(holder, (TextView) convertView
                    .findViewById(R.id.weixiuyuanName));

            ExtinguisherHolder.setLblJianyanyuanName(holder, (TextView) convertView
                    .findViewById(R.id.lbl_jianyanyuanName));

            ExtinguisherHolder.setJianyanyuanName(holder, (TextView) convertView
                    .findViewById(R.id.jianyanyuanName));

            ExtinguisherHolder.setLblScanTime(holder, (TextView) convertView
                    .findViewById(R.id.lbl_scanTime));

            ExtinguisherHolder.setScanTime(holder, (TextView) convertView
                    .findViewById(R.id.scanTime));

            ExtinguisherHolder.setSignLoseButton(holder, (Button) convertView
                    .findViewById(R.id.btn_sign_lose));

            // The tag is the only link back to the holder; the else branch casts it, so
            // convertView must come from this adapter's own layout.
            convertView.setTag(holder);
        } else {
            holder = (ExtinguisherHolder) convertView.getTag();
        }

        // Example: with total 120, the row at position 0 shows 120 and the row at position 5 shows
        // 115. getTotal() is unboxed for the subtraction, so a null total throws.
        Extinguisher extinguisher = (Extinguisher) items.get(position);
        // Rows are numbered counting down from the total
        ExtinguisherHolder.getIndex(holder).setText(String.valueOf(getTotal() - position));
        ExtinguisherHolder.getSerialNumber(holder).setText(extinguisher.getSerialNumber());

        // The extinguisher type here and the provider user below are dereferenced without checks,
        // so both must be non-null for every item.
        ExtinguisherHolder.getExtinguisherTypeName(holder).setText(
                extinguisher.getExtinguisherType().getName());

        ExtinguisherHolder.getProviderUserName(holder).setText(extinguisher.getProviderUser().getName());

        // The cylinder pair is hidden by TextUtil.isBlank rather than a null check. It can
        // therefore hide a non-null value that isBlank rejects, which the service number and
        // service date checks below never do.
        if (!TextUtil.isBlank(extinguisher.getCylinderNum())) {
            ExtinguisherHolder.getCylinderNum(holder).setText(extinguisher.getCylinderNum());
            ExtinguisherHolder.getLblCylinderNum(holder).setVisibility(View.VISIBLE);
            ExtinguisherHolder.getCylinderNum(holder).setVisibility(View.VISIBLE);
        } else {
            // Text is left unchanged when hidden; the stale value cannot be seen and is
            // overwritten the next time this row shows a cylinder number.
            ExtinguisherHolder.getLblCylinderNum(holder).setVisibility(View.GONE);
            ExtinguisherHolder.getCylinderNum(holder).setVisibility(View.GONE);
        }

        // Both dates are always visible and passed straight to setText, with no absence handling.
        ExtinguisherHolder.getManufactureDate(holder).setText(extinguisher.getManufactureDate());
        ExtinguisherHolder.getDiscardDate(holder).setText(extinguisher.getDiscardDate());
        if (extinguisher.getServiceNumber() != null) {

            ExtinguisherHolder.getServiceNumber(holder).setText(extinguisher.getServiceNumber());
            ExtinguisherHolder.getLblServiceNumber(holder).setVisibility(View.VISIBLE);
            ExtinguisherHolder.getServiceNumber(holder).setVisibility(View.VISIBLE);
        } else {
            ExtinguisherHolder.getLblServiceNumber(holder).setVisibility(View.GONE);
            ExtinguisherHolder.getServiceNumber(holder).setVisibility(View.GONE);
        }

        if (extinguisher.getServiceDate() != null) {

            ExtinguisherHolder.getServiceDate(holder).setText(extinguisher.getServiceDate());
            ExtinguisherHolder.getLblServiceDate(holder).setVisibility(View.VISIBLE);
            ExtinguisherHolder.getServiceDate(holder).setVisibility(View.VISIBLE);
        } else {
            ExtinguisherHolder.getLblServiceDate(holder).setVisibility(View.GONE);
            ExtinguisherHolder.getServiceDate(holder).setVisibility(View.GONE);
        }

        // One maintenance record drives four caption/value pairs at once: all are shown with its
        // data, or all are hidden.
        if (extinguisher.getMaintenanceRecord() != null) {
            MaintenanceRecord maintenanceRecord = extinguisher.getMaintenanceRecord();
            // Units are appended by string concatenation; for example, a weight of 4 becomes "4Kg"
            // and a pressure of 1.2 becomes "1.2MPa".
            ExtinguisherHolder.getWeight(holder).setText(maintenanceRecord.getWeight() + "Kg");
            ExtinguisherHolder.getPressure(holder).setText(maintenanceRecord.getPressure() + "MPa");
            ExtinguisherHolder.getWeixiuyuanName(holder).setText(maintenanceRecord.getWeixiuyuanName());
            ExtinguisherHolder.getJianyanyuanName(holder).setText(maintenanceRecord.getJianyanyuanName());

            ExtinguisherHolder.getLblWeight(holder).setVisibility(View.VISIBLE);
            ExtinguisherHolder.getWeight(holder).setVisibility(View.VISIBLE);
            ExtinguisherHolder.getLblPressure(holder).setVisibility(View.VISIBLE);
            ExtinguisherHolder.getPressure(holder).setVisibility(View.VISIBLE);
            ExtinguisherHolder.getLblWeixiuyuanName(holder).setVisibility(View.VISIBLE);
            ExtinguisherHolder.getWeixiuyuanName(holder).setVisibility(View.VISIBLE);
            ExtinguisherHolder.getLblJianyanyuanName(holder).setVisibility(View.VISIBLE);
            ExtinguisherHolder.getJianyanyuanName(holder).setVisibility(View.VISIBLE);
        } else {
            ExtinguisherHolder.getLblWeight(holder).setVisibility(View.GONE);
            ExtinguisherHolder.getWeight(holder).setVisibility(View.GONE);
            ExtinguisherHolder.getLblPressure(holder).setVisibility(View.GONE);
            ExtinguisherHolder.getPressure(holder).setVisibility(View.GONE);
            ExtinguisherHolder.getLblWeixiuyuanName(holder).setVisibility(View.GONE);
            ExtinguisherHolder.getWeixiuyuanName(holder).setVisibility(View.GONE);
            ExtinguisherHolder.getLblJianyanyuanName(holder).setVisibility(View.GONE);
            ExtinguisherHolder.getJianyanyuanName(holder).setVisibility(View.GONE);
        }

        // The scan-time caption is reached through the public field rather than a getter; the
        // effect is the same as the other pairs.
        if (extinguisher.getScanTime() != null) {

            ExtinguisherHolder.getScanTime(holder).setText(extinguisher.getScanTime());
            holder.lblScanTime.setVisibility(View.VISIBLE);
            ExtinguisherHolder.getScanTime(holder).setVisibility(View.VISIBLE);
        } else {
            holder.lblScanTime.setVisibility(View.GONE);
            ExtinguisherHolder.getScanTime(holder).setVisibility(View.GONE);
        }

        // The "sign lose" button is only offered to users with the "kuguan" role when editing is allowed
        if (this.canEdit) {
            // The tag is set again on every bind, so a recycled button reports the row it
            // currently shows, not the row it was created for.
            if (this.currentUser.hasRole("kuguan")) {
                ExtinguisherHolder.getSignLoseButton(holder).setTag(position);
                ExtinguisherHolder.getSignLoseButton(holder).setOnClickListener(this);
                ExtinguisherHolder.getSignLoseButton(holder).setVisibility(View.VISIBLE);
            } else {
                // A hidden button keeps its old tag and listener, but a GONE view receives no
                // clicks.
                ExtinguisherHolder.getSignLoseButton(holder).setVisibility(View.GONE);
            }
        } else {
            ExtinguisherHolder.getSignLoseButton(holder).setVisibility(View.GONE);
        }


        return convertView;
    }


    @Override
    public void onClick(View v) {
        // Forwards the clicked button unchanged; the listener reads its Integer tag to find the
        // row. A null listener throws NullPointerException here.
        this.listener.itemClick(v);

    }

}

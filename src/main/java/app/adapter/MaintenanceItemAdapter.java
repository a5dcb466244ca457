/*
 * Binds maintenance records to numbered list rows and reuses inflated rows through a holder kept
 * in each row's tag. Each row shows the provider, type, quantity, pressure, weight, two staff
 * names, the maintenance date, and the applicant with the apply time, all built as text from the
 * record's getters. A delete button in each row carries its position as the tag and forwards
 * clicks to a listener set through setItemClickListener. setReadOnly decides whether those buttons
 * are shown.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melvoza.R;
import com.melvoza.model.MaintenanceItem;

import java.util.List;

public class MaintenanceItemAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Elements are cast to MaintenanceItem in getView.
     */
    public List items;
    public Context context;
    public MaintenanceItemClickListener listener;
    /**
     * Defaults to true, so delete buttons stay hidden until setReadOnly(false) is called. A change
     * takes effect only when rows are next bound, for example after notifyDataSetChanged.
     */
    public boolean readOnly = true;

    public MaintenanceItemAdapter(List items, Context context){
        this.items = items;
        this.context = context;
    }

    /**
     * Must be set before any delete button can be clicked, because onClick calls the listener
     * without a null check.
     */
    public void setItemClickListener(MaintenanceItemClickListener listener) {
        this.listener = listener;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        MaintenanceItemViewHolder viewHolder = null;
        // Inflates the row and caches its eleven child views in a new holder on first use.
        // Recycled rows read the holder back from the tag.
        if (convertView == null) {
            viewHolder = new MaintenanceItemViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_maintenance_item, parent, false);
            viewHolder.indexView = (TextView) convertView.findViewById(R.id.tv_index);
            viewHolder.providerView = (TextView) convertView.findViewById(R.id.val_providerUser);
            viewHolder.extinguisherTypeView = (TextView) convertView.findViewById(R.id.val_extinguisherType);
            viewHolder.quantityView = (TextView) convertView.findViewById(R.id.val_quantity);
            viewHolder.pressureView = (TextView) convertView.findViewById(R.id.val_presure);
            viewHolder.weightView = (TextView) convertView.findViewById(R.id.val_weight);
            viewHolder.technicianView = (TextView) convertView.findViewById(R.id.val_weixiuyuanName);
            viewHolder.inspectorView = (TextView) convertView.findViewById(R.id.val_jianyanyuanName);
            viewHolder.maintenanceDateView = (TextView) convertView.findViewById(R.id.val_maintenanceDate);
            viewHolder.applyUserView = (TextView) convertView.findViewById(R.id.val_applyUserName);
            viewHolder.deleteButton = (ImageButton) convertView.findViewById(R.id.btn_delete);
            // 存储views实例
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MaintenanceItemViewHolder) convertView.getTag();
        }
        // 根据每项数据item对象对控件赋值
        MaintenanceItem item = (MaintenanceItem) items.get(position);
        // The index is 1-based, so position 0 shows "1". Concatenating with "" makes it a string,
        // since setText with an int would treat it as a resource id.
        viewHolder.indexView.setText((position + 1) + "");
        viewHolder.providerView.setText(item.getProviderName());
        viewHolder.extinguisherTypeView.setText(item.getExtinguisherTypeName());
        // Units are appended to whatever the getters return, so a null value appears as "nullMPa".
        viewHolder.pressureView.setText(item.getPressure() + "MPa");
        viewHolder.weightView.setText(item.getWeight() + "Kg");
        viewHolder.quantityView.setText(item.getQuantity() + "具/台");
        viewHolder.technicianView.setText(item.getWeixiuyuanName());
        viewHolder.inspectorView.setText(item.getJianyanyuanName());
        viewHolder.maintenanceDateView.setText(item.getMaintenanceDate());
        // Builds the applicant line, so a name N and an apply time T give "N(T)".
        viewHolder.applyUserView.setText(item.getApplyUserName() + "(" + item.getApplyTime() + ")");
        // 删除按钮
        viewHolder.deleteButton.setTag(position); //标记本项
        // The position tag is refreshed on each bind because recycled rows move between positions.
        // The button's visibility then follows the readOnly flag.
        viewHolder.deleteButton.setOnClickListener(this); //设置监听器
        // 只读不显示
        viewHolder.deleteButton.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Forwards the clicked delete button, and the listener reads the Integer position from its
        // tag.
        listener.itemClick(v);
    }

    // 手动实现一个优化的视图持有者ViewHolder类
    public class MaintenanceItemViewHolder {
        public TextView indexView;
        public TextView providerView;
        public TextView extinguisherTypeView;
        public TextView quantityView;
        public TextView pressureView;
        public TextView weightView;
        public TextView technicianView;
        public TextView inspectorView;
        public TextView maintenanceDateView;
        public TextView applyUserView;
        public ImageButton deleteButton;
    }

    // 定义删除按钮点击接口
    public interface MaintenanceItemClickListener {
        void itemClick(View v);
    }
}

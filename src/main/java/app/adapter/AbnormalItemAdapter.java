/*
 * Feeds a list of abnormal-item rows to an Android list view, each showing an extinguisher type,
 * an abnormal type and a quantity next to a delete icon. Rows are recycled through a view holder
 * kept in the row's tag. Delete clicks go to the listener given at construction, with the row
 * position stored as the icon's tag so the listener can tell which entry was tapped.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvoza.R;
import com.melvoza.model.LeaseExtinguisherAbnormalItem;

import java.util.List;

public class AbnormalItemAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Holds LeaseExtinguisherAbnormalItem entries; getView casts each one, so an element of any
     * other type fails there.
     */
    private List items;
    private Context context;
    private OnItemClickListener listener;

    public AbnormalItemAdapter(List items, Context context, OnItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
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
        AbnormalViewHolder holder;
        // A new row is inflated only when no recycled view is offered; otherwise the holder saved
        // in the tag is reused, which avoids repeating the findViewById lookups.
        if(convertView==null){
            holder = new AbnormalViewHolder();
            convertView= LayoutInflater.from(this.context).inflate(R.layout.layout_abnormal_item_select,parent, false);
            holder.labelView = ((TextView) convertView.findViewById(R.id.lbl_name));
            holder.deleteView = ((ImageView) convertView.findViewById(R.id.btn_delete));
            convertView.setTag(holder);
        }else{
            holder = (AbnormalViewHolder)convertView.getTag();
        }
        LeaseExtinguisherAbnormalItem item = (LeaseExtinguisherAbnormalItem) items.get(position);
        // The label is written only when an extinguisher type is present, e.g. type A, abnormal B,
        // quantity 3 gives "A：B×3"; otherwise it is cleared.
        if(item.getExtinguisherType()!=null) {
            holder.labelView.setText(item.getExtinguisherType().getName()+"："+item.getAbnormalTypeName()+"×"+ item.getQuantity());
        } else {
            holder.labelView.setText("");
        }
        // The tag is reset on every bind because a recycled icon still carries the position of the
        // row it showed before.
        holder.deleteView.setTag(position);
        holder.deleteView.setOnClickListener(this);
        return convertView;
    }


    @Override
    public void onClick(View v) {
        // The listener from the constructor is called without a null check, so it must be
        // non-null.
        listener.itemClick(v);
    }



    class AbnormalViewHolder {
        TextView labelView;
        ImageView deleteView;
    }


    public interface OnItemClickListener{
        public void itemClick(View v);
    }
}

/*
 * Lists StorageItem entries as rows that pair an extinguisher type name with its quantity. Each
 * row's two TextViews are cached in a StorageItemHolder kept as the row's tag. getView reuses a
 * recycled row's holder when convertView is given and overwrites both texts for the item at that
 * position. Views passed to onClick go to the StorageItemClickListener unchanged.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvoza.R;
import com.melvoza.model.StorageItem;

import java.util.List;

public class StorageAdapter extends BaseAdapter implements View.OnClickListener {

    public static interface StorageItemClickListener {
        void itemClick(View itemView);
    }

    public static class StorageItemHolder {
        public static TextView getExtinguisherTypeName(StorageItemHolder holder) {
            return holder.extinguisherTypeName;
        }

        public static TextView setExtinguisherTypeName(StorageItemHolder holder, TextView extinguisherTypeName) {
            holder.extinguisherTypeName = extinguisherTypeName;
            return extinguisherTypeName;
        }

        public TextView extinguisherTypeName;
        public static TextView getQuantity(StorageItemHolder holder) {
            return holder.quantity;
        }

        public static TextView setQuantity(StorageItemHolder holder, TextView quantity) {
            holder.quantity = quantity;
            return quantity;
        }

        public TextView quantity;
    }

    /**
     * Raw list held by reference; getView casts each element to StorageItem, so other types throw
     * ClassCastException.
     */
    public List items;
    public Context context;
    public StorageItemClickListener listener;
    public Long offset;

    public StorageAdapter(List items, Context context, StorageItemClickListener l) {
        this.items = items;
        this.context = context;
        this.listener = l;
        this.offset = Long.valueOf(0L);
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
        StorageItemHolder holder = null;
        if (convertView == null) {
            holder = new StorageItemHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_storage_item, parent, false);
            StorageItemHolder.setExtinguisherTypeName(holder, (TextView) convertView.findViewById(R.id.tv_extinguisher_type));
            StorageItemHolder.setQuantity(holder, (TextView) convertView.findViewById(R.id.tv_quantity));
            // Storing the holder as the tag lets the else branch recover it from a recycled row
            // without another findViewById.
            convertView.setTag(holder);
        } else {
            holder = (StorageItemHolder) convertView.getTag();
        }

        StorageItem item = (StorageItem) items.get(position);
        StorageItemHolder.getExtinguisherTypeName(holder).setText(item.getExtinguisherTypeName());
        // Concatenating with an empty string turns the quantity into text, so a number is never
        // passed to the setText overload that reads an int as a string resource id.
        StorageItemHolder.getQuantity(holder).setText("" + item.getQuantity());
        return convertView;
    }


    @Override
    public void onClick(View v) {
        // Passes the clicked view straight to the listener given at construction; a null listener
        // throws NullPointerException here.
        this.listener.itemClick(v);
    }

}

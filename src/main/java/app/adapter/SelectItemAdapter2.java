/*
 * Shows a list of SelectItem rows, each with a name and a check icon that is visible only when the
 * item is selected. Child views are cached in a SelectItemViewHolder kept as the row tag. Because
 * getView reads the selected flag on every bind, a changed flag shows once the list is redrawn.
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
import com.melvoza.model.SelectItem;

import java.util.List;

public class SelectItemAdapter2 extends BaseAdapter{

    public List items;
    public Context context;

    public SelectItemAdapter2(List items, Context context){
        this.items = items;
        this.context = context;
    }

    /**
     * Returns the adapter's own list under an unchecked cast, so changes made through it change
     * what the adapter shows.
     */
    public List<SelectItem> getItems() {
        return items;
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
    public View getView(int position, View rowView, ViewGroup parent) {

        SelectItemViewHolder viewHolder;

        if(rowView == null){
            viewHolder = new SelectItemViewHolder();

            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated only when no recycled row is passed in. attachToRoot is false because the
            // AdapterView adds the row.
            rowView = inflater.inflate(R.layout.layout_customer_user_select, parent, false);
            viewHolder.setNameText((TextView) rowView.findViewById(R.id.val_name));
            viewHolder.setSelectIcon((ImageView)rowView.findViewById(R.id.img_select));

            rowView.setTag(viewHolder);
        }else{
           viewHolder = (SelectItemViewHolder) rowView.getTag();
        }

        SelectItem item = (SelectItem) items.get(position);
        viewHolder.getNameText().setText(item.getName());
        // INVISIBLE rather than GONE keeps the icon's space, so the row layout stays the same
        // whether the item is selected or not.
        viewHolder.getSelectIcon().setVisibility(item.getSelected()?View.VISIBLE:View.INVISIBLE);

        return rowView;
    }

    /**
     * Caches the name text and icon of one row.
     */
    public class SelectItemViewHolder{

        public TextView nameText;
        public ImageView selectIcon;

        public TextView getNameText() {
            return nameText;
        }

        public void setNameText(TextView nameText) {
            this.nameText = nameText;
        }

        public ImageView getSelectIcon() {
            return selectIcon;
        }

        public void setSelectIcon(ImageView selectIcon) {
            this.selectIcon = selectIcon;
        }
    }
}

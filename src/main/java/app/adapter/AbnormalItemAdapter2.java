/*
 * Shows a list of BusinessRecordItem entries, each row holding one text line and a delete icon.
 * getView inflates the row layout only when no recycled row is given, keeps both views in a
 * ViewHolder stored as the row's tag, and reads that holder back for recycled rows. A tap on a
 * delete icon carries the row position in the icon's tag and is passed unchanged to the
 * ItemClickListener given to the constructor.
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
import com.melvoza.model.BusinessRecordItem;

import java.util.List;

public class AbnormalItemAdapter2 extends BaseAdapter implements View.OnClickListener {

    /**
     * Raw list whose elements getView casts to BusinessRecordItem, so any other element type fails
     * at that cast.
     */
    public List items;
    public Context context;
    public ItemClickListener listener;

    public interface ItemClickListener {
        void itemClick(View v);
    }

    public AbnormalItemAdapter2(List items, Context context, ItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so a row's id changes whenever entries before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View view = convertView;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.layout_abnormal_item_select, parent,false);

            ViewHolder.setName(viewHolder, view.findViewById(R.id.lbl_name));
            ViewHolder.setDeleteIcon(viewHolder, view.findViewById(R.id.btn_delete));

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        BusinessRecordItem item = (BusinessRecordItem)items.get(position);

        // The else branch clears the text because a recycled row would otherwise keep the previous
        // entry's label; with type name A, abnormal name B and quantity 3 the row reads "A：B×3".
        if (item.getExtinguisherType() != null) {
            ViewHolder.getName(viewHolder).setText(item.getExtinguisherType().getName()
                    + "：" + item.getAbnormalTypeName() + "×" + item.getQuantity());
        } else {
            ViewHolder.getName(viewHolder).setText("");
        }

        // The tag is rewritten on every bind so a recycled icon reports its current position
        // rather than the one it was created for.
        ViewHolder.getDeleteIcon(viewHolder).setTag(position);
        ViewHolder.getDeleteIcon(viewHolder).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        this.listener.itemClick(v);
    }

    public static class ViewHolder {
        public TextView name;
        public ImageView deleteIcon;


        public static TextView getName(ViewHolder viewHolder) {
            return viewHolder.name;
        }

        public static TextView setName(ViewHolder viewHolder, TextView name) {
            viewHolder.name = name;
            return name;
        }

        public static ImageView getDeleteIcon(ViewHolder viewHolder) {
            return viewHolder.deleteIcon;
        }

        public static ImageView setDeleteIcon(ViewHolder viewHolder, ImageView deleteIcon) {
            viewHolder.deleteIcon = deleteIcon;
            return deleteIcon;
        }
    }
}

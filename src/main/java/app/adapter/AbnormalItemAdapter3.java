/*
 * Feeds a list view with one row per RepairExtinguisherBaozhangItem, inflating
 * layout_abnormal_item_select and reusing recycled rows through a view holder kept in each row's
 * tag. Each row shows one summary line and a delete image. The image carries its row position as a
 * tag, and its clicks go straight to the AbnormalItemListener given at construction.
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
import com.melvoza.model.RepairExtinguisherBaozhangItem;

import java.util.List;

public class AbnormalItemAdapter3 extends BaseAdapter
        implements View.OnClickListener {

    /**
     * Raw list. getView casts each element to RepairExtinguisherBaozhangItem, so any other element
     * type throws ClassCastException when its row is drawn.
     */
    public List items;

    public Context context;

    public AbnormalItemListener listener;



    public AbnormalItemAdapter3(List items, Context context, AbnormalItemListener listener) {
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        AbnormalItemViewHolder abnormalItemViewHolder;
        // Inflate and look up the child views only when the list offers no recycled row. The
        // holder saved with setTag lets later binds skip findViewById.
        if(view == null) {
            abnormalItemViewHolder = new AbnormalItemViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.layout_abnormal_item_select,
                    viewGroup,false);
            abnormalItemViewHolder.setNameLabel(view.findViewById(R.id.lbl_name));
            abnormalItemViewHolder.setDeleteImage(view.findViewById(R.id.btn_delete));
            view.setTag(abnormalItemViewHolder);
        }
        else {
            abnormalItemViewHolder = (AbnormalItemViewHolder)view.getTag();
        }

        RepairExtinguisherBaozhangItem item = (RepairExtinguisherBaozhangItem)items.get(position);
        // With a type, for example type name A, abnormal type name B and quantity 3, the label
        // reads "A：B×3". Without a type the label is cleared, so a recycled row does not keep the
        // previous item's text.
        if(item.getExtinguisherType() != null) {

            abnormalItemViewHolder.getNameLabel().setText(item.getExtinguisherType().getName()
            + "：" + item.getAbnormalTypeName() + "×" + item.getQuantity());

        } else {
            abnormalItemViewHolder.getNameLabel().setText("");
        }

        // The tag is rewritten on every bind because a recycled row may have held another
        // position. The listener reads it back from the clicked view to find the item.
        abnormalItemViewHolder.getDeleteImage().setTag(position);
        abnormalItemViewHolder.getDeleteImage().setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        listener.itemClick(view);
    }

    public class AbnormalItemViewHolder {

        public TextView nameLabel;

        public ImageView deleteImage;

        public TextView getNameLabel() {
            return nameLabel;
        }

        public TextView setNameLabel(TextView nameLabel) {
            this.nameLabel = nameLabel;
            return this.nameLabel;
        }

        public ImageView getDeleteImage() {
            return deleteImage;
        }

        public ImageView setDeleteImage(ImageView deleteImage) {
            this.deleteImage = deleteImage;
            return this.deleteImage;
        }
    }

    /**
     * Callback for delete-image clicks. The view it receives is the delete image, whose tag is the
     * Integer row position.
     */
    public interface AbnormalItemListener {
        void itemClick(View view);
    }
}

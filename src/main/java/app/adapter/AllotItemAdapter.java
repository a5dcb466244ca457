/*
 * Lists allotment items in an editable list: each row shows an item's type name, quantity and
 * memo, and the row's widgets are held in a view holder that is reused across scrolling. When a
 * field loses focus, the edited text is written back into the row's AllotExtinguisherboxItem, and
 * AllotItemListener.onItemChanged is called after quantity edits. Delete-button clicks pass
 * through onClick to AllotItemListener.itemClick, with the row position stored in the button's
 * tag. The readOnly flag, which defaults to true, decides whether the fields can be edited and
 * whether the delete button appears. It is read on each getView call.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import app.util.TextUtil;

import com.melvoza.R;
import com.melvoza.model.AllotExtinguisherboxForm;
import com.melvoza.model.AllotExtinguisherboxItem;

import java.util.List;

public class AllotItemAdapter extends BaseAdapter implements View.OnClickListener {
    public Context context;
    public AllotItemListener listener;
    public List items;
    public AllotExtinguisherboxForm form;
    /**
     * Read on every bind, so a change only reaches visible rows once the list is redrawn.
     */
    public boolean readOnly = true;

    public AllotItemAdapter(List items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setForm(AllotExtinguisherboxForm form) {
        this.form = form;
    }

    public void setListener(AllotItemListener listener) {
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
        AllotItemViewHolder vh;
        // A null convertView means the row layout is inflated and its widgets looked up only once;
        // recycled rows get the same holder back from the view tag.
        if(convertView == null) {
            vh = new AllotItemViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_allot_extinguisherbox_item, parent, false);

            vh.setTypeView((TextView)convertView.findViewById(R.id.val_extinguisherboxType));
            vh.setQuantityEdit((EditText)convertView.findViewById(R.id.edt_quantity));
            vh.setMemoEdit((EditText)convertView.findViewById(R.id.edt_memo));
            vh.setDeleteButton((ImageButton)convertView.findViewById(R.id.btn_delete));

            convertView.setTag(vh);
        }  else {
            vh = (AllotItemViewHolder)convertView.getTag();
        }

        // Every entry in the raw list must be an AllotExtinguisherboxItem with a non-null type, or
        // the cast or getName call throws.
        final AllotExtinguisherboxItem item = (AllotExtinguisherboxItem)items.get(position);
        vh.getTypeView().setText(item.getExtinguisherboxType().getName());
        vh.getQuantityEdit().setText(item.getQuantity() + "");
        vh.getMemoEdit().setText(item.getMemo() == null ? "" : item.getMemo() + "");
        vh.getQuantityEdit().setEnabled(!readOnly);
        vh.getMemoEdit().setEnabled(!readOnly);

        // The tag holds this row's position, so the shared click handler can tell which item the
        // delete was meant for.
        vh.getDeleteButton().setTag(position);
        vh.getDeleteButton().setOnClickListener(this);

        final AllotItemViewHolder holderRef = vh;

        // The listener is replaced on every bind because it captures this position's item; without
        // this, a recycled row would write edits into the item it showed before.
        vh.getQuantityEdit().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus){
                    String quantity = holderRef.getQuantityEdit().getText().toString();
                    // Blank input is normalised to 0 in both the field and the item, so the row
                    // never keeps an empty quantity.
                    if (TextUtil.isBlank(quantity)){
                        holderRef.getQuantityEdit().setText("0");
                        item.setQuantity(0);
                    }
                    else {
                        try {
                            item.setQuantity(Integer.parseInt(quantity));
                        } catch (NumberFormatException e) {
                            // Text that is not an int, such as "12a" or a value past
                            // Integer.MAX_VALUE, puts the item's previous quantity back in the
                            // field (for example 5) and leaves the item unchanged.
                            holderRef.getQuantityEdit().setText(item.getQuantity() + "");
                        }
                    }
                    // Runs after every quantity focus loss, even when the value was reverted. The
                    // listener must be set before the user edits, because it is not null-checked.
                    listener.onItemChanged();
                }
            }
        });

        vh.getMemoEdit().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus){
                    String memo = holderRef.getMemoEdit().getText().toString();
                    // The memo is stored exactly as typed, including an empty string, with no
                    // trimming.
                    item.setMemo(memo);
                }
            }
        });



        // Hidden with GONE in read-only mode, so the row does not keep space for the button.
        vh.getDeleteButton().setVisibility(readOnly ? View.GONE : View.VISIBLE);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Passes the view straight through; the receiver reads the position from the view's tag.
        listener.itemClick(v);
    }


    public class AllotItemViewHolder {
        public TextView typeView;
        public EditText quantityEdit;
        public EditText memoEdit;
        public ImageButton deleteButton;

        public TextView getTypeView() {
            return typeView;
        }

        public void setTypeView(TextView typeView) {
            this.typeView = typeView;
        }

        public EditText getQuantityEdit() {
            return quantityEdit;
        }

        public void setQuantityEdit(EditText quantityEdit) {
            this.quantityEdit = quantityEdit;
        }

        public EditText getMemoEdit() {
            return memoEdit;
        }

        public void setMemoEdit(EditText memoEdit) {
            this.memoEdit = memoEdit;
        }

        public ImageButton getDeleteButton() {
            return deleteButton;
        }

        public void setDeleteButton(ImageButton deleteButton) {
            this.deleteButton = deleteButton;
        }
    }

    /**
     * The host supplies this so it can react to quantity edits and delete clicks.
     */
    public interface AllotItemListener {
        public void onItemChanged();

        public void itemClick(View v);
    }
}

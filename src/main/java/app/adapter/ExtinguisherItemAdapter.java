/*
 * Lists allotment extinguisher items as editable rows of type, quantity and memo, each with a
 * delete button. Edits are written straight into the backing item objects when a field loses
 * focus, and quantity edits then call onDataChanged on the listener. Delete taps go to itemClick
 * with the row position in the button tag. The enabled flag, read on each bind, decides whether
 * the fields can be edited and whether the delete button is shown.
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

import com.melvoza.R;
import com.melvoza.model.AllotExtinguisherForm;
import com.melvoza.model.AllotExtinguisherItem;

import java.util.List;

import app.util.TextUtil;

public class ExtinguisherItemAdapter extends BaseAdapter implements View.OnClickListener {

    private List items;
    private AllotExtinguisherForm form;
    private Context context;
    private ItemActionListener listener;
    /**
     * True locks both text fields and hides the delete button; false makes the fields editable and
     * shows the button.
     */
    private boolean enabled=true;
    public ExtinguisherItemAdapter(List items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setForm(AllotExtinguisherForm form){
        this.form = form;
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Affects only rows bound after the call; rows already on screen keep their state until they
     * are bound again.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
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
        ItemViewHolder holder;
        if(convertView==null){
            holder = new ItemViewHolder();
            convertView= LayoutInflater.from(this.context).inflate(R.layout.layout_allot_extinguisher_item,parent, false);
            holder.extinguisherTypeView = ((TextView) convertView.findViewById(R.id.val_extinguisherType));
            holder.quantityView = ((EditText) convertView.findViewById(R.id.edt_quantity));
            holder.memoView = ((EditText) convertView.findViewById(R.id.edt_memo));
            holder.deleteButton = ((ImageButton) convertView.findViewById(R.id.btn_delete));
            convertView.setTag(holder);
        }else{
            holder = (ItemViewHolder)convertView.getTag();
        }
        final AllotExtinguisherItem item = (AllotExtinguisherItem) items.get(position);
        // Every item must have an extinguisher type, since its name is read without a check; a
        // null memo is shown as an empty field.
        holder.extinguisherTypeView.setText(item.getExtinguisherType().getName()) ;
        holder.quantityView.setText(item.getQuantity()+"");
        holder.memoView.setText(item.getMemo()==null? "": ""+item.getMemo());
        // Both fields are set on every bind so that a recycled row does not keep the editable
        // state of the item it showed before.
        holder.quantityView.setEnabled(!enabled);
        holder.memoView.setEnabled(!enabled);
        holder.deleteButton.setTag(position);
        holder.deleteButton.setOnClickListener(this);
        // The listeners below are replaced on each bind and capture this row's item, so edits in a
        // recycled row go to the item it now shows, not the one it showed before.
        final ItemViewHolder finalHolder = holder;
        holder.quantityView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    String val = finalHolder.quantityView.getText().toString();
                    // A blank field is written back as 0 in both the view and the item. Other text
                    // goes through Integer.parseInt, so "12" gives 12, while non-digits or values
                    // above 2147483647 put the item's quantity back in the field.
                    if(TextUtil.isBlank(val)) {
                        finalHolder.quantityView.setText("0");
                        item.setQuantity(0);
                    }else{
                        try {
                            item.setQuantity(Integer.parseInt(val));
                        } catch (NumberFormatException e) {
                            finalHolder.quantityView.setText(item.getQuantity() + "");
                        }
                    }
                    // Called after every loss of focus on quantity, even when the text could not
                    // be parsed and the old value was put back; the listener must be set by then.
                    listener.onDataChanged();
                }
            }
        });


        holder.memoView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    String val = finalHolder.memoView.getText().toString();
                    // The memo is stored as typed, empty text included, and no change callback is
                    // fired for it.
                    item.setMemo(val);
                }
            }
        });
        holder.deleteButton.setVisibility(enabled? View.GONE: View.VISIBLE);
        return convertView;
    }


    @Override
    public void onClick(View v) {
        // The listener reads the row position from the button's tag set in getView.
        listener.itemClick(v);
    }



    class ItemViewHolder {
        TextView extinguisherTypeView;
        EditText quantityView;
        EditText memoView;
        ImageButton deleteButton;
    }


    public interface ItemActionListener{
        public void itemClick(View v);
        public void onDataChanged();
    }
}

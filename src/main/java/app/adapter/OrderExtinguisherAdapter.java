/*
 * Shows order lines for extinguisher items in an Android list and writes the user's edits back
 * into the OrderExtinguisherItem objects of the shared items list. getView recycles rows through
 * OrderItemViewHolder and fills in quantity, price, total, memo and three pairs of serial-number
 * fields from the item. It also attaches focus listeners that save each field into the item when
 * the field loses focus. Edits to quantity or price recompute the item's total and call
 * OrderItemListener.onDataChanged. Clicks on the delete button pass through the adapter's onClick
 * to itemClick, with the row position as the view's tag. The optional form decides which serial
 * fields are enabled and shown, and the listener must be set before any focus loss or click
 * happens.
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
import com.melvoza.model.OrderExtinguisherForm;
import com.melvoza.model.OrderExtinguisherItem;

import app.util.TextUtil;

import java.util.List;

public class OrderExtinguisherAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * itemClick receives delete-button clicks, and the clicked view carries its row position as an
     * Integer tag; onDataChanged is called after a quantity or price edit has updated an item's
     * total.
     */
    public interface OrderItemListener {
        void itemClick(View v);
        void onDataChanged();
    }

    /**
     * Caches the eighteen views of one inflated row: type, quantity, price, total, memo, six
     * serial fields, a caption label for each serial field, and the delete button.
     */
    public class OrderItemViewHolder {
        public TextView extinguisherType;
        public EditText quantity;
        public EditText price;
        public EditText priceTotal;
        public EditText memo;
        public EditText serialStart1;
        public EditText serialEnd1;
        public EditText serialStart2;
        public EditText serialEnd2;
        public EditText serialStart3;
        public EditText serialEnd3;
        public TextView lblSerialStart1;
        public TextView lblSerialStart2;
        public TextView lblSerialStart3;
        public TextView lblSerialEnd1;
        public TextView lblSerialEnd2;
        public TextView lblSerialEnd3;
        public ImageButton deleteButton;

        public TextView getExtinguisherType() {
            return extinguisherType;
        }

        public void setExtinguisherType(TextView extinguisherType) {
            this.extinguisherType = extinguisherType;
        }

        public EditText getQuantity() {
            return quantity;
        }

        public void setQuantity(EditText quantity) {
            this.quantity = quantity;
        }

        public EditText getSerialStart1() {
            return serialStart1;
        }

        public void setSerialStart1(EditText serialStart1) {
            this.serialStart1 = serialStart1;
        }

        public EditText getSerialEnd1() {
            return serialEnd1;
        }

        public void setSerialEnd1(EditText serialEnd1) {
            this.serialEnd1 = serialEnd1;
        }

        public EditText getSerialStart2() {
            return serialStart2;
        }

        public void setSerialStart2(EditText serialStart2) {
            this.serialStart2 = serialStart2;
        }

        public EditText getSerialEnd2() {
            return serialEnd2;
        }

        public void setSerialEnd2(EditText serialEnd2) {
            this.serialEnd2 = serialEnd2;
        }

        public EditText getSerialStart3() {
            return serialStart3;
        }

        public void setSerialStart3(EditText serialStart3) {
            this.serialStart3 = serialStart3;
        }

        public EditText getSerialEnd3() {
            return serialEnd3;
        }

        public void setSerialEnd3(EditText serialEnd3) {
            this.serialEnd3 = serialEnd3;
        }

        public TextView getLblSerialStart1() {
            return lblSerialStart1;
        }

        public void setLblSerialStart1(TextView lblSerialStart1) {
            this.lblSerialStart1 = lblSerialStart1;
        }

        public TextView getLblSerialStart2() {
            return lblSerialStart2;
        }

        public void setLblSerialStart2(TextView lblSerialStart2) {
            this.lblSerialStart2 = lblSerialStart2;
        }

        public TextView getLblSerialStart3() {
            return lblSerialStart3;
        }

        public void setLblSerialStart3(TextView lblSerialStart3) {
            this.lblSerialStart3 = lblSerialStart3;
        }

        public TextView getLblSerialEnd1() {
            return lblSerialEnd1;
        }

        public void setLblSerialEnd1(TextView lblSerialEnd1) {
            this.lblSerialEnd1 = lblSerialEnd1;
        }

        public TextView getLblSerialEnd2() {
            return lblSerialEnd2;
        }

        public void setLblSerialEnd2(TextView lblSerialEnd2) {
            this.lblSerialEnd2 = lblSerialEnd2;
        }

        public TextView getLblSerialEnd3() {
            return lblSerialEnd3;
        }

        public void setLblSerialEnd3(TextView lblSerialEnd3) {
            this.lblSerialEnd3 = lblSerialEnd3;
        }

        public ImageButton getDeleteButton() {
            return deleteButton;
        }

        public void setDeleteButton(ImageButton deleteButton) {
            this.deleteButton = deleteButton;
        }

        public EditText getPrice() {
            return price;
        }

        public void setPrice(EditText price) {
            this.price = price;
        }

        public EditText getPriceTotal() {
            return priceTotal;
        }

        public void setPriceTotal(EditText priceTotal) {
            this.priceTotal = priceTotal;
        }

        public EditText getMemo() {
            return memo;
        }

        public void setMemo(EditText memo) {
            this.memo = memo;
        }
    }

    /**
     * Raw list whose elements are cast to OrderExtinguisherItem; the focus listeners change these
     * same objects in place, so the caller sees the edits through its own reference to the list.
     */
    public List items;
    public Context context;
    public boolean editable = true;  // default is not editable
    /**
     * May stay null; serial fields are then disabled and hidden on every row.
     */
    public OrderExtinguisherForm form;
    /**
     * Null until setListener is called; onClick and the quantity and price focus listeners call it
     * without a null check.
     */
    public OrderItemListener listener;

    public OrderExtinguisherAdapter(List items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setListener(OrderItemListener listener) {
        this.listener = listener;
    }

    public void setForm(OrderExtinguisherForm form) {
        this.form = form;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        OrderItemViewHolder holder;
        // A null convertView means a new row, which is inflated and whose views are cached in a
        // new holder; otherwise the holder kept in the tag of the recycled row is reused.
        if (convertView == null) {
            holder = new OrderItemViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_order_extinguisher_item, parent, false);
            holder.setExtinguisherType((TextView) convertView.findViewById(R.id.val_extinguisherType));
            holder.setQuantity((EditText) convertView.findViewById(R.id.edt_quantity));
            holder.setPrice((EditText) convertView.findViewById(R.id.edt_price));
            holder.setPriceTotal((EditText) convertView.findViewById(R.id.edt_priceTotal));
            holder.setMemo((EditText) convertView.findViewById(R.id.edt_memo));
            holder.setSerialStart1((EditText) convertView.findViewById(R.id.edt_serialStart_1));
            holder.setSerialEnd1((EditText) convertView.findViewById(R.id.edt_serialEnd_1));
            holder.setSerialStart2((EditText) convertView.findViewById(R.id.edt_serialStart_2));
            holder.setSerialEnd2((EditText) convertView.findViewById(R.id.edt_serialEnd_2));
            holder.setSerialStart3((EditText) convertView.findViewById(R.id.edt_serialStart_3));
            holder.setSerialEnd3((EditText) convertView.findViewById(R.id.edt_serialEnd_3));
            holder.setLblSerialStart1((TextView) convertView.findViewById(R.id.lbl_serialStart_1));
            holder.setLblSerialStart2((TextView) convertView.findViewById(R.id.lbl_serialStart_2));
            holder.setLblSerialStart3((TextView) convertView.findViewById(R.id.lbl_serialStart_3));
            holder.setLblSerialEnd1((TextView) convertView.findViewById(R.id.lbl_serialEnd_1));
            holder.setLblSerialEnd2((TextView) convertView.findViewById(R.id.lbl_serialEnd_2));
            holder.setLblSerialEnd3((TextView) convertView.findViewById(R.id.lbl_serialEnd_3));
            holder.setDeleteButton((ImageButton) convertView.findViewById(R.id.btn_delete));
            convertView.setTag(holder);
        } else {
            holder = (OrderItemViewHolder) convertView.getTag();
        }

        // Declared final so the anonymous focus listeners below can capture it; because listeners
        // are attached again on every bind, a recycled row's listeners always point at the item it
        // now shows.
        final OrderExtinguisherItem orderItem = (OrderExtinguisherItem) items.get(position);
        holder.getExtinguisherType().setText(orderItem.getExtinguisherType().getName());
        // Appending "" turns the numeric values into text; the total shown is whatever the item
        // holds and is not recomputed here.
        holder.getQuantity().setText(orderItem.getQuantity() + "");
        holder.getPrice().setText(orderItem.getPrice() + "");
        holder.getPriceTotal().setText(orderItem.getPriceTotal() + "");
        // A null memo is shown as an empty field.
        holder.getMemo().setText(orderItem.getMemo() == null ? "" : orderItem.getMemo());
        holder.getQuantity().setEnabled(!editable);
        holder.getPrice().setEnabled(!editable);
        holder.getPriceTotal().setEnabled(!editable);
        holder.getMemo().setEnabled(!editable);

        // A serial field is enabled only when a form is set and its act id equals the literal; the
        // null check comes first, so getActId is never called on a null form.
        holder.getSerialStart1().setEnabled(form != null && form.getActId().equals("ghsfh"));
        holder.getSerialEnd1().setEnabled(form != null && form.getActId().equals("ghsfh"));

        holder.getSerialStart2().setEnabled(form != null && form.getActId().equals("ghsfh"));
        holder.getSerialEnd2().setEnabled(form != null && form.getActId().equals("ghsfh"));

        holder.getSerialStart3().setEnabled(form != null && form.getActId().equals("ghsfh"));
        holder.getSerialEnd3().setEnabled(form != null && form.getActId().equals("ghsfh"));


        holder.getSerialStart1().setText(orderItem.getSerialStart_1());
        holder.getSerialEnd1().setText(orderItem.getSerialEnd_1());

        holder.getSerialStart2().setText(orderItem.getSerialStart_2());
        holder.getSerialEnd2().setText(orderItem.getSerialEnd_2());

        holder.getSerialStart3().setText(orderItem.getSerialStart_3());
        holder.getSerialEnd3().setText(orderItem.getSerialEnd_3());

        // Each label and its field are shown or hidden together. An actSort of 40 or more shows
        // all twelve serial views; for example, 39 or a missing form hides them all.
        holder.getLblSerialStart1().setVisibility(form != null && form.getActSort() >= 40 ?  View.VISIBLE : View.GONE);
        holder.getSerialStart1().setVisibility(form != null && form.getActSort() >= 40?  View.VISIBLE : View.GONE);
        holder.getLblSerialEnd1().setVisibility(form != null && form.getActSort() >= 40?  View.VISIBLE : View.GONE);
        holder.getSerialEnd1().setVisibility(form != null && form.getActSort() >= 40 ?  View.VISIBLE : View.GONE);

        holder.getLblSerialStart2().setVisibility(form != null && form.getActSort() >= 40 ?  View.VISIBLE : View.GONE);
        holder.getSerialStart2().setVisibility(form != null && form.getActSort() >= 40 ?  View.VISIBLE : View.GONE);
        holder.getLblSerialEnd2().setVisibility(form != null && form.getActSort() >= 40 ?  View.VISIBLE : View.GONE);
        holder.getSerialEnd2().setVisibility(form != null && form.getActSort() >= 40 ?  View.VISIBLE : View.GONE);

        holder.getLblSerialStart3().setVisibility(form != null && form.getActSort() >= 40 ?  View.VISIBLE : View.GONE);
        holder.getSerialStart3().setVisibility(form != null && form.getActSort() >= 40 ?  View.VISIBLE : View.GONE);
        holder.getLblSerialEnd3().setVisibility(form != null && form.getActSort() >= 40?  View.VISIBLE : View.GONE);
        holder.getSerialEnd3().setVisibility(form != null && form.getActSort() >= 40?  View.VISIBLE : View.GONE);

        // The position tag is reset on every bind so that itemClick can tell which item's delete
        // button was pressed, even in a recycled row.
        holder.getDeleteButton().setTag(position);
        holder.getDeleteButton().setOnClickListener(this);

        // An explicitly final copy of the holder lets the anonymous listeners capture it.
        final OrderItemViewHolder finalHolder = holder;
        holder.getQuantity().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Edits reach the item only when the field loses focus, not as each character is
                // typed.
                if(!hasFocus) {
                    String quantity = finalHolder.getQuantity().getText().toString();
                    // A blank field is treated as zero: the field shows "0" and the item's
                    // quantity becomes 0.
                    if (TextUtil.isBlank(quantity)) {
                        finalHolder.getQuantity().setText("0");
                        orderItem.setQuantity(0);
                    } else {
                        // Integer.parseInt throws on text that is not a whole number, such as
                        // "2.5"; the field then shows the item's quantity again.
                        try {
                            orderItem.setQuantity(Integer.parseInt(quantity));
                        } catch (NumberFormatException e) {
                            finalHolder.getQuantity().setText(orderItem.getQuantity() + "");
                        }
                    }
                    // The total uses the item's quantity after the parse attempt, so for input it
                    // cannot read the previous quantity is used. For example, a quantity of 3 and
                    // a price of 12.5 store and show 37.5.
                    orderItem.setPriceTotal(orderItem.getQuantity() *  orderItem.getPrice());
                    finalHolder.getPriceTotal().setText(orderItem.getPriceTotal() + "");
                    // Called after the total is stored, so the receiver sees the updated item.
                    listener.onDataChanged();
                }
            }
        });

        holder.getPrice().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    String price = finalHolder.getPrice().getText().toString();
                    // A blank price becomes zero in both the field and the item, and the total
                    // then drops to 0.
                    if (TextUtil.isBlank(price)) {
                        finalHolder.getPrice().setText("0");
                        orderItem.setPrice(0.00);
                    } else {
                        // Decimal input such as 12.5 is accepted, unlike the whole-number parse
                        // used for quantity.
                        orderItem.setPrice(Double.parseDouble(price));
                    }
                    orderItem.setPriceTotal(orderItem.getQuantity() *  orderItem.getPrice());
                    finalHolder.getPriceTotal().setText(orderItem.getPriceTotal() + "");
                    listener.onDataChanged();
                }
            }
        });

        holder.getMemo().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    String memo = finalHolder.getMemo().getText().toString();
                    // The memo is stored exactly as typed, so clearing the field stores an empty
                    // string rather than null.
                    orderItem.setMemo(memo);
                }
            }
        });

        holder.getSerialStart1().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    // Serial values are stored upper-cased, for example "ab12" becomes "AB12",
                    // while the field keeps the typed text until the row is bound again; the other
                    // five serial listeners below follow the same pattern.
                    String serialStart_1 = finalHolder.getSerialStart1().getText().toString().toUpperCase();
                    orderItem.setSerialStart_1(serialStart_1);
                }
            }
        });

        holder.getSerialStart2().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    String serialStart_2 = finalHolder.getSerialStart2().getText().toString().toUpperCase();
                    orderItem.setSerialStart_2(serialStart_2);
                }
            }
        });

        holder.getSerialStart3().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    String serialStart_3 = finalHolder.getSerialStart3().getText().toString().toUpperCase();
                    orderItem.setSerialStart_3(serialStart_3);
                }
            }
        });

        holder.getSerialEnd1().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    String serialEnd_1 = finalHolder.getSerialEnd1().getText().toString().toUpperCase();
                    orderItem.setSerialEnd_1(serialEnd_1);
                }
            }
        });

        holder.getSerialEnd2().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    String serialEnd_2 = finalHolder.getSerialEnd2().getText().toString().toUpperCase();
                    orderItem.setSerialEnd_2(serialEnd_2);
                }
            }
        });

        holder.getSerialEnd3().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    String serialEnd_3 = finalHolder.getSerialEnd3().getText().toString().toUpperCase();
                    orderItem.setSerialEnd_3(serialEnd_3);
                }
            }
        });

        holder.getDeleteButton().setVisibility(editable ? View.GONE : View.VISIBLE);

        return convertView;
    }

    @Override
    public int getCount() {
        // One row per element of items; the count is read from the list each time, so additions or
        // removals show up after the list is redrawn.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position in the list.
        return position;
    }

    @Override
    public void onClick(View v) {
        // In this adapter only the delete button is wired to this handler, and the listener must
        // already be set.
        listener.itemClick(v);
    }


}

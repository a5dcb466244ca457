/*
 * Binds the line items of an OrderExtinguisherboxForm to editable rows showing type, quantity,
 * price, line total and memo. getView reuses rows through an ItemViewHolder kept in the view tag,
 * and on each bind it attaches new focus listeners that capture the item for that position. When
 * the quantity or price field loses focus, the text is parsed into the item and the line total is
 * recomputed as quantity times price. The total field is then refreshed and
 * ItemActionListener.onItemChanged is called, while memo edits are only stored. Clicks on the
 * remove button, tagged with the row position, go to ItemActionListener.itemClick.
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
import com.melvoza.model.OrderExtinguisherboxForm;
import com.melvoza.model.OrderExtinguisherboxItem;

import java.util.List;

/**
 * 消防器材项目条目列表适配器。
 * 
 */
public class ExtinguisherboxItemAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Receives onItemChanged from the quantity and price handlers and itemClick from the remove
	 * button; both call it without a null check, so setListener must run before the user can edit
	 * or tap.
	 */
	public ItemActionListener listener;
	public OrderExtinguisherboxForm form;
	// when true, the inputs are disabled and the remove button is hidden
	public boolean editable = true;
	/**
	 * Elements are cast to OrderExtinguisherboxItem, and the focus handlers write edits straight
	 * into these objects, so the list passed in sees the changes.
	 */
	public List items;
	public Context context;

	public ExtinguisherboxItemAdapter(List items, Context context) {
		this.items = items;
		this.context = context;
	}

	public void setListener(ItemActionListener listener) {
		this.listener = listener;
	}

	public void setForm(OrderExtinguisherboxForm form) {
		this.form = form;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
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
		ItemViewHolder holder = null;
		// A row is inflated and its views looked up only when nothing is recycled; otherwise the
		// holder is taken from the tag set below.
		if (convertView == null) {
			holder = new ItemViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_order_extinguisherbox_item, parent, false);
			ItemViewHolder.setTypeView(holder, (TextView) convertView.findViewById(R.id.val_extinguisherboxType));
			ItemViewHolder.setQuantityEdit(holder, (EditText) convertView.findViewById(R.id.edt_quantity));
			ItemViewHolder.setPriceEdit(holder, (EditText) convertView.findViewById(R.id.edt_price));
			ItemViewHolder.setPriceTotalEdit(holder, (EditText) convertView.findViewById(R.id.edt_priceTotal));
			ItemViewHolder.setMemoEdit(holder, (EditText) convertView.findViewById(R.id.edt_memo));
			ItemViewHolder.setRemoveButton(holder, (ImageButton) convertView.findViewById(R.id.btn_delete));

			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}

		// Final so the anonymous focus listeners can capture it; each bind replaces the listeners,
		// so a recycled row always writes into the item it currently shows.
		final OrderExtinguisherboxItem item = (OrderExtinguisherboxItem) items.get(position);
		ItemViewHolder.getTypeView(holder).setText(item.getExtinguisherboxType().getName());
		// Numbers are turned into text by string concatenation, so a price of 12.5 appears as
		// "12.5".
		ItemViewHolder.getQuantityEdit(holder).setText("" + item.getQuantity());
		ItemViewHolder.getPriceEdit(holder).setText("" + item.getPrice());
		ItemViewHolder.getPriceTotalEdit(holder).setText("" + item.getPriceTotal());
		// The null check avoids showing the literal text null, which is what concatenating a null
		// memo would produce.
		ItemViewHolder.getMemoEdit(holder).setText(item.getMemo() == null ? "" : "" + item.getMemo());
		ItemViewHolder.getQuantityEdit(holder).setEnabled(!editable);
		ItemViewHolder.getPriceEdit(holder).setEnabled(!editable);
		ItemViewHolder.getPriceTotalEdit(holder).setEnabled(!editable);
		ItemViewHolder.getMemoEdit(holder).setEnabled(!editable);

		// The position tag is reset on every bind because a recycled button may still carry the
		// position of the row it showed before.
		ItemViewHolder.getRemoveButton(holder).setTag(Integer.valueOf(position));
		ItemViewHolder.getRemoveButton(holder).setOnClickListener(this);

		// Final copy for the listeners, since holder is assigned in two places in this method and
		// cannot be captured itself.
		final ItemViewHolder currentHolder = holder;
		ItemViewHolder.getQuantityEdit(holder).setOnFocusChangeListener(
				new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// Parsing happens only on focus loss, so the item is updated when the user
						// leaves the field, not on each keystroke.
						if (!hasFocus) {
							String quantity = ItemViewHolder.getQuantityEdit(currentHolder).getText().toString();
							// Blank input becomes 0 in both the field and the item.
							if (TextUtil.isBlank(quantity)) {
								ItemViewHolder.getQuantityEdit(currentHolder).setText("0");
								item.setQuantity(0);
							} else {
								try {
									item.setQuantity( Integer.parseInt(quantity));
								} catch (NumberFormatException e) {
									ItemViewHolder.getQuantityEdit(currentHolder).setText("" + item.getQuantity());
								}
							}
							
							// The total is recomputed from the stored values even when the text
							// was rejected; quantity 3 and price 12.5 give 37.5.
							item.setPriceTotal(item.getQuantity() * item.getPrice());
							ItemViewHolder.getPriceTotalEdit(currentHolder).setText("" + item.getPriceTotal());
							// Called on every focus loss of the quantity field, whether or not the
							// value changed.
							listener.onItemChanged();
						}
					}
				});

		ItemViewHolder.getPriceEdit(holder).setOnFocusChangeListener(

				new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							String price = ItemViewHolder.getPriceEdit(currentHolder).getText().toString();
							// Blank input becomes 0 in the field and 0.0 in the item.
							if (TextUtil.isBlank(price)) {
								ItemViewHolder.getPriceEdit(currentHolder).setText("0");
								item.setPrice(0.0);
							} else {
								item.setPrice( Double.parseDouble(price));
							}
							
							// Same recomputation as the quantity handler, now using the new price.
							item.setPriceTotal(item.getQuantity() * item.getPrice());
							ItemViewHolder.getPriceTotalEdit(currentHolder).setText("" + item.getPriceTotal());
							listener.onItemChanged();
						}
					}
				});

		ItemViewHolder.getMemoEdit(holder).setOnFocusChangeListener(
				new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							// The memo is stored exactly as typed, blanks included; it does not
							// affect totals, so onItemChanged is not called.
							String memo = ItemViewHolder.getMemoEdit(currentHolder).getText().toString();
							item.setMemo(memo);
						}
					}
				});

		ItemViewHolder.getRemoveButton(holder).setVisibility(editable ? View.GONE : View.VISIBLE);

		return convertView;
	}

	/**
	 * Only remove buttons register this adapter as click listener, so each click here comes from
	 * one whose tag is its row position.
	 */
	@Override
	public void onClick(View view) {
		listener.itemClick(view);
	}

	/**
	 * Holds one row's views; the static setters store a view on the given holder and return it,
	 * and the static getters read it back.
	 */
	public static class ItemViewHolder {

		public TextView typeView;
		public EditText quantityEdit;
		public EditText priceEdit;
		public EditText priceTotalEdit;
		public EditText memoEdit;
		public ImageButton removeButton;

		public static TextView getTypeView(ItemViewHolder itemViewHolder) {
			return itemViewHolder.typeView;
		}

		public static TextView setTypeView(ItemViewHolder itemViewHolder,
				TextView typeView) {
			itemViewHolder.typeView = typeView;
			return typeView;
		}

		public static EditText getQuantityEdit(ItemViewHolder itemViewHolder) {
			return itemViewHolder.quantityEdit;
		}

		public static EditText setQuantityEdit(ItemViewHolder itemViewHolder,
				EditText quantityEdit) {
			itemViewHolder.quantityEdit = quantityEdit;
			return quantityEdit;
		}

		public static EditText getPriceEdit(ItemViewHolder itemViewHolder) {
			return itemViewHolder.priceEdit;
		}

		public static EditText setPriceEdit(ItemViewHolder itemViewHolder,
				EditText priceEdit) {
			itemViewHolder.priceEdit = priceEdit;
			return priceEdit;
		}

		public static EditText getPriceTotalEdit(ItemViewHolder itemViewHolder) {
			return itemViewHolder.priceTotalEdit;
		}

		public static EditText setPriceTotalEdit(ItemViewHolder itemViewHolder,
				EditText priceTotalEdit) {
			itemViewHolder.priceTotalEdit = priceTotalEdit;
			return priceTotalEdit;
		}

		public static EditText getMemoEdit(ItemViewHolder itemViewHolder) {
			return itemViewHolder.memoEdit;
		}

		public static EditText setMemoEdit(ItemViewHolder itemViewHolder,
				EditText memoEdit) {
			itemViewHolder.memoEdit = memoEdit;
			return memoEdit;
		}

		public static ImageButton getRemoveButton(ItemViewHolder itemViewHolder) {
			return itemViewHolder.removeButton;
		}

		public static ImageButton setRemoveButton(ItemViewHolder itemViewHolder,
				ImageButton removeButton) {
			itemViewHolder.removeButton = removeButton;
			return removeButton;
		}
	}

	/**
	 * 条目操作接口。
	 * 
	 * 
	 */
	public interface ItemActionListener {
		/**
		 * 条目变化。
		 */
		public void onItemChanged();

		/**
		 * 条目被单击。
		 */
		public void itemClick(View view);
	}

}

/*
 * Lists selected extinguisher or extinguisher-box items, each with an editable quantity and a
 * delete button. An item's total price is recomputed when its quantity field loses focus. getView
 * reuses rows through LeilebSelectViewHolder and rebinds both listeners on every call. Delete
 * clicks and data-change notices go to the LeilebSelectListener given by the owner.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.TextUtil;
import com.melvoza.R;
import com.melvoza.model.LeilebItem;

import java.util.List;

public class LeilebSelectAdapter extends BaseAdapter implements View.OnClickListener{
	private List items;
	private Context context;
	private LeilebSelectListener listener;
	
	public LeilebSelectAdapter(List items, Context context, LeilebSelectListener listener) {
		super();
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
	public View getView(int position, View view, ViewGroup parent) {
		LeilebSelectViewHolder holder = null;
		if(view == null){
			holder = new LeilebSelectViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.layout_leileb_select, parent, false /* attachToRoot */);
			holder.setNameView((TextView) view.findViewById(R.id.lbl_name));
			holder.setDeleteButton((ImageView) view.findViewById(R.id.btn_delete));
			holder.setQuantityEdit((EditText) view.findViewById(R.id.edt_quantity));
			view.setTag(holder);
		}
		else{
			holder = (LeilebSelectViewHolder) view.getTag();
		}
		// The item is final so the focus listener below can capture it. That listener is replaced
		// on every bind, so a reused row always edits the item now at its position.
		final LeilebItem leilebItem = (LeilebItem) items.get(position);
		// The extinguisher type's name takes precedence; the box type's name is used only when no
		// extinguisher type is set.
		if(leilebItem.getExtinguisherType() != null)
			holder.getNameView().setText(leilebItem.getExtinguisherType().getName());
		else if(leilebItem.getExtinguisherboxType() != null)
			holder.getNameView().setText(leilebItem.getExtinguisherboxType().getName());
		holder.getQuantityEdit().setText(leilebItem.getQuantity().toString());
		// The position tag tells the listener's itemClick which item the delete button belongs to.
		holder.getDeleteButton().setTag(position);
		holder.getDeleteButton().setOnClickListener(this);
		final LeilebSelectViewHolder viewHolder = holder;
		holder.getQuantityEdit().setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Work runs only when focus is lost, so typing doesn't change the item until the
				// user leaves the field.
				if(!hasFocus){
					String quantityString = viewHolder.getQuantityEdit().getText().toString();
					// Blank input resets both the field and the item to a quantity of 1.
					if(TextUtil.isBlank(quantityString)){
						viewHolder.getQuantityEdit().setText("1");
						leilebItem.setQuantity(1);
					}
					else{
						// Text that Integer.parseInt rejects, such as non-digits or values beyond
						// int range, restores the field to the item's current quantity.
						try{
							leilebItem.setQuantity(Integer.parseInt(quantityString));
						}
						catch(NumberFormatException e){
							viewHolder.getQuantityEdit().setText(leilebItem.getQuantity().toString());
						}
					}
					// Total is the normal unit price times the quantity: a price of 30 with a
					// quantity of 3 gives 90. After rejected input, this recomputes from the
					// unchanged quantity.
					if(leilebItem.getExtinguisherType() != null){
						leilebItem.setPriceTotal(leilebItem.getExtinguisherType().getPriceNormal() * leilebItem.getQuantity());
					}
					else if(leilebItem.getExtinguisherboxType() != null){
						leilebItem.setPriceTotal(leilebItem.getExtinguisherboxType().getPriceNormal() * leilebItem.getQuantity());
					}
					// Notifies the owner on every focus loss, even when the quantity did not
					// change.
					listener.onDataChanged();
				}
			}
		});
		return view;
	}
	
	@Override
	public void onClick(View v) {
		listener.itemClick(v);
	}
	
	public class LeilebSelectViewHolder{
		private TextView nameView;
		private ImageView deleteButton;
		private EditText quantityEdit;
		
		public TextView getNameView() {
			return nameView;
		}
		public void setNameView(TextView nameView) {
			this.nameView = nameView;
		}
		public ImageView getDeleteButton() {
			return deleteButton;
		}
		public void setDeleteButton(ImageView deleteButton) {
			this.deleteButton = deleteButton;
		}
		public EditText getQuantityEdit() {
			return quantityEdit;
		}
		public void setQuantityEdit(EditText quantityEdit) {
			this.quantityEdit = quantityEdit;
		}
	}
	
	/**
	 * Implemented by the owner: itemClick receives the delete button tagged with its row position,
	 * and onDataChanged follows each quantity edit.
	 */
	public interface LeilebSelectListener{
		void itemClick(View v);
		void onDataChanged();
	}
}

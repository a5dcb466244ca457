/*
 * Binds a list of allotment forms to an Android list view, one row per form, and passes clicks on
 * a row's delete button to a listener supplied by the caller. getView inflates a row only when the
 * list offers no recycled view. It keeps that row's child views in an AllotViewHolder stored as
 * the row's tag, then fills them from the form at the same position. The shown index counts down
 * from totalCount, which callers change with setTotalCount. The current user is read once at
 * construction, and each bind checks that user's admin role to decide whether the delete button is
 * shown and wired to onClick.
 */
package app.adapter;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvoza.R;
import com.melvoza.model.AllotExtinguisherForm;
import com.melvoza.model.User;

import app.util.AppUtils;

import java.util.List;

public class AllotExtinguisherAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Raw list of rows. getView casts each element to AllotExtinguisherForm, so an element of any
	 * other type throws a ClassCastException when its row is drawn.
	 */
	public List forms;
	public Context context;
	/**
	 * Starts at 0 and changes only through setTotalCount. getView subtracts the row position from
	 * it, so until it is set the rows read 0, -1, -2 and so on.
	 */
	public Long totalCount;
	/**
	 * Receives every delete-button click through onClick, which calls it without a null check, so
	 * it must be set before a button can be tapped.
	 */
	public AllotItemClickListener itemClickListener;
	/**
	 * Fetched once in the constructor and reused by every getView call for the admin role check.
	 */
	public User user;
	
	public AllotExtinguisherAdapter(List forms, Context context) {
		this.forms = forms;
		this.context = context;
		this.totalCount = Long.valueOf(0);
		// getApplicationContext is cast to Application because AppUtils.getCurrentUser takes one.
		this.user = AppUtils.getCurrentUser((Application)context.getApplicationContext());
	}
	
	public Long getTotalCount() {
		return totalCount;
	}

	public void setItemClickListener(
			AllotItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public void setTotalCount(Long totalCount) {
		this.totalCount = totalCount;
	}

	@Override
	public int getCount() {
		return forms.size();
	}

	@Override
	public Object getItem(int position) {
		return forms.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names the same form only while the list order
		// is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AllotViewHolder holder;
		View rowView;
		// A null convertView means the list has no recycled row to offer. The layout is inflated
		// and each child view is looked up once, then kept in the holder through setTag so later
		// reuse skips findViewById.
		if (convertView == null) {
			holder = new AllotViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			// Passing parent with attachToRoot false gives the row the parent's layout parameters
			// but leaves adding the row to the ListView itself.
			rowView = inflater.inflate(R.layout.layout_allot_extinguisher_form, parent, false);
			AllotViewHolder.setIndexText(holder, (TextView) rowView.findViewById(R.id.tv_index));
			AllotViewHolder.setNumText(holder, (TextView) rowView.findViewById(R.id.num));
			AllotViewHolder.setActNameText(holder, (TextView) rowView.findViewById(R.id.act_name));
			AllotViewHolder.setApplyUserText(holder, (TextView) rowView.findViewById(R.id.val_applyUser));
			AllotViewHolder.setApplyTimeText(holder, (TextView) rowView.findViewById(R.id.val_applyTime));
			AllotViewHolder.setQuantityText(holder, (TextView) rowView.findViewById(R.id.val_quantityTotalAll));
			AllotViewHolder.setSourceDeptText(holder, (TextView) rowView.findViewById(R.id.val_sourceDepartment));
			AllotViewHolder.setSourceDeptLabel(holder, (TextView) rowView.findViewById(R.id.lbl_sourceDepartment));
			AllotViewHolder.setTargetDeptText(holder, (TextView) rowView.findViewById(R.id.val_targetDepartment));
			AllotViewHolder.setSourceStoreHouseText(holder, (TextView) rowView.findViewById(R.id.val_sourceStoreHouse));
			AllotViewHolder.setSourceStoreHouseLabel(holder, (TextView) rowView.findViewById(R.id.lbl_sourceStoreHouse));
			AllotViewHolder.setTargetStoreHouseText(holder, (TextView) rowView.findViewById(R.id.val_targetStoreHouse));
			AllotViewHolder.setDetailImage(holder, (ImageView) rowView.findViewById(R.id.img_view_detail));
			AllotViewHolder.setDeleteButton(holder, (Button) rowView.findViewById(R.id.btn_delete));
			rowView.setTag(holder);
		} else {
			// A recycled row keeps the text and visibility left by the form it showed before. That
			// is why each optional field below has its visibility set in both branches.
			holder = (AllotViewHolder) convertView.getTag();
			rowView = convertView;
		}
		AllotExtinguisherForm form = (AllotExtinguisherForm) forms.get(position);
		// Rows count down from totalCount. For example, totalCount 20 shows "20" at position 0
		// and "17" at position 3.
		AllotViewHolder.getIndexText(holder).setText(String.valueOf(getTotalCount().longValue() - position));
		AllotViewHolder.getNumText(holder).setText(form.getNum());
		AllotViewHolder.getActNameText(holder).setText(form.getActName());
		AllotViewHolder.getApplyUserText(holder).setText(form.getApplyUser().getName());
		AllotViewHolder.getApplyTimeText(holder).setText(form.getApplyTime());
		// Concatenating with an empty string hands setText text rather than a number, which
		// TextView would read as a string resource id.
		AllotViewHolder.getQuantityText(holder).setText(form.getQuantityTotalAll() + "");
		AllotViewHolder.getTargetDeptText(holder).setText(form.getTargetDepartment().getName());
		// The source department is optional. When it is absent, both the value and its label are
		// hidden so no empty caption remains, and the hidden view keeps its old text. The target
		// department just above has no null check, so every form must carry one.
		if(form.getSourceDepartment() != null) {
			AllotViewHolder.getSourceDeptText(holder).setText(form.getSourceDepartment().getName());
			AllotViewHolder.getSourceDeptText(holder).setVisibility(View.VISIBLE);
			AllotViewHolder.getSourceDeptLabel(holder).setVisibility(View.VISIBLE);
		} else {
			AllotViewHolder.getSourceDeptText(holder).setVisibility(View.GONE);
			AllotViewHolder.getSourceDeptLabel(holder).setVisibility(View.GONE);
		}
		// The target storehouse is read directly and must be present. The source storehouse
		// follows the same show-or-hide rule as the source department, showing its num when
		// present.
		AllotViewHolder.getTargetStoreHouseText(holder).setText(form.getTargetStoreHouse().getNum());
		if(form.getSourceStoreHouse() != null) {
			AllotViewHolder.getSourceStoreHouseText(holder).setText(form.getSourceStoreHouse().getNum());
			AllotViewHolder.getSourceStoreHouseText(holder).setVisibility(View.VISIBLE);
			AllotViewHolder.getSourceStoreHouseLabel(holder).setVisibility(View.VISIBLE);
		} else {
			AllotViewHolder.getSourceStoreHouseText(holder).setVisibility(View.GONE);
			AllotViewHolder.getSourceStoreHouseLabel(holder).setVisibility(View.GONE);
		}
		// Only admins see the delete button. The position is stored again as the button's tag on
		// every bind, so a recycled row always reports the row it currently shows.
		if(user.hasRole("admin")) {
			AllotViewHolder.getDeleteButton(holder).setTag(position);
			AllotViewHolder.getDeleteButton(holder).setOnClickListener(this);
			AllotViewHolder.getDeleteButton(holder).setVisibility(View.VISIBLE);
		} else {
			AllotViewHolder.getDeleteButton(holder).setVisibility(View.GONE);
		}
		return rowView;
	}
	
	/**
	 * Caches the child views of one inflated row. Each static setter stores a view in the holder
	 * and returns that same view, and each static getter returns the stored view. getView reaches
	 * the views only through these accessors.
	 */
	public static class AllotViewHolder {
        public TextView numText;
        public TextView indexText;
        public TextView actNameText;
        public TextView applyUserText;
        public TextView applyTimeText;
        public TextView quantityText;
        public TextView sourceDeptText;
        public TextView sourceDeptLabel;
        public TextView targetDeptText;
        public TextView sourceStoreHouseText;
        public TextView sourceStoreHouseLabel;
        public TextView targetStoreHouseText;
        public ImageView detailImage;
        
        public Button deleteButton;

        public AllotViewHolder() {}
        
		public static TextView getSourceStoreHouseText(AllotViewHolder holder) {
			return holder.sourceStoreHouseText;
		}

		public static TextView setSourceStoreHouseText(AllotViewHolder holder,
				TextView sourceStoreHouseText) {
			holder.sourceStoreHouseText = sourceStoreHouseText;
			return holder.sourceStoreHouseText;
		}

		public static TextView getIndexText(AllotViewHolder holder) {
			return holder.indexText;
		}

		public static TextView setIndexText(AllotViewHolder holder,
				TextView indexText) {
			holder.indexText = indexText;
			return holder.indexText;
		}

		public static TextView getNumText(AllotViewHolder holder) {
			return holder.numText;
		}

		public static TextView getSourceStoreHouseLabel(AllotViewHolder holder) {
			return holder.sourceStoreHouseLabel;
		}

		public static TextView setSourceStoreHouseLabel(AllotViewHolder holder,
				TextView sourceStoreHouseLabel) {
			holder.sourceStoreHouseLabel = sourceStoreHouseLabel;
			return holder.sourceStoreHouseLabel;
		}

		public static TextView setNumText(AllotViewHolder holder,
				TextView numText) {
			holder.numText = numText;
			return holder.numText;
		}
		
		public static TextView getTargetStoreHouseText(AllotViewHolder holder) {
			return holder.targetStoreHouseText;
		}

		public static TextView setTargetStoreHouseText(AllotViewHolder holder,
				TextView targetStoreHouseText) {
			holder.targetStoreHouseText = targetStoreHouseText;
			return holder.targetStoreHouseText;
		}

		public static ImageView setDetailImage(AllotViewHolder holder,
				ImageView detailImage) {
			holder.detailImage = detailImage;
			return holder.detailImage;
		}
		
		public static Button getDeleteButton(AllotViewHolder holder) {
			return holder.deleteButton;
		}
        
		public static Button setDeleteButton(AllotViewHolder holder,
				Button deleteBtn) {
			holder.deleteButton = deleteBtn;
			return holder.deleteButton;
		}

		public static TextView getActNameText(AllotViewHolder holder) {
			return holder.actNameText;
		}

		public static TextView setActNameText(AllotViewHolder holder,
				TextView actNameText) {
			holder.actNameText = actNameText;
			return holder.actNameText;
		}

		public static TextView getApplyUserText(AllotViewHolder holder) {
			return holder.applyUserText;
		}

		public static TextView setApplyUserText(AllotViewHolder holder,
				TextView applyUserText) {
			holder.applyUserText = applyUserText;
			return holder.applyUserText;
		}

		public static TextView getApplyTimeText(AllotViewHolder holder) {
			return holder.applyTimeText;
		}

		public static TextView setApplyTimeText(AllotViewHolder holder,
				TextView applyTimeText) {
			holder.applyTimeText = applyTimeText;
			return holder.applyTimeText;
		}

		public static TextView getQuantityText(AllotViewHolder holder) {
			return holder.quantityText;
		}

		public static TextView setQuantityText(AllotViewHolder holder,
				TextView quantoTextity) {
			holder.quantityText = quantoTextity;
			return holder.quantityText;
		}

		public static TextView getSourceDeptText(AllotViewHolder holder) {
			return holder.sourceDeptText;
		}

		public static TextView setSourceDeptText(AllotViewHolder holder,
				TextView deptText) {
			holder.sourceDeptText = deptText;
			return holder.sourceDeptText;
		}
		
		public static TextView getSourceDeptLabel(AllotViewHolder holder) {
			return holder.sourceDeptLabel;
		}

		public static TextView setSourceDeptLabel(AllotViewHolder holder,
				TextView sourceDeptLabel) {
			holder.sourceDeptLabel = sourceDeptLabel;
			return holder.sourceDeptLabel;
		}

		public static TextView getTargetDeptText(AllotViewHolder holder) {
			return holder.targetDeptText;
		}

		public static TextView setTargetDeptText(AllotViewHolder holder,
				TextView targetDeptText) {
			holder.targetDeptText = targetDeptText;
			return holder.targetDeptText;
			
		}

	}

	/**
	 * itemClick receives the tapped delete button, whose tag holds the row position as an Integer,
	 * so the implementer can look up the form with getItem.
	 */
	public interface AllotItemClickListener{
		public void itemClick(View view);
	}

	/**
	 * Every visible delete button shares this adapter as its listener. The clicked view is passed
	 * on unchanged, so the position tag set in getView reaches the listener.
	 */
	@Override
	public void onClick(View view) {
		itemClickListener.itemClick(view);
	}
    
}

/*
 * Shows a read-only list of LeaseExtinguisherBaseForm entries, each drawn as labelled lines taken
 * from the form's sub-form. The lines are number, address, customer user names, an item summary,
 * total quantity, price, and the start, end and projected service dates. getView inflates a row
 * only when none is recycled, keeps its looked-up views in a LeaseViewHolder stored as the tag,
 * and rewrites every line on each bind. The projected service date line is hidden when blank, and
 * a selection icon follows each form's selected flag. No click handlers are registered here; the
 * selection state lives in the form objects.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.TextUtil;

import com.melvoza.R;
import com.melvoza.model.LeaseExtinguisherBaseForm;
import com.melvoza.model.LeaseExtinguisherItem;

import java.util.List;

/**
 * 合同列表适配器
 *
 */
public class LeaseExtinguisherAdapter extends BaseAdapter {

	/**
	 * Raw list whose elements are cast to LeaseExtinguisherBaseForm; getSelected is read from each
	 * form on every bind, so a changed flag shows once the row is bound again.
	 */
	public List leaseForms;
	public Context context;

	public LeaseExtinguisherAdapter(List leaseForms, Context context) {
		this.leaseForms = leaseForms;
		this.context = context;
	}

	@Override
	public int getCount() {
		return leaseForms.size();
	}

	@Override
	public Object getItem(int position) {
		return leaseForms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LeaseViewHolder holder = null;
		// Only a new row is inflated and searched for its views; a recycled row gets its holder
		// back from the tag.
		if (convertView == null) {
			holder = new LeaseViewHolder();
			// attachToRoot is false so the list view itself attaches the returned row.
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_contracts_merge,
					parent, false);
			LeaseViewHolder.setSelectedIcon(holder, (ImageView)convertView.findViewById(R.id.icon_selected));
			LeaseViewHolder.setNumView(holder, (TextView) convertView.findViewById(R.id.val_num));
			LeaseViewHolder.setAddressView(holder, (TextView) convertView.findViewById(R.id.val_address));
			LeaseViewHolder.setCustomerNamesView(holder, (TextView) convertView
					.findViewById(R.id.val_customer_user_names));
			LeaseViewHolder.setItemsView(holder, (TextView) convertView
							.findViewById(R.id.val_lease_exinguisher_items));
			LeaseViewHolder.setQuantityView(holder, (TextView)convertView.findViewById(R.id.val_quantity));
			LeaseViewHolder.setPriceView(holder, (TextView) convertView.findViewById(R.id.val_price));
			LeaseViewHolder.setStartDateView(holder, (TextView) convertView.findViewById(R.id.val_start_date));
			LeaseViewHolder.setEndDateView(holder, (TextView) convertView.findViewById(R.id.val_end_date));
			LeaseViewHolder.setServiceDateView(holder, (TextView) convertView
					.findViewById(R.id.val_service_date_projected));

			convertView.setTag(holder);
		} else {
			holder = (LeaseViewHolder) convertView.getTag();
		}


		// Every line below goes through getLeaseExtinguisherSubForm(), which is dereferenced
		// without a check, so each form needs a sub-form.
		LeaseExtinguisherBaseForm leaseForm = (LeaseExtinguisherBaseForm) leaseForms.get(position);
		// Each line is its label text followed directly by the value; string concatenation turns a
		// null value into the text null.
		LeaseViewHolder.getNumView(holder).setText("编号："+leaseForm.getNum());
		LeaseViewHolder.getAddressView(holder).setText("地址："+leaseForm.getLeaseExtinguisherSubForm().getAddress());
		LeaseViewHolder.getCustomerNamesView(holder).setText("负责人："+leaseForm.getLeaseExtinguisherSubForm().getCustomerUserNames());
		

		// Builds one name×quantity; pair per item, e.g. two items give "A×2;B×1;" with a trailing
		// semicolon, and an empty item list leaves only the label.
		String items = "";
		for (LeaseExtinguisherItem item : leaseForm.getLeaseExtinguisherSubForm().getLeaseExtinguisherItems()) {
			items += item.getExtinguisherType().getName() + "×" + item.getQuantity()
					+ ";";
		}
		LeaseViewHolder.getItemsView(holder).setText("条目：" + items);
		// The total quantity is read from the sub-form, not summed from the items listed above.
		LeaseViewHolder.getQuantityView(holder).setText("总数量：" + leaseForm.getLeaseExtinguisherSubForm().getTotalQuantity());
		// intValue drops the fraction rather than rounding, so 1234.9 is shown as 1234 between the
		// currency sign and the unit.
		LeaseViewHolder.getPriceView(holder).setText("价格："+"￥"+leaseForm.getLeaseExtinguisherSubForm().getPriceTotalAllBusiness()
				.intValue()
				+ "元");
		LeaseViewHolder.getStartDateView(holder).setText("开始日期："+leaseForm.getLeaseExtinguisherSubForm().getStartDate());
		LeaseViewHolder.getEndDateView(holder).setText("结束日期："+leaseForm.getLeaseExtinguisherSubForm().getEndDate());
		LeaseViewHolder.getServiceDateView(holder).setText("预检日期："+leaseForm.getLeaseExtinguisherSubForm()
				.getServiceDateProjected());
		// The text is set above either way; this hides the line when TextUtil.isBlank reports the
		// projected date blank.
		LeaseViewHolder.getServiceDateView(holder)
				.setVisibility(
						TextUtil.isBlank(
								leaseForm.getLeaseExtinguisherSubForm().getServiceDateProjected())
								? View.GONE : View.VISIBLE);

		// INVISIBLE rather than GONE keeps the icon's space, so selected and unselected rows keep
		// the same layout.
		LeaseViewHolder.getSelectedIcon(holder).setVisibility(!leaseForm.getSelected()?View.INVISIBLE:View.VISIBLE);

		return convertView;
	}

	/**
	 * Holds one row's views so rebinding skips findViewById; the static setters store a view on
	 * the given holder and return it, and the static getters read it back.
	 */
	public static class LeaseViewHolder {

		public  TextView numView;
		public  TextView addressView;
		public  TextView customerNamesView;
		public  TextView itemsView;
		public  TextView quantityView;
		public  TextView priceView;
		public  TextView startDateView;
		public  TextView endDateView;
		public  TextView serviceDateView;
		public ImageView selectedIcon;

		public static ImageView getSelectedIcon(LeaseViewHolder leaseViewHolder) {
			return leaseViewHolder.selectedIcon;
		}

		public static ImageView setSelectedIcon(LeaseViewHolder leaseViewHolder, ImageView selectedIcon) {
			leaseViewHolder.selectedIcon = selectedIcon;
			return selectedIcon;
		}

		public static TextView getNumView(LeaseViewHolder leaseViewHolder) {
			return leaseViewHolder.numView;
		}

		public static TextView setNumView(LeaseViewHolder leaseViewHolder, TextView numView) {
			leaseViewHolder.numView = numView;
			return numView;
		}

		public static TextView getAddressView(LeaseViewHolder leaseViewHolder) {
			return leaseViewHolder.addressView;
		}

		public static TextView setAddressView(LeaseViewHolder leaseViewHolder, TextView addressView) {
			leaseViewHolder.addressView = addressView;
			return addressView;
		}

		public static TextView getCustomerNamesView(LeaseViewHolder leaseViewHolder) {
			return leaseViewHolder.customerNamesView;
		}

		public static TextView setCustomerNamesView(LeaseViewHolder leaseViewHolder, TextView customerNamesView) {
			leaseViewHolder.customerNamesView = customerNamesView;
			return customerNamesView;
		}

		public static TextView getItemsView(LeaseViewHolder leaseViewHolder) {
			return leaseViewHolder.itemsView;
		}

		public static TextView setItemsView(LeaseViewHolder leaseViewHolder, TextView itemsView) {
			leaseViewHolder.itemsView = itemsView;
			return itemsView;
		}

		public static TextView getQuantityView(LeaseViewHolder leaseViewHolder) {
			return leaseViewHolder.quantityView;
		}

		public static TextView setQuantityView(LeaseViewHolder leaseViewHolder, TextView quantityView) {
			leaseViewHolder.quantityView = quantityView;
			return quantityView;
		}

		public static TextView getPriceView(LeaseViewHolder leaseViewHolder) {
			return leaseViewHolder.priceView;
		}

		public static TextView setPriceView(LeaseViewHolder leaseViewHolder, TextView priceView) {
			leaseViewHolder.priceView = priceView;
			return priceView;
		}

		public static TextView getStartDateView(LeaseViewHolder leaseViewHolder) {
			return leaseViewHolder.startDateView;
		}

		public static TextView setStartDateView(LeaseViewHolder leaseViewHolder, TextView startDateView) {
			leaseViewHolder.startDateView = startDateView;
			return startDateView;
		}

		public static TextView getEndDateView(LeaseViewHolder leaseViewHolder) {
			return leaseViewHolder.endDateView;
		}

		public static TextView setEndDateView(LeaseViewHolder leaseViewHolder, TextView endDateView) {
			leaseViewHolder.endDateView = endDateView;
			return endDateView;
		}

		public static TextView getServiceDateView(LeaseViewHolder leaseViewHolder) {
			return leaseViewHolder.serviceDateView;
		}

		public static TextView setServiceDateView(LeaseViewHolder leaseViewHolder, TextView serviceDateView) {
			leaseViewHolder.serviceDateView = serviceDateView;
			return serviceDateView;
		}
	}

}

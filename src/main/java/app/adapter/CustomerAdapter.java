/*
 * Binds a list of Customer records to reusable list rows, filling each row's text, flag images,
 * settlement label and action buttons. getView inflates a row only when no recycled view is given.
 * It keeps the row's child views in a CustomerViewHolder stored as the view's tag, and rebinds
 * every field on each call so a reused row shows the new customer. The current user is read once
 * in the constructor and decides whether the delete button appears, and readOnly can then force
 * the select button on and the delete button off. Both buttons carry their row position as a tag
 * and send clicks through onClick to the CustomerItemClickListener given at construction.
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

import app.util.AppUtils;
import app.util.ResultCode;

import com.melvoza.R;
import com.melvoza.model.Customer;
import com.melvoza.model.User;

import java.util.List;

/**
 * 客户列表适配器。
 *
 */
public class CustomerAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Raw list whose elements are cast to Customer in getView, so only Customer objects may be put
	 * in it; getCount and getItem read it directly without copying.
	 */
	public List customers;
	public Context context;
	public CustomerItemClickListener clickListener;
	/**
	 * The index column shows totalCount minus position, so with the default of 0 the rows read 0,
	 * -1, -2 until setTotalCount supplies the total.
	 */
	public Long totalCount;
	/**
	 * When true, getView shows the select button and hides the delete button on every row, even
	 * for an admin.
	 */
	public Boolean readOnly;
	/**
	 * Assigned once in the constructor; getView never refreshes it, so role checks use the user
	 * found at construction time.
	 */
	public User currentUser;

	public CustomerAdapter(List customers, Context context, Boolean readOnly,
			CustomerItemClickListener clickListener) {
		this.customers = customers;
		this.context = context;
		this.readOnly = readOnly;
		this.clickListener = clickListener;
		totalCount = Long.valueOf(0);
		// getView calls hasRole on this result without checking for null, so it must be non-null
		// by the time rows are bound.
		currentUser = AppUtils.getCurrentUser((Application) context.getApplicationContext());
	}

	public Long getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Long totalCount) {
		this.totalCount = totalCount;
	}

	@Override
	public int getCount() {
		return customers.size();
	}

	@Override
	public Object getItem(int position) {
		return customers.get(position);
	}

	/**
	 * The id is just the position, so it is not tied to a customer and changes if the list is
	 * reordered.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Called by the list view for each visible row; convertView is either a row returned earlier
	 * for reuse or null.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CustomerViewHolder holder = null;
		// Views are inflated and looked up only for a new row; a recycled row reuses the holder
		// kept in its tag, which avoids repeated findViewById calls.
		if (convertView == null) {
			holder = new CustomerViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_customers, parent,
					false);
			CustomerViewHolder.setIndexView(holder, (TextView) convertView.findViewById(R.id.tv_index));
			CustomerViewHolder.setNameView(holder, (TextView) convertView.findViewById(R.id.name));
			CustomerViewHolder.setDepartmentNameView(holder, (TextView) convertView.findViewById(R.id.department_name));
			CustomerViewHolder.setAddressView(holder, (TextView) convertView.findViewById(R.id.address));
			CustomerViewHolder.setCustomerNameView(holder, (TextView) convertView.findViewById(R.id.customer_name));
			CustomerViewHolder.setNoContractImage(holder, (ImageView) convertView
					.findViewById(R.id.img_noContractFlag));
			CustomerViewHolder.setBlackListImage(holder, (ImageView) convertView
					.findViewById(R.id.img_blackListFlag));
			CustomerViewHolder.setSettlementTypeView(holder, (TextView) convertView
					.findViewById(R.id.lbl_settlement_type));
			CustomerViewHolder.setDeleteButton(holder, (Button) convertView.findViewById(R.id.btn_delete));
			CustomerViewHolder.setSelectButton(holder, (Button) convertView.findViewById(R.id.btn_select));

			// Storing the holder as the tag is what lets the else branch recover it for recycled
			// views.
			convertView.setTag(holder);
		} else {
			holder = (CustomerViewHolder) convertView.getTag();
		}

		Customer customer = (Customer) customers.get(position);
		// Counts down from totalCount: with totalCount 50, position 0 shows "50" and position 49
		// shows "1".
		CustomerViewHolder.getIndexView(holder).setText(String.valueOf(this.getTotalCount().longValue() - position));
		CustomerViewHolder.getNameView(holder).setText(customer.getName());
		// The department is dereferenced without a check, so each customer needs one.
		CustomerViewHolder.getDepartmentNameView(holder).setText(customer.getDepartment().getName());
		CustomerViewHolder.getAddressView(holder).setText(customer.getMphone());

		String customerName = "";
		// Types 1, 2 and 3 each map to a fixed label; any other value sets empty text, which also
		// clears a label left by the row's previous customer.
		switch (customer.getCustomerType()) {
		case 1:
			customerName = "营业场所";
			break;
		case 2:
			customerName = "个人用户";
			break;
		case 3:
			customerName = "高危场所";
			break;
		default:
			customerName = "";
			break;
		}
		CustomerViewHolder.getCustomerNameView(holder).setText(customerName);
		// The no-contract image shows only when getNoContractFlag is true; GONE also removes its
		// space from the layout.
		CustomerViewHolder.getNoContractImage(holder)
				.setVisibility((customer.getNoContractFlag().booleanValue()) ? View.VISIBLE
						: View.GONE);
		// Inverted test: the black-list image is hidden when getInserviceFlag is true and shown
		// when it is false.
		CustomerViewHolder.getBlackListImage(holder)
				.setVisibility((customer.getInserviceFlag().booleanValue()) ? View.GONE
						: View.VISIBLE);

		// A null or SETTLEMENT_NORMAL settlement type hides the label. SETTLEMENT_ANNUAL, SETTLEMENT_TRIAL and
		// SETTLEMENT_CHARITY show it, each with its own text.
		if (customer.getSettlementType() == null
				|| customer.getSettlementType() == ResultCode.SETTLEMENT_NORMAL) {
			CustomerViewHolder.getSettlementTypeView(holder).setVisibility(View.GONE);
		} else {
			CustomerViewHolder.getSettlementTypeView(holder).setVisibility(View.VISIBLE);
			if (customer.getSettlementType() == ResultCode.SETTLEMENT_ANNUAL) {
				CustomerViewHolder.getSettlementTypeView(holder).setText("年结");
			} else if (customer.getSettlementType() == ResultCode.SETTLEMENT_TRIAL) {
				CustomerViewHolder.getSettlementTypeView(holder).setText("试用");
			} else if (customer.getSettlementType() == ResultCode.SETTLEMENT_CHARITY) {
				CustomerViewHolder.getSettlementTypeView(holder).setText("公益");
			}
		}

		// Only admin users see a delete button; its position tag is refreshed on every bind
		// because a recycled button may still hold another row's position.
		if (currentUser.hasRole("admin")) {
			CustomerViewHolder.getDeleteButton(holder).setTag(Integer.valueOf(position));
			CustomerViewHolder.getDeleteButton(holder).setOnClickListener(this);
			CustomerViewHolder.getDeleteButton(holder).setVisibility(View.VISIBLE);
		} else {
			CustomerViewHolder.getDeleteButton(holder).setVisibility(View.GONE);
		}

		// The select button gets its position tag and listener on every row regardless of
		// readOnly, so a click always reports the row it currently shows.
		CustomerViewHolder.getSelectButton(holder).setTag(Integer.valueOf(position));
		CustomerViewHolder.getSelectButton(holder).setOnClickListener(this);
		// Applied after the role check so it overrides it: with readOnly set, even an admin gets
		// no delete button.
		if (readOnly) {
			CustomerViewHolder.getSelectButton(holder).setVisibility(View.VISIBLE);
			CustomerViewHolder.getDeleteButton(holder).setVisibility(View.GONE);

		}

		return convertView;
	}

	/**
	 * Both the delete and select buttons route here; the listener receives the clicked button
	 * itself, whose Integer tag is the row position and whose id tells which button it is.
	 */
	@Override
	public void onClick(View view) {
		clickListener.itemClick(view);
	}

	/**
	 * 客户列表项点击接口。
	 */
	public interface CustomerItemClickListener {
		/**
		 * 单击。
		 */
		public void itemClick(View view);
	}

	/**
	 * Holds one row's child views so getView can rebind without searching the view tree; each
	 * static setter stores a view on the given holder and returns that same view, and each getter
	 * reads it back.
	 */
	public static class CustomerViewHolder {

		public  TextView indexView;
		public TextView nameView;
		public TextView departmentNameView;
		public  TextView addressView;
		public TextView customerNameView;
		public ImageView noContractImage;
		public ImageView blackListImage;
		public  TextView settlementTypeView;
		public Button deleteButton;
		public Button selectButton;

		public static TextView getIndexView(CustomerViewHolder customerViewHolder) {
			return customerViewHolder.indexView;
		}

		public static TextView setIndexView(CustomerViewHolder customerViewHolder,
				TextView indexView) {
			customerViewHolder.indexView = indexView;
			return indexView;
		}

		public static TextView getNameView(CustomerViewHolder customerViewHolder) {
			return customerViewHolder.nameView;
		}

		public static TextView setNameView(CustomerViewHolder customerViewHolder, TextView nameView) {
			customerViewHolder.nameView = nameView;
			return nameView;
		}

		public static TextView getDepartmentNameView(CustomerViewHolder customerViewHolder) {
			return customerViewHolder.departmentNameView;
		}

		public static TextView setDepartmentNameView(CustomerViewHolder customerViewHolder,
				TextView departmentNameView) {
			customerViewHolder.departmentNameView = departmentNameView;
			return departmentNameView;
		}

		public static TextView getAddressView(CustomerViewHolder customerViewHolder) {
			return customerViewHolder.addressView;
		}

		public static TextView setAddressView(CustomerViewHolder customerViewHolder,
				TextView addressView) {
			customerViewHolder.addressView = addressView;
			return addressView;
		}

		public static TextView getCustomerNameView(CustomerViewHolder customerViewHolder) {
			return customerViewHolder.customerNameView;
		}

		public static TextView setCustomerNameView(CustomerViewHolder customerViewHolder,
				TextView customerNameView) {
			customerViewHolder.customerNameView = customerNameView;
			return customerNameView;
		}

		public static ImageView getNoContractImage(CustomerViewHolder customerViewHolder) {
			return customerViewHolder.noContractImage;
		}

		public static ImageView setNoContractImage(CustomerViewHolder customerViewHolder,
				ImageView noContractImage) {
			customerViewHolder.noContractImage = noContractImage;
			return noContractImage;
		}

		public static ImageView getBlackListImage(CustomerViewHolder customerViewHolder) {
			return customerViewHolder.blackListImage;
		}

		public static ImageView setBlackListImage(CustomerViewHolder customerViewHolder,
				ImageView blackListImage) {
			customerViewHolder.blackListImage = blackListImage;
			return blackListImage;
		}

		public static TextView getSettlementTypeView(CustomerViewHolder customerViewHolder) {
			return customerViewHolder.settlementTypeView;
		}

		public static TextView setSettlementTypeView(CustomerViewHolder customerViewHolder,
				TextView settlementTypeView) {
			customerViewHolder.settlementTypeView = settlementTypeView;
			return settlementTypeView;
		}

		public static Button getDeleteButton(CustomerViewHolder customerViewHolder) {
			return customerViewHolder.deleteButton;
		}

		public static Button setDeleteButton(CustomerViewHolder customerViewHolder,
				Button deleteButton) {
			customerViewHolder.deleteButton = deleteButton;
			return deleteButton;
		}

		public static Button getSelectButton(CustomerViewHolder customerViewHolder) {
			return customerViewHolder.selectButton;
		}

		public static Button setSelectButton(CustomerViewHolder customerViewHolder,
				Button selectButton) {
			customerViewHolder.selectButton = selectButton;
			return selectButton;
		}
	}

}

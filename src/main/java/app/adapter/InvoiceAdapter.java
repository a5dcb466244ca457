/*
 * Binds a list of invoices to an Android list view, one row per invoice, and forwards clicks on a
 * row's delete button to a listener supplied by the caller. getView inflates a row only when no
 * recycled view is offered. It keeps the row's many child views in an InvoiceViewHolder stored as
 * the row's tag, then fills them from the invoice at that position. Invoice type 1 shows the email
 * field; any other type shows the bank, address, recipient and delivery fields, and the express
 * type narrows the delivery fields further. The shown index counts down from totalCount, and the
 * current user's admin role decides whether the delete button is visible.
 */
package app.adapter;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.melvoza.R;
import com.melvoza.model.Invoice;
import com.melvoza.model.User;

import app.util.AppUtils;
import app.util.TextUtil;

import java.util.List;

public class InvoiceAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Raw list of rows. Each element is cast to Invoice when its row is drawn, so any other
	 * element type throws a ClassCastException.
	 */
	public List invoices;
	public Context context;
	/**
	 * Starts at 0 and changes only through setTotalCount. The shown index is totalCount minus
	 * position, so before it is set the rows read 0, -1, -2 and so on.
	 */
	public Long totalCount;
	/**
	 * Called by onClick without a null check, so it must be set before any delete button is
	 * tapped.
	 */
	public InvoiceItemClickListener itemClickListener;
	/**
	 * Fetched once in the constructor and reused by every getView call for the admin role check.
	 */
	public User user;
	
	public InvoiceAdapter(List invoices, Context context) {
		this.invoices = invoices;
		this.context = context;
		this.totalCount = Long.valueOf(0);
		// getApplicationContext is cast to Application because AppUtils.getCurrentUser takes one.
		this.user = AppUtils.getCurrentUser((Application)context.getApplicationContext());
	}
	
	public Long getTotalCount() {
		return totalCount;
	}

	public void setItemClickListener(
			InvoiceItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public void setTotalCount(Long totalCount) {
		this.totalCount = totalCount;
	}

	@Override
	public int getCount() {
		return invoices.size();
	}

	@Override
	public Object getItem(int position) {
		return invoices.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names the same invoice only while the list
		// order is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InvoiceViewHolder holder;
		View rowView;
		// With no recycled row, the layout is inflated and every child view is looked up once. The
		// holder then rides on the row through setTag, so reused rows skip all of these
		// findViewById calls.
		if (convertView == null) {
			holder = new InvoiceViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			// attachToRoot false gives the row the parent's layout parameters and leaves adding it
			// to the ListView.
			rowView = inflater.inflate(R.layout.layout_invoice, parent, false);
			InvoiceViewHolder.setIndexText(holder, (TextView) rowView.findViewById(R.id.tv_index));
			InvoiceViewHolder.setNumText(holder, (TextView) rowView.findViewById(R.id.num));
			InvoiceViewHolder.setActNameText(holder, (TextView) rowView.findViewById(R.id.act_name));
			InvoiceViewHolder.setCustomerName(holder, (TextView) rowView.findViewById(R.id.val_customerName));
			InvoiceViewHolder.setInvoiceTypeText(holder, (TextView) rowView.findViewById(R.id.val_invoiceType));
			InvoiceViewHolder.setNameText(holder, (TextView) rowView.findViewById(R.id.val_name));
			InvoiceViewHolder.setCodeNumberText(holder, (TextView) rowView.findViewById(R.id.val_codeNumber));
			// Each optional field is cached as a label and value pair, so getView can hide a field
			// and its caption together and the row closes up around them.
			InvoiceViewHolder.setStartTimeLabel(holder, (TextView) rowView.findViewById(R.id.lbl_startTime));
			InvoiceViewHolder.setStartTime(holder, (TextView) rowView.findViewById(R.id.val_startTime));
			InvoiceViewHolder.setEmailLabel(holder, (TextView) rowView.findViewById(R.id.lbl_email));
			InvoiceViewHolder.setEmail(holder, (TextView) rowView.findViewById(R.id.val_email));
			InvoiceViewHolder.setBankNameLabel(holder, (TextView) rowView.findViewById(R.id.lbl_bankName));
			InvoiceViewHolder.setBankName(holder, (TextView) rowView.findViewById(R.id.val_bankName));
			InvoiceViewHolder.setBankAccountNumberLabel(holder, (TextView) rowView.findViewById(R.id.lbl_bankAccountNumber));
			InvoiceViewHolder.setBankAccountNumber(holder, (TextView) rowView.findViewById(R.id.val_bankAccountNumber));
			InvoiceViewHolder.setAddressLabel(holder, (TextView) rowView.findViewById(R.id.lbl_address));
			InvoiceViewHolder.setAddress(holder, (TextView) rowView.findViewById(R.id.val_address));
			InvoiceViewHolder.setRecipientNameLabel(holder, (TextView) rowView.findViewById(R.id.lbl_recipientName));
			InvoiceViewHolder.setRecipientName(holder, (TextView) rowView.findViewById(R.id.val_recipientName));
			InvoiceViewHolder.setRecipientMphoneLabel(holder, (TextView) rowView.findViewById(R.id.lbl_recipientMphone));
			InvoiceViewHolder.setRecipientMphone(holder, (TextView) rowView.findViewById(R.id.val_recipientMphone));
			InvoiceViewHolder.setRecipientAddressLabel(holder, (TextView) rowView.findViewById(R.id.lbl_recipientAddress));
			InvoiceViewHolder.setRecipientAddress(holder, (TextView) rowView.findViewById(R.id.val_recipientAddress));
			InvoiceViewHolder.setExpressTypeLabel(holder, (TextView) rowView.findViewById(R.id.lbl_expressType));
			InvoiceViewHolder.setExpressType(holder, (TextView) rowView.findViewById(R.id.val_expressType));
			InvoiceViewHolder.setExpressCompanyLabel(holder, (TextView) rowView.findViewById(R.id.lbl_expressCompany));
			InvoiceViewHolder.setExpressCompany(holder, (TextView) rowView.findViewById(R.id.val_expressCompany));
			InvoiceViewHolder.setExpressNumLabel(holder, (TextView) rowView.findViewById(R.id.lbl_expressNum));
			InvoiceViewHolder.setExpressNum(holder, (TextView) rowView.findViewById(R.id.val_expressNum));
			InvoiceViewHolder.setEndTimeLabel(holder, (TextView) rowView.findViewById(R.id.lbl_endTime));
			InvoiceViewHolder.setEndTime(holder, (TextView) rowView.findViewById(R.id.val_endTime));
			InvoiceViewHolder.setDeleteButton(holder, (Button) rowView.findViewById(R.id.btn_delete));
			rowView.setTag(holder);
		} else {
			// A recycled row keeps the visibility and text left by the invoice it showed before.
			// Each branch below therefore sets the visibility of every optional view it touches,
			// rather than relying on the layout defaults.
			holder = (InvoiceViewHolder) convertView.getTag();
			rowView = convertView;
		}
		Invoice invoice = (Invoice) invoices.get(position);
		// For example, with totalCount 8, positions 0, 1 and 2 show "8", "7" and "6".
		InvoiceViewHolder.getIndexText(holder).setText(String.valueOf(getTotalCount().longValue() - position));
		InvoiceViewHolder.getNumText(holder).setText(invoice.getNum());
		InvoiceViewHolder.getActNameText(holder).setText(invoice.getActName());
		// Customer name, invoice name, code number and start time are shown for every invoice type
		// without any blank check.
		InvoiceViewHolder.getCustomerName(holder).setText(invoice.getCustomerName());
		// Type 1 gets the fixed label for an ordinary VAT invoice. Every other value, not only 2,
		// gets the label for a special VAT invoice.
		InvoiceViewHolder.getInvoiceTypeText(holder).setText((invoice.getInvoiceType() == 1) ? "增值税普通发票" : "增值税专用发票");
		InvoiceViewHolder.getNameText(holder).setText(invoice.getName());
		InvoiceViewHolder.getCodeNumberText(holder).setText(invoice.getCodeNumber());
		InvoiceViewHolder.getStartTime(holder).setText(invoice.getStartTime());
		// Type 1 shows only the email field and hides the bank, address, recipient and delivery
		// fields. The views hidden here keep whatever text an earlier invoice left in them. That
		// text is not visible while they are GONE, and the other branch sets their text each time
		// it shows them.
		if(invoice.getInvoiceType() == 1) {
			InvoiceViewHolder.getEmail(holder).setText(invoice.getEmail());
			InvoiceViewHolder.getEmailLabel(holder).setVisibility(View.VISIBLE);
			InvoiceViewHolder.getEmail(holder).setVisibility(View.VISIBLE);
			InvoiceViewHolder.getBankNameLabel(holder).setVisibility(View.GONE);
			InvoiceViewHolder.getBankName(holder).setVisibility(View.GONE);
			InvoiceViewHolder.getBankAccountNumberLabel(holder).setVisibility(View.GONE);
			InvoiceViewHolder.getBankAccountNumber(holder).setVisibility(View.GONE);
			InvoiceViewHolder.getAddressLabel(holder).setVisibility(View.GONE);
			InvoiceViewHolder.getAddress(holder).setVisibility(View.GONE);
			InvoiceViewHolder.getRecipientNameLabel(holder).setVisibility(View.GONE);
			InvoiceViewHolder.getRecipientName(holder).setVisibility(View.GONE);
			InvoiceViewHolder.getRecipientMphoneLabel(holder).setVisibility(View.GONE);
			InvoiceViewHolder.getRecipientMphone(holder).setVisibility(View.GONE);
			InvoiceViewHolder.getRecipientAddressLabel(holder).setVisibility(View.GONE);
			InvoiceViewHolder.getRecipientAddress(holder).setVisibility(View.GONE);
			InvoiceViewHolder.getExpressTypeLabel(holder).setVisibility(View.GONE);
			InvoiceViewHolder.getExpressType(holder).setVisibility(View.GONE);
			InvoiceViewHolder.getExpressCompanyLabel(holder).setVisibility(View.GONE);
			InvoiceViewHolder.getExpressCompany(holder).setVisibility(View.GONE);
			InvoiceViewHolder.getExpressNumLabel(holder).setVisibility(View.GONE);
			InvoiceViewHolder.getExpressNum(holder).setVisibility(View.GONE);
			
		} else {
			// Any type other than 1 hides email and shows bank name, account number, address, and
			// recipient name, phone and address. Each of these gets its text set in the same step
			// that makes it visible, so a recycled row never shows the previous invoice's values.
			InvoiceViewHolder.getEmailLabel(holder).setVisibility(View.GONE);
			InvoiceViewHolder.getEmail(holder).setVisibility(View.GONE);
			InvoiceViewHolder.getBankNameLabel(holder).setVisibility(View.VISIBLE);
			InvoiceViewHolder.getBankName(holder).setVisibility(View.VISIBLE);
			InvoiceViewHolder.getBankName(holder).setText(invoice.getBankName());
			InvoiceViewHolder.getBankAccountNumberLabel(holder).setVisibility(View.VISIBLE);
			InvoiceViewHolder.getBankAccountNumber(holder).setVisibility(View.VISIBLE);
			InvoiceViewHolder.getBankAccountNumber(holder).setText(invoice.getBankAccountNumber());
			InvoiceViewHolder.getAddressLabel(holder).setVisibility(View.VISIBLE);
			InvoiceViewHolder.getAddress(holder).setVisibility(View.VISIBLE);
			InvoiceViewHolder.getAddress(holder).setText(invoice.getAddress());
			InvoiceViewHolder.getRecipientNameLabel(holder).setVisibility(View.VISIBLE);
			InvoiceViewHolder.getRecipientName(holder).setVisibility(View.VISIBLE);
			InvoiceViewHolder.getRecipientName(holder).setText(invoice.getRecipientName());
			InvoiceViewHolder.getRecipientMphoneLabel(holder).setVisibility(View.VISIBLE);
			InvoiceViewHolder.getRecipientMphone(holder).setVisibility(View.VISIBLE);
			InvoiceViewHolder.getRecipientMphone(holder).setText(invoice.getRecipientMphone());
			InvoiceViewHolder.getRecipientAddressLabel(holder).setVisibility(View.VISIBLE);
			InvoiceViewHolder.getRecipientAddress(holder).setVisibility(View.VISIBLE);
			InvoiceViewHolder.getRecipientAddress(holder).setText(invoice.getRecipientAddress());
			// expressType may be null, and null hides all three delivery fields with their labels.
			// With a value, the type label shows the company's-own-transport text for 1 and the
			// courier text for any other value. Only 2 also shows the courier company and tracking
			// number; for example, 1 shows the type alone.
			if(invoice.getExpressType() != null) {
				InvoiceViewHolder.getExpressTypeLabel(holder).setVisibility(View.VISIBLE);
				InvoiceViewHolder.getExpressType(holder).setVisibility(View.VISIBLE);
				InvoiceViewHolder.getExpressType(holder).setText((invoice.getExpressType() == 1) ? "公司自运" : "快递公司");
				if(invoice.getExpressType() == 2) {
					InvoiceViewHolder.getExpressCompanyLabel(holder).setVisibility(View.VISIBLE);
					InvoiceViewHolder.getExpressCompany(holder).setVisibility(View.VISIBLE);
					// For type 2 the express company is read without a null check, so such an
					// invoice must carry one.
					InvoiceViewHolder.getExpressCompany(holder).setText(invoice.getExpressCompany().getName());
					InvoiceViewHolder.getExpressNumLabel(holder).setVisibility(View.VISIBLE);
					InvoiceViewHolder.getExpressNum(holder).setVisibility(View.VISIBLE);
					InvoiceViewHolder.getExpressNum(holder).setText(invoice.getExpressNum());
				} else {
					InvoiceViewHolder.getExpressCompanyLabel(holder).setVisibility(View.GONE);
					InvoiceViewHolder.getExpressCompany(holder).setVisibility(View.GONE);
					InvoiceViewHolder.getExpressNumLabel(holder).setVisibility(View.GONE);
					InvoiceViewHolder.getExpressNum(holder).setVisibility(View.GONE);
				}
			} else {
				InvoiceViewHolder.getExpressTypeLabel(holder).setVisibility(View.GONE);
				InvoiceViewHolder.getExpressType(holder).setVisibility(View.GONE);
				InvoiceViewHolder.getExpressCompanyLabel(holder).setVisibility(View.GONE);
				InvoiceViewHolder.getExpressCompany(holder).setVisibility(View.GONE);
				InvoiceViewHolder.getExpressNumLabel(holder).setVisibility(View.GONE);
				InvoiceViewHolder.getExpressNum(holder).setVisibility(View.GONE);
			}
		}
		// The end time text is always set. The value and its label both collapse when
		// TextUtil.isBlank returns true for it, so an invoice with no end time shows no empty
		// caption.
		InvoiceViewHolder.getEndTime(holder).setText(invoice.getEndTime());
		InvoiceViewHolder.getEndTimeLabel(holder).setVisibility(TextUtil.isBlank(invoice.getEndTime())? View.GONE : View.VISIBLE);
		InvoiceViewHolder.getEndTime(holder).setVisibility(TextUtil.isBlank(invoice.getEndTime())? View.GONE : View.VISIBLE);
		// Every row's delete button gets the current position as its tag and this adapter as its
		// listener, whether or not it ends up shown. Re-setting the tag on each bind keeps it
		// correct when the row is recycled for another position.
		InvoiceViewHolder.getDeleteButton(holder).setTag(position);
		InvoiceViewHolder.getDeleteButton(holder).setOnClickListener(this);
		// Only the admin role makes the button visible. Other users get it as GONE, which also
		// removes its space from the row.
		if(user.hasRole("admin")) {
			InvoiceViewHolder.getDeleteButton(holder).setTag(position);
			InvoiceViewHolder.getDeleteButton(holder).setOnClickListener(this);
			InvoiceViewHolder.getDeleteButton(holder).setVisibility(View.VISIBLE);
		} else {
			InvoiceViewHolder.getDeleteButton(holder).setVisibility(View.GONE);
		}
		return rowView;
	}
	
	/**
	 * Caches the child views of one invoice row, with a label and value pair for each optional
	 * field. Each static setter stores a view and returns it, and each static getter returns the
	 * stored view. getView reaches the views only through these accessors, never through the
	 * public fields.
	 */
	public static class InvoiceViewHolder {

        public TextView indexText;
        public TextView numText;
        public TextView actNameText;
        public TextView customerName;
        public TextView invoiceType;
        public TextView name;
        public TextView codeNumber;
        public TextView startTimeLabel;
        public TextView startTime;
        public TextView emailLabel;
        public TextView email;
        public TextView bankNameLabel;
        public TextView bankName;
        public TextView bankAccountNumberLabel;
        public TextView bankAccountNumber;
        public TextView addressLabel;
        public TextView address;
        public TextView recipientNameLabel;
        public TextView recipientName;
        public TextView recipientMphoneLabel;
        public TextView recipientMphone;
        public TextView recipientAddressLabel;
        public TextView recipientAddress;
        public TextView expressTypeLabel;
        public TextView expressType;
        public TextView expressCompanyLabel;
        public TextView expressCompany;
        public TextView expressNumLabel;
        public TextView expressNum;
        public TextView endTimeLabel;
        public TextView endTime;
        
        public Button deleteButton;

        public InvoiceViewHolder() {}
        
		public static TextView getIndexText(InvoiceViewHolder holder) {
			return holder.indexText;
		}

		public static TextView setIndexText(InvoiceViewHolder holder,
				TextView indexText) {
			holder.indexText = indexText;
			return holder.indexText;
		}

		public static Button getDeleteButton(InvoiceViewHolder holder) {
			return holder.deleteButton;
		}

		public static Button setDeleteButton(InvoiceViewHolder holder,
				Button deleteButton) {
			holder.deleteButton = deleteButton;
			return holder.deleteButton;
		}

		public static TextView getCustomerName(InvoiceViewHolder holder) {
			return holder.customerName;
		}

		public static TextView getEndTime(InvoiceViewHolder holder) {
			return holder.endTime;
		}

		public static TextView setEndTime(InvoiceViewHolder holder,
				TextView endTime) {
			holder.endTime = endTime;
			return holder.endTime;
		}

		public static TextView setCustomerName(InvoiceViewHolder holder,
				TextView customerName) {
			holder.customerName = customerName;
			return holder.customerName;
		}

		public static TextView getInvoiceTypeText(InvoiceViewHolder holder) {
			return holder.invoiceType;
		}

		/**
		 * This setter and getInvoiceTypeText work on the field invoiceType, which holds the view
		 * that shows the type label, not the invoice's type code.
		 */
		public static TextView setInvoiceTypeText(InvoiceViewHolder holder,
				TextView invoiceType) {
			holder.invoiceType = invoiceType;
			return holder.invoiceType;
		}

		public static TextView getNumText(InvoiceViewHolder holder) {
			return holder.numText;
		}

		public static TextView getNameText(InvoiceViewHolder holder) {
			return holder.name;
		}

		public static TextView getEmail(InvoiceViewHolder holder) {
			return holder.email;
		}

		/**
		 * Stores into the field name, which getNameText reads back. In the same way,
		 * setCodeNumberText and getCodeNumberText use the field codeNumber.
		 */
		public static TextView setNameText(InvoiceViewHolder holder,
				TextView nameText) {
			holder.name = nameText;
			return holder.name;
		}

		public static TextView setEmail(InvoiceViewHolder holder,
				TextView email) {
			holder.email = email;
			return holder.email;
		}

		public static TextView getCodeNumberText(InvoiceViewHolder holder) {
			return holder.codeNumber;
		}

		public static TextView setCodeNumberText(InvoiceViewHolder holder,
				TextView codeNumberText) {
			holder.codeNumber = codeNumberText;
			return holder.codeNumber;
		}

		/**
		 * The start time label is stored at inflation like the other labels.
		 */
		public static TextView setStartTimeLabel(InvoiceViewHolder holder,
				TextView startTimeLabel) {
			holder.startTimeLabel = startTimeLabel;
			return holder.startTimeLabel;
		}

		public static TextView setNumText(InvoiceViewHolder holder,
				TextView numText) {
			holder.numText = numText;
			return holder.numText;
		}

		public static TextView getBankNameLabel(InvoiceViewHolder holder) {
			return holder.bankNameLabel;
		}

		public static TextView setBankNameLabel(InvoiceViewHolder holder,
				TextView bankNameLabel) {
			holder.bankNameLabel = bankNameLabel;
			return holder.bankNameLabel;
		}

		public static TextView getStartTime(InvoiceViewHolder holder) {
			return holder.startTime;
		}

		public static TextView getBankName(InvoiceViewHolder holder) {
			return holder.bankName;
		}

		public static TextView setStartTime(InvoiceViewHolder holder,
				TextView startTime) {
			holder.startTime = startTime;
			return holder.startTime;
		}

		public static TextView setBankName(InvoiceViewHolder holder,
				TextView bankName) {
			holder.bankName = bankName;
			return holder.bankName;
		}

		public static TextView getEmailLabel(InvoiceViewHolder holder) {
			return holder.emailLabel;
		}

		public static TextView getBankAccountNumberLabel(
				InvoiceViewHolder holder) {
			return holder.bankAccountNumberLabel;
		}

		public static TextView setEmailLabel(InvoiceViewHolder holder,
				TextView emailLabel) {
			holder.emailLabel = emailLabel;
			return holder.emailLabel;
		}

		public static TextView setBankAccountNumberLabel(
				InvoiceViewHolder holder, TextView bankAccountNumberLabel) {
			holder.bankAccountNumberLabel = bankAccountNumberLabel;
			return holder.bankAccountNumberLabel;
		}

		public static TextView getBankAccountNumber(InvoiceViewHolder holder) {
			return holder.bankAccountNumber;
		}

		public static TextView setBankAccountNumber(InvoiceViewHolder holder,
				TextView bankAccountNumber) {
			holder.bankAccountNumber = bankAccountNumber;
			return holder.bankAccountNumber;
		}

		public static TextView getAddressLabel(InvoiceViewHolder holder) {
			return holder.addressLabel;
		}

		public static TextView setAddressLabel(InvoiceViewHolder holder,
				TextView addressLabel) {
			holder.addressLabel = addressLabel;
			return holder.addressLabel;
		}

		public static TextView getAddress(InvoiceViewHolder holder) {
			return holder.address;
		}

		public static TextView setAddress(InvoiceViewHolder holder,
				TextView address) {
			holder.address = address;
			return holder.address;
		}

		public static TextView getRecipientNameLabel(InvoiceViewHolder holder) {
			return holder.recipientNameLabel;
		}

		public static TextView setRecipientNameLabel(InvoiceViewHolder holder,
				TextView recipientNameLabel) {
			holder.recipientNameLabel = recipientNameLabel;
			return holder.recipientNameLabel;
		}

		public static TextView getRecipientName(InvoiceViewHolder holder) {
			return holder.recipientName;
		}

		public static TextView setRecipientName(InvoiceViewHolder holder,
				TextView recipientName) {
			holder.recipientName = recipientName;
			return holder.recipientName;
		}

		public static TextView getRecipientMphoneLabel(InvoiceViewHolder holder) {
			return holder.recipientMphoneLabel;
		}

		public static TextView setRecipientMphoneLabel(InvoiceViewHolder holder,
				TextView recipientMphoneLabel) {
			holder.recipientMphoneLabel = recipientMphoneLabel;
			return holder.recipientMphoneLabel;
		}

		public static TextView getActNameText(InvoiceViewHolder holder) {
			return holder.actNameText;
		}

		public static TextView setActNameText(InvoiceViewHolder holder,
				TextView actNameText) {
			holder.actNameText = actNameText;
			return holder.actNameText;
		}

		public static TextView getRecipientMphone(InvoiceViewHolder holder) {
			return holder.recipientMphone;
		}

		public static TextView setRecipientMphone(InvoiceViewHolder holder,
				TextView recipientMphone) {
			holder.recipientMphone = recipientMphone;
			return holder.recipientMphone;
		}

		public static TextView getRecipientAddressLabel(InvoiceViewHolder holder) {
			return holder.recipientAddressLabel;
		}

		public static TextView setRecipientAddressLabel(InvoiceViewHolder holder,
				TextView recipientAddressLabel) {
			holder.recipientAddressLabel = recipientAddressLabel;
			return holder.recipientAddressLabel;
		}

		public static TextView getRecipientAddress(InvoiceViewHolder holder) {
			return holder.recipientAddress;
		}

		public static TextView setRecipientAddress(InvoiceViewHolder holder,
				TextView recipientAddress) {
			holder.recipientAddress = recipientAddress;
			return holder.recipientAddress;
		}

		public static TextView getExpressTypeLabel(InvoiceViewHolder holder) {
			return holder.expressTypeLabel;
		}

		public static TextView setExpressTypeLabel(InvoiceViewHolder holder,
				TextView expressTypeLabel) {
			holder.expressTypeLabel = expressTypeLabel;
			return holder.expressTypeLabel;
		}

		public static TextView getExpressType(InvoiceViewHolder holder) {
			return holder.expressType;
		}

		public static TextView setExpressType(InvoiceViewHolder holder,
				TextView expressType) {
			holder.expressType = expressType;
			return holder.expressType;
		}

		public static TextView getExpressCompanyLabel(InvoiceViewHolder holder) {
			return holder.expressCompanyLabel;
		}

		public static TextView setExpressCompanyLabel(InvoiceViewHolder holder,
				TextView expressCompanyLabel) {
			holder.expressCompanyLabel = expressCompanyLabel;
			return holder.expressCompanyLabel;
		}

		public static TextView getExpressCompany(InvoiceViewHolder holder) {
			return holder.expressCompany;
		}

		public static TextView setExpressCompany(InvoiceViewHolder holder,
				TextView expressCompany) {
			holder.expressCompany = expressCompany;
			return holder.expressCompany;
		}

		public static TextView getExpressNumLabel(InvoiceViewHolder holder) {
			return holder.expressNumLabel;
		}

		public static TextView setExpressNumLabel(InvoiceViewHolder holder,
				TextView expressNumLabel) {
			holder.expressNumLabel = expressNumLabel;
			return holder.expressNumLabel;
		}

		public static TextView getExpressNum(InvoiceViewHolder holder) {
			return holder.expressNum;
		}

		public static TextView setExpressNum(InvoiceViewHolder holder,
				TextView expressNum) {
			holder.expressNum = expressNum;
			return holder.expressNum;
		}

		/**
		 * getView reads this together with getEndTime, so the caption and the value follow the
		 * same blank check.
		 */
		public static TextView getEndTimeLabel(InvoiceViewHolder holder) {
			return holder.endTimeLabel;
		}

		public static TextView setEndTimeLabel(InvoiceViewHolder holder,
				TextView endTimeLabel) {
			holder.endTimeLabel = endTimeLabel;
			return holder.endTimeLabel;
		}

	}
	
	/**
	 * itemClick receives the tapped delete button, whose tag holds the row position as an Integer,
	 * so the implementer can look up the invoice with getItem.
	 */
	public interface InvoiceItemClickListener{
		public void itemClick(View view);
	}

	/**
	 * All delete buttons share this adapter as their listener. The clicked view is forwarded
	 * unchanged, so its position tag reaches the listener.
	 */
	@Override
	public void onClick(View view) {
		itemClickListener.itemClick(view);
	}
    
}

/*
 * Binds order forms (OrderExtinguisherboxForm) to list rows showing a countdown index, number, act
 * name, applicant, apply time and total price. Rows are recycled through an OrderViewHolder kept
 * in the view tag and fully rebound on each getView call. The current user is read once at
 * construction, and only users with the admin role see a delete button. That button carries the
 * row position as its tag, and its clicks go through onClick to the OrderItemClickListener
 * supplied by setClickListener.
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

import com.melvoza.R;
import com.melvoza.model.OrderExtinguisherboxForm;
import com.melvoza.model.User;

import java.util.List;

public class OrderExtinguisherboxAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Elements are cast to OrderExtinguisherboxForm in getView, so only those may be put in the
	 * list.
	 */
	public List orders;
	public Context context;
	/**
	 * Set through setClickListener rather than the constructor; onClick calls it without a null
	 * check, so it must be set before an admin can tap delete.
	 */
	public OrderItemClickListener clickListener;
	/**
	 * The index column shows totalCount minus position, so with the default of 0 the rows read 0,
	 * -1, -2 until setTotalCount supplies the total.
	 */
	public Long totalCount;
	public User currentUser;

	public OrderExtinguisherboxAdapter(List orders, Context context) {
		this.orders = orders;
		this.context = context;
		totalCount = Long.valueOf(0L);
		// Fetched once; getView calls hasRole on it without checking for null.
		currentUser = AppUtils.getCurrentUser((Application) context.getApplicationContext());
	}

	public Long getTotalCount() {
		return totalCount;
	}

	public void setClickListener(OrderItemClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setTotalCount(Long totalCount) {
		this.totalCount = totalCount;
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderViewHolder holder = null;
		// Only a new row is inflated and searched for its views; a recycled row gets its holder
		// back from the tag.
		if (convertView == null) {
			holder = new OrderViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_order_extinguisherbox_form,
					parent, false);
			OrderViewHolder.setIndexView(holder, (TextView) convertView.findViewById(R.id.tv_index));
			OrderViewHolder.setNumView(holder, (TextView) convertView.findViewById(R.id.num));
			OrderViewHolder.setActNameView(holder, (TextView) convertView.findViewById(R.id.act_name));
			OrderViewHolder.setApplyUserView(holder, (TextView) convertView
					.findViewById(R.id.val_applyUser));
			OrderViewHolder.setApplyTimeView(holder, (TextView) convertView.findViewById(R.id.val_applyTime));
			OrderViewHolder.setPriceTotalView(holder, (TextView) convertView
					.findViewById(R.id.val_priceTotalAll));
			OrderViewHolder.setViewDetailImage(holder, (ImageView) convertView
					.findViewById(R.id.img_view_detail));
			OrderViewHolder.setDeleteButton(holder, (Button) convertView.findViewById(R.id.btn_delete));

			convertView.setTag(holder);
		} else {
			holder = (OrderViewHolder) convertView.getTag();
		}

		OrderExtinguisherboxForm order = (OrderExtinguisherboxForm) orders.get(position);
		// Counts down: with totalCount 20, positions 0, 1 and 19 show 20, 19 and 1.
		OrderViewHolder.getIndexView(holder).setText(String.valueOf(this.getTotalCount().longValue() - position));
		OrderViewHolder.getNumView(holder).setText(order.getNum());
		OrderViewHolder.getActNameView(holder).setText(order.getActName());
		// getApplyUser() is dereferenced directly, so every order needs an applicant.
		OrderViewHolder.getApplyUserView(holder).setText(order.getApplyUser().getName());
		OrderViewHolder.getApplyTimeView(holder).setText(order.getApplyTime());
		// intValue truncates rather than rounds, so a total of 99.8 shows as ￥99元.
		OrderViewHolder.getPriceTotalView(holder).setText("￥" + order.getPriceTotalAll().intValue() + "元");

		// The tag and listener are set again on every admin bind so a recycled button reports the
		// position it currently shows.
		if (currentUser.hasRole("admin")) {
			OrderViewHolder.getDeleteButton(holder).setTag(Integer.valueOf(position));
			OrderViewHolder.getDeleteButton(holder).setOnClickListener(this);
			OrderViewHolder.getDeleteButton(holder).setVisibility(View.VISIBLE);
		} else {
			OrderViewHolder.getDeleteButton(holder).setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Only the delete button registers this adapter, so each click comes from a delete button
	 * whose Integer tag is the row position.
	 */
	@Override
	public void onClick(View view) {
		clickListener.itemClick(view);
	}

	/**
	 * Holds one row's views; the static setters store a view on the given holder and return it,
	 * and the getters read it back.
	 */
	public static class OrderViewHolder {

		public  TextView indexView;
		public  TextView numView;
		public  TextView actNameView;
		public  TextView applyUserView;
		public  TextView priceTotalView;
		public  TextView applyTimeView;
		public  ImageView viewDetailImage;
		public Button deleteButton;

		public static TextView getIndexView(OrderViewHolder orderViewHolder) {
			return orderViewHolder.indexView;
		}

		public static TextView setIndexView(OrderViewHolder orderViewHolder, TextView indexView) {
			orderViewHolder.indexView = indexView;
			return indexView;
		}

		public static TextView getNumView(OrderViewHolder orderViewHolder) {
			return orderViewHolder.numView;
		}

		public static TextView setNumView(OrderViewHolder orderViewHolder, TextView numView) {
			orderViewHolder.numView = numView;
			return numView;
		}

		public static TextView getActNameView(OrderViewHolder orderViewHolder) {
			return orderViewHolder.actNameView;
		}

		public static TextView setActNameView(OrderViewHolder orderViewHolder, TextView actNameView) {
			orderViewHolder.actNameView = actNameView;
			return actNameView;
		}

		public static TextView getApplyUserView(OrderViewHolder orderViewHolder) {
			return orderViewHolder.applyUserView;
		}

		public static TextView setApplyUserView(OrderViewHolder orderViewHolder, TextView applyUserView) {
			orderViewHolder.applyUserView = applyUserView;
			return applyUserView;
		}

		public static TextView getApplyTimeView(OrderViewHolder orderViewHolder) {
			return orderViewHolder.applyTimeView;
		}

		public static TextView setApplyTimeView(OrderViewHolder orderViewHolder, TextView applyTimeView) {
			orderViewHolder.applyTimeView = applyTimeView;
			return applyTimeView;
		}

		public static TextView getPriceTotalView(OrderViewHolder orderViewHolder) {
			return orderViewHolder.priceTotalView;
		}

		public static TextView setPriceTotalView(OrderViewHolder orderViewHolder,
				TextView priceTotalView) {
			orderViewHolder.priceTotalView = priceTotalView;
			return priceTotalView;
		}

		public static ImageView setViewDetailImage(OrderViewHolder orderViewHolder,
				ImageView viewDetailImage) {
			orderViewHolder.viewDetailImage = viewDetailImage;
			return viewDetailImage;
		}

		public static Button getDeleteButton(OrderViewHolder orderViewHolder) {
			return orderViewHolder.deleteButton;
		}

		public static Button setDeleteButton(OrderViewHolder orderViewHolder, Button deleteButton) {
			orderViewHolder.deleteButton = deleteButton;
			return deleteButton;
		}
	}

	/**
	 * 列表项点击接口。
	 */
	public interface OrderItemClickListener {
		/**
		 * 单击。
		 */
		public void itemClick(View view);
	}

}

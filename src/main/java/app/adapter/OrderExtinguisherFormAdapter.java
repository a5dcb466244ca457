/*
 * Shows OrderExtinguisherForm rows in a list with a descending index, form number, names, apply
 * time, total and a delete button. getView inflates the row layout only when no recycled row is
 * given, caches its views in a ViewHolder stored as the row tag, and refills every field on each
 * bind. The delete button is shown only to users with the admin role, which is read from the user
 * loaded in the constructor. Taps are passed to the listener set through setListener, which is not
 * part of the constructor, so setListener has to be called before a delete tap can be handled.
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
import com.melvoza.model.OrderExtinguisherForm;
import com.melvoza.model.User;

import app.util.AppUtils;

import java.util.List;

public class OrderExtinguisherFormAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Raw list whose elements getView casts to OrderExtinguisherForm.
     */
    public List forms;
    public Context context;
    public ItemClickListener listener;
    /**
     * Starts at 0 and is the base for row numbering: with a total of 12, position 0 shows 12 and
     * position 5 shows 7. If setTotalCount is never called, rows show 0, -1, -2 and so on.
     */
    public Long totalCount;
    public User currentUser;


    public interface ItemClickListener {
        void itemClick(View v);
    }

    public OrderExtinguisherFormAdapter(List forms, Context context) {
        this.forms = forms;
        this.context = context;
        this.totalCount = 0L;
        // Read once from the application object; the admin check in getView uses this same user
        // for every row.
        this.currentUser = AppUtils.getCurrentUser((Application) context.getApplicationContext());
    }

    public Long getTotalCount() {
        return totalCount;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setTotalCount(Long totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public int getCount() {
        return this.forms.size();
    }

    @Override
    public Object getItem(int position) {
        return this.forms.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View view = convertView;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.layout_order_extinguisher_form, parent,false);

            ViewHolder.setIndex(viewHolder, view.findViewById(R.id.tv_index));
            ViewHolder.setNum(viewHolder, view.findViewById(R.id.num));
            ViewHolder.setActName(viewHolder, view.findViewById(R.id.act_name));
            ViewHolder.setProviderUser(viewHolder, view.findViewById(R.id.val_providerUser));
            ViewHolder.setApplyUser(viewHolder, view.findViewById(R.id.val_applyUser));
            ViewHolder.setApplyTime(viewHolder, view.findViewById(R.id.val_applyTime));
            ViewHolder.setPriceTotalAll(viewHolder, view.findViewById(R.id.val_priceTotalAll));
            ViewHolder.setDetailImage(viewHolder, view.findViewById(R.id.img_view_detail));

            ViewHolder.setDeleteButton(viewHolder, view.findViewById(R.id.btn_delete));
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        final OrderExtinguisherForm form = (OrderExtinguisherForm)forms.get(position);

        // Rows are numbered downwards from the base index
        ViewHolder.getIndex(viewHolder).setText(String.valueOf(this.getTotalCount() - position));
        ViewHolder.getNum(viewHolder).setText(form.getNum());
        ViewHolder.getActName(viewHolder).setText(form.getActName());
        // Both provider user and apply user are read without a null check, so each form is
        // expected to carry both.
        ViewHolder.getProviderUser(viewHolder).setText(form.getProviderUser().getName());
        ViewHolder.getApplyUser(viewHolder).setText(form.getApplyUser().getName());

        ViewHolder.getApplyTime(viewHolder).setText(form.getApplyTime());
        // intValue drops any fractional part rather than rounding, so a total of 99.9 shows as
        // "￥99元".
        ViewHolder.getPriceTotalAll(viewHolder).setText("￥" + form.getPriceTotalAll().intValue() + "元");

        // The position tag lets the listener find the form behind the tapped button; it is
        // rewritten on each bind because rows are recycled.
        ViewHolder.getDeleteButton(viewHolder).setTag(position);
        ViewHolder.getDeleteButton(viewHolder).setOnClickListener(this);

        // Visibility is set in both branches so a recycled row that showed the button for an admin
        // does not keep it for another user.
        if (currentUser.hasRole("admin")) {
            ViewHolder.getDeleteButton(viewHolder).setTag(position);
            ViewHolder.getDeleteButton(viewHolder).setOnClickListener(this);
            ViewHolder.getDeleteButton(viewHolder).setVisibility(View.VISIBLE);
        } else {
            ViewHolder.getDeleteButton(viewHolder).setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // Calls the listener directly; it is null until setListener has been called.
        this.listener.itemClick(v);
    }

    /**
     * Caches the row's views so findViewById runs only when a row is first inflated; the static
     * getters and setters read and write these public fields.
     */
    public static class ViewHolder {
        public TextView index;
        public TextView num;
        public TextView actName;
        public TextView providerUser;
        public TextView applyUser;

        public TextView applyTime;
        public TextView priceTotalAll;

        public ImageView detailImage;

        public Button deleteButton;


        public static TextView getIndex(ViewHolder viewHolder) {
            return viewHolder.index;
        }

        public static TextView setIndex(ViewHolder viewHolder, TextView index) {
            viewHolder.index = index;
            return index;
        }

        public static TextView getNum(ViewHolder viewHolder) {
            return viewHolder.num;
        }

        public static TextView setNum(ViewHolder viewHolder, TextView num) {
            viewHolder.num = num;
            return num;
        }

        public static TextView getActName(ViewHolder viewHolder) {
            return viewHolder.actName;
        }

        public static TextView setActName(ViewHolder viewHolder, TextView actName) {
            viewHolder.actName = actName;
            return actName;
        }

        public static TextView getProviderUser(ViewHolder viewHolder) {
            return viewHolder.providerUser;
        }

        public static TextView setProviderUser(ViewHolder viewHolder, TextView providerUser) {
            viewHolder.providerUser = providerUser;
            return providerUser;
        }

        public static TextView getApplyUser(ViewHolder viewHolder) {
            return viewHolder.applyUser;
        }

        public static TextView setApplyUser(ViewHolder viewHolder, TextView applyUser) {
            viewHolder.applyUser = applyUser;
            return applyUser;
        }

        public static TextView getApplyTime(ViewHolder viewHolder) {
            return viewHolder.applyTime;
        }

        public static TextView setApplyTime(ViewHolder viewHolder, TextView applyTime) {
            viewHolder.applyTime = applyTime;
            return applyTime;
        }

        public static TextView getPriceTotalAll(ViewHolder viewHolder) {
            return viewHolder.priceTotalAll;
        }

        public static TextView setPriceTotalAll(ViewHolder viewHolder, TextView priceTotalAll) {
            viewHolder.priceTotalAll = priceTotalAll;
            return priceTotalAll;
        }

        public static ImageView setDetailImage(ViewHolder viewHolder, ImageView detailImage) {
            viewHolder.detailImage = detailImage;
            return detailImage;
        }

        public static Button getDeleteButton(ViewHolder viewHolder) {
            return viewHolder.deleteButton;
        }

        public static Button setDeleteButton(ViewHolder viewHolder, Button deleteButton) {
            viewHolder.deleteButton = deleteButton;
            return deleteButton;
        }
    }
}

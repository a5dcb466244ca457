/*
 * Shows BusinessRecord rows in a list, each with a descending index, a multi-line item breakdown,
 * dates, totals, a jiesuan status line and up to three action buttons. getView inflates the row
 * layout only for new rows and caches its sixteen views in a ViewHolder kept in the row tag. It
 * then fills every field and sets the visibility of every button on each bind, because recycled
 * rows keep whatever state the previous record left. Which buttons appear depends on the roles of
 * the user loaded in the constructor. All button taps go through onClick to the single
 * ItemClickListener, with the row position in the button's tag.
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
import com.melvoza.model.BusinessRecord;
import com.melvoza.model.BusinessRecordItem;
import com.melvoza.model.User;

import app.util.AppUtils;
import app.util.TextUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class BusinessRecordAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Raw list whose elements getView casts to BusinessRecord.
     */
    public List records;
    public Context context;
    public ItemClickListener listener;
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Computed once, when the adapter is created, in the same yyyy-MM-dd form used by the first
     * ten characters of a record's apply time; an adapter that stays alive past midnight keeps
     * comparing against its creation day.
     */
    public String todayDate = dateFormat.format(new Date());
    /**
     * Starts at 0 and is usually set by the caller to the total record count; with a base of 20,
     * position 0 shows 20 and position 3 shows 17. Left at 0, rows show 0, -1, -2 and so on.
     */
    public Long indexBase;
    public User currentUser;


    public interface ItemClickListener {
        void itemClick(View v);
    }

    public BusinessRecordAdapter(List records, Context context, ItemClickListener listener) {
        this.records = records;
        this.context = context;
        this.listener = listener;
        this.indexBase = 0L;
        // Read once from the application object; every later role check and ownership comparison
        // in getView uses this same user.
        this.currentUser = AppUtils.getCurrentUser((Application) context.getApplicationContext());
    }

    public Long getIndexBase() {
        return indexBase;
    }

    public void setIndexBase(Long indexBase) {
        this.indexBase = indexBase;
    }

    @Override
    public int getCount() {
        return this.records.size();
    }

    @Override
    public Object getItem(int position) {
        return this.records.get(position);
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
            view = inflater.inflate(R.layout.layout_business_record, parent,false);

            ViewHolder.setIndex(viewHolder, view.findViewById(R.id.val_index));
            ViewHolder.setNum(viewHolder, view.findViewById(R.id.val_num));
            ViewHolder.setApplyUserName(viewHolder, view.findViewById(R.id.val_apply_user_name));
            ViewHolder.setNumContract(viewHolder, view.findViewById(R.id.val_num_contract));
            ViewHolder.setItems(viewHolder, view.findViewById(R.id.val_items));
            ViewHolder.setPriceTotalAll(viewHolder, view.findViewById(R.id.val_price_total_all));
            ViewHolder.setTimeQuantum(viewHolder, view.findViewById(R.id.val_time_quantum));
            ViewHolder.setUseDays(viewHolder, view.findViewById(R.id.val_use_days));
            ViewHolder.setNeedDistribution(viewHolder, view.findViewById(R.id.val_need_distribution));

            ViewHolder.setJiesuanLabel(viewHolder, view.findViewById(R.id.lbl_jiesuan_desc));
            ViewHolder.setJiesuanDesc(viewHolder, view.findViewById(R.id.val_jiesuan_desc));
            ViewHolder.setMemoLabel(viewHolder, view.findViewById(R.id.lbl_memo));
            ViewHolder.setMemo(viewHolder, view.findViewById(R.id.val_memo));

            ViewHolder.setDeleteButton(viewHolder, view.findViewById(R.id.btn_delete));
            ViewHolder.setJiesuanButton(viewHolder, view.findViewById(R.id.btn_jiesuan));
            ViewHolder.setCancelJiesuanButton(viewHolder, view.findViewById(R.id.btn_cancel_jiesuan));

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        BusinessRecord record = (BusinessRecord)records.get(position);

        // Rows are numbered downwards from the index base
        ViewHolder.getIndex(viewHolder).setText(String.valueOf(this.getIndexBase() - position));
        ViewHolder.getNum(viewHolder).setText(record.getNum());
        ViewHolder.getNumContract(viewHolder).setText(record.getLeaseExtinguisherSubFormNum());

        // Builds one line per item and joins them with "\r\n" only between lines, so the text has
        // no trailing break and an empty item list leaves the field blank.
        String items = "";
        Iterator<BusinessRecordItem> iterator = record.getBusinessRecordItems().iterator();
        int index = 0;
        while (iterator.hasNext()) {
            BusinessRecordItem item = iterator.next();
            // Falls back to the extinguisherbox type when the item has no extinguisher type.
            String name = item.getExtinguisherType() != null ? item.getExtinguisherType().getName() : item.getExtinguisherboxType().getName();
            items += "◆";
            // The abnormal type name is prefixed in full-width brackets only when it is not blank.
            if (!TextUtil.isBlank(item.getAbnormalTypeName())) {
                items += "（" + item.getAbnormalTypeName() + "）";
            }
            // Positive quantities get an explicit plus sign and zero or negative ones do not:
            // quantity 2, use year 0.5 and item total 149.5 give "[+2] × 0.50年 = 150元", while
            // quantity -1 gives "[-1]". Math.round rounds halves up.
            items += name + " : [" + (item.getQuantity() > 0 ? "+" + item.getQuantity() : item.getQuantity())
                    + "] × " + String.format("%.2f", record.getUseYear()) + "年 = " + Math.round(item.getPriceTotal()) + "元";
            if (index < record.getBusinessRecordItems().size() - 1) {
                items += "\r\n";
            }
            index++;
        }
        ViewHolder.getItems(viewHolder).setText(items);

        // Shows the literal "客户" instead of a name when the record has no apply user, followed by
        // the apply time in brackets.
        ViewHolder.getApplyUserName(viewHolder).setText((record.getApplyUser() != null ? record.getApplyUser().getName() : "客户") + "(" + record.getApplyTime() + ")");
        ViewHolder.getTimeQuantum(viewHolder).setText(record.getStartDate() + " ～ " + record.getEndDate());
        ViewHolder.getUseDays(viewHolder).setText(record.getUseDays() + "天(" + String.format("%.2f", record.getUseYear()) + "年)");
        // The record total is rounded to a whole number, so 1234.6 shows as "￥1235元".
        ViewHolder.getPriceTotalAll(viewHolder).setText("￥" + Math.round(record.getPriceTotalAll()) + "元");

        ViewHolder.getNeedDistribution(viewHolder).setText(record.getNeedDistribution() ? "需要" : "不需要");
        // When the flag is set the line shows the jiesuan user's name, or nothing if there is
        // none, followed by the jiesuan time; otherwise it shows "未结算".
        ViewHolder.getJiesuanDesc(viewHolder).setText(record.getJiesuanFlag() ? ((record.getJiesuanUser() != null
                ? record.getJiesuanUser().getName() : "") + "(" + record.getJiesuanTime() + ")") : "未结算");

        // Both label and value are recoloured on every bind, green when the flag is set and red
        // otherwise, so a recycled row never keeps the other state's colour.
        if (record.getJiesuanFlag()) {
            ViewHolder.getJiesuanLabel(viewHolder).setTextColor(context.getResources().getColor(R.color.colorGreen));
            ViewHolder.getJiesuanDesc(viewHolder).setTextColor(context.getResources().getColor(R.color.colorGreen));
        } else {
            ViewHolder.getJiesuanLabel(viewHolder).setTextColor(context.getResources().getColor(R.color.colorRed));
            ViewHolder.getJiesuanDesc(viewHolder).setTextColor(context.getResources().getColor(R.color.colorRed));
        }

        ViewHolder.getMemo(viewHolder).setText(record.getMemo());
        // Label and value are hidden together when the memo is blank, so no empty memo heading is
        // left on the row.
        ViewHolder.getMemoLabel(viewHolder).setVisibility(TextUtil.isBlank(record.getMemo()) ? View.GONE : View.VISIBLE);
        ViewHolder.getMemo(viewHolder).setVisibility(TextUtil.isBlank(record.getMemo()) ? View.GONE : View.VISIBLE);

        // The position tag lets the listener find the record behind the tapped button, and it is
        // reset on each bind for recycled rows.
        ViewHolder.getDeleteButton(viewHolder).setTag(position);
        ViewHolder.getDeleteButton(viewHolder).setOnClickListener(this);

        // Admins may always delete; others only their own manual records applied today with a positive total
        if (currentUser.hasRole("admin")) {
            ViewHolder.getDeleteButton(viewHolder).setVisibility(View.VISIBLE);
        } else if (record.getManualFlag()) {
            // A non-admin sees the button only when the record is manual, its apply user equals
            // the current user, and the first ten characters of its apply time match the date
            // captured in todayDate. This comparison expects a non-null apply user and an apply
            // time of at least ten characters.
            if (record.getApplyUser().equals(currentUser) && record.getApplyTime().substring(0, 10).equals(todayDate)) {
                // Among such records, one with a zero or negative total keeps the button hidden.
                if (record.getPriceTotalAll() > 0) {
                    ViewHolder.getDeleteButton(viewHolder).setVisibility(View.VISIBLE);
                } else {
                    ViewHolder.getDeleteButton(viewHolder).setVisibility(View.GONE);
                }
            } else {
                ViewHolder.getDeleteButton(viewHolder).setVisibility(View.GONE);
            }
        } else {
            ViewHolder.getDeleteButton(viewHolder).setVisibility(View.GONE);
        }

        // Only users with this role get the two jiesuan buttons; their tags and click handler are
        // set here, and both are hidden for everyone else.
        if (currentUser.hasRole("diqucaiwu")) {
            ViewHolder.getJiesuanButton(viewHolder).setTag(position);
            ViewHolder.getCancelJiesuanButton(viewHolder).setTag(position);
            ViewHolder.getJiesuanButton(viewHolder).setOnClickListener(this);
            ViewHolder.getCancelJiesuanButton(viewHolder).setOnClickListener(this);
            // For a record whose flag is set, the jiesuan button is hidden; the cancel button is
            // shown when no jiesuan user is recorded or when that user equals the current user,
            // and hidden when another user did it.
            if (record.getJiesuanFlag()) {
                ViewHolder.getJiesuanButton(viewHolder).setVisibility(View.GONE);
                if (record.getJiesuanUser() != null) {
                    if (record.getJiesuanUser().equals(currentUser)) {
                        ViewHolder.getCancelJiesuanButton(viewHolder).setVisibility(View.VISIBLE);
                    } else {
                        ViewHolder.getCancelJiesuanButton(viewHolder).setVisibility(View.GONE);
                    }
                } else {
                    ViewHolder.getCancelJiesuanButton(viewHolder).setVisibility(View.VISIBLE);
                }
            } else {
                // For a record whose flag is not set, only the jiesuan button is offered.
                ViewHolder.getJiesuanButton(viewHolder).setVisibility(View.VISIBLE);
                ViewHolder.getCancelJiesuanButton(viewHolder).setVisibility(View.GONE);
            }
        } else {
            ViewHolder.getJiesuanButton(viewHolder).setVisibility(View.GONE);
            ViewHolder.getCancelJiesuanButton(viewHolder).setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // Delete, jiesuan and cancel taps all arrive here with the same callback, so the receiver
        // has to tell the buttons apart from the view it is given.
        this.listener.itemClick(v);
    }

    /**
     * Caches the row's views so findViewById runs only when a row is first inflated; the static
     * getters and setters simply read and write these public fields.
     */
    public static class ViewHolder {
        public TextView index;
        public TextView num;
        public TextView numContract;
        public TextView applyUserName;
        public TextView items;
        public TextView priceTotalAll;
        public TextView timeQuantum;
        public TextView useDays;
        public TextView needDistribution;
        public TextView jiesuanLabel;
        public TextView jiesuanDesc;
        public TextView memoLabel;
        public TextView memo;
        public Button deleteButton;
        public Button jiesuanButton;
        public Button cancelJiesuanButton;


        public static TextView getUseDays(ViewHolder viewHolder) {
            return viewHolder.useDays;
        }

        public static TextView setUseDays(ViewHolder viewHolder, TextView useDays) {
            viewHolder.useDays = useDays;
            return useDays;
        }

        public static TextView getNeedDistribution(ViewHolder viewHolder) {
            return viewHolder.needDistribution;
        }

        public static TextView setNeedDistribution(ViewHolder viewHolder, TextView needDistribution) {
            viewHolder.needDistribution = needDistribution;
            return needDistribution;
        }

        public static TextView getJiesuanLabel(ViewHolder viewHolder) {
            return viewHolder.jiesuanLabel;
        }

        public static TextView setJiesuanLabel(ViewHolder viewHolder, TextView jiesuanLabel) {
            viewHolder.jiesuanLabel = jiesuanLabel;
            return jiesuanLabel;
        }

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

        public static TextView getJiesuanDesc(ViewHolder viewHolder) {
            return viewHolder.jiesuanDesc;
        }

        public static TextView setJiesuanDesc(ViewHolder viewHolder, TextView jiesuanDesc) {
            viewHolder.jiesuanDesc = jiesuanDesc;
            return jiesuanDesc;
        }

        public static TextView setNum(ViewHolder viewHolder, TextView num) {
            viewHolder.num = num;
            return num;
        }

        public static TextView getMemoLabel(ViewHolder viewHolder) {
            return viewHolder.memoLabel;
        }

        public static TextView setMemoLabel(ViewHolder viewHolder, TextView memoLabel) {
            viewHolder.memoLabel = memoLabel;
            return memoLabel;
        }

        public static TextView getMemo(ViewHolder viewHolder) {
            return viewHolder.memo;
        }

        public static TextView setMemo(ViewHolder viewHolder, TextView memo) {
            viewHolder.memo = memo;
            return memo;
        }

        public static Button getDeleteButton(ViewHolder viewHolder) {
            return viewHolder.deleteButton;
        }

        public static Button setDeleteButton(ViewHolder viewHolder, Button deleteButton) {
            viewHolder.deleteButton = deleteButton;
            return deleteButton;
        }

        public static Button getJiesuanButton(ViewHolder viewHolder) {
            return viewHolder.jiesuanButton;
        }

        public static Button setJiesuanButton(ViewHolder viewHolder, Button jiesuanButton) {
            viewHolder.jiesuanButton = jiesuanButton;
            return jiesuanButton;
        }

        public static Button getCancelJiesuanButton(ViewHolder viewHolder) {
            return viewHolder.cancelJiesuanButton;
        }

        public static Button setCancelJiesuanButton(ViewHolder viewHolder, Button cancelJiesuanButton) {
            viewHolder.cancelJiesuanButton = cancelJiesuanButton;
            return cancelJiesuanButton;
        }

        public static TextView getApplyUserName(ViewHolder viewHolder) {
            return viewHolder.applyUserName;
        }

        public static TextView setApplyUserName(ViewHolder viewHolder, TextView applyUserName) {
            viewHolder.applyUserName = applyUserName;
            return applyUserName;
        }

        public static TextView getNumContract(ViewHolder viewHolder) {
            return viewHolder.numContract;
        }

        public static TextView setNumContract(ViewHolder viewHolder, TextView numContract) {
            viewHolder.numContract = numContract;
            return numContract;
        }

        public static TextView getItems(ViewHolder viewHolder) {
            return viewHolder.items;
        }

        public static TextView setItems(ViewHolder viewHolder, TextView items) {
            viewHolder.items = items;
            return items;
        }

        public static TextView getPriceTotalAll(ViewHolder viewHolder) {
            return viewHolder.priceTotalAll;
        }

        public static TextView setPriceTotalAll(ViewHolder viewHolder, TextView priceTotalAll) {
            viewHolder.priceTotalAll = priceTotalAll;
            return priceTotalAll;
        }

        public static TextView getTimeQuantum(ViewHolder viewHolder) {
            return viewHolder.timeQuantum;
        }

        public static TextView setTimeQuantum(ViewHolder viewHolder, TextView timeQuantum) {
            viewHolder.timeQuantum = timeQuantum;
            return timeQuantum;
        }
    }
}

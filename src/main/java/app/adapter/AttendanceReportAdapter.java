/*
 * Binds per-user attendance totals to list rows, one row per element, and reuses inflated rows
 * through a holder kept in each row's tag. Each row shows the avatar, the name, counts for six
 * attendance states and an optional memo. The counts are read from each report object as they are
 * and are not computed here.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvoza.R;
import com.melvoza.model.AttendanceModule_AttendanceReport;

import java.util.List;

import org.raphets.roundimageview.RoundImageView;

import app.util.AppUtils;
import app.util.TextUtil;

/**
 * 考勤统计结果显示
 */
public class AttendanceReportAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Each element is cast to AttendanceModule_AttendanceReport in getView, so the list must hold
     * only that type.
     */
    public List items;
    public Context context;

    public AttendanceReportAdapter(List items, Context context) {
        this.items = items;
        this.context = context;
    }


    //ListView item数目
    @Override
    public int getCount() {
        return items.size();
    }

    //根据pos获取item
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    //根据pos获取item_id
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow slots rather than records.
        return position;
    }

    //单个Item视图
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AttendanceReportViewHolder viewHolder;
        // On first use the row layout is inflated and its nine child views are cached in a new
        // holder. Later calls with a recycled row take the holder from the tag instead.
        if (convertView == null) {
            // 获取item视图
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.layout_attendance_report, parent, false);
            viewHolder = new AttendanceReportViewHolder();
            // 设置item内各控件的实例
            viewHolder.headerImage = (RoundImageView) convertView.findViewById(R.id.img_header);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.val_name);
            viewHolder.normalView = (TextView) convertView.findViewById(R.id.val_total_normal);
            viewHolder.lateView = (TextView) convertView.findViewById(R.id.val_total_late);
            viewHolder.notAttendView = (TextView) convertView.findViewById(R.id.val_total_notattend);
            viewHolder.leaveView = (TextView) convertView.findViewById(R.id.val_total_qingjia);
            viewHolder.restView = (TextView) convertView.findViewById(R.id.val_total_xiujia);
            viewHolder.businessTripView = (TextView) convertView.findViewById(R.id.val_total_chuchai);
            viewHolder.memoView = (TextView)  convertView.findViewById(R.id.val_memo);
            // 绑定
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AttendanceReportViewHolder)  convertView.getTag();
        }
        // The normal, late and not-attended totals below are turned into text with toString, so
        // those three getters must not return null for any row. getUser must also be non-null for
        // the avatar and name.
        AttendanceModule_AttendanceReport item = (AttendanceModule_AttendanceReport) items.get(position);
        // 根据item对象对控件赋值
        // 显示用户头像
        AppUtils.loadUserHead(convertView.getContext(), item.getUser(), viewHolder.headerImage);
        // 显示用户名
        viewHolder.nameView.setText(item.getUser().getName());
        // 正常
        viewHolder.normalView.setText(item.getTotal_normal().toString());
        // 迟到
        viewHolder.lateView.setText(item.getTotal_late().toString());
        // 未签
        viewHolder.notAttendView.setText(item.getTotal_notattend().toString());
        // 请假
        viewHolder.leaveView.setText(item.getTotal_qingjia());
        // 休假
        viewHolder.restView.setText(item.getTotal_xiujia());
        // 出差
        viewHolder.businessTripView.setText(item.getTotal_chuchai());
        //备注
        if (!TextUtil.isBlank(item.getMemo())) {
            // The memo view is shown only when the memo is not blank. Otherwise it is set to GONE,
            // which also hides any memo left over in a recycled row.
            viewHolder.memoView.setText(item.getMemo());
            viewHolder.memoView.setVisibility(View.VISIBLE);
        }else {
            viewHolder.memoView.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        throw new NullPointerException();
    }

    // 手动实现一个优化的视图持有者ViewHolder类
    public class AttendanceReportViewHolder {
        /**
         * Holds the cached child views of one inflated report row and is stored in that row's tag.
         */
        public RoundImageView headerImage;
        public TextView nameView;
        public TextView normalView;
        public TextView lateView;
        public TextView notAttendView;
        public TextView leaveView;
        public TextView restView;
        public TextView businessTripView;
        public TextView memoView;
    }
}

/*
 * Binds a list of attendance records to list rows, reusing inflated rows through a holder kept in
 * each row's tag. Each row shows the user's avatar and name, a colour-coded state label, the date,
 * the morning or afternoon slot, the clock-in time, and either a generated change-request log or
 * the plain memo. The change and delete buttons carry the row position as their tag and send
 * clicks through this adapter's onClick to the listener given at construction, which reads the tag
 * to find the record. Which buttons appear depends on the current user, looked up once in the
 * constructor and held in a field.
 */
package app.adapter;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melvoza.R;
import com.melvoza.model.AttendanceModule_Attendance;
import com.melvoza.model.User;

import java.text.SimpleDateFormat;
import java.util.List;

import org.raphets.roundimageview.RoundImageView;

import app.util.AppUtils;
import app.util.TextUtil;

/**
 * 考勤申请记录显示
 */
public class AttendanceAdapter2 extends BaseAdapter implements View.OnClickListener {
    /**
     * Elements are cast to AttendanceModule_Attendance in getView, so any other element type fails
     * with a ClassCastException when its row is drawn. The caller's list reference is kept as is,
     * so changes to that list show up after notifyDataSetChanged.
     */
    public List items;
    public Context context;
    /**
     * Gives the attendance date in Chinese year-month-day form with no zero padding, such as 3月5日
     * rather than 03月05日. timeFormat gives the 24-hour clock-in time, and dateTimeFormat stamps
     * change requests and reviews.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年M月d日");
    public SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    public SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    public SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public AttendanceItemClickListener listener;
    public User currentUser;
    /**
     * Starts at 0 and is only read and written through its getter and setter. getCount and getView
     * never consult it, so it does not limit the rows shown.
     */
    public Long totalCount;

    public AttendanceAdapter2(List items, Context context, AttendanceItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        this.totalCount = 0L;
        // The cast assumes the application context is the Application object. The user read here
        // decides button visibility in every row, so it must be non-null when getView runs.
        this.currentUser = AppUtils.getCurrentUser((Application) context.getApplicationContext());
    }

    public Long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Long totalCount) {
        this.totalCount = totalCount;
    }

    //ListView item数目
    @Override
    public int getCount() {
        // Every element in the list becomes one row.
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
        // The position doubles as the id, so an id follows the slot and not the record when the
        // list is reordered.
        return position;
    }

    //单个Item视图
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AttendanceViewHolder viewHolder = null;
        // A null convertView means there is no recycled row, so the layout is inflated and its
        // children are looked up once and cached in the holder. Recycled rows skip findViewById by
        // reading the holder back from the tag.
        if (convertView == null) {
            viewHolder = new AttendanceViewHolder();
            // 获取item视图
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.layout_attendance, parent, false);
            // 设置item内各控件的实例
            viewHolder.headerImage = (RoundImageView) convertView.findViewById(R.id.img_header);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.val_name);
            viewHolder.stateView = (TextView) convertView.findViewById(R.id.val_state);
            viewHolder.dateView = (TextView) convertView.findViewById(R.id.val_attendacne_date);
            viewHolder.timeTypeView = (TextView) convertView.findViewById(R.id.val_time_type);
            viewHolder.timeView = (TextView)  convertView.findViewById(R.id.val_attendacne_time);
            viewHolder.memoView = (TextView)  convertView.findViewById(R.id.val_memo);
            viewHolder.changeButton = (ImageButton)  convertView.findViewById(R.id.btn_change_apply);
            viewHolder.deleteButton = (ImageButton)  convertView.findViewById(R.id.btn_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AttendanceViewHolder)  convertView.getTag();
        }
        AttendanceModule_Attendance item = (AttendanceModule_Attendance) items.get(position);
        // 根据item对象对控件赋值
        AppUtils.loadUserHead(convertView.getContext(), item.getUser(), viewHolder.headerImage); //显示用户头像
        viewHolder.nameView.setText(item.getUser().getName()); //显示用户名
        // The state code picks the label text, the text colour and the bordered background. Codes
        // 4 to 7 share the blue style. Any other code blanks the label and removes its background,
        // so a recycled row does not show an old label.
        switch (item.getState()){
            case 1: //正常
                viewHolder.stateView.setText("正常");
                viewHolder.stateView.setTextColor(context.getResources().getColor(R.color.colorGreen));
                viewHolder.stateView.setBackground(context.getResources().getDrawable(R.drawable.label_with_border_green, context.getTheme()));
                break;
            case 2: //迟到
                viewHolder.stateView.setText("迟到");
                viewHolder.stateView.setTextColor(context.getResources().getColor(R.color.colorOrange));
                viewHolder.stateView.setBackground(context.getResources().getDrawable(R.drawable.label_with_border_orange, context.getTheme()));
                break;
            case 3: //未签
                viewHolder.stateView.setText("未签");
                viewHolder.stateView.setTextColor(context.getResources().getColor(R.color.colorRed));
                viewHolder.stateView.setBackground(context.getResources().getDrawable(R.drawable.label_with_border_red, context.getTheme()));
                break;
            case 4: //请假
                viewHolder.stateView.setText("请假");
                viewHolder.stateView.setTextColor(context.getResources().getColor(R.color.colorBlue));
                viewHolder.stateView.setBackground(context.getResources().getDrawable(R.drawable.label_with_border_blue, context.getTheme()));
                break;
            case 5: //休假
                viewHolder.stateView.setText("休假");
                viewHolder.stateView.setTextColor(context.getResources().getColor(R.color.colorBlue));
                viewHolder.stateView.setBackground(context.getResources().getDrawable(R.drawable.label_with_border_blue, context.getTheme()));
                break;
            case 6: //出差
                viewHolder.stateView.setText("出差");
                viewHolder.stateView.setTextColor(context.getResources().getColor(R.color.colorBlue));
                viewHolder.stateView.setBackground(context.getResources().getDrawable(R.drawable.label_with_border_blue, context.getTheme()));
                break;
            case 7: //调动
                viewHolder.stateView.setText("调动");
                viewHolder.stateView.setTextColor(context.getResources().getColor(R.color.colorBlue));
                viewHolder.stateView.setBackground(context.getResources().getDrawable(R.drawable.label_with_border_blue, context.getTheme()));
                break;
            default:
                viewHolder.stateView.setText("");
                viewHolder.stateView.setBackground(null);
                break;
        }
        // The date is formatted without a null check, unlike the clock-in time below, so each
        // record needs an attendance date.
        viewHolder.dateView.setText(dateFormat.format(item.getAttendanceDate())); //显示考勤日期
        // Time type 1 shows as 上午. Every other value, including unknown ones, shows as 下午.
        viewHolder.timeTypeView.setText(item.getTimeType() == 1 ? "上午": "下午"); //上/下午
        // The else branch clears the text so that a recycled row does not keep the previous
        // record's time.
        if(item.getAttendanceTime() != null) {
            viewHolder.timeView.setText(timeFormat.format(item.getAttendanceTime())); //显示打卡时间
        }else{
            viewHolder.timeView.setText("");
        }
        //显示变更日志或备注
        if (item.getChangeApplyTime() != null){ //变更日志
            String description = item.getUser().getName() + " 在 " +
                    dateTimeFormat.format(item.getChangeApplyTime()) +
                    " 申请变更考勤状态：" +
                    AttendanceModule_Attendance.getStateDisplay(item.getStateOld()) +
                    " → " +
                    AttendanceModule_Attendance.getStateDisplay(item.getStateNeedChange()) +
                    "，描述：" +
                    item.getMemo();
            // A set reviewer adds a second line with the review time. An action name of 已通过 reads
            // 通过, and any other action name reads 未通过, so getReviewTime and getActName must then
            // be non-null.
            if (item.getReviewer() != null) {
                description = description +
                        "\n" +
                        item.getReviewer().getName() +
                        " 在 " +
                        dateTimeFormat.format(item.getReviewTime()) +
                        " " +
                        (item.getActName().equals("已通过") ? "通过" : "未通过") +
                        "审核";
            }

            viewHolder.memoView.setText(description);
            viewHolder.memoView.setVisibility(View.VISIBLE);
        }else {
            // Without a change log, the memo is shown only when TextUtil.isBlank rejects it.
            // Otherwise the view is set to GONE, so it takes no space and no stale text from a
            // recycled row shows.
            if(!TextUtil.isBlank(item.getMemo())) { //备注
                viewHolder.memoView.setText(item.getMemo());
                viewHolder.memoView.setVisibility(View.VISIBLE);
            }else {
                viewHolder.memoView.setVisibility(View.GONE);
            }
        }
        // 设置变更按钮
        viewHolder.changeButton.setTag(position); //本item标签
        viewHolder.changeButton.setOnClickListener(this); //设置单击监听器
        // 已申请/没到自己的勿显示按钮
        if(item.getChangeApplyTime() == null && item.getUser().equals(currentUser)){
            viewHolder.changeButton.setVisibility(View.VISIBLE);
        }else{
            viewHolder.changeButton.setVisibility(View.GONE);
        }
        // 设置删除按钮
        viewHolder.deleteButton.setTag(position); //本item标签
        viewHolder.deleteButton.setOnClickListener(this); //设置单击监听器
        // 系统管理员显示删除按钮
        viewHolder.deleteButton.setVisibility(currentUser.hasRole("admin") ? View.VISIBLE : View.GONE);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this handler, and the listener tells them apart by the view it
        // receives. The listener passed to the constructor is called without a null check.
        listener.itemClick(v);
    }

    // 手动实现一个优化的视图持有者ViewHolder类
    public class AttendanceViewHolder {
        public RoundImageView headerImage;
        public TextView nameView;
        public TextView stateView;
        public TextView dateView;
        public TextView timeTypeView;
        public TextView timeView;
        public TextView memoView;
        public ImageButton changeButton;
        public ImageButton deleteButton;
    }

    // 定义一个捆绑回调函数的点击接口
    public interface AttendanceItemClickListener {
        void itemClick(View v);
    }
}

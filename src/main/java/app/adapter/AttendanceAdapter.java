/*
 * Binds a list of attendance date ranges to rows of a list widget. getView either inflates a new
 * row or reuses an old one, keeping its three text views in an AttendanceViewHolder stored as the
 * view's tag. It then fills those views from the AttendanceModule_DateTimeQuantum at that
 * position: a formatted start and end date, each with a half-day suffix, and a colored state
 * label. totalCount is only held for callers and plays no part in drawing rows.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvoza.R;
import com.melvoza.model.AttendanceModule_DateTimeQuantum;

import java.text.SimpleDateFormat;
import java.util.List;

public class AttendanceAdapter extends BaseAdapter implements View.OnClickListener{
	private List items;
	private Context context;
	private Long totalCount;
	/**
	 * The pattern prints the month and day without zero padding, so single-digit values appear as
	 * one digit between the unit characters.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年M月d日");
	
	public AttendanceAdapter(List items, Context context) {
		super();
		this.items = items;
		this.context = context;
		this.totalCount = 0L;
	}
	
	public Long getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Long totalCount) {
		this.totalCount = totalCount;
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
		AttendanceViewHolder holder = null;
		// A null view means there is no row to recycle, so the layout is inflated and its child
		// views are looked up once. Later calls for a reused row get them back from the tag
		// instead of calling findViewById again.
		if(view == null){
			holder = new AttendanceViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.layout_attendance_date_time_quantum, parent, false /* attachToRoot */);
			holder.setStartTime((TextView) view.findViewById(R.id.val_time_start));
			holder.setState((TextView) view.findViewById(R.id.val_state));
			holder.setEndTime((TextView) view.findViewById(R.id.val_time_end));
			view.setTag(holder);
		}
		else{
			holder = (AttendanceViewHolder) view.getTag();
		}
		
		AttendanceModule_DateTimeQuantum data = (AttendanceModule_DateTimeQuantum) items.get(position);
		// A half-day type of 1 appends 上午; every other value, including codes outside the expected
		// pair, appends 下午.
		holder.getStartTime().setText(dateFormat.format(data.getDateStart()) + " " + (data.getDateStartType() == 1 ? "上午" : "下午"));
		holder.getEndTime().setText(dateFormat.format(data.getDateEnd()) + " " + (data.getDateEndType() == 1 ? "上午" : "下午"));
		
		// States 1 and 2 each set text, color and a bordered background. Any other state clears
		// the text and background so a reused row doesn't keep the previous row's label.
		switch (data.getState().intValue()) {
		case 1:
			holder.getState().setText("上班");
			holder.getState().setTextColor(context.getResources().getColor(R.color.colorRed, context.getTheme()));
			holder.getState().setBackground(context.getResources().getDrawable(R.drawable.label_with_border_red, context.getTheme()));
			break;
		case 2:
			holder.getState().setText("放假");
			holder.getState().setTextColor(context.getResources().getColor(R.color.colorGreen, context.getTheme()));
			holder.getState().setBackground(context.getResources().getDrawable(R.drawable.label_with_border_green, context.getTheme()));
			break;
		default:
			holder.getState().setText("");
			holder.getState().setBackground(null);
			break;
		}
		
		return view;
	}
	
	public class AttendanceViewHolder{
		private TextView startTime;
		private TextView endTime;
		private TextView state;
		
		public TextView getStartTime() {
			return startTime;
		}
		public void setStartTime(TextView startTime) {
			this.startTime = startTime;
		}
		public TextView getState() {
			return state;
		}
		public void setState(TextView state) {
			this.state = state;
		}
		public TextView getEndTime() {
			return endTime;
		}
		public void setEndTime(TextView endTime) {
			this.endTime = endTime;
		}
	}

	@Override
	public void onClick(View v) {
		// click handling is not supported by this adapter
		throw new NullPointerException();
	}
}

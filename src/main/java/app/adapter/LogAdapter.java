/*
 * Shows SysLog entries as rows of one TextView each, cached in a LogItemHolder kept as the row's
 * tag. Each row's text is a countdown number, a dot and the entry's content.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvoza.R;
import com.melvoza.model.SysLog;

import java.util.List;

public class LogAdapter extends BaseAdapter implements View.OnClickListener {


	public Context context;
	/**
	 * Starts at 0 and must be set non-null with setTotal before binding, because getView unboxes
	 * it for the subtraction.
	 */
	public Long total;
	public List items;

	public LogAdapter(List items, Context context) {
		this.items = items;
		this.context = context;
		this.total = Long.valueOf(0L);
	}
	
	public Long getTotal() {
		return total;
	}

	public void setTotal(Long total) {
		this.total = total;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		LogItemHolder holder = null;
		if (convertView == null) {
			holder = new LogItemHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_log_item, parent, false);
			LogItemHolder.setContent(holder, (TextView) convertView.findViewById(R.id.val_content));
			convertView.setTag(holder);
		} else {
			holder = (LogItemHolder) convertView.getTag();
		}
		
		// Example: with total 10, the entry at position 2 with content "sync" renders as "8.sync".
		// Each element must be a SysLog, or the cast throws.
		SysLog logItem = (SysLog) items.get(position);
		// Entries are numbered counting down from the total
		LogItemHolder.getContent(holder).setText(String.valueOf(getTotal() - position) + "." + logItem.getContent());
		return convertView;
	}
	
	
	@Override
	public void onClick(View v) {
		// Clicks are not supported by this adapter
		throw new NullPointerException();
	}

	/**
	 * Holds the single content view of a row; the static setter stores the view and returns it,
	 * and the getter reads it back.
	 */
	public static class LogItemHolder {
		public TextView content;

		public static TextView setContent(LogItemHolder holder, TextView val_content) {
			holder.content = val_content;
			return val_content;
		}
		public static TextView getContent(LogItemHolder holder) {
			return holder.content;
		}

	}
}

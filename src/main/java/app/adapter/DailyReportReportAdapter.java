/*
 * Shows one row per user with an avatar, the user's name and two totals, reusing inflated rows
 * through a holder kept in the view's tag. Rows are bound only from the list given to the
 * constructor, and getView attaches no click listener to any row view.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvoza.R;
import com.melvoza.model.DailyReportReport;

import java.util.List;

import org.raphets.roundimageview.RoundImageView;

import app.util.AppUtils;

/**
 * DailyReportReportAdapter
 */
public class DailyReportReportAdapter extends BaseAdapter implements View.OnClickListener {
  /**
   * Raw list whose elements getView casts to DailyReportReport; any other type fails with
   * ClassCastException when its row is bound.
   */
  public List items;
  public Context context;

  public DailyReportReportAdapter(List items, Context c) {
    this.items = items;
    this.context = c;
  }


  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int i) {
    return items.get(i);
  }

  @Override
  public long getItemId(int i) {
    return i;
  }

  @Override
  public View getView(int i, View convertView, ViewGroup viewGroup) {
    DailyReportReportViewHolder viewHolder;
    // Inflate the row and look up its four child views only when no recycled row is offered;
    // otherwise reuse the holder from the tag.
    if (convertView == null) {

      viewHolder = new DailyReportReportViewHolder();
      convertView = LayoutInflater.from(context).inflate(R.layout.layout_daily_report_report, viewGroup, false);

      viewHolder.setHeaderView((RoundImageView) convertView.findViewById(R.id.img_header));
      viewHolder.setNameView((TextView) convertView.findViewById(R.id.val_name));
      viewHolder.setTotalNormalView((TextView) convertView.findViewById(R.id.val_total_normal));
      viewHolder.setTotalBlankView((TextView) convertView.findViewById(R.id.val_total_blank));
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (DailyReportReportViewHolder) convertView.getTag();
    }

    DailyReportReport item = (DailyReportReport) items.get(i);

    // getUser() must be non-null, since it feeds the avatar loader and its name fills the next
    // view.
    AppUtils.loadUserHead(convertView.getContext(), item.getUser(), viewHolder.getHeaderView());
    viewHolder.getNameView().setText(item.getUser().getName());
    // Both totals must be non-null because toString() is called on them; a total of 5 shows as
    // "5". Passing a String matters, since TextView.setText(int) would treat a bare int as a
    // string resource id.
    viewHolder.getTotalNormalView().setText(item.getTotal_normal().toString());
    viewHolder.getTotalBlankView().setText(item.getTotal_blank().toString());

    return convertView;
  }

  @Override
  public void onClick(View view) {
    throw new NullPointerException();
  }

  /**
   * DailyReportReportViewHolder
   */
  public class DailyReportReportViewHolder {

    /**
     * Child views cached per row so later binds skip findViewById.
     */
    public RoundImageView headerView;
    public TextView nameView;
    public TextView totalNormalView;
    public TextView totalBlankView;

    public RoundImageView getHeaderView() {
      return headerView;
    }

    public void setHeaderView(RoundImageView headerView) {
      this.headerView = headerView;
    }

    public TextView getNameView() {
      return nameView;
    }

    public void setNameView(TextView nameView) {
      this.nameView = nameView;
    }

    public TextView getTotalNormalView() {
      return totalNormalView;
    }

    public void setTotalNormalView(TextView totalNormalView) {
      this.totalNormalView = totalNormalView;
    }

    public TextView getTotalBlankView() {
      return totalBlankView;
    }

    public void setTotalBlankView(TextView totalBlankView) {
      this.totalBlankView = totalBlankView;
    }
  }
}

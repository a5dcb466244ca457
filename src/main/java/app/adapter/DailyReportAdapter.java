/*
 * Binds a list of daily reports to list rows, reusing each inflated row through a holder stored in
 * the view's tag. getView fills the avatar, user name, time, content and comment count, then
 * styles the row by whether the report has a release time. Clicks on the action button and the
 * comment count carry the row position as their tag. onClick passes them on to the listener set
 * with setItemListener, which must be set before the first click.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melvoza.R;
import com.melvoza.model.DailyReport;

import java.text.SimpleDateFormat;
import java.util.List;

import org.raphets.roundimageview.RoundImageView;

import app.util.AppUtils;
import app.util.TextUtil;

/**
 * DailyReportAdapter
 */
public class DailyReportAdapter extends BaseAdapter implements View.OnClickListener {
  /**
   * SimpleDateFormat keeps mutable state while it formats, so these shared instances suit use from
   * only one thread at a time.
   */
  public SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy年M月d日");
  public SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
  public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
  public SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

  public interface DailyReportItemClickListener {
    void itemClick(View v);
  }

  /**
   * Raw list: getView casts each element to DailyReport, so an element of any other type throws
   * ClassCastException when its row is bound.
   */
  public List items;
  public Context context;
  /**
   * onClick calls this without a null check, so a click before setItemListener throws
   * NullPointerException.
   */
  public DailyReportItemClickListener itemListener;
  public Long totalCount;

  public DailyReportAdapter(List items, Context c) {
    this.items = items;
    this.context = c;
    this.totalCount = 0L;
  }

  public Long getTotalCount() {
    return totalCount;
  }

  public void setItemListener(DailyReportItemClickListener itemListener) {
    this.itemListener = itemListener;
  }

  public void setTotalCount(Long totalCount) {
    this.totalCount = totalCount;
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
    // The row position doubles as the id, so ids shift when items are inserted or removed.
    return i;
  }

  @Override
  public View getView(int i, View convertView, ViewGroup viewGroup) {
    DailyReportViewHolder viewHolder;
    // A null convertView means no recycled row is offered: inflate one, look up its children once
    // and keep them in a holder on the view's tag, so later binds skip findViewById.
    if (convertView == null) {
      viewHolder = new DailyReportViewHolder();

      // Passing the parent with attachToRoot false applies the layout's parameters without adding
      // the row, which the list view attaches itself.
      convertView = LayoutInflater.from(context).inflate(R.layout.layout_dailyreport, viewGroup, false);
      viewHolder.setHeaderView((RoundImageView) convertView.findViewById(R.id.img_header));
      viewHolder.setUserNameView((TextView) convertView.findViewById(R.id.val_user_name));
      viewHolder.setReleaseTimeView((TextView) convertView.findViewById(R.id.val_release_time));
      viewHolder.setContentView((TextView) convertView.findViewById(R.id.val_content));
      viewHolder.setCommentDisplayView((TextView) convertView.findViewById(R.id.val_comment_display));
      viewHolder.setActionButton((ImageButton) convertView.findViewById(R.id.btn_action));
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (DailyReportViewHolder) convertView.getTag();
    }

    DailyReport item = (DailyReport) items.get(i);

    // The report's user must be non-null: it goes to the avatar loader here and its name is read
    // on the next line.
    AppUtils.loadUserHead(convertView.getContext(), item.getUser(), viewHolder.getHeaderView());
    viewHolder.getUserNameView().setText(item.getUser().getName());
    viewHolder.getReleaseTimeView().setText(item.getReleaseTime());
    viewHolder.getContentView().setText(item.getContent());
    
    // getDailyReportComments() must be non-null; its size drives both the count text and whether
    // that view shows.
    int comments = item.getDailyReportComments().size();
    
    // The tag holds the row position, so the listener can map the clicked view back to
    // items.get(position).
    viewHolder.getActionButton().setTag(i);
    viewHolder.getActionButton().setOnClickListener(this);
    viewHolder.getCommentDisplayView().setTag(i);
    viewHolder.getCommentDisplayView().setOnClickListener(this);

    // A blank release time marks an unreleased report: the release date is shown instead and the
    // row gets the red-bordered background. Both branches set every background and visibility,
    // because a recycled row keeps whatever the previous item left.
    if (TextUtil.isBlank(item.getReleaseTime())) {
      viewHolder.getReleaseTimeView().setText(item.getReleaseDate());
      convertView.setBackground(context.getResources().getDrawable(R.drawable.bg_view_radius_red_border, context.getTheme()));
      // not released yet: hide the action button, content and comment count
      viewHolder.getActionButton().setVisibility(View.GONE);
      viewHolder.getContentView().setVisibility(View.GONE);
      viewHolder.getCommentDisplayView().setVisibility(View.GONE);

    } else {
      viewHolder.getReleaseTimeView().setText(item.getReleaseTime());
      convertView.setBackground(context.getResources().getDrawable(R.drawable.bg_view_radius, context.getTheme()));
      viewHolder.getActionButton().setVisibility(View.VISIBLE);
      viewHolder.getContentView().setVisibility(View.VISIBLE);
      viewHolder.getCommentDisplayView().setVisibility(View.VISIBLE);
    }

    // The count is followed by a fixed suffix, so 3 comments show "3" plus that suffix; the text
    // is set even when the view ends up hidden.
    viewHolder.getCommentDisplayView().setText(comments + "条回复 >");
    // This runs after the release branch, so it shows this view only for a released report with
    // comments. Zero comments always hides it.
    viewHolder.getCommentDisplayView().setVisibility(comments > 0 && !TextUtil.isBlank(item.getReleaseTime()) ? View.VISIBLE : View.GONE);

    return convertView;
  }

  @Override
  public void onClick(View view) {
    // Receives clicks from the action button and comment count of every row; the view's tag holds
    // its row position.
    itemListener.itemClick(view);
  }

  /**
   * DailyReportViewHolder
   */
  public class DailyReportViewHolder {
    /**
     * Views found once at inflation and reused for every item bound into the same row.
     */
    public RoundImageView headerView;
    public TextView userNameView;
    public TextView releaseTimeView;
    public TextView contentView;
    public TextView commentDisplayView;
    public ImageButton actionButton;

    public RoundImageView getHeaderView() {
      return headerView;
    }

    public void setHeaderView(RoundImageView headerView) {
      this.headerView = headerView;
    }

    public TextView getUserNameView() {
      return userNameView;
    }

    public void setUserNameView(TextView userNameView) {
      this.userNameView = userNameView;
    }

    public TextView getReleaseTimeView() {
      return releaseTimeView;
    }

    public void setReleaseTimeView(TextView releaseTimeView) {
      this.releaseTimeView = releaseTimeView;
    }

    public TextView getContentView() {
      return contentView;
    }

    public void setContentView(TextView contentView) {
      this.contentView = contentView;
    }

    public TextView getCommentDisplayView() {
      return commentDisplayView;
    }

    public void setCommentDisplayView(TextView commentDisplayView) {
      this.commentDisplayView = commentDisplayView;
    }

    public ImageButton getActionButton() {
      return actionButton;
    }

    public void setActionButton(ImageButton actionButton) {
      this.actionButton = actionButton;
    }
  }
}

/*
 * Shows a list of JsonResult entries as one text row each, colouring the row background by outcome
 * and reusing rows through a holder in the view's tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvoza.R;
import com.melvoza.model.JsonResult;

import java.util.List;

/**
 * ResultAdapter
 */
public class ResultAdapter extends BaseAdapter {
  public List items;
  public Context context;

  public ResultAdapter(List items, Context c) {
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
    ResultViewHolder viewHolder;
    if (convertView == null) {
      viewHolder = new ResultViewHolder();
      convertView = LayoutInflater.from(context).inflate(R.layout.layout_result, viewGroup, false);
      viewHolder.setResultView((TextView) convertView.findViewById(R.id.tv_result));
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ResultViewHolder) convertView.getTag();
    }

    JsonResult r = (JsonResult) items.get(i);
    // Id and message are joined by a dot, so id 3 with message "done" shows "3.done".
    viewHolder.getResultView().setText(r.getId() + "." + r.getMessage());
    // Successful results are orange when the message contains a fixed marker text and green
    // otherwise; failures are red. A successful result needs a non-null message for contains(),
    // and every branch sets a background so recycled rows are recoloured.
    if (r.getSuccess()) {
      if (r.getMessage().contains("警告")) {
        viewHolder.getResultView().setBackgroundResource(R.color.colorOrange);
      } else {
        viewHolder.getResultView().setBackgroundResource(R.color.colorGreen);
      }
    } else {
      viewHolder.getResultView().setBackgroundResource(R.color.colorRed);
    }
    return convertView;
  }

  /**
   * ResultViewHolder
   */
  public class ResultViewHolder {
    public TextView resultView;

    public TextView getResultView() {
      return resultView;
    }

    public void setResultView(TextView resultView) {
      this.resultView = resultView;
    }
  }
}

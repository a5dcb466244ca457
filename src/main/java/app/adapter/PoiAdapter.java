/*
 * Shows AMap search results (PoiItem) in an Android list. Each row has a title, a location
 * subtitle and a check mark for the selected row. getView inflates a row and attaches a PoiHolder
 * the first time, then calls bind to rewrite that row's views for the given position on every
 * call.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.melvoza.R;

import java.util.List;

public class PoiAdapter extends BaseAdapter {

    private Context context;
    private List<PoiItem> pois;
    /**
     * -1 means no row is checked, because no position equals it. A new value appears only on the
     * next getView, so callers refresh the list after setting it.
     */
    private int selectedPosition=-1;
    /**
     * Unboxed only when a row's position matches selectedPosition, because && tests the position
     * first. If this is null at that point, bind throws.
     */
    Boolean checkable;
    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public PoiAdapter(Context context, List<PoiItem> pois, Boolean checkable) {

        this.context = context;
        this.pois = pois;
        this.checkable = checkable;
    }

    @Override
    public int getCount() {
        return this.pois.size();
    }

    @Override
    public Object getItem(int position) {
        return this.pois.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PoiHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.view_holder_result, parent,
                    false);
            holder = new PoiHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PoiHolder) convertView.getTag();
        }

        holder.bind(position);
        return convertView;
    }

    private class PoiHolder {
        TextView titleView;
        TextView subtitleView;
        ImageView checkView;

        PoiHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.text_title);
            subtitleView = (TextView) view.findViewById(R.id.text_title_sub);
            checkView = (ImageView) view.findViewById(R.id.image_check);
        }

        void bind(int position) {
            // Positions past the end of the list are skipped, which leaves the recycled row's old
            // text in place.
            if (position >= PoiAdapter.this.pois.size()) {
                return;
            }
            PoiItem item = PoiAdapter.this.pois.get(position);
            titleView.setText(item.getTitle());
            // Joins city name, ad name and snippet with no separator, so parts A, B and C give
            // ABC. A null part appears as the text null.
            subtitleView.setText(item.getCityName()+item.getAdName()+item.getSnippet());
            // INVISIBLE keeps the check image's space, so titles stay aligned whether or not a row
            // is checked.
            checkView.setVisibility(position==selectedPosition&&checkable?View.VISIBLE:View.INVISIBLE);
            // Only the first row, and only when its POI id is regeo, has its subtitle removed; the
            // equals call needs a non-null id there.
            subtitleView.setVisibility(position==0&&item.getPoiId().equals("regeo")?View.GONE:View.VISIBLE);
        }
    }
}

/*
 * Shows release versions as list rows with a name, a release time and an optional memo, and marks
 * versions whose read flag is false with a red badge on the name. The badge view is created once
 * per inflated row and kept in the view holder. Recycled rows reuse it, so each bind must either
 * set its text or hide it.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvoza.R;
import com.melvoza.model.Version;

import java.text.SimpleDateFormat;
import java.util.List;

import app.util.TextUtil;
import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

public class VersionListAdapter  extends BaseAdapter implements View.OnClickListener{

    private List versions;
    private Context context;
    private SimpleDateFormat dateFormatChinese = new SimpleDateFormat("yyyy年M月d日");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public VersionListAdapter(List versions, Context context) {
        this.versions = versions;
        this.context = context;
    }

    @Override
    public int getCount() {
        return versions.size();
    }

    @Override
    public Object getItem(int position) {
        return versions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VersionViewHolder holder;
        if(convertView==null){
            holder = new VersionViewHolder();
            convertView= LayoutInflater.from(this.context).inflate(R.layout.layout_version,parent, false);
            holder.nameView= ((TextView) convertView.findViewById(R.id.val_name));
            // The badge is bound to the name view with the red colour resource as its background;
            // Context.getColor requires API level 23 or later.
            holder.badgeView= new QBadgeView(this.context).bindTarget(holder.nameView).setBadgeBackgroundColor(context.getColor(R.color.colorRed)).setBadgePadding(5.0F, true);
            holder.releaseTimeView = ((TextView) convertView.findViewById(R.id.val_release_time));
            holder.memoView = ((TextView) convertView.findViewById(R.id.val_memo));
            convertView.setTag(holder);
        }else{
            holder = (VersionViewHolder)convertView.getTag();
        }
        Version version = (Version) versions.get(position);
        holder.nameView.setText(version.getName()) ;
        holder.releaseTimeView.setText(version.getReleaseTime());
        holder.memoView.setText(version.getMemo());
        // A blank memo hides the memo view entirely so the row collapses; any other memo is shown.
        holder.memoView.setVisibility(TextUtil.isBlank(version.getMemo())?View.GONE:View.VISIBLE);
        // Only an explicit false marks a version unread, while a null read flag is treated like
        // true and hides the badge. A single space as the badge text shows the badge with no
        // visible label.
        if(version.getRead()!=null && !version.getRead()){
            holder.badgeView.setBadgeText(" ");
        }else{
            holder.badgeView.hide(false);
        }
        return convertView;
    }


    @Override
    public void onClick(View v) {
        throw null;
    }

    class VersionViewHolder{
        TextView nameView;
        TextView releaseTimeView;
        TextView memoView;
        Badge badgeView;
    }
}

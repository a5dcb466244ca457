package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melvoza.R;
import com.melvoza.core.MyApplication;
import com.melvoza.model.OfficeDocument;
import com.melvoza.model.User;

import app.util.TextUtil;
import q.rorbin.badgeview.Badge;

import java.text.SimpleDateFormat;
import java.util.List;

import q.rorbin.badgeview.QBadgeView;

/**
 * Adapter for office document rows. The listener is supplied through setListener, not the
 * constructor.
 */
public class OfficeDocumentAdapter extends BaseAdapter implements View.OnClickListener {

    public List records;
    public Context context;
    public ItemClickListener listener;
    public Long totalCount;
    public SimpleDateFormat dateFormatCn = new SimpleDateFormat("yyyy年M月d日");
    public SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public User currentUser;


    public interface ItemClickListener {
        void itemClick(View v);
    }

    public OfficeDocumentAdapter(List records, Context context) {
        this.records = records;
        this.context = context;
        // The application context must be a MyApplication for this cast to succeed.
        this.currentUser = ((MyApplication) context.getApplicationContext()).getCurrentUser();
        this.totalCount = 0L;
    }

    public Long getTotalCount() {
        return totalCount;
    }

    /**
     * Must be called before any action button can be clicked, because onClick calls the listener
     * directly.
     */
    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setTotalCount(Long totalCount) {
        this.totalCount = totalCount;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View view = convertView;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.layout_office_document, parent,false);

            ViewHolder.setReleaseTime(viewHolder, view.findViewById(R.id.val_release_time));
            ViewHolder.setContent(viewHolder, view.findViewById(R.id.val_content));
            ViewHolder.setTitle(viewHolder, view.findViewById(R.id.val_title));
            ViewHolder.setBadgeTitle(viewHolder, view.findViewById(R.id.badge_title));
            // The badge is created once per inflated row and anchored to the badge_title view. Its
            // state is rewritten on every bind below.
            ViewHolder.setBadgeView(viewHolder, new QBadgeView(this.context).bindTarget(ViewHolder.getBadgeTitle(viewHolder)).setBadgeBackgroundColor(context.getColor(R.color.colorRed)).setBadgePadding(3, true));

            ViewHolder.setState(viewHolder, view.findViewById(R.id.val_state));
            ViewHolder.setActionButton(viewHolder, view.findViewById(R.id.btn_action));

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        OfficeDocument document = (OfficeDocument)records.get(position);

        ViewHolder.getReleaseTime(viewHolder).setText(document.getReleaseTime());
        ViewHolder.getContent(viewHolder).setText(document.getContent());
        ViewHolder.getTitle(viewHolder).setText(document.getTitle());

        // A published document shows a badge until the current user is among its viewers
        if (document.getActName() != null && document.getActName().equals("已发布")) {
            // Viewers is a comma-separated list of user ids compared as exact strings. With
            // "3,17,42" user 17 has viewed the document, while user 170 has not. Blank viewers
            // count as not viewed.
            if (!TextUtil.isBlank(document.getViewers())) {
                String[] items = document.getViewers().split(",");
                String userId = String.valueOf(this.currentUser.getId());
                boolean viewed = false;
                for (String item : items) {
                    if (item.equals(userId)) {
                        ViewHolder.getBadgeView(viewHolder).hide(false);
                        viewed = true;
                        break;
                    }
                }
                if (!viewed) {
                    ViewHolder.getBadgeView(viewHolder).setBadgeText(" ");
                }
            } else {
                ViewHolder.getBadgeView(viewHolder).setBadgeText(" ");
            }
        } else {
            ViewHolder.getBadgeView(viewHolder).hide(false);
        }

        // A blank actName means "待发布": the state text and action button are shown. Any other state
        // hides the button and shows the state text, except "已发布", whose state text is hidden.
        if (TextUtil.isBlank(document.getActName())) {
            ViewHolder.getState(viewHolder).setText("待发布");
            ViewHolder.getState(viewHolder).setVisibility(View.VISIBLE);
            ViewHolder.getActionButton(viewHolder).setVisibility(View.VISIBLE);
        } else {
            ViewHolder.getActionButton(viewHolder).setVisibility(View.GONE);
            ViewHolder.getState(viewHolder).setText(document.getActName());
            ViewHolder.getState(viewHolder).setVisibility(document.getActName().equals("已发布") ? View.GONE : View.VISIBLE);
        }

        // Admins always get the action button. This check must come after the state branch above,
        // which may have hidden it.
        if (currentUser.hasRole("admin")) {
            ViewHolder.getActionButton(viewHolder).setVisibility(View.VISIBLE);
        }

        // The tag carries the row position so the listener can look up the document.
        ViewHolder.getActionButton(viewHolder).setTag(position);
        ViewHolder.getActionButton(viewHolder).setOnClickListener(this);

        // Review time takes precedence over release time whenever it is not blank.
        if (TextUtil.isBlank(document.getReviewTime())) {
            ViewHolder.getReleaseTime(viewHolder).setText(document.getReleaseTime());
        } else {
            ViewHolder.getReleaseTime(viewHolder).setText(document.getReviewTime());
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        this.listener.itemClick(v);
    }

    /**
     * Holds one row's views. badgeTitle is only the anchor view the badge is attached to.
     */
    public static class ViewHolder {
        public TextView releaseTime;
        public TextView content;
        public TextView title;
        public View badgeTitle;
        public TextView state;
        public ImageButton actionButton;
        public Badge badgeView;

        public static TextView getReleaseTime(ViewHolder viewHolder) {
            return viewHolder.releaseTime;
        }

        public static TextView setReleaseTime(ViewHolder viewHolder, TextView releaseTime) {
            viewHolder.releaseTime = releaseTime;
            return releaseTime;
        }

        public static TextView getContent(ViewHolder viewHolder) {
            return viewHolder.content;
        }

        public static TextView setContent(ViewHolder viewHolder, TextView content) {
            viewHolder.content = content;
            return content;
        }

        public static TextView getTitle(ViewHolder viewHolder) {
            return viewHolder.title;
        }

        public static TextView setTitle(ViewHolder viewHolder, TextView title) {
            viewHolder.title = title;
            return title;
        }

        public static View getBadgeTitle(ViewHolder viewHolder) {
            return viewHolder.badgeTitle;
        }

        public static View setBadgeTitle(ViewHolder viewHolder, View badgeTitle) {
            viewHolder.badgeTitle = badgeTitle;
            return badgeTitle;
        }

        public static Badge getBadgeView(ViewHolder viewHolder) {
            return viewHolder.badgeView;
        }

        public static Badge setBadgeView(ViewHolder viewHolder, Badge badgeView) {
            viewHolder.badgeView = badgeView;
            return badgeView;
        }

        public static TextView getState(ViewHolder viewHolder) {
            return viewHolder.state;
        }

        public static TextView setState(ViewHolder viewHolder, TextView state) {
            viewHolder.state = state;
            return state;
        }

        public static ImageButton getActionButton(ViewHolder viewHolder) {
            return viewHolder.actionButton;
        }

        public static ImageButton setActionButton(ViewHolder viewHolder, ImageButton actionButton) {
            viewHolder.actionButton = actionButton;
            return actionButton;
        }
    }
}

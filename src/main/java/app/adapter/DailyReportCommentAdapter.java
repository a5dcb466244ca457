/*
 * Shows DailyReportComment entries in rows of layout_dailyreport_comment, reusing recycled rows
 * through a holder kept in the row's tag. Each row gets the author's avatar, name, release time
 * and content. A delete button appears only on comments written by the user cached at
 * construction. That button carries its row position as a tag and forwards clicks to the
 * CommentItemListener set through setListener.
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
import com.melvoza.model.DailyReportComment;
import com.melvoza.model.User;

import app.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.List;

import org.raphets.roundimageview.RoundImageView;

public class DailyReportCommentAdapter extends BaseAdapter
    implements View.OnClickListener {

    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年M月d日");
    public SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    public SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    public SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public List items;
    public Context context;

    public Long defaultId;

    public User user;

    /**
     * No listener is taken here. setListener must be called before any delete button can be
     * clicked, because onClick calls the listener without a null check.
     */
    public DailyReportCommentAdapter(List items, Context cont) {
        this.items = items;
        this.context = cont;
        defaultId = 0L;
        // The current user is read once from the application and compared against each comment's
        // author in getView.
        user = AppUtils.getCurrentUser((Application) context.getApplicationContext());
    }

    public CommentItemListener listener;

    public void setListener(CommentItemListener listener) {
        this.listener = listener;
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
    public View getView(int position, View view, ViewGroup viewGroup) {

        DailyReportCommentViewHolder dailyReportCommentViewHolder;
        // Inflate and look up child views only for a fresh row. Recycled rows supply their holder
        // through getTag.
        if(view == null) {
            dailyReportCommentViewHolder = new DailyReportCommentViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.layout_dailyreport_comment
                    , viewGroup, false);
            dailyReportCommentViewHolder.setAvatar(view.findViewById(R.id.img_header));
            dailyReportCommentViewHolder.setUserName(view.findViewById(R.id.val_user_name));
            dailyReportCommentViewHolder.setReleaseTime(view.findViewById(R.id.val_release_time));
            dailyReportCommentViewHolder.setContent(view.findViewById(R.id.val_content));
            dailyReportCommentViewHolder.setDeleteButton(view.findViewById(R.id.btn_delete));
            view.setTag(dailyReportCommentViewHolder);
        }
        else {
            dailyReportCommentViewHolder = (DailyReportCommentViewHolder)view.getTag();
        }

        DailyReportComment comment = (DailyReportComment)items.get(position);

        // The avatar is loaded for the comment's own user into the round image view.
        AppUtils.loadUserHead(view.getContext(), comment.getUser(), dailyReportCommentViewHolder.getAvatar());

        // comment.getUser() must be non-null here, and again for the avatar and the ownership
        // check below.
        dailyReportCommentViewHolder.getUserName().setText(comment.getUser().getName());
        dailyReportCommentViewHolder.getReleaseTime().setText(comment.getReleaseTime());
        dailyReportCommentViewHolder.getContent().setText(comment.getContent());

        // Only the author of a comment sees its delete button. The current user's id is the
        // receiver of equals, so it must be non-null. The else branch hides the button on recycled
        // rows.
        if(this.user.getId().equals(comment.getUser().getId())) {
            // The position tag is rewritten each bind so the listener can tell which comment was
            // tapped.
            dailyReportCommentViewHolder.getDeleteButton().setTag(position);
            dailyReportCommentViewHolder.getDeleteButton().setOnClickListener(this);
            dailyReportCommentViewHolder.getDeleteButton().setVisibility(View.VISIBLE);
        }
        else {
            dailyReportCommentViewHolder.getDeleteButton().setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Forwards the clicked delete button to the listener. A null listener throws here.
     */
    @Override
    public void onClick(View view) {
        listener.itemClick(view);
    }

    /**
     * Caches the row's avatar, text fields and delete button so a recycled row is bound without
     * findViewById.
     */
    public class DailyReportCommentViewHolder {

        public RoundImageView avatar;

        public TextView userName;

        public TextView releaseTime;

        public TextView content;

        public ImageButton deleteButton;

        public RoundImageView getAvatar() {
            return avatar;
        }

        public RoundImageView setAvatar(RoundImageView avatar) {
            this.avatar = avatar;
            return this.avatar;
        }

        public TextView getUserName() {
            return userName;
        }

        public TextView setUserName(TextView userName) {
            this.userName = userName;
            return this.userName;
        }

        public TextView getReleaseTime() {
            return releaseTime;
        }

        public TextView setReleaseTime(TextView releaseTime) {
            this.releaseTime = releaseTime;
            return this.releaseTime;
        }

        public TextView getContent() {
            return content;
        }

        public TextView setContent(TextView content) {
            this.content = content;
            return this.content;
        }

        public ImageButton getDeleteButton() {
            return deleteButton;
        }

        public ImageButton setDeleteButton(ImageButton deleteButton) {
            this.deleteButton = deleteButton;
            return this.deleteButton;
        }
    }

    /**
     * Receives delete-button clicks. The view's tag is the Integer row position.
     */
    public interface CommentItemListener {
        void itemClick(View view);
    }
}

/*
 * Lists system messages with a title, content, apply time, an unread marker and a delete button.
 * getView inflates the row once, caches its child views in a SysMsgViewHolder stored as the view's
 * tag, and rebinds the item at that position on each call. A tap on a delete button reaches
 * onClick, which forwards it to the listener set through setListener. The button's tag holds the
 * row position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvoza.R;
import com.melvoza.model.SysMsg;

import java.util.List;

/**
 * 系统消息适配器
 */
public class SysMsgAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Declare the used resources
     */
    public List items;
    public Context context;
    public SysMsgItemClickListener listener;
    public Long totalCount;

    public SysMsgAdapter(List items, Context context) {
        this.items = items;
        this.context = context;
        this.totalCount = Long.valueOf(0);
    }

    public Long getTotalCount() {
        return totalCount;
    }

    /**
     * The constructor does not set the listener, so it must be assigned here before any delete
     * button is tapped.
     */
    public void setListener(SysMsgItemClickListener listener) {
        this.listener = listener;
    }

    public void setTotalCount(Long totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SysMsgViewHolder holder;

        // Child views are looked up only when a new row is inflated. Recycled rows reuse the
        // holder stored in their tag.
        if (view == null) {
            //Cache views
            holder = new SysMsgViewHolder();
            view = LayoutInflater.from(this.context)
                    .inflate(R.layout.layout_sys_msg, viewGroup, false);
            holder.setDeleteButton((ImageButton) view.findViewById(R.id.btn_delete));
            holder.setIsReadIcon((ImageView) view.findViewById(R.id.img_isread));
            holder.setTitle((TextView) view.findViewById(R.id.val_title));
            holder.setContent((TextView) view.findViewById(R.id.val_content));
            holder.setApplyTime((TextView) view.findViewById(R.id.val_applyTime));
            view.setTag(holder);
        } else {
            holder = (SysMsgViewHolder) view.getTag();
        }

        SysMsg sysMsg = (SysMsg) this.items.get(i);
        // The unread icon is visible only when getIsread is not true, so read messages show no
        // marker.
        holder.getIsReadIcon().setVisibility(true == sysMsg.getIsread() ? View.GONE : View.VISIBLE);
        holder.getTitle().setText(sysMsg.getTitle());
        holder.getContent().setText(sysMsg.getContent());
        holder.getApplyTime().setText(sysMsg.getApplyTime());
        // The tag and listener are reassigned on every bind so a recycled button reports its
        // current position, not the one from its previous row.
        holder.getDeleteButton().setTag(i);
        holder.getDeleteButton().setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        // Forwards the tapped delete button. The listener reads the Integer position from its tag.
        this.listener.itemClick(view);
    }

    public interface SysMsgItemClickListener {
        public void itemClick(View view);
    }

    public class SysMsgViewHolder {

        private ImageButton deleteButton;
        private ImageView isReadIcon;
        private TextView title;
        private TextView content;
        private TextView applyTime;

        private ImageButton getDeleteButton() {
            return deleteButton;
        }

        private void setDeleteButton(ImageButton deleteButton) {
            this.deleteButton = deleteButton;
        }

        private ImageView getIsReadIcon() {
            return isReadIcon;
        }

        private void setIsReadIcon(ImageView isReadIcon) {
            this.isReadIcon = isReadIcon;
        }

        private TextView getTitle() {
            return title;
        }

        private void setTitle(TextView title) {
            this.title = title;
        }

        private TextView getContent() {
            return content;
        }

        private void setContent(TextView content) {
            this.content = content;
        }

        private TextView getApplyTime() {
            return applyTime;
        }

        private void setApplyTime(TextView applyTime) {
            this.applyTime = applyTime;
        }
    }

}

/*
 * Binds a list of ContractAttachment objects to the rows of an Android list, one row per
 * attachment. Each row shows a thumbnail loaded with Picasso, a line naming the uploader and the
 * release time, and download and delete buttons. getView reuses recycled rows through
 * AttachmentViewHolder, which is stored as the row's tag, so findViewById runs only when a row is
 * first inflated. Every clickable view carries its row position as a tag, and clicks pass through
 * the adapter's single onClick to the OnItemClickListener given at construction. The current user
 * and today's date are captured once, when the adapter is built, and they decide whether the
 * delete button is visible.
 */
package app.adapter;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.melvoza.R;
import com.melvoza.model.ContractAttachment;
import com.melvoza.model.User;

import app.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ContractAttachmentAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Caches the four child views of one inflated row, so a recycled row can be bound again
     * without looking up its views.
     */
    public class AttachmentViewHolder {
        public ImageView thumbnail;
        public TextView memo;
        public ImageButton downloadButton;
        public ImageButton deleteButton;

        public ImageView getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(ImageView thumbnail) {
            this.thumbnail = thumbnail;
        }

        public TextView getMemo() {
            return memo;
        }

        public void setMemo(TextView memo) {
            this.memo = memo;
        }

        public ImageButton getDownloadButton() {
            return downloadButton;
        }

        public void setDownloadButton(ImageButton downloadButton) {
            this.downloadButton = downloadButton;
        }

        public ImageButton getDeleteButton() {
            return deleteButton;
        }

        public void setDeleteButton(ImageButton deleteButton) {
            this.deleteButton = deleteButton;
        }
    }

    /**
     * Receives every click on a row's thumbnail, download button or delete button; the clicked
     * view carries its row position as an Integer tag, which the receiver reads to know which
     * attachment was hit.
     */
    public interface OnItemClickListener {
        void itemClick(View v);
    }

    /**
     * Set to 0 by the constructor and otherwise only stored and returned; getCount does not use it
     * and counts the list instead.
     */
    public Long totalCount;
    /**
     * Raw list whose elements getView and getItem treat as ContractAttachment; an element of
     * another type fails with ClassCastException when its row is bound.
     */
    public List attachments;
    public Context context;
    public OnItemClickListener listener;
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Formatted once, at construction, so every row is compared with the day on which the adapter
     * was created.
     */
    public String today = dateFormat.format(new Date());
    public User currentUser;

    public Long getTotalCount() {
        return totalCount;

    }
    public void setTotalCount(Long totalCount) {
        this.totalCount = totalCount;
    }

    public ContractAttachmentAdapter(List attachments, Context context, OnItemClickListener listener) {
        this.attachments = attachments;
        this.context = context;
        this.listener = listener;
        this.totalCount = 0L;
        // The context must yield an Application from getApplicationContext because of the cast;
        // getView dereferences currentUser for every row.
        this.currentUser = AppUtils.getCurrentUser((Application) context.getApplicationContext());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AttachmentViewHolder holder;
        // A null convertView means a brand-new row, which is inflated and given a holder;
        // otherwise the holder saved in the tag of the recycled row is reused.
        if (convertView == null) {
            holder = new AttachmentViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_contract_attachment, parent, false);
            holder.setThumbnail((ImageView) convertView.findViewById(R.id.img_attachment));
            holder.setMemo((TextView) convertView.findViewById(R.id.val_memo));
            holder.setDownloadButton((ImageButton) convertView.findViewById(R.id.btn_download));
            holder.setDeleteButton((ImageButton) convertView.findViewById(R.id.btn_delete));
            convertView.setTag(holder);
        } else {
            holder = (AttachmentViewHolder) convertView.getTag();
        }

        ContractAttachment a = (ContractAttachment) attachments.get(position);
        // The thumbnail URL carries the attachment's stored path as the filePath query value.
        String imageUrl = "https://www.upload.example/static/uploadFile?filePath=" + a.getUrl();
        Picasso.with(context).load(imageUrl).into(holder.getThumbnail());

        holder.getMemo().setText(a.getUser().getName() + " 上传于 " + a.getReleaseTime());
        // Positions are set again on every bind because a recycled row may now show a different
        // attachment; the listener relies on these tags to map a click back to an index in
        // attachments.
        holder.getThumbnail().setTag(position);
        holder.getThumbnail().setOnClickListener(this);
        holder.getDeleteButton().setTag(position);
        holder.getDeleteButton().setOnClickListener(this);
        holder.getDownloadButton().setTag(position);
        holder.getDownloadButton().setOnClickListener(this);
        // Deletion is allowed for the uploader on the upload day, or for an admin
        if ((a.getReleaseTime().substring(0, 10).equals(today) && a.getUser().equals(currentUser)) || currentUser.hasRole("admin")) {
            holder.getDeleteButton().setVisibility(View.VISIBLE);
        } else {
            holder.getDeleteButton().setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return attachments.size();
    }

    @Override
    public Object getItem(int position) {
        return attachments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position in the list.
        return position;
    }

    @Override
    public void onClick(View v) {
        // Every click, whichever view it came from, goes to the one listener, which therefore must
        // not be null.
        listener.itemClick(v);
    }

}

/*
 * Binds a list of CustomerUser records to list rows. Each row's layout is inflated once and its
 * child views are cached in a CustomerUserViewHolder kept as the row's tag, so recycled rows are
 * rebound without new lookups. Which action buttons a row shows depends on the roles of the
 * current user, which is fetched once in the constructor. Edit and delete clicks carry the row
 * position as the button tag and go through this adapter's onClick to the one
 * CustomerItemClickListener passed in. The certificate number and id card image appear only when
 * the record has non-blank values for them.
 */
package app.adapter;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.TextUtil;

import com.squareup.picasso.Picasso;
import com.melvoza.R;
import com.melvoza.model.CustomerUser;
import com.melvoza.model.User;

import java.util.List;

public class CustomerUserAdapter extends BaseAdapter implements View.OnClickListener{

    /**
     * Untyped list. getView casts each element to CustomerUser, so any other element type fails
     * with a ClassCastException when its row is drawn.
     */
    public List items;
    public Context context;
    public CustomerUserAdapter.CustomerItemClickListener listener;
    /**
     * The current user is captured once at construction, and every getView call checks roles on
     * this same reference.
     */
    public User user;

    public CustomerUserAdapter(List items, Context context, CustomerUserAdapter.CustomerItemClickListener listener){
        this.items = items;
        this.context = context;
        this.listener = listener;
        // The cast needs the application context to be an Application instance; otherwise
        // construction throws.
        this.user = AppUtils.getCurrentUser((Application) context.getApplicationContext());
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
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {

        CustomerUserViewHolder viewHolder;

        if(rowView == null){
            viewHolder = new CustomerUserViewHolder();

            LayoutInflater inflater = LayoutInflater.from(context);
            // attachToRoot is false because the AdapterView adds the row itself. parent is passed
            // only so the layout's params resolve.
            rowView = inflater.inflate(R.layout.layout_customer_user, parent, false);
            viewHolder.setIndexText((TextView) rowView.findViewById(R.id.tv_index));
            viewHolder.setNameText((TextView) rowView.findViewById(R.id.name));
            viewHolder.setCertificateLabel((TextView) rowView.findViewById(R.id.lbl_certificateNum));
            viewHolder.setCertificateNumText((TextView) rowView.findViewById(R.id.txt_certificateNum));
            viewHolder.setMphoneText((TextView) rowView.findViewById(R.id.txt_mphone));
            viewHolder.setIdCardImage((ImageView) rowView.findViewById(R.id.img_idcard));
            viewHolder.setEditButton((Button) rowView.findViewById(R.id.btn_edit));
            viewHolder.setDeleteButton((Button) rowView.findViewById(R.id.btn_delete));

            // Storing the holder as the tag is what lets the else branch below recover it from a
            // recycled row.
            rowView.setTag(viewHolder);
        }else{
            viewHolder = (CustomerUserViewHolder) rowView.getTag();
        }

        CustomerUser item = (CustomerUser) items.get(position);
        // The shown index is 1-based: position 0 displays "1".
        viewHolder.getIndexText().setText(String.valueOf(position + 1));
        viewHolder.getNameText().setText(item.getName());
        // The label and the value are shown or hidden together, so a row without a number leaves
        // no empty label.
        if(!TextUtil.isBlank(item.getCertificateNum())) {
            viewHolder.getCertificateNumText().setText(item.getCertificateNum());
            viewHolder.getCertificateNumText().setVisibility(View.VISIBLE);
            viewHolder.getCertificateLabel().setVisibility(View.VISIBLE);
        }else{
            viewHolder.getCertificateNumText().setVisibility(View.GONE);
            viewHolder.getCertificateLabel().setVisibility(View.GONE);
        }

        viewHolder.getMphoneText().setText(item.getMphone());

        //标记编辑状态
        if(!user.hasRole("ob")) {
            // Every user without the "ob" role gets an edit button. The tag is rewritten on each
            // bind because a recycled button may still hold an older row's position.
            viewHolder.getEditButton().setVisibility(View.VISIBLE);
            viewHolder.getEditButton().setTag(position);
            viewHolder.getEditButton().setOnClickListener(this);
        }else{
            // The admin check below runs afterwards and sets the delete visibility again, so it
            // decides the final delete state.
            viewHolder.getEditButton().setVisibility(View.GONE);
            viewHolder.getDeleteButton().setVisibility(View.GONE);
        }

        //标记删除状态
        if(user.hasRole("admin")) {
            // Only "admin" users see delete. Its tag is the position the listener reads to find
            // the record.
            viewHolder.getDeleteButton().setVisibility(View.VISIBLE);
            viewHolder.getDeleteButton().setTag(position);
            viewHolder.getDeleteButton().setOnClickListener(this);
        }else{
            viewHolder.getDeleteButton().setVisibility(View.GONE);
        }

        //标记身份证状态
        if(!TextUtil.isBlank(item.getCertificateImage())) {
            // The stored path goes into a query parameter of a fixed download endpoint, and
            // Picasso loads it asynchronously into the recycled ImageView.
            Picasso.with(context).load("https://files.example/static/uploadFile?filePath=" + item.getCertificateImage()).into(viewHolder.getIdCardImage());
            viewHolder.getIdCardImage().setVisibility(View.VISIBLE);
        }else{
            viewHolder.getIdCardImage().setVisibility(View.GONE);
        }

        return rowView;
    }

    /**
     * Holds direct references to one row's child views. It is filled only when the row is first
     * inflated.
     */
    public class CustomerUserViewHolder{

        public TextView indexText;
        public TextView nameText;
        public TextView certificateLabel;
        public TextView certificateNumText;
        public TextView mphoneText;
        public ImageView idCardImage;
        public Button editButton;
        public Button deleteButton;

        public TextView getIndexText() {
            return indexText;
        }

        public void setIndexText(TextView indexText) {
            this.indexText = indexText;
        }

        public TextView getNameText() {
            return nameText;
        }

        public void setNameText(TextView nameText) {
            this.nameText = nameText;
        }

        public TextView getCertificateLabel(){
            return certificateLabel;
        }

        public void setCertificateLabel(TextView certificateLabel){
            this.certificateLabel = certificateLabel;
        }

        public TextView getCertificateNumText() {
            return certificateNumText;
        }

        public void setCertificateNumText(TextView certificateNumText) {
            this.certificateNumText = certificateNumText;
        }

        public TextView getMphoneText() {
            return mphoneText;
        }

        public void setMphoneText(TextView mphoneText) {
            this.mphoneText = mphoneText;
        }

        public ImageView getIdCardImage() {
            return idCardImage;
        }

        public void setIdCardImage(ImageView idCardImage) {
            this.idCardImage = idCardImage;
        }

        public Button getEditButton(){
            return editButton;
        }

        public void setEditButton(Button editButton){
            this.editButton = editButton;
        }

        public Button getDeleteButton() {
            return deleteButton;
        }

        public void setDeleteButton(Button deleteButton) {
            this.deleteButton = deleteButton;
        }
    }

    /**
     * Receives the clicked edit or delete button itself. The implementer tells the two apart by
     * the view and reads the row position from getTag(), an Integer.
     */
    public interface CustomerItemClickListener{
        public void itemClick(View v);
    }
    @Override
    public void onClick(View v) {
        // Both buttons share this handler, so the listener given to the constructor must be
        // non-null before any click.
        listener.itemClick(v);
    }
}

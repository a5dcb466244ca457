/*
 * Renders User records as contact rows: descending index, avatar, name, a marker shown for users
 * not in service, department, account, roles, phone, QQ, email, address and an optional delete
 * button. getView inflates layout_user_list_item once per recycled row, caches its views in a
 * UserViewHolder kept in the row tag, and on every call rewrites text, visibility and click tags
 * for the current user. Taps on the phone number and the delete button come back to this adapter's
 * onClick, which passes the view to the ItemClickListener; the view's tag carries the row position
 * so the listener can find the user.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melvoza.R;
import com.melvoza.model.User;

import app.util.AppUtils;
import app.util.TextUtil;

import java.util.List;

import org.raphets.roundimageview.RoundImageView;

public class UserListAdapter extends BaseAdapter implements View.OnClickListener {

    Context context;
    List items;
    /**
     * Starts at 0 rather than null, so rows can render before setTotalCount is called, but the
     * index then reads 0, -1, -2 down the list; with totalCount 12 it reads 12, 11, 10.
     */
    Long totalCount;
    /**
     * Set through setItemClickListener rather than the constructor; it must be set before a phone
     * number or delete button is tapped, since onClick calls it without a null check.
     */
    ItemClickListener itemClickListener;
    /**
     * Fixed at construction; decides for every row whether the delete button is shown and wired.
     */
    private Boolean showDelete;

    public UserListAdapter(List items, Context context,boolean showDelete) {
        this.items = items;
        this.context = context;
        this.totalCount = 0l;
        this.showDelete=showDelete;
    }

    public Long getTotalCount() {
        return totalCount;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setTotalCount(Long totalCount) {
        this.totalCount = totalCount;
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

    /**
     * Binds the User at position to a row; the department name is read through
     * user.getDepartment() without a check, so each user needs a department.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserViewHolder holder;

        // Only a newly inflated row looks up its views; a recycled row takes the holder from its
        // tag, so all per-item state set below must be reset on each call.
        if (convertView == null) {
            holder = new UserViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_user_list_item, parent, false);
            holder.setIndexView((TextView) convertView.findViewById(R.id.tv_index));
            holder.setAvatarView((RoundImageView) convertView.findViewById(R.id.img_header));
            holder.setNameView((TextView) convertView.findViewById(R.id.val_name));
            holder.setStateView((TextView) convertView.findViewById(R.id.val_state));
            holder.setDepartmentView((TextView) convertView.findViewById(R.id.val_department));
            holder.setUsernameView((TextView) convertView.findViewById(R.id.val_username));
            holder.setRolesView((TextView) convertView.findViewById(R.id.val_roles));
            holder.setMphoneView((TextView) convertView.findViewById(R.id.val_mphone));
    
            // setFlags replaces the paint's flags with underline alone, which is why anti-aliasing
            // is switched back on right after; done once per row, it persists across reuse.
            holder.getMphoneView().getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            holder.getMphoneView().getPaint().setAntiAlias(true);

            holder.setRolesLabelView((TextView) convertView.findViewById(R.id.lbl_roles));
            holder.setMphoneLabelView((TextView) convertView.findViewById(R.id.lbl_mphone));
            holder.setQqLabelView((TextView) convertView.findViewById(R.id.lbl_qq));
            holder.setEmailLabelView((TextView) convertView.findViewById(R.id.lbl_email));
            holder.setAddressLabelView((TextView) convertView.findViewById(R.id.lbl_address));
            holder.setQqView((TextView) convertView.findViewById(R.id.val_qq));
            holder.setEmailView((TextView) convertView.findViewById(R.id.val_email));
            holder.setAddressView((TextView) convertView.findViewById(R.id.val_address));
            holder.setDeleteButton((ImageButton) convertView.findViewById(R.id.btn_delete));
            
            convertView.setTag(holder);
        } else {
            holder = (UserViewHolder) convertView.getTag();
        }

        // The cast fails for anything but a User; the avatar is then loaded with the row view's
        // context into the cached RoundImageView.
        User user = (User) items.get(position);

        /* 显示序号 */
        holder.getIndexView().setText(String.valueOf(getTotalCount() - position));

        /* 加载头像 */
        AppUtils.loadUserHead(convertView.getContext(), user, holder.getAvatarView());

        /* 显示姓名 */
        holder.getNameView().setText(user.getName());

        /* 显示部门 */
        holder.getDepartmentView().setText(user.getDepartment().getName());

        /* 显示账号 */
        holder.getUsernameView().setText(user.getUsername());

        /* 显示电话 */
        holder.getMphoneView().setText(user.getMphone());
        
        
        /* 显示角色 */
        holder.getRolesView().setText(user.getStr_role_names());
        // Roles, phone, QQ, email and address each hide their label and value together when blank;
        // both views are computed from the same check, so they cannot diverge.
        holder.getRolesLabelView().setVisibility(TextUtil.isBlank(user.getStr_role_names()) ? View.GONE : View.VISIBLE);
        holder.getRolesView().setVisibility(TextUtil.isBlank(user.getStr_role_names()) ? View.GONE : View.VISIBLE);

        /* 显示手机 */
        holder.getMphoneView().setText(user.getMphone());
        // A hidden phone number also cannot be tapped, since a view that is GONE receives no
        // clicks.
        holder.getMphoneLabelView().setVisibility(TextUtil.isBlank(user.getMphone()) ? View.GONE : View.VISIBLE);
        holder.getMphoneView().setVisibility(TextUtil.isBlank(user.getMphone()) ? View.GONE : View.VISIBLE);

        /* 显示QQ */
        holder.getQqView().setText(user.getQq());
        holder.getQqLabelView().setVisibility(TextUtil.isBlank(user.getQq()) ? View.GONE : View.VISIBLE);
        holder.getQqView().setVisibility(TextUtil.isBlank(user.getQq()) ? View.GONE : View.VISIBLE);

        /* 显示邮箱 */
        holder.getEmailView().setText(user.getEmail());
        holder.getEmailLabelView().setVisibility(TextUtil.isBlank(user.getEmail()) ? View.GONE : View.VISIBLE);
        holder.getEmailView().setVisibility(TextUtil.isBlank(user.getEmail()) ? View.GONE : View.VISIBLE);

        /* 显示地址 */
        holder.getAddressView().setText(user.getAddress());
        holder.getAddressLabelView().setVisibility(TextUtil.isBlank(user.getAddress()) ? View.GONE : View.VISIBLE);
        holder.getAddressView().setVisibility(TextUtil.isBlank(user.getAddress()) ? View.GONE : View.VISIBLE);

        /* 显示离职标记 */
        holder.getStateView().setVisibility(user.getInServiceFlag() ? View.GONE : View.VISIBLE);

        /* 电话与删除按钮的点击 */
        holder.getMphoneView().setTag(position);
        // The phone view's tag is set to the position on every bind, so even on a reused row the
        // listener reads the current row's index from the tag, not a stale one.
        holder.getMphoneView().setOnClickListener(this);
        // When deletion is enabled the button gets the same position tag and this adapter as its
        // listener; when it is not, the button is only hidden, and no tag or listener is set on
        // it.
        if (showDelete) {
            holder.getDeleteButton().setVisibility(View.VISIBLE);
            holder.getDeleteButton().setTag(position);
            holder.getDeleteButton().setOnClickListener(this);
        } else {
            holder.getDeleteButton().setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Receives taps from both the phone view and the delete button; the listener tells them apart
     * by the view itself and finds the row through its Integer tag.
     */
    @Override
    public void onClick(View v) {
        itemClickListener.itemClick(v);
    }

    /**
     * Implemented by the hosting screen; itemClick gets the tapped view, whose tag is the row
     * position.
     */
    public interface ItemClickListener {
        void itemClick(View view);
    }

    /**
     * Holds every view that getView fills, looked up once per inflated row; label views are kept
     * alongside value views so each optional field can hide as a pair.
     */
    private class UserViewHolder {
        private TextView indexView;
        private RoundImageView avatarView;
        private TextView nameView;
        private TextView stateView;
        private TextView departmentView;
        private TextView usernameView;
        private ImageButton deleteButton;

        private TextView rolesLabelView;//角色行标签
        private TextView rolesView;//角色值

        //Mobile Phone
        private TextView mphoneLabelView;
        private TextView mphoneView;

        private TextView qqLabelView;
        private TextView emailLabelView;
        private TextView addressLabelView;
        private TextView qqView;
        private TextView emailView;
        private TextView addressView;

        public TextView getRolesView() {
            return rolesView;
        }

        public void setRolesView(TextView rolesView) {
            this.rolesView = rolesView;
        }

        public TextView getMphoneView() {
            return mphoneView;
        }

        public void setMphoneView(TextView mphoneView) {
            this.mphoneView = mphoneView;
        }

        public TextView getRolesLabelView() {
            return rolesLabelView;
        }

        public void setRolesLabelView(TextView rolesLabelView) {
            this.rolesLabelView = rolesLabelView;
        }

        public TextView getMphoneLabelView() {
            return mphoneLabelView;
        }

        public void setMphoneLabelView(TextView mphoneLabelView) {
            this.mphoneLabelView = mphoneLabelView;
        }

        public TextView getIndexView() {
            return indexView;
        }

        public void setIndexView(TextView indexView) {
            this.indexView = indexView;
        }

        public RoundImageView getAvatarView() {
            return avatarView;
        }

        public TextView getQqLabelView() {
            return qqLabelView;
        }

        public void setQqLabelView(TextView qqLabelView) {
            this.qqLabelView = qqLabelView;
        }

        public void setAvatarView(RoundImageView avatarView) {
            this.avatarView = avatarView;
        }

        public TextView getEmailLabelView() {
            return emailLabelView;
        }

        public void setEmailLabelView(TextView emailLabelView) {
            this.emailLabelView = emailLabelView;
        }

        public TextView getAddressLabelView() {
            return addressLabelView;
        }

        public void setAddressLabelView(TextView addressLabelView) {
            this.addressLabelView = addressLabelView;
        }

        public TextView getQqView() {
            return qqView;
        }

        public void setQqView(TextView qqView) {
            this.qqView = qqView;
        }

        public TextView getEmailView() {
            return emailView;
        }

        public void setEmailView(TextView emailView) {
            this.emailView = emailView;
        }

        public TextView getAddressView() {
            return addressView;
        }

        public void setAddressView(TextView addressView) {
            this.addressView = addressView;
        }

        public ImageButton getDeleteButton() {
            return deleteButton;
        }

        public void setDeleteButton(ImageButton deleteButton) {
            this.deleteButton = deleteButton;
        }

        public TextView getNameView() {
            return nameView;
        }

        public void setNameView(TextView nameView) {
            this.nameView = nameView;
        }

        public TextView getStateView() {
            return stateView;
        }

        public void setStateView(TextView stateView) {
            this.stateView = stateView;
        }

        public TextView getDepartmentView() {
            return departmentView;
        }

        public void setDepartmentView(TextView departmentView) {
            this.departmentView = departmentView;
        }

        public TextView getUsernameView() {
            return usernameView;
        }

        public void setUsernameView(TextView usernameView) {
            this.usernameView = usernameView;
        }
    }
}

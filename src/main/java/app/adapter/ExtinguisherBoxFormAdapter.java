/*
 * Binds allotment box forms to list rows, each showing a descending index, form number, activity
 * name, applicant, apply time, total quantity and departments. The current user is read once in
 * the constructor, so the admin check in getView reflects whoever was signed in when the adapter
 * was created. Callers set the index base with setTotalCount and the click target with setListener
 * before rows are shown or tapped. The delete button carries its row position as a tag for the
 * listener.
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

import com.melvoza.R;
import com.melvoza.model.AllotExtinguisherboxForm;
import com.melvoza.model.User;

import java.util.List;

import app.util.AppUtils;

/**
 * Adapter listing allotment box forms, numbered downward from totalCount; the delete button
 * appears only for admin users.
 */
public class ExtinguisherBoxFormAdapter extends BaseAdapter implements View.OnClickListener {

    private List items;
    private Context context;
    private BoxItemClickListener listener;
    /**
     * Fetched once at construction; getView calls hasRole on it for every row, so it must not be
     * null.
     */
    private User currentUser;
    private Long totalCount; //序号基数，显示序号为基数减去位置
    public ExtinguisherBoxFormAdapter(List items, Context context) {
        this.items = items;
        this.context = context;
        // Starts at 0, so until setTotalCount is called the rows show 0, -1, -2 and so on.
        totalCount = 0L;
        // The context's application context must be an Application, since it is cast before the
        // lookup.
        currentUser = AppUtils.getCurrentUser((Application) context.getApplicationContext());
    }

    public Long getTotalCount() {
        return totalCount;
    }
    public void setListener(BoxItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Changing the base does not refresh rows already on screen; the new numbers appear only once
     * the list binds its views again.
     */
    public void setTotalCount(Long totalCount){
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BoxFormViewHolder holder;
        // Rows are inflated only when no recycled view is offered; the holder stored in the tag
        // keeps the child views already looked up.
        if(convertView==null){
            holder = new BoxFormViewHolder();
            convertView= LayoutInflater.from(this.context).inflate(R.layout.layout_allot_extinguisherbox_form,parent, false);
            holder.indexView = ((TextView) convertView.findViewById(R.id.tv_index));
            holder.numView = ((TextView) convertView.findViewById(R.id.num));
            holder.actNameView = ((TextView) convertView.findViewById(R.id.act_name));
            holder.applyUserView = ((TextView) convertView.findViewById(R.id.val_applyUser));
            holder.applyTimeView = ((TextView) convertView.findViewById(R.id.val_applyTime));
            holder.quantityTotalView = ((TextView) convertView.findViewById(R.id.val_quantityTotalAll));
            holder.sourceDepartmentView = ((TextView) convertView.findViewById(R.id.val_sourceDepartment));
            holder.sourceDepartmentLabelView = ((TextView) convertView.findViewById(R.id.lbl_sourceDepartment));
            holder.targetDepartmentView = ((TextView) convertView.findViewById(R.id.val_targetDepartment));
            holder.detailView = ((ImageView) convertView.findViewById(R.id.img_view_detail));
            holder.deleteButton = ((Button) convertView.findViewById(R.id.btn_delete));
            convertView.setTag(holder);
        }else{
            holder = (BoxFormViewHolder)convertView.getTag();
        }
        AllotExtinguisherboxForm extinguisherboxForm = (AllotExtinguisherboxForm) items.get(position);
        // With totalCount 20, position 0 shows 20 and position 3 shows 17; the Long is unboxed
        // here, so a null base passed to setTotalCount would throw.
        holder.indexView.setText(String.valueOf(getTotalCount()-position));

        holder.numView.setText(extinguisherboxForm.getNum()) ;
        holder.actNameView.setText(extinguisherboxForm.getActName()) ;
        // Every form must have an applicant and a target department, as their names are read
        // without a check.
        holder.applyUserView.setText(extinguisherboxForm.getApplyUser().getName());
        holder.applyTimeView.setText(extinguisherboxForm.getApplyTime());
        holder.quantityTotalView.setText(extinguisherboxForm.getQuantityTotalAll()+"");
        holder.targetDepartmentView.setText(extinguisherboxForm.getTargetDepartment().getName());
        // The source value and its label are shown or hidden together, and both branches set
        // visibility because a recycled row may still carry the state of a previous form.
        if(extinguisherboxForm.getSourceDepartment()!=null){
            holder.sourceDepartmentView.setText(extinguisherboxForm.getSourceDepartment().getName());
            holder.sourceDepartmentView.setVisibility(View.VISIBLE);
            holder.sourceDepartmentLabelView.setVisibility(View.VISIBLE);
        }else{
            holder.sourceDepartmentView.setVisibility(View.GONE);
            holder.sourceDepartmentLabelView.setVisibility(View.GONE);
        }
        // Only admin users get a visible delete button tagged with the current position; for
        // others it is set to GONE, so it also takes no space in the row.
        if(currentUser.hasRole("admin")){
            holder.deleteButton.setTag(position);
            holder.deleteButton.setOnClickListener(this);
            holder.deleteButton.setVisibility(View.VISIBLE);
        }else{
            holder.deleteButton.setVisibility(View.GONE);
        }
        return convertView;
    }


    @Override
    public void onClick(View v) {
        // setListener must have been called before any delete button is tapped, because the
        // listener is used without a null check.
        listener.itemClick(v);
    }



    class BoxFormViewHolder{
        TextView indexView;
        TextView numView;
        TextView actNameView;
        TextView applyUserView;
        TextView applyTimeView;
        TextView quantityTotalView;
        TextView sourceDepartmentLabelView;
        TextView sourceDepartmentView;
        TextView targetDepartmentView;
        ImageView detailView;
        Button deleteButton;
    }


    public interface BoxItemClickListener{
        public void itemClick(View v);
    }
}

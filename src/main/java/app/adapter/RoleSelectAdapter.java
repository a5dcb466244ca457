/*
 * Lists SelectItem entries as rows, each with a name and a check image that appears when the item
 * is selected. getView inflates a row and caches its views in a RoleSelectHolder on first use,
 * then on every call copies the item's name and selection state into them. To change the
 * selection, update the SelectItem and refresh the list.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvoza.R;
import com.melvoza.model.SelectItem;

import java.util.List;

/*
* 【角色选择】
* */
public class RoleSelectAdapter extends BaseAdapter{
    /**
     * A raw list whose elements must be SelectItem, since getView casts each one.
     */
    private List items;
    private Context context;

    public RoleSelectAdapter(List items, Context context) {
        this.items = items;
        this.context = context;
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
    public View getView(int i, View convertView, ViewGroup parent) {
        RoleSelectHolder roleSelectHolder;
        View view;
        if (convertView == null) {
            roleSelectHolder=new RoleSelectHolder();
            view = LayoutInflater.from(context).inflate(R.layout.layout_role_select, parent, false);
            roleSelectHolder.setNameView((TextView) view.findViewById(R.id.val_name));
            roleSelectHolder.setCheckView((ImageView) view.findViewById(R.id.img_select));
            view.setTag(roleSelectHolder);
        } else {
            view = convertView;
            roleSelectHolder = (RoleSelectHolder) view.getTag();
        }
        SelectItem selectItem = (SelectItem) items.get(i);
        roleSelectHolder.getNameView().setText(selectItem.getName());
        // INVISIBLE rather than GONE keeps the image's space so names line up. Both states are set
        // each time because rows are recycled.
        roleSelectHolder.getCheckView().setVisibility(selectItem.getSelected() ? View.VISIBLE : View.INVISIBLE);
        return view;

    }
    /**
     * Holds the two child views, looked up once for each inflated row.
     */
    public class RoleSelectHolder{
        private TextView nameView;
        private ImageView checkView;
        public TextView getNameView() {
            return nameView;
        }
        public TextView setNameView(TextView nameView) {
            return this.nameView = nameView;
        }
        public ImageView getCheckView() {
            return checkView;
        }

        public ImageView setCheckView(ImageView checkView) {
            return this.checkView = checkView;
        }
    }
}

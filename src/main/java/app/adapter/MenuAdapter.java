/*
 * Binds menu entries to cells, each with an icon, a name and a badge that shows a dot, a number or
 * nothing. Inflated cells are reused through a holder in the tag. Each holder owns one badge,
 * created when its cell is first inflated and attached to the cell's anchor view.
 */
package app.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvoza.R;
import com.melvoza.model.MenuItem;

import java.util.List;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

/**
 * 系统菜单，在主界面显示
 */
public class MenuAdapter extends BaseAdapter {
    public List items;
    public Context context;

    public MenuAdapter(List items, Context context) {
        this.items = items;
        this.context = context;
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
        MenuViewHolder viewHolder;
        if (convertView == null) {
            // 获取item的布局
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.layout_menu_item, parent, false);
            viewHolder = new MenuViewHolder();
            // 设置item各控件实例
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.text);
            viewHolder.badgeAnchor = convertView.findViewById(R.id.view_badge);
            // The badge is built once per inflated cell and bound to the anchor view, placed
            // bottom-start with a red background. Recycled cells reuse it rather than binding a
            // second badge.
            viewHolder.badge = new QBadgeView(context).bindTarget(viewHolder.badgeAnchor).setExactMode(true).setBadgeGravity(Gravity.BOTTOM | Gravity.START).setBadgeBackgroundColor(context.getColor(R.color.colorRed));
            // 绑定到本item
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MenuViewHolder)  convertView.getTag();
        }
        // 根据item对象对控件赋值
        MenuItem menuItem = (MenuItem) items.get(position);
        // getIcon must return a drawable resource id, since setImageResource treats it as one.
        viewHolder.iconView.setImageResource(menuItem.getIcon()); //显示图标
        viewHolder.nameView.setText(menuItem.getName()); //显示名称
        // A dot takes priority over a count: a true dot flag shows an empty-text badge even when a
        // count is set. The null checks keep the boxed getters from failing on unboxing, and a
        // null, zero or negative count hides the badge.
        if (menuItem.getDot() != null && menuItem.getDot()) {
            viewHolder.badge.setBadgeText(""); //显示点点
        } else if (menuItem.getBadgeCount() != null && menuItem.getBadgeCount() > 0) {
            viewHolder.badge.setBadgeNumber(menuItem.getBadgeCount()); //显示数字
        } else {
            // Hiding without animation clears the previous entry's dot or number from a recycled
            // cell.
            viewHolder.badge.hide(false); //关闭
        }
        return convertView;
    }

    // 手动实现一个优化的视图持有者ViewHolder类
    public class MenuViewHolder {
        public ImageView iconView; //菜单图标
        public TextView nameView; //菜单名称
        public Badge badge; //菜单消息统计
        public View badgeAnchor; //消息统计显示位置
    }
}

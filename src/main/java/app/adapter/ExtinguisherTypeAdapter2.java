/*
 * Turns a list of named items into single-line text rows for an Android list view, reading the
 * list passed to the constructor by position in getCount, getItem and getView.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvoza.model.ExtinguisherType;
import com.melvoza.model.ExtinguisherboxType;
import com.melvoza.model.SelectItem;

import java.util.List;

/**
 * 灭火器类型/灭火器箱类型适配器
 */

public class ExtinguisherTypeAdapter2 extends BaseAdapter {
    Context context;
    List items;
    private TextView nameView;

    /**
     * Every getView inflates a fresh row from the platform's simple_list_item_1 layout;
     * convertView is not reused. items hold ExtinguisherType, ExtinguisherboxType or SelectItem
     * objects, and nameView only ever refers to the row rendered last.
     */
    public ExtinguisherTypeAdapter2(List items, Context context) {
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
        // The row id is simply the position, so ids follow list order rather than any identity of
        // the item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Writes one line to standard output for each row that is rendered.
        System.out.println("开始渲染灭火器箱类型：" + position);
        View view;
        view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, null);
        if (view != null) {
            nameView = (TextView)view.findViewById(android.R.id.text1);
            Object item = items.get(position);
            // Checks ExtinguisherType first, then SelectItem, and treats every other item as
            // ExtinguisherboxType, so an item of any other class makes the cast throw
            // ClassCastException.
            if (item instanceof ExtinguisherType) {
                nameView.setText(((ExtinguisherType) item).getName());
            } else if (item instanceof SelectItem) {
                nameView.setText(((SelectItem) item).getName());
            } else {
                nameView.setText(((ExtinguisherboxType) item).getName());
            }
        }
        return view;
    }
}

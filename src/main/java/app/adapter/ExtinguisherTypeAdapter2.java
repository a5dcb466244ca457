package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvoza.model.ExtinguisherboxType;

import java.util.List;

/**
 * 灭火器箱类型适配器
 */

public class ExtinguisherTypeAdapter2 extends BaseAdapter {
    Context context;
    List items;
    private TextView nameView;

    /**
     * Every getView inflates a fresh row from the platform's simple_list_item_1 layout;
     * convertView is not reused. items must hold ExtinguisherboxType objects, and nameView only
     * ever refers to the row rendered last.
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        System.out.println("开始渲染灭火器箱类型：" + position);
        View view;
        view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, null);
        if (view != null) {
            nameView = (TextView)view.findViewById(android.R.id.text1);
            nameView.setText(((ExtinguisherboxType)items.get(position)).getName());
        }
        return view;
    }
}

package a.a.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Stand-in for an outside list adapter base: a real adapter over a list of items, each shown in
 * an inflated row layout that the subclass fills in a(item, row). a(list) replaces the items.
 */
public abstract class a_2 extends BaseAdapter {

    private final Context context;
    private final int rowLayout;
    private ArrayList items;

    public a_2(Context context, int rowLayout, ArrayList items) {
        this.context = context;
        this.rowLayout = rowLayout;
        this.items = items;
    }

    public abstract void a(Object item, View row);

    public void a(ArrayList items) {
        this.items = items;
        notifyDataSetChanged();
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
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(rowLayout, parent, false);
        }
        a(getItem(position), row);
        return row;
    }
}

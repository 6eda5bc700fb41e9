/*
 * Backs a list of strings in which at most one row is shown checked: the one at the stored
 * selected index. Rows are inflated from LayoutRes.headerLayout and reused through a holder kept
 * in the view tag.
 */
package selection;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import app.res.LayoutRes;
import app.res.ViewIds;

public class SelectableListAdapter extends BaseAdapter {
    private String[] items;
    /**
     * Starts at 0, so the first row is checked until setSelected is called. A value outside the
     * list checks no row.
     */
    private int selectedIndex;

    public SelectableListAdapter(Context context, String[] items) {
        this.items = items;
    }

    /**
     * Only stores the index. The checked state is set in getView, so the list must be redrawn
     * before the change shows.
     */
    public void setSelected(int position) {
        selectedIndex = position;
    }

    public void setItems(String[] items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        if(position < 0 || position >= items.length) {
            return null;
        }

        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Caches the two child views so that a recycled row skips the findViewById lookups.
     */
    private final class ViewHolder {
        public CheckedTextView label;
        public ImageView icon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if(convertView == null) {
            convertView = View.inflate(parent.getContext(), LayoutRes.headerLayout, null);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(ViewIds.iconView);
            holder.label = convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.label.setText(items[position]);
        holder.label.setChecked(position == selectedIndex);

        return convertView;
    }
}

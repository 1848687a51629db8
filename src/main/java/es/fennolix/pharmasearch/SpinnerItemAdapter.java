/*
 * Shows SpinnerItem labels in a spinner, using elemento_seleccionado_spinner for the closed
 * selection and elemento_lista_spinner for each drop-down row. Both views read the label by
 * position from the list handed to the ArrayAdapter superclass. Drop-down rows cache their
 * TextView in a ViewHolder stored as the view's tag.
 */
package es.fennolix.pharmasearch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class SpinnerItemAdapter extends ArrayAdapter<SpinnerItem> {
    private Context context;
    /**
     * Indexed directly by position in both view methods.
     */
    List<SpinnerItem> items = null;

    public SpinnerItemAdapter(Context context, List<SpinnerItem> items) {
        super(context, R.layout.elemento_seleccionado_spinner, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
                    // A recycled view is reused; a new one is inflated without a parent, so its
                    // root layout parameters are not applied.
                    if (view == null) {
                        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        view = inflater.inflate(R.layout.elemento_seleccionado_spinner, null);
                    }
                    TextView tvNombre = (TextView) view.findViewById(R.id.tvNombre);
                    SpinnerItem item = items.get(position);
                    tvNombre.setText(item.getLabel());
        return view;
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.elemento_lista_spinner, parent, false);
        }
        // The holder is built once per row view and kept in its tag, so recycled rows skip
        // findViewById.
        if (view.getTag() == null) {
            holder = new ViewHolder();
            holder.setLabel((TextView) view
                    .findViewById(R.id.tvNombre));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        SpinnerItem item = items.get(position);
        holder.getLabel().setText(item.getLabel());

        return view;
    }

    private class ViewHolder {
        private TextView label;

        public TextView getLabel() {
            return label;
        }

        public void setLabel(TextView label) {
            this.label = label;
        }

    }
}

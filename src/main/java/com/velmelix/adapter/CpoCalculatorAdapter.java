package com.velmelix.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.velmelix.aeva.R;
import com.velmelix.model.CpoItem;

/**
 * The items of the CPO calculator. Each row can be removed, and every change of the list is
 * reported to the listener so the screen can add up the CPO again.
 */
public class CpoCalculatorAdapter extends ArrayAdapter<CpoItem> {

    public interface DataSetChangedListener {
        void onDataSetChanged();
    }

    private final LayoutInflater inflater;
    private DataSetChangedListener listener;

    public CpoCalculatorAdapter(Activity activity) {
        super(activity, 0);
        inflater = LayoutInflater.from(activity);
    }

    public void setOnDataSetChangedListener(DataSetChangedListener listener) {
        this.listener = listener;
    }

    /**
     * add, remove and clear all end here.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (listener != null) {
            listener.onDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_sold_item, parent, false);
        }
        final CpoItem item = getItem(position);
        SoldItemsAdapter.bindItem(convertView, item);

        View remove = convertView.findViewById(R.id.btnRemove);
        remove.setVisibility(View.VISIBLE);
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove(item);
            }
        });
        return convertView;
    }
}

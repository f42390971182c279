package com.velmelix.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmelix.aeva.R;
import com.velmelix.db.entity.Product;
import com.velmelix.model.CpoItem;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Read-only rows of the products sold in one demo: item number and description, quantity and the
 * CPO the item adds. A free (bonus) item shows "Free" and its point value instead.
 */
public class SoldItemsAdapter extends BaseAdapter {

    private final ArrayList<CpoItem> items = new ArrayList<CpoItem>();
    private final LayoutInflater inflater;

    public SoldItemsAdapter(Activity activity) {
        inflater = LayoutInflater.from(activity);
    }

    public void add(CpoItem item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CpoItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_sold_item, parent, false);
        }
        bindItem(convertView, getItem(position));
        return convertView;
    }

    /**
     * Fills a list_item_sold_item row. The amount is what the item adds to the demo's CPO, the
     * same sum CpoCalculatorActivity makes: cpo x quantity, or point value x quantity for a free
     * item.
     */
    static void bindItem(View row, CpoItem item) {
        Product product = item.getProduct();
        int quantity = item.getSoldItem().getQuantity();
        boolean free = item.getSoldItem().getBonus();

        String name = product.getProductNumber();
        if (!TextUtils.isEmpty(product.getItemDescription())) {
            name += " " + product.getItemDescription();
        }
        if (!TextUtils.isEmpty(product.getColorDescription())) {
            name += " (" + product.getColorDescription() + ")";
        }
        ((TextView) row.findViewById(R.id.txtProductName)).setText(name);

        String details = row.getContext().getString(R.string.sold_item_quantity, quantity);
        if (free) {
            details += " · " + row.getContext().getString(R.string.sold_item_free);
        }
        ((TextView) row.findViewById(R.id.txtProductDetails)).setText(details);

        int amount = (free ? product.getPointValue() : product.getCpo()) * quantity;
        ((TextView) row.findViewById(R.id.txtAmount)).setText(String.format(Locale.US, "$%,d", amount));
    }
}

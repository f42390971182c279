// Stand-in for the Android Wheel library's AbstractWheelTextAdapter: makes a WheelView's item
// views from a layout (or a plain TextView) and the subclass's item texts.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {

    /** No layout or text view id: the item is a plain TextView. */
    public static final int NO_RESOURCE = 0;

    private static final int SELECTED_TEXT_COLOR = 0xFF111111;

    private static final int TEXT_COLOR = 0xFF888888;

    protected Context context;

    private final int itemResource;

    private int itemTextResource;

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
    }

    /** The id of the TextView inside the item layout that gets the item's text. */
    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    /** showPosition marks the wheel's current item, drawn in a darker colour than the others. */
    public View getItem(int index, View convertView, ViewGroup parent, boolean showPosition) {
        View view = convertView;
        if (view == null) {
            view = itemResource == NO_RESOURCE ? new TextView(context)
                    : LayoutInflater.from(context).inflate(itemResource, parent, false);
        }
        TextView text = (TextView) (itemTextResource == NO_RESOURCE ? view
                : view.findViewById(itemTextResource));
        text.setText(getItemText(index));
        text.setTextColor(showPosition ? SELECTED_TEXT_COLOR : TEXT_COLOR);
        return view;
    }
}

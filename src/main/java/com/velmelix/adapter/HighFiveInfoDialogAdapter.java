/*
 * Lists the people behind a set of high fives, one row per HighFive, with full name and profile
 * photo. The list is given once to the constructor and held by reference, so getCount follows any
 * later change the caller makes to it. getView binds the name and hands the photo URI to the
 * ImageLoader, passing a generic photo drawable with it.
 */
package com.velmelix.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.velmelix.aeva.R;
import com.velmelix.db.entity.HighFive;
import com.velmelix.imageloader.ImageLoader;

import java.util.ArrayList;

public class HighFiveInfoDialogAdapter extends BaseAdapter implements ListAdapter {



    public static class ViewHolder {
        TextView text;
        ImageView image;
        ImageView image1;
        LinearLayout imgLayout;

    }

    private Activity activity;
    private boolean isEditMode = false;
    private ArrayList<HighFive> highFives;
    private LayoutInflater inflater;

    private final ImageLoader imageLoader;


    /**
     * The list is required here; a null list makes getCount throw.
     */
    public HighFiveInfoDialogAdapter(Activity activity, ArrayList<HighFive> highFives) {

        this.activity = activity;
        this.highFives = highFives;
        this.imageLoader = ImageLoader.getInstance();
        // The inflater comes from the activity's system service, so rows are inflated with the
        // activity's theme.
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return highFives.size();
    }

    @Override
    public HighFive getItem(int position) {
        return highFives.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean isEditMode(){
        return isEditMode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;

        if(convertView == null) {
            // The row is inflated against the parent without being attached, so the layout params
            // come from the list.
            convertView = inflater.inflate(R.layout.high_five_info_dialog_row, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.text = (TextView)convertView.findViewById(R.id.text);
            viewHolder.image = (ImageView)convertView.findViewById(R.id.image);
            viewHolder.image1= (ImageView)convertView.findViewById(R.id.image1);
            viewHolder.imgLayout= (LinearLayout)convertView.findViewById(R.id.imgLayout);

            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        HighFive highFive = getItem(position);



        // Visibility is set to VISIBLE on every bind, so a recycled row starts from the same state
        // whatever was done to it before.
        viewHolder.image.setVisibility(View.VISIBLE);
        viewHolder.image1.setVisibility(View.VISIBLE);
        viewHolder.imgLayout.setVisibility(View.VISIBLE);
        // First and last name are joined with one space; a null part prints as the text null,
        // following Java string concatenation.
        viewHolder.text.setText(highFive.getProfileName()+" "+highFive.getProfileLastName());
        String imageUrl = highFive.getProfilePhotoS3Uri();
        // Passes the URI with the loader's small-image variant constant and the
        // ic_frame_genericphoto drawable.
        imageLoader.DisplayImage(imageUrl,viewHolder.image,imageLoader.SMALL_IMAGE_VAR, R.drawable.ic_frame_genericphoto);

        return convertView;
    }
}

/*
 * Shows a bar of four status icons whose enabled state reflects each status; all start disabled
 * until a setter enables them. setRating also picks the rating icon from the rating value.
 */
package com.velmelix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velmelix.aeva.R;

public class StatusBarView extends LinearLayout {

	private View bannerView;
	private ImageView imgRating;
	private ImageView imgNotes;
	private ImageView imgDay;
	private ImageView imgCutco;
	private int rating;

	public StatusBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context c) {
		bannerView = ((LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.top_banner_bar_layout, this);
		imgRating = (ImageView) bannerView.findViewById(R.id.imgRatingStatus);
		imgNotes = (ImageView) bannerView.findViewById(R.id.imgNotesStatus);
		imgDay = (ImageView) bannerView.findViewById(R.id.imgDayStatus);
		imgCutco = (ImageView) bannerView.findViewById(R.id.imgCutcoStatus);
		// Each icon starts disabled; the status setters turn it on or off.
		imgRating.setEnabled(false);
		imgNotes.setEnabled(false);
		imgDay.setEnabled(false);
		imgCutco.setEnabled(false);
	}

	public void setNotesStatus(boolean status) {
		imgNotes.setEnabled(status);
	}

	public void setDayStatus(boolean status) {
		imgDay.setEnabled(status);
	}

	public void setCutcoStatus(boolean status) {
		imgCutco.setEnabled(status);
	}
	
	/**
	 * Ratings 1 to 5 each pick their own icon, and 0 picks btn_rating_0 only when status is true;
	 * any other rating leaves the icon unchanged. The icon is enabled from status in every case,
	 * e.g. setRating(false, 3) shows the rating 3 icon disabled.
	 */
	public void setRating(boolean status, int rating) {
		this.rating = rating;
		switch (rating) {
			case 0:
				if (status) {
					imgRating.setImageResource(R.drawable.btn_rating_0);
				} else {
					imgRating.setImageResource(R.drawable.btn_rating);
				}
				break;
			case 1:
				imgRating.setImageResource(R.drawable.btn_rating_1);
				break;
			case 2:
				imgRating.setImageResource(R.drawable.btn_rating_2);
				break;
			case 3:
				imgRating.setImageResource(R.drawable.btn_rating_3);
				break;
			case 4:
				imgRating.setImageResource(R.drawable.btn_rating_4);
				break;
			case 5:
				imgRating.setImageResource(R.drawable.btn_rating_5);
				break;
		}
		imgRating.setEnabled(status);			
	}	

}

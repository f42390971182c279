/*
 * Renders one news feed row as either a date header or a post with author photo, name, message,
 * time, share button and hi-five controls. A caller must call checkHeader with the row's data
 * first, since it picks the type from whether that object is a String. Then init inflates the
 * matching layout into this view and binds its children, and setData fills them. The constructors
 * inflate nothing, and itemType defaults to the header type, so skipping checkHeader makes init
 * build a header. One click listener from the caller is attached to several controls, each tagged
 * with the feed id so the listener can tell which post was tapped.
 */
package com.velmelix.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmelix.aeva.R;
import com.velmelix.db.entity.Newsfeed;
import com.velmelix.imageloader.ImageLoader;
import com.velmelix.net.BaseOperation;
import com.velmelix.net.NetworkOperationListenerInterface;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class NewFeedItemView extends LinearLayout implements NetworkOperationListenerInterface
{
	/**
	 * Set by checkHeader and read by init and setData; both must see the same value, or setData
	 * touches views that init never bound.
	 */
	private int itemType;
	
	private LayoutInflater layoutInflater;
	
	private View contantView;
	
	private TextView date;
	
	private ImageView shareButton;
	
	private ImageView userPhoto;
	
	public TextView userName;
	
	private TextView messageText;
	
	private LinearLayout hiFiveLayout;
	
	private TextView feedTime;
	
	private ImageView hiFiveIndicator;
	
	private TextView hiFiveCount;
	
	private TextView hiFiveText;

	private static final int TYPE_HEADER = 0;
	
	private static final int TYPE_ITEM = 1;
	
	/**
	 * Formats post times as an unpadded hour, minutes and an AM/PM marker in US form, e.g. 3:05
	 * PM, which setData lowercases to 3:05 pm.
	 */
	SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.US);
	
	public NewFeedItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public NewFeedItemView(Context context)
	{
		this(context, null);
	}
	
	public void checkHeader(Object feed)
	{
		// Any String counts as a header holding its date label; every other object, null included,
		// counts as a post that setData casts to Newsfeed.
		this.itemType = feed instanceof String ? TYPE_HEADER:TYPE_ITEM;
	}
	
	public void init()
	{
		layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		switch (itemType)
		{
			case TYPE_HEADER:
				// Inflating with this as root attaches the layout as a child, so running init a
				// second time would add a second copy.
				contantView = layoutInflater.inflate(R.layout.list_item_news_feed_date_header, this);
				date = (TextView) contantView.findViewById(R.id.date);
				break;
	
			case TYPE_ITEM:				
				contantView = layoutInflater.inflate(R.layout.new_feed_item_view, this);	
				userName = (TextView) contantView.findViewById(R.id.userName);
				messageText = (TextView) contantView.findViewById(R.id.messageText);
				hiFiveText = (TextView) contantView.findViewById(R.id.hiFiveText);
				hiFiveCount = (TextView) contantView.findViewById(R.id.hiFiveCount);
				feedTime = (TextView) contantView.findViewById(R.id.feedTime);
				userPhoto = (ImageView) contantView.findViewById(R.id.userPhoto);
				hiFiveLayout = (LinearLayout) contantView.findViewById(R.id.hiFiveLayout);
				hiFiveIndicator = (ImageView) contantView.findViewById(R.id.hiFiveIndicator);
				shareButton = (ImageView) contantView.findViewById(R.id.shareButton);
				break;
	
			default:
				break;
		}
	}

	public void setData(Object result, View.OnClickListener clickListener, boolean isHighFived)
	{
		switch (itemType)
		{
			case TYPE_HEADER:
				// The header text is the object's own toString, which for the String seen by
				// checkHeader is the string itself.
				String dateHeader = result.toString();
				date.setText(dateHeader);
				break;
	
			case TYPE_ITEM:
				final Newsfeed feed = ((Newsfeed) result);
				ImageLoader commonImageLoader = ImageLoader.getInstance();
				commonImageLoader.DisplayImage(feed.getProfilePhotoS3Uri(), userPhoto, commonImageLoader.NORMAL_IMAGE_VAR);
				userName.setText(feed.getProfileName());
				hiFiveIndicator.setOnClickListener(clickListener);
				hiFiveIndicator.setTag(feed.getId());
				messageText.setText(feed.getMessage());
				// Only unshared posts get a tag and listener on the share button; shared posts are
				// also disabled on the next line.
				if(!feed.getShared())
				{
					shareButton.setTag(feed.getId());
					shareButton.setOnClickListener(clickListener);
				}
				shareButton.setEnabled(!feed.getShared());
				hiFiveCount.setText(String.valueOf(feed.getHiFiveCount()));
				hiFiveCount.setOnClickListener(clickListener);
				hiFiveCount.setTag(feed.getId());
				// The hi-five state is the inverse of isHighFived: a post not yet hi-fived gets an
				// enabled, bold label, and one already hi-fived gets a disabled, regular one.
				// setHighFiveState also enables the count and indicator, which the block below
				// disables again for posts not yet hi-fived.
				setHighFiveState(!isHighFived);
								
				Calendar cal = Calendar.getInstance();
				// The stored date-time is read as milliseconds since the epoch and shown in the
				// device's default time zone.
				cal.setTimeInMillis(Long.valueOf(feed.getDateTime()));
				feedTime.setText(timeFormat.format(cal.getTime()).toLowerCase());
				// For a post not yet hi-fived, the label becomes the clickable target, and the
				// count and indicator are disabled so they take no clicks.
				if(!isHighFived)
				{
					hiFiveText.setTag(feed.getId());
					hiFiveText.setOnClickListener(clickListener);
					hiFiveCount.setEnabled(false);
					hiFiveIndicator.setEnabled(false);					
				}
				break;
	
			default:
				break;
		}
	}
	
	/**
	 * Sets the enabled state and bold or regular weight of the label and its layout from the flag,
	 * and re-enables the count and indicator whatever the flag is.
	 */
	public void setHighFiveState(boolean enabled)
	{
		hiFiveLayout.setEnabled(enabled);
		hiFiveText.setEnabled(enabled);
		if(enabled)
		{
			hiFiveText.setTypeface(Typeface.DEFAULT_BOLD);
		}
		else
		{			
			hiFiveText.setTypeface(Typeface.DEFAULT);
		}
		hiFiveCount.setEnabled(true);
		hiFiveIndicator.setEnabled(true);		
	}

	@Override
	public void onNetworkOperation(BaseOperation operation)
	{
		
	}
}

/*
 * Draws one channel row (SMS, Facebook messages, emails or calls) chosen by the sourceType XML
 * attribute, with an initial checked state from the isChecked attribute. init reads both
 * attributes, inflates the layout, then calls setText and setChecked, which need the inflated
 * child views. setChecked keeps the checkable layout, the used-all marker, the title color and the
 * channel icon in step.
 */
package com.velmelix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmelix.aeva.R;

public class SourceToLeadProcessItemsView extends LinearLayout {
	public static final int DO_NOT_HAVE = 0;
	public static final int HAVE = 1;
	public static final int USED = 2;
	
	public static final int SMS = 0;
	public static final int FB = 1;
	public static final int EMAIL = 2;
	public static final int CALL = 3;
	
	/**
	 * Holds only the XML value; isChecked() reads the layout instead, so later setChecked calls do
	 * not update this field.
	 */
	private boolean isChecked = false ;
	private CheckableRelativeLayout checkableLayout;
	private View view;
	private ImageView statusImage;
	private ImageView usedAllImage;
	private TextView title;
	private TextView decsription;
	/**
	 * One of SMS, FB, EMAIL or CALL; any other value leaves the title, description and icon as the
	 * layout defines them.
	 */
	private int type = 0;
	
	public SourceToLeadProcessItemsView(Context context) {
		this(context, null);
	}
	
	public SourceToLeadProcessItemsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);		
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.SourceToLeadProcessItemsView);
		isChecked = attributes.getBoolean(R.styleable.SourceToLeadProcessItemsView_isChecked, false);
		type = attributes.getInt(R.styleable.SourceToLeadProcessItemsView_sourceType, 0);
		// Recycled once both values are read, as TypedArray requires.
		attributes.recycle();
		
		view = LayoutInflater.from(context).inflate(R.layout.view_source_to_lead_process_item, this);
		checkableLayout = (CheckableRelativeLayout) view.findViewById(R.id.listItem);
		usedAllImage = (ImageView) view.findViewById(R.id.usedAllImage);
		title = (TextView) view.findViewById(R.id.title);
		decsription = (TextView) view.findViewById(R.id.description);
		statusImage = (ImageView) view.findViewById(R.id.statusImage);
		
		setText();
		setChecked(isChecked);
	}
	
	public void setText() {
		switch (type) {
		case SMS : {
			title.setText(R.string.sms);
			decsription.setText(R.string.send_all);
			break;
		}
		case FB : {
			title.setText(R.string.facebook_private_messages);
			decsription.setText(R.string.send_all);
			break;
		}
		case EMAIL : {
			title.setText(R.string.emails);
			decsription.setText(R.string.send_all);
			break;
		}
		case CALL : {
			title.setText(R.string.calls);
			decsription.setText(R.string.make_all);
			break;
		}
		}
	}
	
	/**
	 * Checked rows show the used-all marker, a grey2 title and the channel's _default icon;
	 * unchecked rows hide the marker with INVISIBLE, which keeps its space, and show a black title
	 * and the _selected icon.
	 */
	public void setChecked(boolean checked) {
		checkableLayout.setChecked(checked);
		usedAllImage.setVisibility(checked?VISIBLE:INVISIBLE);
		title.setTextColor(checked?getResources().getColor(R.color.grey2):getResources().getColor(R.color.black));
		
		switch (type) {
		case SMS : {
			if (checked)
				statusImage.setImageResource(R.drawable.ic_sourcebig_message_default);
			else 
				statusImage.setImageResource(R.drawable.ic_sourcebig_message_selected);
			break;
		}
		case FB : {
			if (checked)
				statusImage.setImageResource(R.drawable.ic_sourcebig_facebook_default);
			else 
				statusImage.setImageResource(R.drawable.ic_sourcebig_facebook_selected);
			break;
		}
		case EMAIL : {
			if (checked)
				statusImage.setImageResource(R.drawable.ic_sourcebig_mail_default);
			else 
				statusImage.setImageResource(R.drawable.ic_sourcebig_mail_selected);
			break;
		}
		case CALL : {
			if (checked)
				statusImage.setImageResource(R.drawable.ic_sourcebig_phone_default);
			else 
				statusImage.setImageResource(R.drawable.ic_sourcebig_phone_selected);
			break;
		}
		}
	}
	
	public boolean isChecked() {
		return checkableLayout.isChecked();
	}
}

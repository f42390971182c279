/*
 * Shows a lead source's name and relationship type, switching between a read-only and an editable
 * layout. Callers set the name, relationId, edit mode and a click listener, then call
 * setUpSourceLayout, which applies them all at once; nothing is redrawn before that call. In edit
 * mode the relationship is picked in relationSpinner and read back by getRelationship, while
 * getRelationId keeps the value passed in.
 */
package com.velmelix.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.velmelix.aeva.R;
import com.velmelix.db.entity.Lead;

import org.apache.commons.lang3.text.WordUtils;

public class SourceInfoView extends LinearLayout implements View.OnClickListener {
	private Context context;
	private LayoutInflater inflater;
	private RelativeLayout sourceNameLayout;
	private RelativeLayout sourceSourceRelation;
	private RelativeLayout sourceSourceRelationEdit;
	private boolean isEditMode;
	private View sourceView;
	private String name = "";
	private int relationId = 0;
	private OnClickListener onClickListener;
	private Spinner relationSpinner;
	private String[] relTypes;

	public SourceInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// relationId indexes this array both as a spinner position and for the read-only text, so
		// it must lie within its bounds.
		relTypes = Lead.sourceRelationshipTypes;
		
		init();
	}

	private void init() {
		// Inflating with this as root returns this view, so lookups on sourceView search its new
		// children.
		sourceView = inflater.inflate(R.layout.layout_source_info, this);
		sourceNameLayout = (RelativeLayout) sourceView
				.findViewById(R.id.layoutSourceName);
		sourceSourceRelation = (RelativeLayout) sourceView
				.findViewById(R.id.layoutSourceRelation);
		sourceSourceRelationEdit = (RelativeLayout) sourceView
				.findViewById(R.id.layoutSourceRelationEdit);
		// Tapping the editable relationship row opens the spinner through onClick.
		sourceSourceRelationEdit.setOnClickListener(this);
		relationSpinner = (Spinner) sourceView.findViewById(R.id.relationTypeSpnr);
	}

	/**
	 * A non-empty name shows the name with its label plus either the spinner in edit mode or the
	 * relationship text. An empty name shows a placeholder row in edit mode and hides every row
	 * otherwise.
	 */
	public void setUpSourceLayout() {
		if (!TextUtils.isEmpty(getName())) {
			TextView sName = (TextView) sourceNameLayout.findViewById(R.id.txtSourceName);
			sName.setText(getName());
			sourceNameLayout.findViewById(R.id.txtSourceNameLabel).setVisibility(View.VISIBLE);
			sourceNameLayout.setVisibility(View.VISIBLE);
			sourceSourceRelationEdit.setVisibility(View.GONE);
			if (isEditMode) {
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.item_spinner_big_font, relTypes);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				relationSpinner.setAdapter(adapter);
				relationSpinner.setSelection(getRelationId());
				sourceSourceRelationEdit.setVisibility(View.VISIBLE);
				sourceSourceRelation.setVisibility(View.GONE);
			} else {
				TextView rName = (TextView) sourceSourceRelation.findViewById(R.id.txtSourceRel);
				rName.setText(relTypes[getRelationId()]);
				sourceSourceRelation.setVisibility(View.VISIBLE);				
			}
		} else {
			if (isEditMode) {
				TextView sName = (TextView) sourceNameLayout.findViewById(R.id.txtSourceName);
				// The resource text is lowercased and then each whitespace-separated word is
				// capitalized, so a text of SOURCE NAME would read Source Name.
				sName.setText(WordUtils.capitalize(context.getString(R.string.source_name).toLowerCase(), null));
				sourceNameLayout.findViewById(R.id.txtSourceNameLabel).setVisibility(View.GONE);
				sourceNameLayout.setVisibility(View.VISIBLE);
				sourceSourceRelationEdit.setVisibility(View.GONE);
				sourceSourceRelation.setVisibility(View.GONE);
			} else {
				sourceNameLayout.setVisibility(View.GONE);
				sourceSourceRelationEdit.setVisibility(View.GONE);
				sourceSourceRelation.setVisibility(View.GONE);
			}
		}
		// The stored listener goes on the name row only and is attached here, so a listener set
		// after this call takes effect on the next setUpSourceLayout.
		sourceNameLayout.setOnClickListener(onClickListener);
	}

	public boolean isEditMode() {
		return isEditMode;
	}

	public void setEditMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
	}

	public OnClickListener getOnClickListener() {
		return onClickListener;
	}

	/**
	 * Overridden to keep the listener for the name row instead of registering it on this view.
	 */
	@Override
	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public int getRelationship() {
		// Falls back to 0 when the spinner was not found.
		return relationSpinner!=null? relationSpinner.getSelectedItemPosition():0;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getRelationId() {
		return relationId;
	}

	public void setRelationId(int relationId) {
		this.relationId = relationId;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutSourceRelationEdit:
			if (relationSpinner!=null)
				relationSpinner.performClick();
			break;
		default:
			break;
		}
	}
}

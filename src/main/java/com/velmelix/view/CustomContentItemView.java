/*
 * A list row that shows a key and a value, with an optional arrow and optional top and bottom
 * dividers. It is configured first from XML attributes and later through setData and the small
 * setters. Both constructors inflate the layout into this view, bind the child views, then apply
 * the styleable attributes. The attribute pass calls setData and only afterwards sets the arrow,
 * alpha, dividers and left padding, so that order decides which setting wins. The row starts
 * hidden and only setData can make it visible.
 */
package com.velmelix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmelix.aeva.R;
import com.velmelix.utils.UIUtils;

public class CustomContentItemView extends LinearLayout {
	private LayoutInflater layoutInflater;
	/**
	 * Holds what inflate returns; because the layout is attached to this view as root, this is the
	 * row itself, so hiding it hides the whole item.
	 */
	private View view;
	private LinearLayout container;
	private TextView value;
	private TextView key;
	private ImageView arrow;
	private View dividerTop;
	private View dividerBottom;

	public CustomContentItemView(Context context) {
		this(context, null);
	}

	public CustomContentItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		setValuesFromAttrs(context, attrs);
	}

	private void init() {
		layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.custom_content_item_layout, this);
		// Hidden until setData finds some text to show.
		view.setVisibility(View.GONE);
		container = (LinearLayout) view.findViewById(R.id.container);
		value = (TextView) view.findViewById(R.id.value);
		key = (TextView) view.findViewById(R.id.key);
		arrow = (ImageView) view.findViewById(R.id.arrow);
		dividerTop = view.findViewById(R.id.dividerTop);
		dividerBottom = view.findViewById(R.id.dividerBottom);
	}

	/**
	 * Missing string attributes come back as resource id 0 and become null, which setData treats
	 * as empty.
	 */
	private void setValuesFromAttrs(Context context, AttributeSet attrs) {
		final TypedArray custom = context.obtainStyledAttributes(attrs,
				R.styleable.CustomContentItemView, 0, 0);
		final int valueTextRes = custom.getResourceId(
				R.styleable.CustomContentItemView_valueText,
				0);
		String valueText;
		if (valueTextRes != 0) {
			valueText = getResources().getString(valueTextRes);
		} else {
			valueText = null;
		}

		final int keyTextRes = custom
				.getResourceId(R.styleable.CustomContentItemView_keyText, 0);
		final String keyText;
		if (keyTextRes != 0) {
			keyText = getResources().getString(keyTextRes);
		} else {
			keyText = null;
		}
		final boolean hideIfEmptyValue = custom.getBoolean(R.styleable.CustomContentItemView_hideIfEmptyValue, false);
		final boolean clickable = custom.getBoolean(R.styleable.CustomContentItemView_itemClickable, false);
		setData(keyText, valueText, hideIfEmptyValue, clickable);
		// The arrow default follows itemClickable, and this runs after setData, so an explicit
		// showArrow attribute replaces the arrow visibility that setData chose.
		final boolean showArrow = custom.getBoolean(R.styleable.CustomContentItemView_showArrow, clickable);
		if (showArrow) {
			showArrow();
		} else {
			hideArrow();
		}

		final boolean enabled = custom.getBoolean(R.styleable.CustomContentItemView_itemEnabled, true);
		if (enabled) {
			unSetAlpha();
		} else {
			setAlpha();
		}

		final boolean showDividerTop = custom.getBoolean(R.styleable.CustomContentItemView_showDividerTop, false);
		dividerTop.setVisibility(showDividerTop ? VISIBLE: GONE);

		final boolean showDividerBottom = custom.getBoolean(R.styleable.CustomContentItemView_showDividerBottom, false);
		dividerBottom.setVisibility(showDividerBottom ? VISIBLE: GONE);

		int dividerTopBackgroundRes = custom.getResourceId(R.styleable.CustomContentItemView_dividerTopBackground, 0);
		if (dividerTopBackgroundRes != 0) {
			dividerTop.setBackgroundResource(dividerTopBackgroundRes);
		}
		dividerTopBackgroundRes = custom.getResourceId(R.styleable.CustomContentItemView_dividerBottomBackground, 0);
		if (dividerTopBackgroundRes != 0) {
			dividerBottom.setBackgroundResource(dividerTopBackgroundRes);
		}

		// Falls back to the list_item_content_padding dimension when contentLeftPadding is absent;
		// only the left edge is padded and the other three are reset to 0.
		final int leftPadding = custom.getDimensionPixelOffset(R.styleable.CustomContentItemView_contentLeftPadding, getResources().getDimensionPixelSize(R.dimen.list_item_content_padding));
		container.setPadding(leftPadding, 0, 0, 0);

		// Must come after the last read from the TypedArray, which is given back here.
		custom.recycle();
	}

	/**
	 * Picks the layout from which texts are empty. Both empty hides the row. Only a value gives a
	 * one-row item. Only a key also gives a one-row item, but the key text goes into the value
	 * field, unless hideIfEmptyValue hides the row. Both give a two-row item with the key shown. A
	 * hidden row keeps its earlier texts. Clickable, enabled and the arrow all follow isClickable
	 * on every call.
	 */
	public void setData(String keyText, String valueText, boolean hideIfEmptyValue, boolean isClickable) {
		if (TextUtils.isEmpty(valueText) && TextUtils.isEmpty(keyText)) {
			view.setVisibility(View.GONE);
		} else if (TextUtils.isEmpty(valueText)) {
			if (hideIfEmptyValue) {
				view.setVisibility(View.GONE);
			} else {
				view.setVisibility(View.VISIBLE);
				container.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, getContext().getResources().getDimensionPixelSize(R.dimen.list_item_1_row_height)));
				key.setVisibility(View.GONE);
				value.setText(keyText);
			}
		} else if (TextUtils.isEmpty(keyText)) {
			view.setVisibility(View.VISIBLE);
			container.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, getContext().getResources().getDimensionPixelSize(R.dimen.list_item_1_row_height)));
			key.setVisibility(View.GONE);
			value.setText(valueText);
		} else {
			view.setVisibility(View.VISIBLE);
			container.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, getContext().getResources().getDimensionPixelSize(R.dimen.list_item_2_row_height)));
			key.setVisibility(View.VISIBLE);
			value.setText(valueText);
			key.setText(keyText);
		}
		container.setClickable(isClickable);
		container.setEnabled(isClickable);
		arrow.setVisibility(isClickable ? VISIBLE: GONE);
	}

	public void showArrow (){
		arrow.setVisibility(VISIBLE);
	}

	public void hideArrow(){
		arrow.setVisibility(GONE);
	}

	/**
	 * A resource id of 0 keeps the current background and only makes the divider visible.
	 */
	public void showDividerTop(int resourceId){
		if (resourceId != 0) {
			dividerTop.setBackgroundResource(resourceId);
		}
		dividerTop.setVisibility(VISIBLE);
	}

	public void showDividerBottom(int resourceId){
		if (resourceId != 0) {
			dividerBottom.setBackgroundResource(resourceId);
		}
		dividerBottom.setVisibility(VISIBLE);
	}

	/**
	 * Dims the content through UIUtils at half opacity for the disabled look; unSetAlpha reverses
	 * it.
	 */
	public void setAlpha () {
		UIUtils.setFakeAlpha(container, 0.5f);
	}

	public void unSetAlpha() {
		UIUtils.unSetFakeAlpha(container);
	}

	/**
	 * Sets only the text, without touching visibility or row height, so a row hidden by setData
	 * stays hidden.
	 */
	public void setValue (CharSequence text){
		value.setText(text);
	}

	public void setKey (CharSequence text){
		key.setText(text);
	}
}

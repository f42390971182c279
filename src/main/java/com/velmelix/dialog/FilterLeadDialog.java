/*
 * Shows a lead filter popup bound to a CallFilter that the caller passes in, and edits that same
 * object in place. The constructor shows the window and hides the option rows that the filter's
 * category already fixes. It then builds the star range seek bar, toggles and area spinner, starts
 * an async load of areas of town, and copies the filter's values into the controls through
 * setFilterSettings. Set writes the control states back into the filter and hands it to the
 * listener. Reset clears every field the category does not fix and reports without dismissing,
 * while Close and Back only notify. The rateChanged flag lets Set keep the stored rating when the
 * user never moved the seek bar.
 */
package com.velmelix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.velmelix.adapter.AreaOfTownSpinnerAdapter;
import com.velmelix.aeva.R;
import com.velmelix.db.AreaOfTownDbSchema;
import com.velmelix.db.entity.AreaOfTown;
import com.velmelix.model.CallFilter;
import com.velmelix.model.CallFilter.CallCategory;
import com.velmelix.view.RangeSeekBar;

import java.util.ArrayList;

public class FilterLeadDialog extends Dialog implements View.OnClickListener, RangeSeekBar.OnRangeSeekBarChangeListener<Integer> {

	private Activity activity;
	private FilterLeadDialogButtonPressedListener onButtonPressedlistener;
	/**
	 * The caller's own instance is held here, so Set and Reset change the object the caller
	 * already has.
	 */
	private CallFilter callFilter;

	private RangeSeekBar<Integer> seekBar;
	private ImageView star1;
	private ImageView star2;
	private ImageView star3;
	private ImageView star4;
	private ImageView star5;

	private ToggleButton juiceToggleBtn;
	private ToggleButton powerUpsToggleBtn;
	private ToggleButton cutcoOwnerToggleBtn;
	private ToggleButton dayTimeToggleBtn;
	private ToggleButton webDemoToggleBtn;
	private Spinner spinner;
	private AreaOfTownSpinnerAdapter adapter;

	/**
	 * Becomes true only when the seek bar reports a change after the last setFilterSettings, which
	 * clears it after its own synthetic update.
	 */
	private boolean rateChanged = false;

	private AreaOfTownQueryHandler queryHandler;

	public FilterLeadDialog(Activity context, CallFilter callFilter, FilterLeadDialogButtonPressedListener buttonListner) {
		super(context);
		this.activity = context;
		this.callFilter = callFilter;
		this.onButtonPressedlistener = buttonListner;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// show() runs before setContentView, and any exception it throws is caught so construction
		// still goes on to inflate the layout.
		try {
			show();
		} catch (Exception e) {

		}
		setContentView(R.layout.dialog_filter_lead);

		getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.CENTER);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		queryHandler = new AreaOfTownQueryHandler(context.getContentResolver());
		// The query runs off the UI thread and its result is delivered through a Handler on the
		// creating thread, so onQueryComplete fills the spinner only after this constructor has
		// returned and adapter and spinner are assigned.
		queryHandler.startQuery(AreaOfTownDbSchema.Query.TOKEN_QUERY, null, AreaOfTownDbSchema.CONTENT_URI_AREA_OF_TOWN_FOR_LEAD, null, null, null, null);

		// The star categories hide the rating and juice rows, JUICED and UNKNOWN hide the juice,
		// rating and power-ups rows, and each other category hides only its own row.
		if (callFilter.getCategory() == CallCategory.STARS_5 || callFilter.getCategory() == CallCategory.STARS_4 || callFilter.getCategory() == CallCategory.STARS_3
				|| callFilter.getCategory() == CallCategory.STARS_0_2) {
			findViewById(R.id.ratingLayout).setVisibility(View.GONE);
			findViewById(R.id.juiceLayout).setVisibility(View.GONE);
		} else if (callFilter.getCategory() == CallCategory.JUICED) {
			findViewById(R.id.juiceLayout).setVisibility(View.GONE);
			findViewById(R.id.ratingLayout).setVisibility(View.GONE);
			findViewById(R.id.powerUpsLayout).setVisibility(View.GONE);
		} else if (callFilter.getCategory() == CallCategory.POWER_UPS) {
			findViewById(R.id.powerUpsLayout).setVisibility(View.GONE);
		} else if (callFilter.getCategory() == CallCategory.DAY_TIME) {
			findViewById(R.id.dayTimeLayout).setVisibility(View.GONE);
		} else if (callFilter.getCategory() == CallCategory.CUTCO_OWNER) {
			findViewById(R.id.cutcoOwnerLayout).setVisibility(View.GONE);
		} else if (callFilter.getCategory() == CallCategory.WEB_DEMOS) {
			findViewById(R.id.webDemoLayout).setVisibility(View.GONE);
		} else if (callFilter.getCategory() == CallCategory.AREA_OF_TOWN) {
			findViewById(R.id.areaOfTownLayout).setVisibility(View.GONE);
		} else if (callFilter.getCategory() == CallCategory.UNKNOWN) {
			findViewById(R.id.juiceLayout).setVisibility(View.GONE);
			findViewById(R.id.ratingLayout).setVisibility(View.GONE);
			findViewById(R.id.powerUpsLayout).setVisibility(View.GONE);
		}

		findViewById(R.id.areaOfTownLayout).setOnClickListener(this);
		findViewById(R.id.btnClose).setOnClickListener(this);
		findViewById(R.id.btnReset).setOnClickListener(this);
		findViewById(R.id.btnSet).setOnClickListener(this);

		star1 = (ImageView) findViewById(R.id.star1);
		star2 = (ImageView) findViewById(R.id.star2);
		star3 = (ImageView) findViewById(R.id.star3);
		star4 = (ImageView) findViewById(R.id.star4);
		star5 = (ImageView) findViewById(R.id.star5);
		// The seek bar spans 0..4, one step per star, while the filter stores ratings 1..5 with 0
		// meaning unset; setFilterSettings and Set convert between the two.
		seekBar = new RangeSeekBar<Integer>(0, 4, activity);
		seekBar.setNotifyWhileDragging(true);
		seekBar.setOnRangeSeekBarChangeListener(this);
		((LinearLayout) findViewById(R.id.seekBarLayout)).addView(seekBar);

		juiceToggleBtn = (ToggleButton) findViewById(R.id.juiceToggleBtn);
		powerUpsToggleBtn = (ToggleButton) findViewById(R.id.powerUpsToggleBtn);
		dayTimeToggleBtn = (ToggleButton) findViewById(R.id.dayTimeToggleBtn);
		cutcoOwnerToggleBtn = (ToggleButton) findViewById(R.id.cutcoOwnerToggleBtn);
		webDemoToggleBtn = (ToggleButton) findViewById(R.id.webDemoToggleBtn);

		adapter = new AreaOfTownSpinnerAdapter(context);

		spinner = (Spinner) findViewById(R.id.areaOfTownSpinner);
		spinner.setAdapter(adapter);

		// This must stay last because it writes into the seek bar, stars and toggles assigned
		// above.
		setFilterSettings();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnClose:
			// The dialog is dismissed before the listener is told, the same order Set uses.
			FilterLeadDialog.this.dismiss();
			if (onButtonPressedlistener != null) {
				onButtonPressedlistener.onCloseButtonPressed();
			}
			break;
		case R.id.btnReset:
			// Without a listener Reset does nothing at all, and the controls and filter stay as
			// they are.
			if (onButtonPressedlistener != null) {
				rateChanged = false;
				// A star category keeps its rating range, so for STARS_4 the stored min and max
				// survive a reset while every other category sets both to 0 (unset).
				if (callFilter.getCategory() != CallCategory.STARS_5 && callFilter.getCategory() != CallCategory.STARS_4 && callFilter.getCategory() != CallCategory.STARS_3
						&& callFilter.getCategory() != CallCategory.STARS_0_2) {
					callFilter.setMinRating(0);
					callFilter.setMaxRating(0);
				}
				if (callFilter.getCategory() != CallCategory.JUICED)
					callFilter.setSortByJuice(false);
				if (callFilter.getCategory() != CallCategory.POWER_UPS)
					callFilter.setSortByPoweUps(false);
				if (callFilter.getCategory() != CallCategory.DAY_TIME)
					callFilter.setSortByDayTime(false);
				if (callFilter.getCategory() != CallCategory.CUTCO_OWNER)
					callFilter.setSortByCutco(false);
				if (callFilter.getCategory() != CallCategory.WEB_DEMOS)
					callFilter.setSortByWebDemo(false);
				// Spinner position 0 is the placeholder entry, so selecting it shows that no area
				// is chosen.
				if (callFilter.getCategory() != CallCategory.AREA_OF_TOWN) {
					callFilter.setAreaOfTownId("");
					callFilter.setAreaOfTownName("");
					spinner.setSelection(0);
				}
				// The controls are refreshed from the cleared filter and the dialog stays open;
				// the listener gets the same mutated filter.
				setFilterSettings();
				onButtonPressedlistener.onResetButtonPressed(callFilter);
			}
			break;
		case R.id.btnSet:
			FilterLeadDialog.this.dismiss();
			if (onButtonPressedlistener != null) {
				// The rating is written only if the user moved the seek bar, so for a selection of
				// 1..3 the filter gets min 2 and max 4, and otherwise the stored values stay.
				if (rateChanged) {
					callFilter.setMinRating(seekBar.getSelectedMinValue() + 1);
					callFilter.setMaxRating(seekBar.getSelectedMaxValue() + 1);
				}
				callFilter.setSortByJuice(juiceToggleBtn.isChecked());
				callFilter.setSortByPoweUps(powerUpsToggleBtn.isChecked());
				callFilter.setSortByCutco(cutcoOwnerToggleBtn.isChecked());
				callFilter.setSortByDayTime(dayTimeToggleBtn.isChecked());
				callFilter.setSortByWebDemo(webDemoToggleBtn.isChecked());
				// Position 0 is the placeholder with an empty id; for the AREA_OF_TOWN category
				// the stored area is kept when the placeholder is selected.
				if (spinner.getSelectedItemPosition() != 0) {
					callFilter.setAreaOfTownId(adapter.getItem(spinner.getSelectedItemPosition()).getId());
					callFilter.setAreaOfTownName(adapter.getItem(spinner.getSelectedItemPosition()).getName());
				} else {
					if (callFilter.getCategory() != CallCategory.AREA_OF_TOWN) {
						callFilter.setAreaOfTownId("");
						callFilter.setAreaOfTownName("");
					}
				}
				onButtonPressedlistener.onSetButtonPressed(callFilter);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Integer minValue, Integer maxValue) {
		// Every call sets the flag, including the one from setFilterSettings, which clears it
		// again right after.
		rateChanged = true;
		star1.setEnabled(true);
		star2.setEnabled(true);
		star3.setEnabled(true);
		star4.setEnabled(true);
		star5.setEnabled(true);
		switch (minValue) {
		case 1:
			star1.setEnabled(false);
			break;
		case 2:
			star1.setEnabled(false);
			star2.setEnabled(false);
			break;
		case 3:
			star1.setEnabled(false);
			star2.setEnabled(false);
			star3.setEnabled(false);
			break;
		case 4:
			star1.setEnabled(false);
			star2.setEnabled(false);
			star3.setEnabled(false);
			star4.setEnabled(false);
			break;
		default:
			break;
		}
		switch (maxValue) {
		case 0:
			star2.setEnabled(false);
			star3.setEnabled(false);
			star4.setEnabled(false);
			star5.setEnabled(false);
			break;
		case 1:
			star3.setEnabled(false);
			star4.setEnabled(false);
			star5.setEnabled(false);
			break;
		case 2:
			star4.setEnabled(false);
			star5.setEnabled(false);
			break;
		case 3:
			star5.setEnabled(false);
			break;
		default:
			break;
		}
	}

	public void setFilterSettings() {
		// A stored 0 means unset and becomes the full range 0..4; a stored min 2 and max 4 becomes
		// the seek range 1..3.
		int minRating = callFilter.getMinRating() == 0 ? 0 : callFilter.getMinRating() - 1;
		int maxRating = callFilter.getMaxRating() == 0 ? 4 : callFilter.getMaxRating() - 1;
		// The stars are updated by calling the listener method directly, and rateChanged is
		// cleared afterwards so this update does not count as a user change.
		onRangeSeekBarValuesChanged(null, minRating, maxRating);
		rateChanged = false;
		seekBar.setSelectedMinValue(minRating);
		seekBar.setSelectedMaxValue(maxRating);

		juiceToggleBtn.setChecked(callFilter.isSortByJuice());
		powerUpsToggleBtn.setChecked(callFilter.isSortByPoweUps());
		cutcoOwnerToggleBtn.setChecked(callFilter.isSortByCutco());
		dayTimeToggleBtn.setChecked(callFilter.isSortByDayTime());
		webDemoToggleBtn.setChecked(callFilter.isSortByWebDemo());
	}

	/**
	 * Fills the spinner when the area query returns; it reads and writes the dialog's adapter,
	 * spinner and callFilter.
	 */
	class AreaOfTownQueryHandler extends AsyncQueryHandler {

		public AreaOfTownQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			switch (token) {
			case AreaOfTownDbSchema.Query.TOKEN_QUERY:
				ArrayList<AreaOfTown> areaOfTownList = new ArrayList<AreaOfTown>();
				// The first entry is a placeholder with an empty id, which is why position 0 means
				// that no area is chosen everywhere else in this dialog.
				areaOfTownList.add(new AreaOfTown(activity.getString(R.string.area_of_town), ""));
				if (cursor != null) {
					// Each row gives the area id from column 1 and the name from column 2, and the
					// cursor is closed once all rows are copied.
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						cursor.moveToPosition(i);
						AreaOfTown area = new AreaOfTown();
						area.setId(cursor.getString(1));
						area.setName(cursor.getString(2));
						areaOfTownList.add(area);
					}
					cursor.close();
				}
				adapter.setData(areaOfTownList);

				// set defaultValue
				if (!TextUtils.isEmpty(callFilter.getAreaOfTownId())) {
					// The adapter maps the stored area id to a spinner position, so an area chosen
					// earlier shows as selected again.
					spinner.setSelection(adapter.getSpinnerItemId(callFilter.getAreaOfTownId()));
				} else {
					spinner.setSelection(0);
				}
				adapter.notifyDataSetChanged();
			}
			super.onQueryComplete(token, cookie, cursor);
		}
	};

	@Override
	public void onBackPressed() {
		// Back dismisses through the base class and then reports a close, the same as the Close
		// button.
		super.onBackPressed();
		if (onButtonPressedlistener != null)
			onButtonPressedlistener.onCloseButtonPressed();
	}
}

/*
 * Fills autocomplete suggestion rows from a database cursor, where the constructor's searchTypeId
 * picks which cursor columns become the row text and tags, and viewId names the row layout.
 * newView inflates and fills a row, bindView fills it again (CursorAdapter calls it right after
 * newView and for each reused row), and convertToString gives the plain text for the same row.
 * setSearchString stores the typed text in lower case; getSpannedName uses it to bold every match
 * in the shown name, and the name-based search types check it to choose between column 4 and a
 * name built from columns 22 and 20.
 */
package com.velmelix.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velmelix.aeva.R;

/**
 * Adapter for populate search records
 */
public class LiveSearchAdapter extends CursorAdapter {

	/**
	 * Search type codes passed as searchTypeId; each switch in this class maps them to cursor
	 * column positions.
	 */
	public static final int AREA_OF_TOWN_SEARCH = 0;
	public static final int SOURCE_NAME_SEARCH = 1;
	public static final int OCCUPATION_SEARCH = 2;
	public static final int PROSPECT_NAME_SEARCH = 3;
	public static final int ZIP_CODE_SEARCH = 4;
	public static final int SALES_REP_SEARCH = 5;
	public static final int MANAGER_REP_SEARCH = 6;
	public static final int NOTIFICATION_CODE_SEARCH = 7;
	public static final int MESSAGE_CODE_SEARCH = 8;
	public static final int NEWS_FEED_CODE_SEARCH = 9;
	public static final int PROFILE_AND_TAG_CODE_SEARCH = 10;
	public static final int DEMO_SHORT_LIST_CODE_SEARCH = 11;
	public static final int TAG_CODE_SEARCH = 12;
	public static final int PROFILE_AND_TAG_CODE_SEARCH_PDI_LIST = 13;
	public static final int SEARCH_TYPE_DEMOS_TODAY = 14;
	public static final int PRODUCT_SEARCH = 15;

	private LayoutInflater inflater;

	private int searchTypeId;

	private int viewId;

	/**
	 * Lower-cased query set through setSearchString; null until that is called.
	 */
	private String searchString;

	public LiveSearchAdapter(Context context, Cursor c, boolean autoRequery, int searchTypeId, int viewId) {
		super(context, c, autoRequery);
		this.searchTypeId = searchTypeId;
		this.viewId = viewId;
		inflater = LayoutInflater.from(context);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.widget.CursorAdapter#bindView(android.view.View, android.content.Context, android.database.Cursor)
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Each branch puts display text in txtSourceName and a cursor value in the view's plain
		// tag, mostly column 1; the name-based types also store the shown text under
		// R.id.search_name.
		switch (searchTypeId) {
		case AREA_OF_TOWN_SEARCH:
			((TextView) view.findViewById(R.id.txtSourceName)).setText(getSpannedName(cursor.getString(2)));
			view.setTag(cursor.getString(1));
			break;

		case OCCUPATION_SEARCH:
			((TextView) view.findViewById(R.id.txtSourceName)).setText(getSpannedName(cursor.getString(3)));
			view.setTag(cursor.getString(1));
			break;

		case SOURCE_NAME_SEARCH:
			((TextView) view.findViewById(R.id.txtSourceName)).setText(getSpannedName(cursor.getString(3)));
			view.setTag(cursor.getString(1));
			break;

		case SALES_REP_SEARCH:
		case PROSPECT_NAME_SEARCH:
			((TextView) view.findViewById(R.id.txtSourceName)).setText(getSpannedName(cursor.getString(3)));
			view.setTag(cursor.getString(1));
			break;

		case ZIP_CODE_SEARCH:
			((TextView) view.findViewById(R.id.txtSourceName)).setText(getSpannedName(cursor.getString(4)));
			view.setTag(cursor.getString(1));
			break;

		case MANAGER_REP_SEARCH:
			// Joins first and last name, dropping empty parts: Ann and Lee give "Ann Lee", a
			// missing first name gives "Lee", a missing last name gives "Ann ".
			String firstName = cursor.getString(22);
			String lastName = cursor.getString(20);

			firstName = TextUtils.isEmpty(firstName) ? "" : firstName + " ";
			lastName = TextUtils.isEmpty(lastName) ? "" : lastName;

			String name = firstName + lastName;
			((TextView) view.findViewById(R.id.txtSourceName)).setText(getSpannedName(name));
			// This branch tags the row with column 31 rather than column 1.
			view.setTag(cursor.getString(31));
			break;

		case NOTIFICATION_CODE_SEARCH:
		case MESSAGE_CODE_SEARCH:
		case NEWS_FEED_CODE_SEARCH:
		case PROFILE_AND_TAG_CODE_SEARCH_PDI_LIST:
		case SEARCH_TYPE_DEMOS_TODAY:
		case DEMO_SHORT_LIST_CODE_SEARCH:
		case PROFILE_AND_TAG_CODE_SEARCH:
			// A query starting with a dot switches these types to column 4 for the text and column
			// 1 for the tag; otherwise the shown name is built from columns 22 and 20 and the tag
			// comes from column 31.
			if (searchString.startsWith(".")) {
				view.setTag(cursor.getString(1));
				view.setTag(R.id.search_name, cursor.getString(4));
				((TextView) view.findViewById(R.id.txtSourceName)).setText(getSpannedName(cursor.getString(4)));
			} else {
				// Each half is highlighted on its own, so a query matching inside the first or
				// last name is bolded, but one spanning the space is not.
				SpannableStringBuilder managerName = getSpannedName(cursor.getString(22)).append(" ")
						.append(getSpannedName(cursor.getString(20)));
				view.setTag(cursor.getString(31));
				view.setTag(R.id.search_name, managerName.toString());
				((TextView) view.findViewById(R.id.txtSourceName)).setText(managerName);
			}
			break;
		case TAG_CODE_SEARCH:
			view.setTag(cursor.getString(1));
			view.setTag(R.id.search_name, cursor.getString(4));
			((TextView) view.findViewById(R.id.txtSourceName)).setText(getSpannedName(cursor.getString(4)));
			break;
		case PRODUCT_SEARCH:
			((TextView) view.findViewById(R.id.txtSourceName)).setText(getSpannedName(cursor.getString(3)));
			((TextView) view.findViewById(R.id.txtSourceDescription)).setText(getSpannedName(cursor.getString(4)));
			view.setTag(cursor.getString(1));
			break;
		default:
			break;
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = inflater.inflate(viewId, null);
		// Text and tags set here are replaced by bindView, which CursorAdapter runs on the new
		// view right away; types absent from this switch are filled only there.
		switch (searchTypeId) {
        case AREA_OF_TOWN_SEARCH:
			((TextView) view.findViewById(R.id.txtSourceName)).setText(getSpannedName(cursor.getString(2)));
			view.setTag(cursor.getString(1));
			break;
		case SOURCE_NAME_SEARCH:
			((TextView) view.findViewById(R.id.txtSourceName)).setText(getSpannedName(cursor.getString(3)));
			view.setTag(cursor.getString(1));
			break;
		case OCCUPATION_SEARCH:
			((TextView) view.findViewById(R.id.txtSourceName)).setText(getSpannedName(cursor.getString(3)));
			view.setTag(cursor.getString(1));
			break;
		case PROSPECT_NAME_SEARCH:
		case SALES_REP_SEARCH:
			((TextView) view.findViewById(R.id.txtSourceName)).setText(getSpannedName(cursor.getString(3)));
			view.setTag(cursor.getString(1));
			break;

		case ZIP_CODE_SEARCH:
			((TextView) view.findViewById(R.id.txtSourceName)).setText(getSpannedName(cursor.getString(4)));
			view.setTag(cursor.getString(1));
			break;

		case MANAGER_REP_SEARCH:
			String firstName = cursor.getString(22);
			String lastName = cursor.getString(20);

			firstName = TextUtils.isEmpty(firstName) ? "" : firstName + " ";
			lastName = TextUtils.isEmpty(lastName) ? "" : lastName;

			String name = firstName + lastName;
			((TextView) view.findViewById(R.id.txtSourceName)).setText(getSpannedName(name));
			view.setTag(cursor.getString(31));
			break;
		case NOTIFICATION_CODE_SEARCH:
		case MESSAGE_CODE_SEARCH:
		case NEWS_FEED_CODE_SEARCH:
		case PROFILE_AND_TAG_CODE_SEARCH:
		case DEMO_SHORT_LIST_CODE_SEARCH:
			// Here the non-dot case shows column 22 alone and keeps column 1 as the tag.
			if (searchString.startsWith(".")) {
				((TextView) view.findViewById(R.id.txtSourceName)).setText(getSpannedName(cursor.getString(4)));
				view.setTag(cursor.getString(1));
			} else {
				((TextView) view.findViewById(R.id.txtSourceName)).setText(getSpannedName(cursor.getString(22)));
				view.setTag(cursor.getString(1));
			}
			break;

		case PRODUCT_SEARCH:
			((TextView) view.findViewById(R.id.txtSourceName)).setText(getSpannedName(cursor.getString(3)));
			((TextView) view.findViewById(R.id.txtSourceDescription)).setText(getSpannedName(cursor.getString(4)));
			view.setTag(cursor.getString(1));
			break;
		default:
			break;

		}
		return view;
	}

	@Override
	public CharSequence convertToString(Cursor cursor) {
		String name = "";
		switch (searchTypeId) {
		case AREA_OF_TOWN_SEARCH:
			name = cursor.getString(2);
			break;

		case OCCUPATION_SEARCH:
			name = cursor.getString(3);
			break;

		case SOURCE_NAME_SEARCH:
			name = cursor.getString(3);
			break;

		case SALES_REP_SEARCH:
		case PROSPECT_NAME_SEARCH:
			name = cursor.getString(3);
			break;

		case ZIP_CODE_SEARCH:
			name = cursor.getString(4);
			break;

		case MANAGER_REP_SEARCH:
			String firstName = cursor.getString(22);
			String lastName = cursor.getString(20);
			// Same join as in bindView, so the text matches the row label.
			name = (TextUtils.isEmpty(firstName) ? "" : firstName + " ") + (TextUtils.isEmpty(lastName) ? "" : lastName);
			break;

		case NOTIFICATION_CODE_SEARCH:
		case MESSAGE_CODE_SEARCH:
		case NEWS_FEED_CODE_SEARCH:
		case PROFILE_AND_TAG_CODE_SEARCH:
		case DEMO_SHORT_LIST_CODE_SEARCH:

			// For these types a dot-prefixed query yields column 4 and any other query yields
			// column 22 alone.
			if (searchString.startsWith(".")) {
				name = cursor.getString(4);
			} else
				name = cursor.getString(22);
			break;

		case PRODUCT_SEARCH:
			name = cursor.getString(3);
			break;

		default:
			break;
		}
		return name;
	}

	/**
	 * change the retrieved search name into string builder.
	 * 
	 * @param name
	 * @return
	 */
	private SpannableStringBuilder getSpannedName(String name) {
		// Three outcomes: with no query the name comes back unstyled, or empty for null; with a
		// query and an empty name the builder is empty; otherwise every non-overlapping match is
		// bolded.
		SpannableStringBuilder spannedText;
		int searchStringPosition = -1;
		if (!TextUtils.isEmpty(searchString)) {
			if (!TextUtils.isEmpty(name)) {
				spannedText = new SpannableStringBuilder(name);
				int start = 0;
				do {
					// Matching runs on a lower-cased copy against the already lower-cased query,
					// so case is ignored while the original letters are kept. For name "Bob Bobby"
					// and query "bob", matches are found at 0 and 4, giving bold ranges 0 to 3 and
					// 4 to 7, and the next search from 7 finds nothing and ends the loop.
					searchStringPosition = name.toLowerCase().indexOf(searchString, start);
					if (searchStringPosition != -1) {
						spannedText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), searchStringPosition,
								searchStringPosition + searchString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						// continue searching after the end of the current match
						start = searchStringPosition + searchString.length();
					}
				} while (searchStringPosition != -1);
			} else {
				spannedText = new SpannableStringBuilder("");
			}
		} else {
			spannedText = new SpannableStringBuilder(name == null ? "" : name);
		}
		return spannedText;
	}

	/**
	 * @return the searchString
	 */
	public String getSearchString() {
		return searchString;
	}

	/**
	 * set the search string.Adapter will use this to make the search word bold.
	 */
	public void setSearchString(String searchString) {
		// The query is lower-cased once here so getSpannedName can compare it against lower-cased
		// names; the argument must not be null.
		this.searchString = searchString.toLowerCase();
	}

}

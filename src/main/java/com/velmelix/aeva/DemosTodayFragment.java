/*
 * Lists the demos that start within one office-time day, optionally narrowed by filter tags. It
 * works either as a top-level page with a sliding-menu button or as a nested page with a back
 * control. init reads the arguments that choose the mode, the day and an optional single rep tag.
 * update turns the day's start and end millis, excluding canceled and occurred rows, plus any tag
 * clause into a selection and starts an async query. The inner handler turns the rows into the
 * demos list, hands it to the adapter and refreshes the title. update runs on resume, when the
 * fragment is shown again, and after each tag add or delete. A search result comes back through
 * onActivityResult and becomes a tag, either directly or, for text containing a dot, after a tag
 * lookup.
 */
package com.velmelix.aeva;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.velmelix.adapter.DemosTodayAdapter;
import com.velmelix.db.DemoDbSchema;
import com.velmelix.db.Table;
import com.velmelix.db.TagDbSchema;
import com.velmelix.db.entity.Demo;
import com.velmelix.db.entity.Tag;
import com.velmelix.helpers.TagsHelper;
import com.velmelix.model.TagBarItem;
import com.velmelix.view.TagBarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DemosTodayFragment extends Fragment implements View.OnClickListener,
        TagBarView.OnTagActionListener, OnMainActivityResultReceivable, IUpdatable {

    public static final String KEY_REP_NAME = "key_rep_name";
    public static final String KEY_REP_ID = "key_rep_id";
    public static final String KEY_USE_BUTTON_BACK = "key_use_button_back";
    public static final String KEY_USE_SIMPLE_TITLE = "key_use_simple_title";
    /**
     * Day offset argument: -1, the default, means the current office-time day; other values are
     * counted as in getSelectedDay.
     */
    public static final String KEY_DAY = "key_day";

    private static final int REQUEST_SEARCH_DEMOS_TODAY = 1342;
    /**
     * These tokens tell the two queries of DemosQueryHandler apart in onQueryComplete.
     */
    private static final int TOKEN_DEMOS_QUERY = 116;
    private static final int TOKEN_QUERY_TAG = 210;

    private ListView listView;
    private View backLayout;
    private TextView txtTitle;
    private ImageView btnMenu;
    private View searchBtn;
    private DemosTodayAdapter demosTodayAdapter;
    private DemosQueryHandler demosQueryHandler;
    private View dividerView;
    /**
     * Filled only by the demos query callback and cleared before each refill; its size goes into
     * the title.
     */
    List<Demo> demos = new ArrayList<>();
    ArrayList<Integer> leadRankingList = new ArrayList<Integer>();
    private boolean shouldUseButtonBack;
    private boolean shouldUseSimpleTitle;
    private String mRepName;
    private String mRepId;
    private TagBarView tagBar;
    private int mDay = -1;
    /**
     * Shared calendar that the start- and end-of-day setters rewrite; updateActionBar also resets
     * it to the start of the day.
     */
    private Calendar calendar;
    /**
     * Both bounds are inclusive in update's selection.
     */
    private long mEndDayMills;
    private long mStartDayMills;
    private ViewSwitcher demosTodaySwitcher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_demos_today, null);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(R.id.demosTodayList);
        txtTitle = (TextView) view.findViewById(R.id.txtMenuTitle);
        btnMenu = (ImageView) view.findViewById(R.id.btnSlidingMenu);
        backLayout = getView().findViewById(R.id.backLayout);
        searchBtn = view.findViewById(R.id.searchBtn);
        tagBar = (TagBarView) view.findViewById(R.id.tagBar);
        demosTodaySwitcher = (ViewSwitcher) view.findViewById(R.id.demosTodaySwitcher);
        dividerView = view.findViewById(R.id.divider);

        // init runs after all views are found because it wires listeners and the adapter to them.
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        update();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment shown again by a hide/show transaction gets no onResume, so the list is
        // refreshed here.
        if (!hidden) {
            update();
        }
    }

    // if Demos Today mode is Single profile (just filter tag is visible)
    private void initForSingleRep() {
        // Both rep arguments must be present; the rep then becomes a tag and switchTagBar brings
        // the tag bar into view.
        if (mRepId != null && mRepName != null) {
            tagBar.addTag(new TagBarItem(mRepId, mRepName));
            switchTagBar();
        }
    }

    // when should use as nested page
    private void initForNavBtnMode() {
        // Nested mode swaps the menu header for the back header and repoints txtTitle, so later
        // title updates go to the back header's text view.
        if (shouldUseButtonBack) {
            backLayout.setVisibility(View.VISIBLE);
            backLayout.setOnClickListener(this);
            getView().findViewById(R.id.menuLayout).setVisibility(View.GONE);
            txtTitle = (TextView) getView().findViewById(R.id.txtBackTitle);
        }
    }

    /**
     * parseArgs must run first because both init helpers read the flags and rep values it sets.
     */
    private void init() {
        parseArgs();
        initForSingleRep();
        initForNavBtnMode();

        demosQueryHandler = new DemosQueryHandler(getActivity().getContentResolver());

        demosTodayAdapter = new DemosTodayAdapter(getActivity());
        listView.setAdapter(demosTodayAdapter);

        tagBar.setTagActionListener(this);

        btnMenu.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
    }

    private void getTimeIntervalForQuery() {
        // Both bounds come from one calendar: its start-of-day time is read first, then the same
        // object is moved to the end of that day.
        setCalendarToStartOfDay();
        mStartDayMills = calendar.getTimeInMillis();
        setCalendarToEndOfDay();
        mEndDayMills = calendar.getTimeInMillis();
    }

    private void setCalendarToEndOfDay() {
        // HOUR is the 12-hour field, so 11 with PM gives 23:59:59, and with millisecond 59 the
        // last instant covered is 23:59:59.059.
        calendar.set(Calendar.HOUR, 11);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 59);
        calendar.set(Calendar.AM_PM, Calendar.PM);
    }

    private void setCalendarToStartOfDay() {
        // Each call starts from a fresh office-time calendar; a non-negative day replaces it with
        // the offset day.
        calendar = VectorApplication.getInstance().getCalendarInOfficeTime();
        if (mDay >= 0) {
            calendar = getSelectedDay();
        }
        // HOUR 0 with AM gives midnight at the start of the chosen day.
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.AM_PM, Calendar.AM);
    }

    // offsets count days from a week that starts on Tuesday
    private Calendar getSelectedDay() {
        // dayDiff steps back to the most recent Tuesday (0 on a Tuesday), and mDay then counts
        // forward from it. For example, on a Thursday with mDay 1 the shift is 1 + (-2) = -1,
        // which is Wednesday.
        int dayDiff = 0;
        Calendar startCalendar = VectorApplication.getInstance().getCalendarInOfficeTime();
        switch (startCalendar.get((Calendar.DAY_OF_WEEK))) {
            case Calendar.SUNDAY:
                dayDiff = -5;
                break;
            case Calendar.MONDAY:
                dayDiff = -6;
                break;
            case Calendar.TUESDAY:
                dayDiff = 0;
                break;
            case Calendar.WEDNESDAY:
                dayDiff = -1;
                break;
            case Calendar.THURSDAY:
                dayDiff = -2;
                break;
            case Calendar.FRIDAY:
                dayDiff = -3;
                break;
            case Calendar.SATURDAY:
                dayDiff = -4;
                break;
        }
        // Calendar.add carries into month and year, so offsets across a month end land on the
        // right date.
        startCalendar.add(Calendar.DAY_OF_MONTH, mDay + dayDiff);
        return startCalendar;
    }

    private void parseArgs() {
        if (getArguments() != null) {
            shouldUseSimpleTitle = getArguments().getBoolean(KEY_USE_SIMPLE_TITLE);
            shouldUseButtonBack = getArguments().getBoolean(KEY_USE_BUTTON_BACK);
            // A missing KEY_DAY keeps -1, meaning today.
            mDay = getArguments().getInt(KEY_DAY, -1);
            mRepId = getArguments().getString(KEY_REP_ID);
            mRepName = getArguments().getString(KEY_REP_NAME);
        }
    }

    private void updateActionBar() {
        // Returns early when the fragment is detached, since getString below needs an attached
        // fragment.
        try {
            if (getActivity() == null) {
                return;
            }
        } catch (Exception e) {
            return;
        }

        // The simple title looks like "<demos_today> (3)" for three demos. Otherwise the queried
        // day's weekday, in US English, and the count are formatted into demos_today_title.
        if (shouldUseSimpleTitle) {
            StringBuilder title = new StringBuilder(getString(R.string.demos_today));
            title.append(" (");
            title.append(String.valueOf(demos.size()));
            title.append(")");
            txtTitle.setText(title.toString());
        } else {
            // Resets the shared calendar to the start of the queried day so its weekday can be
            // named.
            setCalendarToStartOfDay();
            SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.US);
            String day = dayFormat.format(calendar.getTime());
            txtTitle.setText(getString(R.string.demos_today_title, day, demos.size()));
        }
    }

    private void switchAdapterMode(TagBarView tagBar) {
        ArrayList<TagBarItem> tagList = tagBar.getTagList();
        // Exactly one tag whose text does not start with "." counts as a single profile, which
        // hides headers and shows the divider. Any other tag set, including none or a single ".x"
        // tag, turns headers on.
        boolean isSingleProfile = tagList.size() == 1 && !tagList.get(0).getText().startsWith(".");
        if (isSingleProfile) {
            demosTodayAdapter.setHeadersEnabled(false);
            dividerView.setVisibility(View.VISIBLE);
        } else {
            demosTodayAdapter.setHeadersEnabled(true);
            dividerView.setVisibility(View.INVISIBLE);
        }
    }

    private void switchTagBar() {
        // With tags present it advances only when the tag bar is the next child, so the tag bar
        // ends up showing; with no tags it advances whatever is currently shown.
        int nextView = demosTodaySwitcher.getNextView().getId();
        if (tagBar.getTagCount() > 0 && nextView == tagBar.getId())
            demosTodaySwitcher.showNext();
        else if (tagBar.getTagCount() <= 0)
            demosTodaySwitcher.showNext();
    }

    @Override
    public void update() {
        // Bounds are recomputed on every call, so the query follows the current office-time day.
        getTimeIntervalForQuery();
        StringBuilder where = new StringBuilder();
        where.append(DemoDbSchema.Columns.START_TIME + ">=" + mStartDayMills);
        where.append(" AND ");
        where.append(DemoDbSchema.Columns.START_TIME + "<=" + mEndDayMills);
        where.append(" AND ");
        where.append(DemoDbSchema.Columns.CANCELED + "<>1");
        where.append(" AND ");
        where.append(DemoDbSchema.Columns.OCCURED + "<>1");
        // The tag clause is appended only when non-empty, and the adapter's header mode is reset
        // to match the tags used for this query.
        if (tagBar != null) {
            String whereTag = TagsHelper.getWhereForTableProfileAndTag(tagBar);
            where.append(TextUtils.isEmpty(whereTag) ? "" : " AND "
                    + whereTag);
            switchAdapterMode(tagBar);
        }
        demosQueryHandler.startQuery(TOKEN_DEMOS_QUERY, null, DemoDbSchema.DEMOS_TODAY_URI,
                DemoDbSchema.QueryDemosToday.PROJECTION, where.toString(), null, DemoDbSchema.SORT_ORDER);
    }

    private void setData() {
        demosTodayAdapter.setDemos(demos);
        updateActionBar();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result carrying this fragment's request code adds a tag.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_SEARCH_DEMOS_TODAY) {
                // The search result carries the picked item's id and display name.
                String searchId = data.getStringExtra("search_id");
                String searchText = data.getStringExtra("search_name");
                getTags(searchText, searchId);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSlidingMenu:
            case R.id.backLayout:
                // Inside MainActivity the menu and back controls toggle the sliding menu; in any
                // other host they close the activity.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).getSlidingMenu().toggle();
                } else {
                    getActivity().finish();
                }
                break;
            case R.id.searchBtn:
                Intent searchIntent = new Intent(getActivity(), LiveSearchRecordActivity.class);
                searchIntent.putExtra(LiveSearchRecordActivity.KEY_SEARCH_TYPE, LiveSearchRecordActivity.SEARCH_TYPE_DEMOS_TODAY);
                // The search is started from the activity, so its result first reaches the
                // activity and is then matched here by REQUEST_SEARCH_DEMOS_TODAY.
                getActivity().startActivityForResult(searchIntent, REQUEST_SEARCH_DEMOS_TODAY);
                break;
        }
    }

    @Override
    public void onTagAdded(TagBarItem tag) {
        switchTagBar();
        update();
    }

    @Override
    public void onTagDeleted(TagBarItem tag) {
        switchTagBar();
        update();
    }

    private void getTags(String textTag, String idTag) {
        // Text containing a dot is looked up among undeleted tag rows matching that text, so the
        // stored tag's id and automatic flag are used. Other text becomes a tag built straight
        // from the search id.
        if (textTag.contains(".")) {
            demosQueryHandler.startQuery(TOKEN_QUERY_TAG, null, TagDbSchema.CONTENT_URI,
                    TagDbSchema.Query.PROJECTION, Table.TAG.getName() + "." + TagDbSchema.Columns.DELETED.getName()
                            + "=0 and " + Table.TAG.getName() + "=?",
                    new String[]{textTag}, null);
        } else {
            addTag(idTag, textTag, false);
        }
    }

    public void addTag(String id, String text, boolean auto) {
        // A tag already in the bar, as judged by containTag on id and text, is not added twice.
        if (!tagBar.containTag(id, text))
            tagBar.addTag(new TagBarItem(id, text, auto));
    }

    class DemosQueryHandler extends AsyncQueryHandler {

        /**
         * Creates a new helper object using the given {@link ContentResolver}.
         *
         * @param cr The ContentResolver to use for queries
         */
        public DemosQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {

            switch (token) {

                case TOKEN_DEMOS_QUERY: {
                    // The list is cleared even for a null cursor, so a failed query shows an empty
                    // list and a count of 0.
                    demos.clear();
                    if (cursor != null) {
                        // moveToNext from the cursor's initial position before the first row
                        // visits every row in sort order.
                        while (cursor.moveToNext()) {
                            Demo demo = Demo.fromCursorDemosToday(cursor);
                            demos.add(demo);
                        }
                        cursor.close();
                    }
                    // Runs after every demos query, so the adapter and the title count always
                    // match the latest result.
                    setData();
                    break;
                }

                case TOKEN_QUERY_TAG: {
                    if (cursor != null) {
                        // Only the first matching tag row is used.
                        if (cursor.moveToFirst()) {
                            Tag tag = Tag.fromCursor(cursor);
                            addTag(tag.getId(), tag.getTag(), tag.isAutomaticTag());
                        }
                        cursor.close();
                    }
                    break;
                }

            }
        }
    }
}

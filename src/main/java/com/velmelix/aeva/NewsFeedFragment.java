/*
 * Shows the news feed as a pull-to-refresh list and keeps it in step with a content provider
 * through one AsyncQueryHandler, whose callbacks start each next step. When the fragment becomes
 * visible it first queries the unread count for the action bar title, and that result starts a
 * page query. Each loaded page is split into day headers and items, its unread items are written
 * back as read, and the adapter's data is replaced or extended. Reaching the list end repeats the
 * count and then fetches the next twenty older items. Tag-bar filters and the role-based shared
 * filter narrow every feed query, and high-five or share taps write to the provider and reload the
 * list once the write completes.
 */
package com.velmelix.aeva;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velmelix.adapter.NewsFeedAdapter;
import com.velmelix.db.HighFiveDbSchema;
import com.velmelix.db.NewsFeedItemReadDbSchema;
import com.velmelix.db.NewsfeedDbSchema;
import com.velmelix.db.Table;
import com.velmelix.db.TagDbSchema;
import com.velmelix.db.entity.HighFive;
import com.velmelix.db.entity.NewsFeedItemRead;
import com.velmelix.db.entity.Newsfeed;
import com.velmelix.db.entity.Profile;
import com.velmelix.db.entity.Tag;
import com.velmelix.dialog.DialogButtonPressedListener;
import com.velmelix.dialog.HighFiveDialog;
import com.velmelix.helpers.TagsHelper;
import com.velmelix.model.TagBarItem;
import com.velmelix.utils.UIUtils;
import com.velmelix.view.TagBarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click, tag-bar and activity-result listener; the adapter is also handed this
 * fragment, and onClick expects item views to carry their feed id as a String view tag.
 */
public class NewsFeedFragment extends Fragment implements View.OnClickListener,
        IUpdatable, TagBarView.OnTagActionListener, OnMainActivityResultReceivable {
    private static final String TAG = "NewsFeedFragment";
    public static final String KEY_USER_ROLE = "user_role";
    /**
     * Several queries share token 310, so these cookies are what tell the handler callback which
     * step issued a request and what to do with its cursor.
     */
    private static final String COOKIE_REFRESH = "refresh";
    private static final String COOKIE_LOADING = "loading";
    private static final String COOKIE_COUNT_AND_REFRESH = "count_and_refresh";
    private static final String COOKIE_COUNT_AND_LOADING = "count_and_loading";
    private static final String COOKIE_LAST_INSERT_NEWS_FEED_AS_READ = "last_insert_news_feed_as_read";
    private static final String COOKIE_LAST_INSERT_NEWS_FEED = "last_insert_news_feed";
    private static final String COOKIE_SHARE = "share";
    private static final String COOKIE_VERIFY_HIGH_FIVED = "verify_high_five_list";

    /**
     * Page size: a refresh loads at least this many rows, each load-more asks for exactly this
     * many older rows, and a result list shorter than this turns load-more off.
     */
    private static final int LOADING_ITEM_IN_STEP = 20;

    private ViewGroup view;
    private TextView actionBarTitle;
    private TagBarView tagBar;
    private AsyncQueryHandler handler;
    private NewsFeedAdapter adapter;
    private PullToRefreshListView pullToRefreshNewsFeedList;
    private ArrayList<Object> newsFeedList;
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
            "MM/dd/yyyy hh:mm a", Locale.US);
    private String role = Profile.Role.ROLE_REP.toString();
    /**
     * SQL fragment that keeps only shared rows; an empty value means no role restriction, and only
     * reps and trainees get it set in onCreateView.
     */
    private String whereRole = "";

    ArrayList<String> profiles = new ArrayList<String>();
    private static final int GET_SEARCHED_NEWS_FEED_TEXT = 1;
    Profile profile;
    private HighFive highFive = new HighFive();
    private Newsfeed currentFeed = new Newsfeed();

    SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE MM/dd/yy",
            Locale.US);
    static int getCount;
    static String userName;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = (ViewGroup) inflater.inflate(R.layout.fragment_news_feed, null);

        // The handler must exist before update() runs from onResume, since every data request goes
        // through it.
        handler = new NewsFeedHandler(getActivity().getContentResolver());
        // Without arguments the role keeps its ROLE_REP default string and whereRole stays empty.
        if (getArguments() != null) {
            role = getArguments().getString(KEY_USER_ROLE);
            if (Profile.Role.ROLE_REP.equals(role)
                    || Profile.Role.ROLE_TRAINEE.equals(role)) {
                whereRole = Table.NEWS_FEED.getName() + "."
                        + NewsfeedDbSchema.Columns.SHARED.getName() + "=1";
            }
            profile = VectorApplication.getInstance().getProfile();
        }
        actionBarTitle = (TextView) view.findViewById(R.id.actionBarTitle);
        // We will set real value from COOKIE_COUNT_AND_REFRESH request
        actionBarTitle.setText(getString(R.string.news_feed_title, 0));

        view.findViewById(R.id.btnSlidingMenu).setOnClickListener(this);
        tagBar = (TagBarView) view.findViewById(R.id.tagBar);
        tagBar.setTagActionListener(this);
        // The bar stays hidden until onTagAdded sees the first tag.
        tagBar.hide();

        LinearLayout buttonsLayout = (LinearLayout) view
                .findViewById(R.id.buttonsLayout);
        // Only managers get the search button that opens the tag search; other roles never reach
        // onActivityResult through it.
        if (Profile.Role.ROLE_MANAGER.equals(role)) {
            buttonsLayout.setVisibility(LinearLayout.VISIBLE);
            view.findViewById(R.id.searchBtn).setOnClickListener(this);
        } else {
            buttonsLayout.setVisibility(LinearLayout.GONE);
        }
        adapter = new NewsFeedAdapter(getActivity(), role, this);

        pullToRefreshNewsFeedList = (PullToRefreshListView) view
                .findViewById(R.id.newsFeedList);

        pullToRefreshNewsFeedList
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Shows the time of this pull, lower-cased, as the last-updated label.
                        String label = dateTimeFormat.format(Calendar
                                .getInstance().getTime());
                        refreshView
                                .getLoadingLayoutProxy()
                                .setLastUpdatedLabel(label.toLowerCase());
                        // Online, the pull only starts a forced sync; the spinner is stopped later
                        // by onRefreshComplete, which each query callback calls at its end.
                        if (UIUtils.isOnline(getActivity())) {
                            forceSync();
                        } else {
                            // Offline, a one-shot timer stops the spinner after 500 ms; the task
                            // runs on the timer's thread, so it returns if the fragment has lost
                            // its activity and posts the list call to the UI thread.
                            final Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    timer.cancel();
                                    Activity activity = getActivity();
                                    if (activity == null)
                                        return;
                                    activity.runOnUiThread(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    pullToRefreshNewsFeedList
                                                            .onRefreshComplete();
                                                }
                                            });
                                }
                            }, 500);
                            UIUtils.showSimpleToast(
                                    getActivity(),
                                    R.string.error_pull_to_refresh_news_feed_offline);
                        }
                    }
                });
        // The count request refreshes the title, and its callback then tries startLoadingMore,
        // which does nothing unless the list is flagged as able to load more.
        pullToRefreshNewsFeedList
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                    @Override
                    public void onLastItemVisible() {
                        // update title and check if need load more new records
                        getNewNewsFeedCount(COOKIE_COUNT_AND_LOADING);
                    }
                });

        ListView newsFeedListView = pullToRefreshNewsFeedList.getRefreshableView();
        newsFeedListView.setAdapter(adapter);
        pullToRefreshNewsFeedList.addFooterView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming reloads the count and then the page, so changes made while paused show up.
        update();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Hidden fragments skip reloading; showing one again refreshes it.
            update();
        }
    }

    @Override
    public void update() {
        // Also reached from the tag listeners and from callers through IUpdatable, so requests are
        // skipped while the fragment is detached.
        if (isAdded()) {
            // We will get news feeds from COOKIE_COUNT_AND_REFRESH request
            getNewNewsFeedCount(COOKIE_COUNT_AND_REFRESH);
        }
    }

    private void forceSync() {
        ((BaseActivity) getActivity()).getSyncHelper().startSyncForce(
                getActivity());
    }

    /**
     * Issues page queries on token 310. A refresh, or any load while the adapter has no dated item
     * (getLastItemDate returns 0), re-reads from the first row with a limit of at least
     * LOADING_ITEM_IN_STEP, so rows already shown stay loaded: 45 adapter rows give the limit "0,
     * 45", while 5 give "0, 20". Otherwise it asks for the next 20 rows whose date is strictly
     * less than the last shown date.
     */
    private void getNewsFeeds(boolean isRefresh) {
        long lastNewsFeedDate = adapter.getLastItemDate();
        String where = getWhere();
        if (isRefresh || lastNewsFeedDate == 0) {
            int newsFeedCount = adapter.getCount();
            if (newsFeedCount < LOADING_ITEM_IN_STEP)
                newsFeedCount = LOADING_ITEM_IN_STEP;
            handler.startQuery(310, COOKIE_REFRESH,
                    NewsfeedDbSchema.CONTENT_URI_NEWS_FEED_WITH_TAG,
                    NewsfeedDbSchema.Query.PROJECTION, where, null,
                    NewsfeedDbSchema.SORT_ORDER_BY_DATE_DESC_LIMIT + "0, " + newsFeedCount);
        } else {
            // The filter follows the date condition here, so it needs its own " and " joiner,
            // giving for example "... date_time< ?  and " plus the tag and role filter.
            if (!TextUtils.isEmpty(where))
                where = " and " + where;

            handler.startQuery(
                    310,
                    COOKIE_LOADING,
                    NewsfeedDbSchema.CONTENT_URI_NEWS_FEED_WITH_TAG,
                    NewsfeedDbSchema.Query.PROJECTION,
                    Table.NEWS_FEED.getName() + "." + NewsfeedDbSchema.Columns.DATE_TIME
                            + "< ? " + where,
                    new String[] { String.valueOf(lastNewsFeedDate) },
                    NewsfeedDbSchema.SORT_ORDER_BY_DATE_DESC_LIMIT + LOADING_ITEM_IN_STEP);
        }
    }

    /**
     * Combines the tag-bar filter with the role filter: both present gives "tags and role", only
     * the role gives the role alone, and only tags or neither leaves the tag result unchanged.
     */
    private String getWhere() {
        String where = TagsHelper.getWhereForTableProfileAndTag(tagBar);
        if (!TextUtils.isEmpty(where) && !TextUtils.isEmpty(whereRole)) {
            where += " and " + whereRole;
        } else if (!TextUtils.isEmpty(whereRole)) {
            where = whereRole;
        }
        return where;
    }

    /**
     * Counts unread rows: the condition names the read-record table's FEED_ID, so rows with no
     * matching read record are the unread ones. " AND " is added only when a tag or role filter
     * exists, so the SQL never starts with a bare joiner.
     */
    private void getNewNewsFeedCount(String cookie) {
        StringBuilder where = new StringBuilder(getWhere());
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append(Table.NEWS_FEED_ITEM_READ.getName() + "."
                + NewsFeedItemReadDbSchema.Columns.FEED_ID.getName() + " IS NUll ");
        handler.startQuery(310, cookie,
                NewsfeedDbSchema.CONTENT_URI_NEWS_FEED_WITH_TAG,
                new String[] { "count(*)" }, where.toString(), null, null);
    }

    /**
     * Inserts a read record for the current profile under token 321 and also passes it to the sync
     * helper; only an insert that carries COOKIE_LAST_INSERT_NEWS_FEED_AS_READ sends the count
     * broadcast when it completes.
     */
    private void setNewsFeedAsRead(Newsfeed newsFeed, String cookie) {
        NewsFeedItemRead newsFeedItemRead = new NewsFeedItemRead();
        newsFeedItemRead.setRandomUuid();
        newsFeedItemRead.setFeedId(newsFeed.getId());
        newsFeedItemRead.setProfileId(VectorApplication.getInstance().getProfile().getId());
        handler.startInsert(321, cookie, NewsFeedItemReadDbSchema.CONTENT_URI, newsFeedItemRead.toContentValues());
        ((BaseActivity) getActivity()).getSyncHelper().newCreate(newsFeedItemRead);
    }

    /**
     * Bumps the stored high-five count in place; the update has a null cookie, so its completion
     * triggers nothing, and the list reload comes from the token 331 insert below finishing.
     */
    private void setNewsFeedAsHiFive(String id) {
        Newsfeed newsFeed = adapter.getItemById(id);
        newsFeed.setHiFiveCount(newsFeed.getHiFiveCount() + 1);
        handler.startUpdate(312, null, NewsfeedDbSchema.CONTENT_URI, newsFeed.toContentValues(),
                Table.NEWS_FEED.getName() + "." + NewsfeedDbSchema.Columns.ID.getName() + "=?",
                new String[] { newsFeed.getId() });

        // The new high-five row copies the current profile's id, names and photo URI, so the
        // high-five list can be shown without a profile lookup.
        HighFive highFiveNew = new HighFive();
        highFiveNew.setRandomUuid();
        highFiveNew.setFeedId(newsFeed.getId());
        Profile profile = VectorApplication.getInstance().getProfile();
        highFiveNew.setProfileId(profile.getProfileId());
        highFiveNew.setProfileName(profile.getName());
        highFiveNew.setProfileLastName(profile.getLastName());
        highFiveNew.setProfilePhotoS3Uri(profile.getPhotoS3Uri());
        handler.startInsert(331, null, HighFiveDbSchema.CONTENT_URI,
                highFiveNew.toContentValues());
        ((BaseActivity) getActivity()).getSyncHelper().newCreate(highFiveNew);
    }

    private void setNewsFeedAsShared(String id) {
        Newsfeed newsFeedNew = adapter.getItemById(id);
        // The clone is taken before setShared so the sync helper receives both the old and the new
        // state of the row.
        Newsfeed newsFeedOld = (Newsfeed) ((BaseActivity) getActivity()).getSyncHelper().cloneObject(newsFeedNew);
        newsFeedNew.setShared(true);
        handler.startQuery(310, null, NewsfeedDbSchema.CONTENT_URI,
                NewsfeedDbSchema.Query.PROJECTION,
                NewsfeedDbSchema.Columns.PROFILE_ID.getName() + "=?",
                new String[] { highFive.getId() }, null);
        // COOKIE_SHARE makes onUpdateComplete reload the list once the row is written.
        handler.startUpdate(312, COOKIE_SHARE, NewsfeedDbSchema.CONTENT_URI, newsFeedNew.toContentValues(),
                Table.NEWS_FEED.getName() + "." + NewsfeedDbSchema.Columns.ID.getName() + "=?",
                new String[] { newsFeedNew.getId() });
        ((BaseActivity) getActivity()).getSyncHelper().newUpdate(newsFeedOld, newsFeedNew);
    }

    /**
     * Turning load-more off also removes the footer, so no loading row stays visible after the
     * last page.
     */
    private void setLoadingMore(boolean isLoadingMore) {
        pullToRefreshNewsFeedList.setLoadingMore(isLoadingMore);
        if (!isLoadingMore)
            pullToRefreshNewsFeedList.removeFooterView();
    }

    /**
     * Runs only while the list is flagged as able to load more, or when forced. The flag is
     * cleared before the query, so further last-item events do nothing until the page result sets
     * it again through setLoadingMore.
     */
    private void startLoadingMore(boolean isForce) {
        if (pullToRefreshNewsFeedList.getLoadingMore() || isForce) {
            pullToRefreshNewsFeedList.setLoadingMore(false);
            pullToRefreshNewsFeedList.showRefreshFooterView();
            getNewsFeeds(false);
        }
    }

    @Override
    public void onTagAdded(TagBarItem tag) {
        // A count of one means this was the first tag, so the hidden bar is shown; every change
        // re-runs update() so the filter takes effect.
        if (tagBar.getTagCount() == 1)
            tagBar.show();
        update();
    }

    @Override
    public void onTagDeleted(TagBarItem tag) {
        // Removing the last tag hides the bar again, and the reload then runs with only the role
        // filter.
        if (tagBar.getTagCount() == 0)
            tagBar.hide();
        update();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSlidingMenu:
                ((BaseActivity) getActivity()).toggle();
                break;

            case R.id.searchBtn:
                Intent intent = new Intent(getActivity(),
                        LiveSearchRecordActivity.class);
                intent.putExtra(LiveSearchRecordActivity.KEY_SEARCH_TYPE, LiveSearchRecordActivity.SEARCH_TYPE_NEWS_FEED);
                // The search starts from the activity, so its result comes back through
                // onActivityResult under GET_SEARCHED_NEWS_FEED_TEXT.
                getActivity().startActivityForResult(intent,
                        GET_SEARCHED_NEWS_FEED_TEXT);
                break;
            case R.id.hiFiveText:
                // Item views carry their feed id as the view tag; the id is resolved through the
                // adapter.
                String id = (String) v.getTag();
                setNewsFeedAsHiFive(id);
                break;

            case R.id.hiFiveCount:
            case R.id.hiFiveIndicator:
                id = (String) v.getTag();
                // Kept in a field so the token 330 callback can use this feed's profile name for
                // the dialog.
                currentFeed = adapter.getItemById(id);
                if (currentFeed != null) {
                    String whereString = "ORDER BY " + Table.HIGH_FIVE + "." + HighFiveDbSchema.Columns.PROFILE_NAME + ", + "
                            + Table.HIGH_FIVE + "." + HighFiveDbSchema.Columns.PROFILE_LAST_NAME;
                    handler.startQuery(330,
                            null, HighFiveDbSchema.CONTENT_URI,
                            HighFiveDbSchema.Query.PROJECTION,
                            HighFiveDbSchema.Columns.FEED_ID + "=? " + whereString,
                            new String[] { currentFeed.getId() }, null);
                }
                break;
            case R.id.shareButton:
                id = (String) v.getTag();
                setNewsFeedAsShared(id);
                break;
            default:
                break;
        }
    }

    /**
     * Routes provider results by token: 210 tag lookup, 310 feed pages and unread counts (told
     * apart by cookie), 330 high-five lists, 312 feed updates, 321 read-record inserts and 331
     * high-five inserts.
     */
    class NewsFeedHandler extends AsyncQueryHandler {
        public NewsFeedHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // Results can arrive after the fragment is detached, and the code below uses views and
            // getString, which need an attached fragment.
            if (!isAdded())
                return;
            switch (token) {
                case 210:
                    // find tag
                    if (cursor != null) {
                        // Only the first matching tag is added.
                        if (cursor.moveToFirst()) {
                            Tag tag = Tag.fromCursor(cursor);
                            addTag(tag.getId(), tag.getTag(), tag.isAutomaticTag());
                        }
                        cursor.close();
                    }
                    break;

                case 310:
                    if (COOKIE_LOADING.equals(cookie) || COOKIE_REFRESH.equals(cookie)) {
                        newsFeedList = new ArrayList<Object>();
                        if (cursor != null) {
                            String headerPrev = null;
                            Calendar calendar = Calendar.getInstance();
                            // Rows are read in query order, and a day label in the EEEE MM/dd/yy
                            // pattern, upper-cased, goes in before the first item of each new day.
                            // For example, two items on one day and one on the next give five
                            // entries: label, item, item, label, item.
                            while (cursor.moveToNext()) {
                                Newsfeed newsFeed = Newsfeed.fromCursor(cursor);
                                calendar.setTimeInMillis(Long.valueOf(newsFeed.getDateTime()));
                                String header = dateFormat.format(calendar.getTime());
                                if (!header.equals(headerPrev)) {
                                    headerPrev = header;
                                    newsFeedList.add(dateFormat.format(calendar.getTime())
                                            .toString().toUpperCase());
                                }
                                newsFeedList.add(newsFeed);

                            }
                            cursor.close();

                            for (int i = 0; i < newsFeedList.size(); i++) {
                                handler.startQuery(330, COOKIE_VERIFY_HIGH_FIVED,
                                        HighFiveDbSchema.CONTENT_URI,
                                        HighFiveDbSchema.Query.PROJECTION, null,
                                        null, null);
                            }
                        }

                        // find last unread news feed
                        String lastUnreadNewsFeedId = "";
                        // Keeps overwriting the id, so it ends as the last unread item in list
                        // order; header strings are skipped by the instanceof check.
                        for (Object object : newsFeedList) {
                            if (!(object instanceof String) && !((Newsfeed) object).getRead()) {
                                lastUnreadNewsFeedId = ((Newsfeed) object).getId();
                            }
                        }

                        // add new read records to database
                        for (Object object : newsFeedList) {
                            // Every unread item on the page gets a read record, but only the one
                            // matching lastUnreadNewsFeedId carries the cookie, so the count
                            // broadcast is sent once per page rather than once per insert.
                            if (!(object instanceof String) && !((Newsfeed) object).getRead()) {
                                if (!TextUtils.isEmpty(lastUnreadNewsFeedId) && lastUnreadNewsFeedId.equals(((Newsfeed) object).getId())) {
                                    setNewsFeedAsRead(((Newsfeed) object), COOKIE_LAST_INSERT_NEWS_FEED_AS_READ);
                                } else {
                                    setNewsFeedAsRead(((Newsfeed) object), null);
                                }
                            }
                        }

                        // Load-more appends the page to the adapter, while a refresh replaces its
                        // data and stops the pull spinner.
                        if (COOKIE_LOADING.equals(cookie)) {
                            adapter.addData(newsFeedList);
                        } else if (COOKIE_REFRESH.equals(cookie)) {
                            pullToRefreshNewsFeedList.onRefreshComplete();
                            adapter.setData(newsFeedList);
                        }

                        // The size includes the day-label strings, so for example 18 items spread
                        // over 3 days give 21 entries and keep load-more on.
                        if (newsFeedList.size() < LOADING_ITEM_IN_STEP)
                            setLoadingMore(false);
                        else
                            setLoadingMore(true);
                    }

                    // Count results update the title with cursor.getCount() and then continue the
                    // chain: a refresh count loads the page, and a loading count tries load-more.
                    if (COOKIE_COUNT_AND_REFRESH.equals(cookie) && cursor != null) {
                        actionBarTitle.setText(getString(R.string.news_feed_title, cursor.getCount()));
                        cursor.close();
                        getNewsFeeds(true);
                    }
                    if (COOKIE_COUNT_AND_LOADING.equals(cookie) && cursor != null) {
                        actionBarTitle.setText(getString(R.string.news_feed_title, cursor.getCount()));
                        cursor.close();
                        startLoadingMore(false);
                    }
                    break;

                case 330:
                    // high five list: verification or dialog
                    if (cursor != null) {
                        // Every high-five row in the cursor is collected before the cursor is
                        // closed.
                        ArrayList<HighFive> arrayList = new ArrayList<HighFive>();
                        while (cursor.moveToNext()) {
                            arrayList.add(HighFive.fromCursor(cursor));
                        }
                        cursor.close();

                        if (cookie == COOKIE_VERIFY_HIGH_FIVED) {
                            adapter.setHighFiveList(arrayList);
                        } else {
                            // The dialog receives the collected high-fives and the profile name of
                            // currentFeed, which onClick set before starting this query.
                            HighFiveDialog highFiveDialog = new HighFiveDialog(
                                    getActivity(),
                                    0,
                                    currentFeed.getProfileName(),
                                    arrayList);
                            highFiveDialog.setOnButtonPressedlistener(new DialogButtonPressedListener() {
                                @Override
                                public void onButtonPressed() {
                                    System.out.println("CANCEL");
                                }
                            });
                        }
                    }
                    break;
            }
            // Runs after every token, so the pull spinner also stops when count, tag and high-five
            // queries finish.
            pullToRefreshNewsFeedList.onRefreshComplete();
        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            switch (token) {
                case 312:
                    // Only the share update reloads the list; the high-five count update passes a
                    // null cookie.
                    if (COOKIE_SHARE.equals(cookie)) {
                        getNewsFeeds(true);
                    }
                    break;
            }
        }

        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
            switch (token) {
                case 311:
                    if (COOKIE_LAST_INSERT_NEWS_FEED.equals(cookie)) {
                        getNewNewsFeedCount(COOKIE_COUNT_AND_REFRESH);
                    }
                    break;
                case 331:
                    // Reloading after the high-five insert shows the new count and high-five
                    // state.
                    getNewsFeeds(true);
                    break;
                case 321:
                    // The broadcast is sent only for the page's marked read record, and only while
                    // an activity is still attached to send it.
                    if (COOKIE_LAST_INSERT_NEWS_FEED_AS_READ.equals(cookie) && getActivity() != null) {
                        getActivity().sendBroadcast(new Intent().setAction("refresh_new_news_feed_count"));
                    }
                    break;
            }
        }
    }

    /**
     * Search text that starts with "." is looked up as a tag that is not deleted, and the result
     * arrives under token 210. Other text is added directly with the given id.
     */
    private void getTags(String text, String tagId) {
        if (text.startsWith(".")) {
            handler.startQuery(210, null, TagDbSchema.CONTENT_URI,
                    TagDbSchema.Query.PROJECTION, Table.TAG.getName() + "."
                            + TagDbSchema.Columns.DELETED.getName()
                            + "=0 and " + Table.TAG.getName() + "=?",
                    new String[] { text }, null);
        } else {
            addTag(tagId, text, false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case GET_SEARCHED_NEWS_FEED_TEXT:
                // A cancelled search or a result without data leaves the tags unchanged.
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    String tagId = intent.getStringExtra("search_id");
                    String text = intent.getStringExtra("search_name");
                    getTags(text, tagId);
                }
                break;
            default:
                break;
        }
    }

    public void addTag(String id, String name, boolean isAutomaticTag) {
        // Skips items the bar already reports as contained for this id and name, so repeating a
        // search does not add a second bar item.
        if (!tagBar.containTag(id, name)) {
            tagBar.addTag(new TagBarItem(id, name, isAutomaticTag));
        }
    }
}

/*
 * Shows the reps whose weekly demo-short count is above zero, highest first, with the total in the
 * title, reloading through the base fragment's week, profile and report chain on resume, when
 * shown again and whenever the tag filter changes. Tags come from a search screen: text starting
 * with a dot is looked up as a tag row through a second handler, and other text becomes a tag
 * directly. Tapping a row opens the week view for that rep.
 */
package com.velmelix.aeva;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velmelix.adapter.DemoShortListAdapter;
import com.velmelix.db.Table;
import com.velmelix.db.TagDbSchema;
import com.velmelix.db.entity.ManagerRepView;
import com.velmelix.db.entity.Profile;
import com.velmelix.db.entity.Tag;
import com.velmelix.model.TagBarItem;
import com.velmelix.view.TagBarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;

public class PdiDemoShortListFragment extends PdiBaseFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener,
        TagBarView.OnTagActionListener {


    /**
     * Request code for the search screen; onActivityResult handles only this code.
     */
    private static final int GET_SEARCHED_DEMO_SHORT_LIST_TEXT = 1;

    //Data
    private Comparator<ManagerRepView> demosShortComparator;
    private TagBarView tagBar;
    private DemoShortListAdapter adapter;

    //Ui
    private TextView actionBarTitle;

    //Handler
    private PdiDemoShortListFragment.TagPDiHandler handlerTag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pdi_demo_short_list, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        actionBarTitle = (TextView) view.findViewById(R.id.actionBarTitle);
        // The title starts at zero and is replaced with the formatted sum once week reports
        // arrive.
        actionBarTitle.setText(getString(R.string.demos_short_list_title, 0));
        view.findViewById(R.id.btnBack).setOnClickListener(this);

        //Setup tag bar
        tagBar = (TagBarView) view.findViewById(R.id.tagBar);
        tagBar.setTagActionListener(this);
        tagBar.hide();

        //Search button
        view.findViewById(R.id.searchBtn).setOnClickListener(this);

        //Setup Adapter
        adapter = new DemoShortListAdapter(getActivity());
        final ListView list = (ListView) view.findViewById(R.id.demoList);
        list.setOnItemClickListener(this);
        list.setAdapter(adapter);

        //Setup tag lookup handler
        handlerTag = new TagPDiHandler(getActivity().getContentResolver());

        profile = VectorApplication.getInstance().getProfile();
        // Orders reps by demo-short count, highest first, with ties broken by case-sensitive name
        // order. Example: counts 5 and 3 give -1, so the 5 comes first; two reps at 4 named Ann
        // and Bob keep that order.
        demosShortComparator = new Comparator<ManagerRepView>() {
            @Override
            public int compare(ManagerRepView repView1, ManagerRepView repView2) {
                int comp = 0;
                if (repView1.getDemoShort() > repView2.getDemoShort()) {
                    comp = -1;
                } else if (repView1.getDemoShort() < repView2.getDemoShort()) {
                    comp = 1;
                } else if (repView1.getDemoShort() == repView2.getDemoShort()) {
                    comp = repView1.getProfile().getName().compareTo(repView2.getProfile().getName());
                }
                return comp;
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume restarts the load; on the first one week is still null, so only the week
        // query runs and the profile load follows from its result.
        getAndShowProfiles(tagBar);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            getAndShowProfiles(tagBar);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack: {
                activity.finish();
            }
            break;
            case R.id.searchBtn: {
                Intent intent = new Intent(activity, LiveSearchRecordActivity.class);
                intent.putExtra(LiveSearchRecordActivity.KEY_SEARCH_TYPE, LiveSearchRecordActivity.SEARCH_TYPE_DEMO_SHORT_LIST);
                startActivityForResult(intent, GET_SEARCHED_DEMO_SHORT_LIST_TEXT);
            }
            break;
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
        // The clicked row's id, cast to int, is used as the adapter index rather than the
        // position.
        Profile profile = adapter.getItem((int) id).getProfile();
        if (profile != null) {
            Intent intent = new Intent(activity, WeekViewActivity.class);
            intent.putExtra("rep_profile_id", profile.getProfileId());
            startActivity(intent);
        }
    }

    @Override
    public void onTagAdded(TagBarItem tag) {
        // The bar is shown when the first tag arrives and hidden when the last is removed; either
        // change reloads with the new tag filter.
        if (tagBar.getTagCount() == 1) {
            tagBar.show();
        }
        getAndShowProfiles(tagBar);
    }

    @Override
    public void onTagDeleted(TagBarItem tag) {
        if (tagBar.getTagCount() == 0) {
            tagBar.hide();
        }
        getAndShowProfiles(tagBar);
    }

    @Override
    protected void onPdiPhoneRecordsLoaded() {

    }

    @Override
    protected void onWeekReportsLoaded(final int demoShortSum) {
        try {
            // The result can arrive after the fragment has left its activity, and getString needs
            // an attached fragment, so such results are ignored.
            if (getActivity() == null) {
                return;
            }
        } catch (Exception ex) {
            return;
        }
        // The sum covers every report row, including reps dropped below; Locale.US with %,d prints
        // 12345 as 12,345.
        actionBarTitle.setText(getString(R.string.demos_short_list_title, String.format(Locale.US, "%,d", demoShortSum)));

        // Filtering works on a copy, so the shared view map keeps reps with zero or negative
        // counts.
        ArrayList<ManagerRepView> managerRepViews = new ArrayList<>(managerRepViewsMap.values());
        Iterator<ManagerRepView> iterator = managerRepViews.iterator();
        while (iterator.hasNext()) {
            ManagerRepView next = iterator.next();
            if (next.getDemoShort() <= 0) {
                iterator.remove();
            }
        }
        Collections.sort(managerRepViews, demosShortComparator);
        adapter.setData(managerRepViews);
    }

    @Override
    protected void onProfilesLoaded() {
        // On a non-empty profile result the base handler has already requested reports, so two
        // report results arrive and each rebuilds the list; on an empty result this is the only
        // request.
        getWeekReports();
    }

    @Override
    protected void onNoteCountLoaded() {
    }

    @Override
    protected void onNotifCountLoaded() {

    }

    @Override
    protected void onMessageCountLoaded() {

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case GET_SEARCHED_DEMO_SHORT_LIST_TEXT: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The id and name come back as extras from the search screen; getTags decides
                    // how they become a tag.
                    final String searchId = data.getStringExtra("search_id");
                    final String searchText = data.getStringExtra("search_name");
                    getTags(searchText, searchId);
                }
            }
            break;
        }
    }

    class TagPDiHandler extends AsyncQueryHandler {

        public TagPDiHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            switch (token) {
                // Only the first matching tag row is used, and it keeps its automatic flag.
                case 210:
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        Tag tag = Tag.fromCursor(cursor);
                        addTag(tag.getId(), tag.getTag(), tag.isAutomaticTag());
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    break;
            }
        }
    }

    private void getTags(final String textTag, final String idTag) {
        // Dot-prefixed text is resolved through the tag table and added from the 210 result; any
        // other text is added at once with its search id and marked not automatic.
        if (textTag.startsWith(".")) {
            handlerTag.startQuery(
                    210,
                    null,
                    TagDbSchema.CONTENT_URI,
                    TagDbSchema.Query.PROJECTION,
                    Table.TAG.getName() + "." + TagDbSchema.Columns.DELETED.getName() + "=0 and " +
                            Table.TAG.getName() + "=?",
                    new String[]{
                            textTag
                    },
                    null
            );
        } else {
            addTag(idTag, textTag, false);

        }
    }

    public void addTag(final String id, final String text, boolean auto) {
        // A tag already in the bar with the same id and text is not added again.
        if (!tagBar.containTag(id, text)) {
            tagBar.addTag(new TagBarItem(id, text, auto));
        }
    }
}

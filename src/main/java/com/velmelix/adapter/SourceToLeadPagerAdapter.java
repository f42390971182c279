/*
 * Builds a tabbed pager of lead sources: All, SMS, an optional FB tab, Email and Call. Each page
 * is an inflated view whose ListView is fed by a SourceToLeadAdapter. refreshPagesList must run
 * before any paging or setData call, because it rebuilds both the page descriptors and their
 * views. setData sorts sources into channel tabs, fills or refreshes each page's list adapter and
 * puts counts in the titles. setCurrentPage records the visible page and syncs the shared
 * new-message button with that page's selection. A button click opens SendMessageActivity for the
 * visible tab's type and its selected ids.
 */
package com.velmelix.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.velmelix.aeva.Config;
import com.velmelix.aeva.R;
import com.velmelix.aeva.SendMessageActivity;
import com.velmelix.aeva.SourceOrLeadRecordsActivity;
import com.velmelix.aeva.SourceToLeadFragment;
import com.velmelix.db.entity.LeadSource;
import com.velmelix.db.entity.LeadSourcePage;
import com.velmelix.pageindicator.TitleProvider;
import com.velmelix.utils.PreferencesManager;

import java.util.ArrayList;

public class SourceToLeadPagerAdapter extends PagerAdapter implements
        TitleProvider, View.OnClickListener, AdapterView.OnItemClickListener {

    private Activity activity;
    private ArrayList<View> pagesViewList = new ArrayList<View>();
    /**
     * Index of the visible page, set by setCurrentPage. onClick and onItemClick use it to find the
     * current list, and getPageIdByType returns it as a fallback.
     */
    private int pageNumber = 0;
    private LayoutInflater inflater;
    private boolean usedFacebook = false;
    /**
     * Shared with every page's list adapter. Whichever adapter was changed last decides whether it
     * is enabled.
     */
    private ImageView btnNewMessage;
    /**
     * Kept parallel to pagesViewList: each descriptor's id equals its index in both lists.
     */
    private ArrayList<LeadSourcePage> pagesInfoList = new ArrayList<LeadSourcePage>();

    public SourceToLeadPagerAdapter(Activity activity) {
        this.activity = activity;
        if (activity != null) {
            // The button is looked up in the activity's layout and may be null. In that case
            // setData fills no lists.
            btnNewMessage = (ImageView) activity.findViewById(R.id.btnNewMessage);
            inflater = LayoutInflater.from(activity);
            if (btnNewMessage != null) {
                btnNewMessage.setEnabled(false);
                btnNewMessage.setOnClickListener(this);
            }
        }

    }

    private View createPage() {
        // Inflated without a parent. The pager adds the view to its container in instantiateItem.
        View v = inflater.inflate(R.layout.page_source_to_lead, null);
        return v;
    }

    public void refreshPagesList() {
        // The FB tab appears only when the stored preference and the config flag are both true.
        this.usedFacebook = (PreferencesManager.getInstance().getBoolean(
                "used_facebook", false) && Config.ENABLE_FACEBOOK_MESSAGING);
        pagesInfoList = new ArrayList<LeadSourcePage>();

        pagesViewList = new ArrayList<View>();

        // Ids are assigned in order of addition, so each id equals its index. Without FB: All 0,
        // SMS 1, Email 2, Call 3. With FB, Email moves to 3 and Call to 4.
        int id = 0;
        pagesInfoList.add(new LeadSourcePage(id++, activity.getString(R.string.all),
                LeadSource.ContactType.ALL));
        pagesInfoList.add(new LeadSourcePage(id++, activity.getString(R.string.sms),
                LeadSource.ContactType.SMS));
        if (usedFacebook) {
            pagesInfoList.add(new LeadSourcePage(id++, activity.getString(R.string.fb),
                    LeadSource.ContactType.FB));
        }
        pagesInfoList.add(new LeadSourcePage(id++, activity.getString(R.string.email),
                LeadSource.ContactType.EMAIL));
        pagesInfoList.add(new LeadSourcePage(id++, activity.getString(R.string.call),
                LeadSource.ContactType.CALL));

        // Each descriptor gets a fresh view with no list adapter. The next setData therefore
        // builds new adapters, and earlier selections are lost.
        for (LeadSourcePage page : pagesInfoList) {
            pagesViewList.add(createPage());
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager discard and re-create every page on notifyDataSetChanged, so new views
        // and titles are picked up.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        View v = pagesViewList.get(position);
        // Pages are always inserted at child index 0 of the pager container.
        collection.addView(v, 0);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        return pagesViewList.size();
    }

    /**
     * The page index must be within pagesViewList. The button follows only this page's selections.
     * Checks on other tabs are kept but do not enable it here.
     */
    public void setCurrentPage(int page) {
        pageNumber = page;
        View currentView = pagesViewList.get(page);
        ListView listSourceToLead = (ListView) currentView
                .findViewById(R.id.listSourceToLead);
        SourceToLeadAdapter customListAdapter = (SourceToLeadAdapter) listSourceToLead
                .getAdapter();
        // The list adapter is looked up first, but with no button there is nothing to update.
        if (btnNewMessage == null) {
            return;
        }
        if ((customListAdapter != null) && (customListAdapter.containSelectedItems())) {
            btnNewMessage.setEnabled(true);
        } else {
            btnNewMessage.setEnabled(false);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public String getTitle(int position) {
        // The modulo wraps the position into range: with 5 pages, position 5 gives page 0's title.
        // The default locale is used for upper-casing.
        return pagesInfoList.get(position % pagesInfoList.size()).getName()
                .toUpperCase();
    }

    public void setData(final ArrayList<LeadSource> sourcesList) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // With no button, the lists are not populated; the pager is only told to refresh.
                if (btnNewMessage == null) {
                    SourceToLeadPagerAdapter.this.notifyDataSetChanged();
                } else {

                    // Disabled because each adapter's setData below clears its selection.
                    btnNewMessage.setEnabled(false);

                    ArrayList<LeadSource> sourcesForSmsTabList = new ArrayList<LeadSource>();
                    ArrayList<LeadSource> sourcesForFbTabList = new ArrayList<LeadSource>();
                    ArrayList<LeadSource> sourcesForEmailTabList = new ArrayList<LeadSource>();
                    ArrayList<LeadSource> sourcesForCallTabList = new ArrayList<LeadSource>();
                    // Each source goes into at most one channel tab, the first that applies in the
                    // order SMS, FB, email, call. A source with both SMS phones and emails is
                    // listed only under SMS. A source with none of these appears only under All.
                    for (LeadSource leadSource : sourcesList) {

                        if (leadSource.getPhoneForSmsList().size() > 0) {
                            sourcesForSmsTabList.add(leadSource);
                        } else if ((usedFacebook)
                                && (!TextUtils.isEmpty(leadSource.getFacebookId()))) {
                            sourcesForFbTabList.add(leadSource);
                        } else if (leadSource.getEmailList().size() > 0) {
                            sourcesForEmailTabList.add(leadSource);
                        } else if (leadSource.getPhoneForCallList().size() > 0) {
                            sourcesForCallTabList.add(leadSource);
                        }
                    }

                    for (LeadSourcePage page : pagesInfoList) {
                        // Relies on each page id equalling its index in pagesViewList.
                        View pageView = pagesViewList.get(page.getId());
                        ListView listSourceToLead = (ListView) pageView
                                .findViewById(R.id.listSourceToLead);
                        if (page.getType() == LeadSource.ContactType.ALL) {
                            // The first call after refreshPagesList creates the adapter. Later
                            // calls reuse it and replace its data, which also clears its checks.
                            if (listSourceToLead.getAdapter() == null) {
                                SourceToLeadAdapter adapter = new SourceToLeadAdapter(
                                        activity, sourcesList, page.getType(),
                                        btnNewMessage);
                                listSourceToLead.setAdapter(adapter);
                            } else {
                                SourceToLeadAdapter adapter = (SourceToLeadAdapter) listSourceToLead
                                        .getAdapter();
                                adapter.setData(sourcesList);
                            }
                            // The title becomes the tab label followed by the count in
                            // parentheses, for example 12 sources gives the label plus "(12)".
                            page.setName(activity.getString(R.string.all) + "("
                                    + sourcesList.size() + ")");
                        } else if (page.getType() == LeadSource.ContactType.SMS) {
                            if (listSourceToLead.getAdapter() == null) {
                                SourceToLeadAdapter adapter = new SourceToLeadAdapter(
                                        activity, sourcesForSmsTabList,
                                        page.getType(), btnNewMessage);
                                listSourceToLead.setAdapter(adapter);
                            } else {
                                SourceToLeadAdapter adapter = (SourceToLeadAdapter) listSourceToLead
                                        .getAdapter();
                                adapter.setData(sourcesForSmsTabList);
                            }
                            page.setName(activity.getString(R.string.sms) + "("
                                    + sourcesForSmsTabList.size() + ")");
                        } else if (page.getType() == LeadSource.ContactType.FB) {
                            if (listSourceToLead.getAdapter() == null) {
                                SourceToLeadAdapter adapter = new SourceToLeadAdapter(
                                        activity, sourcesForFbTabList,
                                        page.getType(), btnNewMessage);
                                listSourceToLead.setAdapter(adapter);
                            } else {
                                SourceToLeadAdapter adapter = (SourceToLeadAdapter) listSourceToLead
                                        .getAdapter();
                                adapter.setData(sourcesForFbTabList);
                            }
                            page.setName(activity.getString(R.string.fb) + "("
                                    + sourcesForFbTabList.size() + ")");
                        } else if (page.getType() == LeadSource.ContactType.EMAIL) {
                            if (listSourceToLead.getAdapter() == null) {
                                SourceToLeadAdapter adapter = new SourceToLeadAdapter(
                                        activity, sourcesForEmailTabList,
                                        page.getType(), btnNewMessage);
                                listSourceToLead.setAdapter(adapter);
                            } else {
                                SourceToLeadAdapter adapter = (SourceToLeadAdapter) listSourceToLead
                                        .getAdapter();
                                adapter.setData(sourcesForEmailTabList);
                            }
                            page.setName(activity.getString(R.string.email) + "("
                                    + sourcesForEmailTabList.size() + ")");
                        } else if (page.getType() == LeadSource.ContactType.CALL) {
                            if (listSourceToLead.getAdapter() == null) {
                                SourceToLeadAdapter adapter = new SourceToLeadAdapter(
                                        activity, sourcesForCallTabList,
                                        page.getType(), btnNewMessage);
                                listSourceToLead.setAdapter(adapter);
                            } else {
                                SourceToLeadAdapter adapter = (SourceToLeadAdapter) listSourceToLead
                                        .getAdapter();
                                adapter.setData(sourcesForCallTabList);
                            }
                            page.setName(activity.getString(R.string.call) + "("
                                    + sourcesForCallTabList.size() + ")");
                        }
                    }
                    // Re-creates the pages so the pager and its indicator show the new titles.
                    SourceToLeadPagerAdapter.this.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNewMessage:
                // Sends the selection of the page recorded by setCurrentPage, along with that
                // page's contact type.
                View view = pagesViewList.get(pageNumber);
                ListView listSourceToLead = (ListView) view
                        .findViewById(R.id.listSourceToLead);
                SourceToLeadAdapter customListAdapter = (SourceToLeadAdapter) listSourceToLead
                        .getAdapter();
                Intent intent = new Intent(activity, SendMessageActivity.class);
                intent.putExtra("contact_type", customListAdapter.getPageType());
                intent.putExtra("sources_list",
                        customListAdapter.getSelectedSourcesListIds());
                activity.startActivityForResult(intent, SourceToLeadFragment.START_SOURCE_TO_LEAD_PROCESS_ACTIVITY);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
        // The position is looked up in the visible page's adapter, found through pageNumber,
        // rather than through the AdapterView passed in.
        View view = pagesViewList.get(pageNumber);
        ListView listSourceToLead = (ListView) view
                .findViewById(R.id.listSourceToLead);
        SourceToLeadAdapter customListAdapter = (SourceToLeadAdapter) listSourceToLead
                .getAdapter();
        LeadSource source = customListAdapter.getItem(position);
        Intent intent = new Intent(activity, SourceOrLeadRecordsActivity.class);
        intent.putExtra("user_id", source.getId());
        intent.putExtra("user_is_lead", false);
        activity.startActivityForResult(intent, SourceToLeadFragment.START_SOURCE_TO_LEAD_PROCESS_ACTIVITY);
    }

    /**
     * Returns the id, which is also the index, of the first page of the given type. If no page
     * matches, for example FB while that tab is hidden, it returns the current page so callers
     * stay where they are.
     */
    public int getPageIdByType(LeadSource.ContactType type) {
        for (LeadSourcePage page : pagesInfoList) {
            if (type == page.getType()) {
                return page.getId();
            }
        }
        return pageNumber;
    }

}

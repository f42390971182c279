package com.velmelix.slidingmenu;

import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.atlassian.jconnect.droid.Api;
import com.velmelix.adapter.SlidingMenuAdapter;
import com.velmelix.aeva.BaseActivity;
import com.velmelix.aeva.BasePayFragment;
import com.velmelix.aeva.BuildListFragment;
import com.velmelix.aeva.CallListFragment;
import com.velmelix.aeva.DemoListFragment;
import com.velmelix.aeva.DemosTodayFragment;
import com.velmelix.aeva.FacebookFragment;
import com.velmelix.aeva.GroupedMessageFragment;
import com.velmelix.aeva.LeadListFragment;
import com.velmelix.aeva.MainActivity;
import com.velmelix.aeva.ManagerDashboardFragment;
import com.velmelix.aeva.ManagerProfileFragment;
import com.velmelix.aeva.MasqueradeAdminFragment;
import com.velmelix.aeva.MasqueradeBackToAdminFragment;
import com.velmelix.aeva.MenuSearchActivity;
import com.velmelix.aeva.NewsFeedFragment;
import com.velmelix.aeva.NotificationsFragment;
import com.velmelix.aeva.PdiListFragment;
import com.velmelix.aeva.PlanWeekFragment;
import com.velmelix.aeva.R;
import com.velmelix.aeva.RepDashboardFragment;
import com.velmelix.aeva.RepManagerMessagesFragment;
import com.velmelix.aeva.RepProfileFragment;
import com.velmelix.aeva.SourceListFragment;
import com.velmelix.aeva.VectorApplication;
import com.velmelix.aeva.WeekReportFragment;
import com.velmelix.aeva.recruiting.ConfirmationFragment;
import com.velmelix.aeva.recruiting.EnterAreaCodeFragment;
import com.velmelix.db.MessageDbSchema;
import com.velmelix.db.NewsfeedDbSchema;
import com.velmelix.db.NotificationDbSchema;
import com.velmelix.db.Table;
import com.velmelix.db.entity.Profile;
import com.velmelix.model.SlidingMenuItem;
import com.velmelix.utils.PreferencesManager;
import com.velmelix.utils.UIUtils;

import java.util.ArrayList;

/**
 * The side menu of one role, given by the "key_role" argument: the rep menu for reps and trainees,
 * the manager menu for managers and assistants, the admin menu for admins. A tap on a screen item
 * reopens MainActivity with the item's id; news feed, message and notification items show counts
 * of new items, refreshed by the "refresh_new_*_count" broadcasts.
 */
public class SlidingMenuFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static final String KEY_ROLE = "key_role";
    private static final String FEEDBACK_TAG = "app_feedback";

    private String role;
    private SlidingMenuAdapter adapter;
    private CountHandler handler;

    private final BroadcastReceiver countReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshCounts();
        }
    };

    /**
     * Returns a new fragment for the screen of a menu item, or null when the item has no screen
     * (yet). Managers and assistants get the manager variant of a screen, assistants the rep
     * dashboard (their home in MainActivity).
     */
    public static Fragment getFragmentByMenuId(int menuId, String role) {
        Bundle args = new Bundle();
        Fragment fragment = null;
        switch (menuId) {
            case R.id.menu_item_dashboard:
                if (Profile.Role.ROLE_ADMIN.equals(role)) {
                    fragment = new MasqueradeAdminFragment();
                } else if (Profile.Role.ROLE_MANAGER.equals(role)) {
                    fragment = new ManagerDashboardFragment();
                } else {
                    fragment = new RepDashboardFragment();
                }
                break;
            case R.id.menu_item_build_list:
                fragment = new BuildListFragment();
                args.putBoolean("fromMenu", true);
                fragment.setArguments(args);
                break;
            case R.id.menu_item_source_list:
                fragment = new SourceListFragment();
                break;
            case R.id.menu_item_recruit_confirmation:
                fragment = new ConfirmationFragment();
                break;
            case R.id.menu_item_back_to_admin:
                fragment = new MasqueradeBackToAdminFragment();
                break;
            case R.id.menu_item_news_feed:
                fragment = new NewsFeedFragment();
                args.putString(NewsFeedFragment.KEY_USER_ROLE, role);
                fragment.setArguments(args);
                break;
            case R.id.menu_item_messages:
                if (Profile.Role.ROLE_MANAGER.equals(role) || Profile.Role.ROLE_ASSISTANT.equals(role)) {
                    fragment = new GroupedMessageFragment();
                } else {
                    fragment = new RepManagerMessagesFragment();
                    args.putString(RepManagerMessagesFragment.KEY_USER_ROLE, role);
                    args.putString(RepManagerMessagesFragment.KEY_REP_PROFILE_ID,
                            VectorApplication.getInstance().getProfile().getProfileId());
                    fragment.setArguments(args);
                }
                break;
            case R.id.menu_item_notification:
                fragment = new NotificationsFragment();
                args.putString(NotificationsFragment.KEY_USER_ROLE, role);
                fragment.setArguments(args);
                break;
            case R.id.menu_item_lead_list:
                fragment = new LeadListFragment();
                break;
            case R.id.menu_item_call_list:
                fragment = new CallListFragment();
                break;
            case R.id.menu_item_demo_list:
                fragment = new DemoListFragment();
                break;
            case R.id.menu_item_plan_week:
                fragment = new PlanWeekFragment();
                args.putBoolean(PlanWeekFragment.KEY_IS_MANAGER_VIEW, Profile.Role.ROLE_MANAGER.equals(role));
                fragment.setArguments(args);
                break;
            case R.id.menu_item_week_report:
                fragment = new WeekReportFragment();
                break;
            case R.id.menu_item_profile:
                fragment = Profile.Role.ROLE_MANAGER.equals(role) ? new ManagerProfileFragment() : new RepProfileFragment();
                break;
            case R.id.menu_item_personal_recruits:
                fragment = new EnterAreaCodeFragment();
                break;
            case R.id.menu_item_pdi:
                fragment = new PdiListFragment();
                break;
            case R.id.menu_item_demos_today:
                fragment = new DemosTodayFragment();
                break;
            case R.id.menu_item_base_pay:
                fragment = new BasePayFragment();
                break;
            case R.id.menu_item_facebook:
                fragment = new FacebookFragment();
                break;
            default:
                break;
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        role = getArguments() != null ? getArguments().getString(KEY_ROLE) : null;
        if (role == null) {
            role = Profile.Role.ROLE_REP.toString();
        }
        View view = inflater.inflate(R.layout.fragment_sliding_menu, container, false);
        ListView list = (ListView) view.findViewById(R.id.menuList);
        adapter = new SlidingMenuAdapter(getActivity(), getMenuItems());
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        handler = new CountHandler(getActivity().getContentResolver());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("refresh_new_news_feed_count");
        filter.addAction("refresh_new_message_count");
        filter.addAction("refresh_new_notification_count");
        // Sent by BaseActivity each time the menu opens.
        filter.addAction("refresh_new_feedback_count");
        getActivity().registerReceiver(countReceiver, filter);
        refreshCounts();
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(countReceiver);
        super.onPause();
    }

    private boolean isRepMenu() {
        return !Profile.Role.ROLE_MANAGER.equals(role) && !Profile.Role.ROLE_ASSISTANT.equals(role)
                && !Profile.Role.ROLE_ADMIN.equals(role);
    }

    private ArrayList<SlidingMenuItem> getMenuItems() {
        ArrayList<SlidingMenuItem> items = new ArrayList<SlidingMenuItem>();
        if (Profile.Role.ROLE_ADMIN.equals(role)) {
            add(items, R.id.menu_item_dashboard, R.string.menu_masquerade, R.drawable.ic_menu_masquerade);
        } else {
            add(items, R.id.menu_item_dashboard, R.string.menu_dashboard, R.drawable.ic_menu_dashboard);
            add(items, R.id.menu_item_news_feed, R.string.menu_news_feed, R.drawable.ic_menu_news_feed);
            add(items, R.id.menu_item_messages, R.string.menu_messages, R.drawable.ic_menu_messages);
            add(items, R.id.menu_item_notification, R.string.menu_notifications, R.drawable.ic_menu_notifications);
            items.add(new SlidingMenuItem(0, "", 0));
            if (isRepMenu()) {
                add(items, R.id.menu_item_build_list, R.string.menu_build_list, R.drawable.ic_menu_build_list);
                add(items, R.id.menu_item_source_list, R.string.menu_source_list, R.drawable.ic_menu_source_list);
                add(items, R.id.menu_item_lead_list, R.string.menu_lead_list, R.drawable.ic_menu_lead_list);
                add(items, R.id.menu_item_call_list, R.string.menu_call_list, R.drawable.ic_menu_call_list);
                add(items, R.id.menu_item_demo_list, R.string.menu_demo_list, R.drawable.ic_menu_demo_list);
                add(items, R.id.menu_item_plan_week, R.string.menu_plan_week, R.drawable.ic_menu_plan_week);
                add(items, R.id.menu_item_week_report, R.string.menu_week_report, R.drawable.ic_menu_week_report);
                add(items, R.id.menu_item_personal_recruits, R.string.menu_personal_recruits, R.drawable.ic_menu_personal_recruits);
            } else {
                add(items, R.id.menu_item_pdi, R.string.menu_pdi, R.drawable.ic_menu_pdi);
                add(items, R.id.menu_item_demos_today, R.string.menu_demos_today, R.drawable.ic_menu_demos_today);
                add(items, R.id.menu_item_base_pay, R.string.menu_base_pay, R.drawable.ic_menu_base_pay);
                add(items, R.id.menu_item_plan_week, R.string.menu_plan_week, R.drawable.ic_menu_plan_week);
            }
            add(items, R.id.menu_item_profile, R.string.menu_profile, R.drawable.ic_menu_profile);
            add(items, R.id.menu_item_search, R.string.menu_search, R.drawable.ic_menu_search);
            add(items, R.id.menu_item_facebook, R.string.facebook, R.drawable.ic_sourcebig_facebook_default);
            items.add(new SlidingMenuItem(0, "", 0));
            add(items, R.id.menu_item_feedback, R.string.menu_feedback, R.drawable.ic_menu_feedback);
            // An admin who masquerades as this user can go back to the admin session.
            if (PreferencesManager.getInstance().getBoolean("LOGGED_AS_ADMIN", false)) {
                add(items, R.id.menu_item_back_to_admin, R.string.menu_back_to_admin, R.drawable.ic_menu_masquerade);
            }
        }
        add(items, R.id.menu_item_logout, R.string.menu_logout, R.drawable.ic_menu_logout);
        return items;
    }

    private void add(ArrayList<SlidingMenuItem> items, int itemId, int nameResId, int imageResId) {
        items.add(new SlidingMenuItem(itemId, getString(nameResId), imageResId));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int itemId = adapter.getItem(position).getItemId();
        switch (itemId) {
            case 0:
                // separator
                break;
            case R.id.menu_item_search:
                startActivity(new Intent(getActivity(), MenuSearchActivity.class)
                        .putExtra(MenuSearchActivity.KEY_USER_ROLE, role));
                break;
            case R.id.menu_item_feedback:
                // Without a loaded office the office is requested first; MainActivity opens the
                // inbox when the reply tagged "app_feedback" arrives.
                SharedPreferences.Editor editor = getActivity().getSharedPreferences(
                        "com.atlassian.jconnect.droid.persistence.IssuePersister", Context.MODE_PRIVATE).edit();
                boolean loaded = UIUtils.putProfileData(editor, (BaseActivity) getActivity(), FEEDBACK_TAG);
                editor.commit();
                if (loaded) {
                    startActivity(Api.viewFeedbackInboxIntent(getActivity()));
                }
                break;
            case R.id.menu_item_logout:
                PreferencesManager.getInstance().remove("LOGGED_AS_ADMIN");
                PreferencesManager.getInstance().remove("ADMIN_TOKEN");
                UIUtils.doLogout(getActivity(), true);
                getActivity().finish();
                break;
            default:
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra(MainActivity.KEY_MENU_ID, itemId);
                intent.putExtra(MainActivity.KEY_ROLE, role);
                startActivity(intent);
                break;
        }
    }

    /**
     * Queries the new-item counts; each query's token is the id of the menu item it fills.
     */
    private void refreshCounts() {
        Profile profile = VectorApplication.getInstance().getProfile();
        if (handler == null || profile == null || Profile.Role.ROLE_ADMIN.equals(role)) {
            return;
        }
        boolean rep = isRepMenu();
        String repRole = Profile.Role.ROLE_REP.toString();
        // Reps and trainees see shared feed items only.
        handler.startQuery(R.id.menu_item_news_feed, null, NewsfeedDbSchema.CONTENT_URI_NEWS_FEED_NEW_COUNT, null,
                rep ? Table.NEWS_FEED.getName() + "." + NewsfeedDbSchema.Columns.SHARED + "=1" : null, null, null);
        // A rep counts the unread messages of his own thread; a manager those sent by reps.
        String unread = MessageDbSchema.Columns.MESSAGE_READ + "=0 and " + MessageDbSchema.Columns.DELETED + "<>1 and ";
        if (rep) {
            handler.startQuery(R.id.menu_item_messages, null, MessageDbSchema.CONTENT_URI, new String[] {"count(*)"},
                    unread + MessageDbSchema.Columns.PROFILE_ID + "<>? and " + MessageDbSchema.Columns.TO_PROFILE_ID + "=?",
                    new String[] {profile.getProfileId(), profile.getProfileId()}, null);
        } else {
            handler.startQuery(R.id.menu_item_messages, null, MessageDbSchema.CONTENT_URI, new String[] {"count(*)"},
                    unread + MessageDbSchema.Columns.SENDER_ROLE + "=?", new String[] {repRole}, null);
        }
        handler.startQuery(R.id.menu_item_notification, null, NotificationDbSchema.CONTENT_URI, new String[] {"count(*)"},
                NotificationDbSchema.Columns.RECEIVER_ROLE + "=? and " + NotificationDbSchema.Columns.NOTIFICATION_READ
                        + "=0 and " + NotificationDbSchema.Columns.DELETED + "=0",
                new String[] {rep ? repRole : Profile.Role.ROLE_MANAGER.toString()}, null);
    }

    class CountHandler extends AsyncQueryHandler {

        CountHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            if (cursor == null) {
                return;
            }
            SlidingMenuItem item = adapter.getItemById(token);
            if (item != null && cursor.moveToFirst()) {
                item.setNewItemsCount(cursor.getInt(0));
                adapter.notifyDataSetChanged();
            }
            cursor.close();
        }
    }
}

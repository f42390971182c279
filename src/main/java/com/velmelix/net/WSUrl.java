/*
 * Holds the REST endpoint addresses as string constants built from configured base URLs, plus
 * integer IDs for some of them. The static block registers twenty of those addresses in the urls
 * map against their IDs, and matchUrl looks a URL up there to return its ID, or -1 when the URL is
 * not registered. Many addresses contain format placeholders such as %s or %d. The map stores
 * these templates unfilled, so only an identical string matches.
 */
package com.velmelix.net;

import com.velmelix.aeva.Config;

import java.util.HashMap;

/**
 * Contains url-pathes to the REST web-services, needed to avoid
 * the constant building of strings using part of an url.
 * We use set of defined constants instead.
 */
public final class WSUrl {
    // Traines data
    public static final int TRAINEE_FIRST_LOGIN_ID = 10;
    /**
     * The IDs are plain tags and are not ordered by group. They run 10 to 19 and 21 to 30, with 20
     * unused, and each value is distinct, so matchUrl can tell the registered endpoints apart.
     */
    public static final int TRAINEE_LOGIN_ID = 15;
    public static final int TRAINEE_CHANGE_PASSWORD_ID = 11;

    // Login data
    public static final int LOGIN_ID = 12;

    // Profile data
    public static final int PROFILE_ID = 13;
    public static final int BATCH_PROCESSING_ID = 14;
    public static final int UPLOAD_PROFILE_PHOTO_ID = 16;
    public static final int PROFILE_EMAILS_ID = 17;
    public static final int PHONE_NUMBERS_ID = 18;
    public static final int OFFICE_ID = 19;
    public static final int CREATE_MESSAGE_ID = 21;
    public static final int MESSAGES_ID = 22;
    public static final int NEWS_FEED_ID = 23;
    public static final int DEMO_FOR_WEEK_ID = 24;

    public static final int AVERAGE_PERFORMANCE_METRIC_ID = 25;
    public static final int SALES_LEVEL_COMMISSIONS_BY_FILTER_ID = 26;
    /**
     * Pairs with ZIP_SEARCH, which is a template, so matchUrl returns 27 only for the literal
     * string that still holds "%s".
     */
    public static final int ZIP_SEARCH_ID = 27;

    //masquerade
    public static final int MASQUERADE_PROFILE_INFO_ID = 28;
    public static final int MASQUERADE_PROFILE_TOKEN_ID = 29;
    /**
     * Each of the three masquerade IDs is registered against a URL template with one %s
     * placeholder.
     */
    public static final int MASQUERADE_PROFILE_INFO_WITH_RECRUIT_ID_ID = 30;

    // Traines data
    public static final String TRAINEE_FIRST_LOGIN = Config.WEB_SERVICE_URL + "public/1.0/traineeFirstLogin.json";
    /**
     * Each address is computed once, when WSUrl is initialized, by appending its path to
     * Config.WEB_SERVICE_URL. It is not rebuilt afterwards.
     */
    public static final String TRAINEE_LOGIN = Config.WEB_SERVICE_URL + "public/1.0/traineeLogin.json";
    public static final String TRAINEE_CHANGE_PASSWORD = Config.WEB_SERVICE_URL + "public/1.0/setTraineePassword.json";

    // Login data
    public static final String LOGIN = Config.WEB_SERVICE_URL + "public/1.0/login.json";

    // Profile data
    public static final String PROFILE = Config.WEB_SERVICE_URL + "api/1.0/profile.json";
    public static final String BATCH_PROCESSING = Config.WEB_SERVICE_URL + "api/1.0/batchProcess.json";
    /**
     * MOBILE_VERSION and all the SYNC_* addresses below have no ID and are not put into urls, so
     * matchUrl returns -1 for them.
     */
    public static final String MOBILE_VERSION = Config.WEB_SERVICE_URL + "public/1.0/mobileVersion.json";
    public static final String SYNC_GET = Config.WEB_SERVICE_URL + "api/1.0/getchangesfromtimestamp%s.json";
    public static final String SYNC_FIXED_ENTITY_GET = Config.WEB_SERVICE_URL + "api/1.0/startSyncFixedEntitySize%s.json";
    public static final String SYNC_FIXED_ENTITY_GET_FROM_DATE = Config.WEB_SERVICE_URL + "api/1.0/startSyncFixedEntitySizeFromDate%s.json";
    public static final String SYNC_FIXED_PAGE_GET = Config.WEB_SERVICE_URL + "api/1.0/startSyncFixedPageSize%s.json";
    /**
     * The only template that uses %d rather than %s, so its page argument must be an integer type
     * when it is formatted.
     */
    public static final String SYNC_GET_PAGE = Config.WEB_SERVICE_URL + "api/1.0/getSyncPage/%d.json";
    public static final String SYNC_COMPLETE = Config.WEB_SERVICE_URL + "api/1.0/syncComplete.json";

    public static final String UPLOAD_PROFILE_PHOTO = Config.WEB_SERVICE_URL + "api/1.0/uploadProfilePhoto.json";
    public static final String PROFILE_EMAILS = Config.WEB_SERVICE_URL + "api/1.0/profile/emails.json";
    public static final String PHONE_NUMBERS = Config.WEB_SERVICE_URL + "api/1.0/profile/phoneNumbers.json";
    public static final String OFFICE = Config.WEB_SERVICE_URL + "api/1.0/office.json";

    /**
     * Takes two %s arguments in order. The first one is spliced inside the segment
     * "collated%sactivityreport", so it becomes part of that word rather than a separate path
     * segment.
     */
    public static final String COLLATED_REPORT_WEEK_DAILY = Config.WEB_SERVICE_URL + "api/1.0/collated%sactivityreport/this-week-daily/%s.json";

    /**
     * These profile-scoped templates each take one %s argument, and none of them is registered in
     * urls.
     */
    public static final String PROFILE_BY_ID = Config.WEB_SERVICE_URL + "api/1.0/profile/%s.json";
    public static final String NOTES_BY_PROFILE_ID = Config.WEB_SERVICE_URL + "api/1.0/profile/notes/%s.json";
    public static final String MESSAGES_BY_PROFILE_ID = Config.WEB_SERVICE_URL + "api/1.0/message/profile/%s.json";
    public static final String NOTIFICATIONS_BY_PROFILE_ID = Config.WEB_SERVICE_URL + "api/1.0/notifications/profile/%s.json";
    public static final String WEEK_GOAL_BY_PROFILE_ID = Config.WEB_SERVICE_URL + "api/1.0/repweeklycpogoal/profile/%s.json";
    public static final String WEEK_REPS_GOAL_BY_OFFICE_ID = Config.WEB_SERVICE_URL + "api/1.0/repweeklycpogoalsumm/%s.json";
    public static final String WEEK_OFFICE_GOAL = Config.WEB_SERVICE_URL + "api/1.0/officeweeklycpogoal/currentweek.json";
    public static final String CREATE_MESSAGE = Config.WEB_SERVICE_URL + "api/1.0/message.json";
    public static final String IMPORT_REP = Config.WEB_SERVICE_URL + "api/1.0/importinactiveprofile/%s.json";
    /**
     * Takes three %s arguments, which fill the path segments after "setactive" from left to right.
     */
    public static final String ACTIVATE_REP = Config.WEB_SERVICE_URL + "api/1.0/profile/setactive/%s/%s/%s.json";
    public static final String MESSAGES = Config.WEB_SERVICE_URL + "api/1.0/messages.json";
    public static final String NEWS_FEED = Config.WEB_SERVICE_URL + "api/1.0/feeds.json";
    public static final String ZIP_SEARCH = Config.WEB_SERVICE_URL + "api/1.0/searchzipcode/%s.json";
    /**
     * Takes two %s arguments. Because it is registered in its unfilled form, matchUrl maps only
     * this exact template string to DEMO_FOR_WEEK_ID (24).
     */
    public static final String GET_DEMO_FOR_WEEK = Config.WEB_SERVICE_URL + "api/1.0/demo/%s/%s.json";

    // Initial List data
    public static final String COMPLETE_INITIAL_NAMES_LIST = Config.WEB_SERVICE_URL + "api/1.0/profile/completeinitialnamesList.json";
    // General
    public static final String COMPLETE_PROFILE_SETUP = Config.WEB_SERVICE_URL + "api/1.0/profile/completeprofilesetup.json";
    // Average Performance metrics url.
    public static final String AVERAGE_PERFORMANCE_METRIC = Config.WEB_SERVICE_URL + "api/1.0/averageperfmetrics.json";
    public static final String SALES_LEVEL_COMMISSIONS_BY_FILTER = Config.WEB_SERVICE_URL + "api/1.0/saleslevelcommissionsByFilter.json";
    public static final String REGISTER_DEVICE = Config.WEB_SERVICE_URL + "api/1.0/profile/setdeviceid/%s.json";
    /**
     * These two addresses are built on Config.PR_WEB_SERVICE_URL rather than WEB_SERVICE_URL.
     * Their paths begin with '/', so the joined result depends on how that base ends.
     */
    public static final String GET_RECRUIT = Config.PR_WEB_SERVICE_URL + "/rest/pr/v1.1/getRecruit.rest";
    public static final String PROCESS_DATA = Config.PR_WEB_SERVICE_URL + "/rest/pr/v1.1/processData.rest";


    //masquerade
    public static final String MASQUERADE_PROFILE_INFO = Config.WEB_SERVICE_URL + "api/1.0/masquerade/profile/%s.json";
    public static final String MASQUERADE_PROFILE_TOKEN = Config.WEB_SERVICE_URL + "api/1.0/masquerade/profile/%s/token.json";
    public static final String MASQUERADE_PROFILE_INFO_WITH_RECRUIT_ID = Config.WEB_SERVICE_URL + "api/1.0/masquerade/profile/recruitId/%s.json";
    /**
     * Has no matching ID constant and is not registered, so matchUrl returns -1 for it.
     */
    public static final String MASQUERADE_PROFILE_INFO_WITH_QUERY = Config.WEB_SERVICE_URL + "api/1.0/masquerade/profile/queryNumber/%s.json";


    /**
     * Keys are full address strings and values are their IDs. It is declared after every address
     * constant, and static initializers run in textual order, so the block below sees all the keys
     * already assigned.
     */
    public static final HashMap<String, Integer> urls;


    static {
        urls = new HashMap<String, Integer>();

        // Adds twenty entries, one per ID constant. All the keys are different strings, so no put
        // overwrites an earlier one.
        urls.put(TRAINEE_FIRST_LOGIN, TRAINEE_FIRST_LOGIN_ID);
        urls.put(TRAINEE_LOGIN, TRAINEE_LOGIN_ID);
        urls.put(TRAINEE_CHANGE_PASSWORD, TRAINEE_CHANGE_PASSWORD_ID);

        urls.put(PROFILE, PROFILE_ID);
        urls.put(LOGIN, LOGIN_ID);
        urls.put(UPLOAD_PROFILE_PHOTO, UPLOAD_PROFILE_PHOTO_ID);
        urls.put(PROFILE_EMAILS, PROFILE_EMAILS_ID);
        urls.put(PHONE_NUMBERS, PHONE_NUMBERS_ID);
        urls.put(BATCH_PROCESSING, BATCH_PROCESSING_ID);
        urls.put(OFFICE, OFFICE_ID);
        urls.put(CREATE_MESSAGE, CREATE_MESSAGE_ID);
        urls.put(MESSAGES, MESSAGES_ID);
        urls.put(NEWS_FEED, NEWS_FEED_ID);
        urls.put(GET_DEMO_FOR_WEEK, DEMO_FOR_WEEK_ID);
        urls.put(AVERAGE_PERFORMANCE_METRIC, AVERAGE_PERFORMANCE_METRIC_ID);
        urls.put(SALES_LEVEL_COMMISSIONS_BY_FILTER, SALES_LEVEL_COMMISSIONS_BY_FILTER_ID);
        urls.put(ZIP_SEARCH, ZIP_SEARCH_ID);
        urls.put(MASQUERADE_PROFILE_INFO, MASQUERADE_PROFILE_INFO_ID);
        urls.put(MASQUERADE_PROFILE_TOKEN, MASQUERADE_PROFILE_TOKEN_ID);
        urls.put(MASQUERADE_PROFILE_INFO_WITH_RECRUIT_ID, MASQUERADE_PROFILE_INFO_WITH_RECRUIT_ID_ID);

    }


    /**
     * Matches any web-service url, which exists in the WSUrl file.
     *
     * @param url
     * @return id of any of declared web-service url.
     */
    public static int matchUrl(String url) {
        // The -1 start value is always replaced by the lookup result in the condition below.
        Integer matchedId = -1;
        // HashMap.get uses exact String equality. A filled-in template or an address with an added
        // query string therefore returns null here, for example matchUrl(LOGIN) gives 12 but
        // matchUrl(LOGIN + "?a=1") gives -1.
        if ((matchedId = urls.get(url)) == null) {
            matchedId = -1;
        }
        // The Integer is unboxed on return. By this point it is never null.
        return matchedId;
    }


}

/*
 * Serves as the app-wide singleton, holding device details, the user's profile, performance
 * averages, the office and a visibility flag. The profile and the metric are cached in fields and
 * saved as JSON in preferences, and each is loaded lazily on first read. The office is read from a
 * content provider using the profile's office id, and it sets the time zone used for office-time
 * calendars and date formats. getInstance returns the object only after onCreate has run.
 */
package com.velmelix.aeva;

import android.app.Application;
import android.database.Cursor;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.atlassian.jconnect.droid.Api;
import com.velmelix.db.OfficeDbSchema;
import com.velmelix.db.entity.AveragePerformanceMetric;
import com.velmelix.db.entity.Office;
import com.velmelix.db.entity.Profile;
import com.velmelix.net.GsonWrapper;
import com.velmelix.utils.PreferencesManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "YOUR_ACRA_FORM_KEY", resNotifTickerText = R.string.crash_notification_title, resNotifTitle = R.string.crash_notification_title, resNotifText = R.string.crash_notification_text, resDialogText = R.string.crash_notification_dialog_text, resDialogEmailPrompt = R.string.crash_notification_dialog_request_user_email, mode = ReportingInteractionMode.SILENT)
public class VectorApplication extends Application {

    private static VectorApplication instance;

    private static final String PROFILE = "key_profile";
    private static final String AVERAGE_PERFORMANCE_METRIC = "key_average_performance_metric";

    protected String deviceId;
    protected int deviceApiNumber;
    protected String deviceType;
    protected Profile profile;
    private Office office;
    protected AveragePerformanceMetric averagePerformanceMetric;


    @Override
    public void onCreate() {
        // Calls Api.init only when Config.ACRA_ENABLED is set, and does so before super.onCreate.
        initACRA();
        super.onCreate();
        // From here on, getInstance returns this object; before this it returns null.
        instance = this;
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceApiNumber = Build.VERSION.SDK_INT;
        deviceType = "android";
    }

    protected void initACRA() {
        if (Config.ACRA_ENABLED) {
            Api.init(this);
        }
    }


    public static VectorApplication getInstance() {

        return instance;

    }

    public String getDeviceId_2() {

        return deviceId;

    }

    public String getDeviceApiNumber() {

        return String.valueOf(deviceApiNumber);

    }

    public String getDeviceType() {

        return deviceType;

    }

    public Profile getProfile() {

        if (profile == null) {
            // The default "{}" makes Gson build a Profile with default fields when nothing is
            // stored.
            String profileString = PreferencesManager.getInstance().getString(PROFILE, "{}");
            profile = GsonWrapper.getGson().fromJson(profileString, Profile.class);
        }

        if (profile == null) {
            // A Profile returned from this branch is not cached, so changes made to it are not
            // kept.
            return new Profile();
        } else {
            return profile;
        }
    }

    public boolean getIsCanada() {
        // Called only so the profile field is loaded; the method then reads the field directly and
        // returns true only when the company number equals the fixed code.
        getProfile();
        return "00005".equals(profile.getCompanyNumber());
    }

    public void setProfile(Profile profile) {

        String photoUri = null;
        if (this.profile != null) {
            photoUri = this.profile.getPhotoS3Uri();
        }
        this.profile = profile;
        // Keeps the earlier photo URI when the new profile has none. For example, if the stored
        // profile has photo "p" and the new one has null, the result keeps "p".
        if (profile.getPhotoS3Uri() == null && photoUri != null) {
            this.profile.setPhotoS3Uri(photoUri);
        }
        String profileString = GsonWrapper.getGson().toJson(this.profile);
        PreferencesManager.getInstance().setString(PROFILE, profileString);

    }

    public void updateProfilePhotoUrl(String photoUrl) {
        getProfile().setPhotoS3Uri(photoUrl);
        // Passes the cached profile back in, so the new photo URL is written to preferences.
        setProfile(profile);
    }

    public AveragePerformanceMetric getAveragePerformanceMetric() {

        if (averagePerformanceMetric == null) {
            String metricString = PreferencesManager.getInstance().getString(AVERAGE_PERFORMANCE_METRIC, "");
            // An empty stored string skips parsing and falls through to the defaults.
            if (!TextUtils.isEmpty(metricString)) {
                averagePerformanceMetric = GsonWrapper.getGson().fromJson(metricString, AveragePerformanceMetric.class);
            }
            if (averagePerformanceMetric == null) {
                // These defaults stay in memory only and are not written to preferences unless
                // setAveragePerformanceMetric is called.
                averagePerformanceMetric = new AveragePerformanceMetric();
                //default values when nothing is stored
                averagePerformanceMetric.setCpoPerDemo(143);
                averagePerformanceMetric.setDemoPerCall(5);
                averagePerformanceMetric.setManagersCpoPerDemo(100);
            }
        }

        return averagePerformanceMetric;
    }

    public void setAveragePerformanceMetric(AveragePerformanceMetric averagePerformanceMetric) {
        String metricString = GsonWrapper.getGson().toJson(averagePerformanceMetric);
        // The value is saved to preferences before the in-memory field is replaced.
        PreferencesManager.getInstance().setString(AVERAGE_PERFORMANCE_METRIC, metricString);
        this.averagePerformanceMetric = averagePerformanceMetric;
    }

    public Office getOffice() {
        if (office == null) {

            // Looks up the office row whose id matches the profile's office id.
            Cursor c = getContentResolver().query(OfficeDbSchema.CONTENT_URI, OfficeDbSchema.Query.PROJECTION, OfficeDbSchema.Columns.ID + "=?", new String[]{getProfile().getOfficeId()}, null);

            if (c != null) {
                // The office is cached only when a row is found; otherwise it stays null, and the
                // next call queries again.
                if (c.getCount() > 0) {
                    office = Office.fromCursor(c);
                }
                c.close();
            }
        }
        return office;
    }

    public void updateOffice() {
        // Clearing the cache first makes getOffice query the provider again.
        office = null;
        getOffice();
    }

    public Calendar getCalendarInOfficeTime() {
        Calendar result;
        Office office = getOffice();

        if (office == null) {
            result = Calendar.getInstance();
        } else {
            // Java's TimeZone.getTimeZone returns GMT for an unknown id. When there is no office,
            // the branch above uses the device's default time zone.
            result = Calendar.getInstance(TimeZone.getTimeZone(office.getTimeZone()));
        }

        return result;
    }

    public SimpleDateFormat getDateFormatInOfficeTime(String format, Locale locale) {
        // A new formatter is built on each call, and giving it the office calendar makes its
        // output use the office time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, locale);
        dateFormat.setCalendar(getCalendarInOfficeTime());
        return dateFormat;
    }

    /**
     * Static and written only by activityResumed and activityPaused, so it reflects the last of
     * those calls made.
     */
    private static boolean activityVisible;

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }


}

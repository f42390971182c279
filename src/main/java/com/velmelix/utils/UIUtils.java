/*
 * Static helpers for an Android app: toasts, keyboard control, version strings, unit and
 * arithmetic conversions, weekday mapping, location choice, logout and date formatting. The class
 * keeps no mutable state of its own. Shared state lives in the VectorApplication,
 * PreferencesManager and DatabaseHelper singletons it reads and writes. Network work is only built
 * here as BaseOperation requests handed to a BaseActivity. Weekdays use two numberings: Calendar
 * constants, and a Tuesday-first index from 0 to 6 that matches DAY_NAMES_ARRAY, converted by
 * getDayNumber and fromAevaDayToCalendar.
 */
package com.velmelix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.velmelix.aeva.BaseActivity;
import com.velmelix.aeva.LoginActivity;
import com.velmelix.aeva.R;
import com.velmelix.aeva.VectorApplication;
import com.velmelix.db.DatabaseHelper;
import com.velmelix.db.entity.Office;
import com.velmelix.db.entity.Profile;
import com.velmelix.dialog.ErrorDialog;
import com.velmelix.helpers.MobileVersionHelper;
import com.velmelix.net.BaseOperation;
import com.velmelix.net.WSUrl;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class UIUtils {

    private static final String TAG = "UIUtils";
    public static final long ONE_SECOND = 1000;
    /**
     * SECONDS, MINUTES and HOURS are counts of units, not millisecond durations, unlike the ONE_*
     * constants.
     */
    public static final long SECONDS = 60;
    public static final long ONE_MINUTE = ONE_SECOND * 60;
    public static final long MINUTES = 60;
    public static final long ONE_HOUR = ONE_MINUTE * 60;
    public static final long HOURS = 24;
    public static final long ONE_DAY = ONE_HOUR * 24;

    /**
     * Index order matches getDayNumber, so Tuesday is 0 and Monday is 6, not Calendar order.
     */
    public final static String[] DAY_NAMES_ARRAY = {"TUE", "WED", "THU", "FRI", "SAT", "SUN", "MON"};

    /**
     * 7 × 86,400,000 = 604,800,000 ms.
     */
    public static final long ONE_WEEK = ONE_DAY * 7;

    /**
     * 2 × 60,000 = 120,000 ms; getLastBestLocation treats any fix older than this as expired.
     */
    public static final long TIME_TO_EXPIRE_GPS_LOCATION = 2 * ONE_MINUTE;

    public static final String WS_APP_VERSION_QUERY_TAG = "WS_APP_VERSION_QUERY";

    /**
     * Every toast helper silently does nothing when the context is null.
     */
    public static void showSimpleToastCenter(Context c, int resourceId) {
        if (c != null) {
            Toast toast = Toast.makeText(c, resourceId, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    public static void showSimpleToast(Context c, int resourceId) {
        if (c != null) {
            Toast toast = Toast.makeText(c, resourceId, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.show();
        }
    }

    public static void showSimpleToast(Context c, int resourceId, int duration) {
        if (c != null) {
            Toast toast = Toast.makeText(c, resourceId, duration);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.show();
        }
    }

    /**
     * Despite the parameter name, this overload shows the literal text; a null string shows
     * nothing.
     */
    public static void showSimpleToast(Context c, String resourceId) {
        if (c != null && resourceId != null) {
            Toast toast = Toast.makeText(c, resourceId, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.show();
        }
    }

    public static void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

    public static void showSoftKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput toggles, so calling this while the keyboard is already visible can hide
        // it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public static String getAppVersion(Context context) {
        return getAppVersion(context, false);
    }

    /**
     * Returns "" if the package lookup fails; with includeBuildNumber a versionName "1.2" and
     * versionCode 34 give "1.2(34)".
     */
    public static String getAppVersion(Context c, boolean includeBuildNumber) {
        String curent_version = "";

        try {
            curent_version = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
            if (includeBuildNumber) {
                curent_version += "(" + getCodeVersion(c) + ")";
            }
        } catch (Exception e) {
            L.e(TAG, "Error get app version");
        }

        return curent_version;
    }

    public static String getCodeVersion(Context c) {
        String curent_version = "";

        try {
            curent_version = String.valueOf(c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode);
        } catch (Exception e) {
            L.e(TAG, "Error get code version");
        }
        return curent_version;
    }

    /**
     * Yields the same string as getAppVersion(context, true).
     */
    public static String getVersionFull(Context context) {
        return getAppVersion(context) + "(" + getCodeVersion(context) + ")";
    }

    public static int getDpFromPx(Context context, int pixel) {
        float dpi = context.getResources().getDisplayMetrics().density;
        // The cast truncates: at density 2.0, 25 px gives 12.5, returned as 12 dp.
        return (int) (pixel / dpi);
    }

    public static int getPxFromDp(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Truncates too: 3 dp at density 1.5 gives 4.5, returned as 4 px.
        return (int) (dp * scale);
    }

    public static long divWithRoundUp(int dividend, int divisor) {
        // A zero divisor yields 0 instead of throwing.
        double calculated = (divisor != 0) ? (double) dividend / divisor : 0;
        // StrictMath.round rounds to the nearest integer with halves going up: 7/2 = 3.5 gives 4,
        // 5/3 gives 2, and -7/2 = -3.5 gives -3.
        return StrictMath.round(calculated);
    }

    public static double divWithRoundUp(int dividend, int divisor, int decimalsPrecision) {
        double calculated = (divisor != 0) ? (double) dividend / divisor : 0;
        // RoundingMode.UP rounds away from zero at the given scale, so 10/3 with precision 2 gives
        // 3.34, not 3.33.
        BigDecimal bd = new BigDecimal(calculated).setScale(decimalsPrecision, RoundingMode.UP);
        return bd.doubleValue();
    }

    public static int gcd(int p, int q) {
        // Euclid's algorithm by recursion: gcd(12, 18) → gcd(18, 12) → gcd(12, 6) → gcd(6, 0) = 6.
        if (q == 0) return p;
        else return gcd(q, p % q);
    }

    /**
     * The flag selects free (1), used (2) or total (3) JVM heap bytes; any other flag returns 0.
     */
    public static long getMemorySize(int flag) {
        try {
            Runtime info = Runtime.getRuntime();

            switch (flag) {
                case 1: // Free Memory
                    return (info.freeMemory());

                case 2: // Used Memory
                    return (info.totalMemory() - info.freeMemory());

                case 3: // Total Memory
                    return (info.totalMemory());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (0);
    }

    public static boolean isOnline(Context context) {
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // Counts a connection still being set up as online; a null context or no active
            // network gives false.
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                return true;
            }
        }
        return false;
    }

    public static String formatAmount(int number) {
        // The pattern comes from the default locale; only the grouping separator is forced to a
        // comma, so 1234567 gives "1,234,567" where groups are three digits.
        DecimalFormat decimalFormat = new DecimalFormat();
        DecimalFormatSymbols decimalFormateSymbol = new DecimalFormatSymbols();
        decimalFormateSymbol.setGroupingSeparator(',');
        decimalFormat.setDecimalFormatSymbols(decimalFormateSymbol);
        return decimalFormat.format(number);
    }

    public static void setFakeAlpha(View view, float alpha) {
        // A zero-length animation from alpha to alpha with fillAfter keeps the faded look after it
        // ends, without changing the view's own alpha property.
        AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, alpha);
        alphaAnimation.setDuration(0);
        alphaAnimation.setFillAfter(true);
        view.startAnimation(alphaAnimation);
    }

    public static void unSetFakeAlpha(View view) {
        // Clearing the animation drops the fill-after effect and restores full opacity.
        view.clearAnimation();
    }

    public static int getDayNumber(int dayNumberCalendar) {
        int dayNumberAeva = 0;
        // A value that is not a Calendar weekday falls through and returns 0, the Tuesday index.
        switch (dayNumberCalendar) {
            case Calendar.MONDAY:
                dayNumberAeva = 6;
                break;
            case Calendar.TUESDAY:
                dayNumberAeva = 0;
                break;
            case Calendar.WEDNESDAY:
                dayNumberAeva = 1;
                break;
            case Calendar.THURSDAY:
                dayNumberAeva = 2;
                break;
            case Calendar.FRIDAY:
                dayNumberAeva = 3;
                break;
            case Calendar.SATURDAY:
                dayNumberAeva = 4;
                break;
            case Calendar.SUNDAY:
                dayNumberAeva = 5;
                break;
        }
        return dayNumberAeva;
    }

    public static int fromAevaDayToCalendar(int dayNumberAeva) {
        // Calendar numbers Sunday as 1 and Saturday as 7, so the shifted value wraps: Sunday index
        // 5 → 8 → 1, Monday 6 → 9 → 2, Saturday 4 → 7 stays. Inputs outside 0..6 are not checked.
        int dayNumberCalendar = dayNumberAeva + 3; // tue(0)=>Calendar.TUESDAY(3) ... mon(6)=>Calendar.MONDAY(2)
        if (dayNumberCalendar > 7) {
            dayNumberCalendar -= 7;
        }
        return dayNumberCalendar;
    }

    public static String getNumbersOnly(CharSequence inputStr) {
        // Strips every non-digit character, so "(555) 12-3" gives "555123".
        return inputStr.toString().replaceAll("[^0-9]", "");
    }

    /**
     * isTrue and isFalse both treat null as false.
     */
    public static boolean isTrue(Boolean value) {
        return value != null && value == Boolean.TRUE;
    }

    public static boolean isFalse(Boolean value) {
        return value == null || value == Boolean.FALSE;
    }

    /**
     * Writes the cached profile and office into the caller's editor but never commits it; the
     * caller must apply or commit. Returns true only when the office was already cached. Otherwise
     * it sends a GET for the office with the caller's tag, writes an empty office entry and
     * returns false.
     */
    public static boolean putProfileData(SharedPreferences.Editor editor, BaseActivity baseActivity, String tag) {
        boolean profileLoaded = false;
        Profile profile = VectorApplication.getInstance().getProfile();
        Office office = VectorApplication.getInstance().getOffice();
        editor.putString("profileRepNumber", profile.getRepNumber());
        editor.putString("profileRecruitId", profile.getRecruitID());
        editor.putString("profileFullName", profile.getFullName());

        if (office == null) {
            BaseOperation profileOperation = new BaseOperation();
            profileOperation.setUrl(WSUrl.OFFICE);
            profileOperation.setMethod(BaseOperation.Method.GET);
            profileOperation.setTag(tag);
            baseActivity.sendNetworkOperation(profileOperation);
            editor.putString("officeOffice", "");
        } else {
            // Stored as "name (number)", for example "North (12)".
            editor.putString("officeOffice", office.getName().concat(" (").concat(office.getOfficeNumber()).concat(")"));
            profileLoaded = true;
        }
        return profileLoaded;
    }

    public static void queryWSAppVersion(BaseActivity baseActivity) {
        BaseOperation operation = new BaseOperation();
        operation.setUrl(WSUrl.MOBILE_VERSION);
        operation.setMethod(BaseOperation.Method.GET);
        // The tag is the public constant above, so code handling replies can tell this request
        // apart.
        operation.setTag(WS_APP_VERSION_QUERY_TAG);
        baseActivity.sendNetworkOperation(operation);
    }

    public enum AppVersionStates {
        UP_TO_DATE, ONE_BEHIND, MORE_THAN_ONE_BEHIND
    }

    public static final String LAST_VERSION_ALERT_KEY = "LAST_VERSION_ALERT";

    /**
     * Returns the state from MobileVersionHelper unchanged. The alerting here is only a side
     * effect.
     */
    public static AppVersionStates checkAppVersion(Activity activity) {
        MobileVersionHelper helper = new MobileVersionHelper();
        AppVersionStates checkedVersion = helper.getVersionState(activity);

        if (checkedVersion != UIUtils.AppVersionStates.UP_TO_DATE && activity != null) {
            String errorMessage = "";
            long lastAlert = PreferencesManager.getInstance().getLong(LAST_VERSION_ALERT_KEY, 0);
            long currentTime = System.currentTimeMillis();
            // True once more than a day has passed since the stored alert time; with no stored
            // time the default 0 makes it true.
            boolean expiredLastAlert = lastAlert + UIUtils.ONE_DAY < currentTime;

            // Being one version behind alerts at most once per day, for example not again 23 hours
            // after the last alert. Being more than one behind alerts on every call.
            if ((checkedVersion == UIUtils.AppVersionStates.ONE_BEHIND && expiredLastAlert) || checkedVersion == UIUtils.AppVersionStates.MORE_THAN_ONE_BEHIND) {
                if (checkedVersion == UIUtils.AppVersionStates.ONE_BEHIND) {
                    errorMessage = activity.getString(R.string.app_version_one_behind);
                } else if (checkedVersion == UIUtils.AppVersionStates.MORE_THAN_ONE_BEHIND) {
                    errorMessage = activity.getString(R.string.app_version_more_than_one_behind);
                }
                // The timestamp is saved before building the dialog, so the daily limit starts
                // from this alert.
                PreferencesManager.getInstance().setLong(LAST_VERSION_ALERT_KEY, currentTime);
                // Message strings are read as HTML through Html.fromHtml.
                ErrorDialog errorDialog = new ErrorDialog(activity, activity.getString(R.string.app_version_old_title), Html.fromHtml(errorMessage));
            }
        }
        return checkedVersion;
    }

    public static void showErrorMessage(Activity activity, String title, String errorMessage) {
        ErrorDialog errorDialog = new ErrorDialog(activity, title, Html.fromHtml(errorMessage));
    }

    /**
     * Picks the newer of the two last-known fixes; a missing fix counts as time 0.
     */
    public static Location getLastBestLocation(LocationManager mLocationManager, boolean verifyExpired) {
        Location locationGPS = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location locationNet = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        long GPSLocationTime = 0;
        long NetLocationTime = 0;

        if (locationGPS != null) {
            GPSLocationTime = locationGPS.getTime();
        }
        if (locationNet != null) {
            NetLocationTime = locationNet.getTime();
        }

        // Equal times, including both fixes missing, go to the network branch.
        if (GPSLocationTime - NetLocationTime > 0) {
            // An expired newer GPS fix returns null rather than falling back to the network fix:
            // GPS 3 minutes old and network 5 minutes old gives null.
            if (verifyExpired && GPSLocationTime + UIUtils.TIME_TO_EXPIRE_GPS_LOCATION < System.currentTimeMillis()) {
                locationGPS = null;
            }
            return locationGPS;
        } else {
            if (verifyExpired && NetLocationTime + UIUtils.TIME_TO_EXPIRE_GPS_LOCATION < System.currentTimeMillis()) {
                // The variable is reused as the result here; null means the network fix is expired
                // or absent.
                locationGPS = null;
            } else {
                locationGPS = locationNet;
            }

            return locationGPS;
        }
    }

    /**
     * Removes the sync and session preference keys, then clears the database tables before going
     * to login, so the next screen starts with no stored user data.
     */
    public static void doLogout(Context context, boolean goToLogin) {
        PreferencesManager preferencesManager = PreferencesManager.getInstance();
        preferencesManager.remove("start_sync_timestamp");
        preferencesManager.remove("end_sync_timestamp");
        preferencesManager.remove("first_sync_action");
        preferencesManager.remove("token");
        preferencesManager.remove("role");
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
        dbHelper.clearAllFieldsFromTables();

        if (goToLogin) {
            Intent loginActivityIntent = new Intent(context, LoginActivity.class);
            context.startActivity(loginActivityIntent);
        }
    }

    public static String getRoundedPercent(int totalCalled, int totalCalls, String wildcard) {
        // Float division then rounding: 2 of 3 gives 66.67 → "67" plus the wildcard, such as "%".
        // With totalCalls 0 the float result is Infinity or NaN, which round to Integer.MAX_VALUE
        // or 0.
        return String.valueOf(Math.round(totalCalled * 100f / totalCalls)) + wildcard;
    }

    public static Date getDateFromString24hFormat(String dateString) {
        // Locale.US keeps digits and separators fixed; a new formatter on each call means no
        // SimpleDateFormat instance is shared.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date = null;
        try {
            date = formatter.parse(dateString);
        } catch (ParseException e) {
            // A string that does not parse leaves the result null.
            e.printStackTrace();
        }
        return date;
    }

    public static String getFormattedDateIn24hFormat(Date dateValue) {
        // A null date gives an empty string rather than throwing.
        if (dateValue == null) {
            return "";
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            return formatter.format(dateValue);
        }
    }
}

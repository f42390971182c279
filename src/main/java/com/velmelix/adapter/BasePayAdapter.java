/*
 * A cursor adapter that lists one base-pay row per profile for a given week. newView inflates the
 * row and caches its children in a ViewHolder. For each row, bindView runs two more
 * content-provider queries: one loads the profile's base pay rate and one counts that profile's
 * qualified demos in currentWeek. It then fills the texts and a status icon and attaches a
 * calculation dialog to the info icon. formatDouble turns every amount into a dollar string.
 */
package com.velmelix.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmelix.aeva.R;
import com.velmelix.aeva.VectorApplication;
import com.velmelix.db.DemoDbSchema;
import com.velmelix.db.ProfileDbSchema;
import com.velmelix.db.Table;
import com.velmelix.db.entity.Demo;
import com.velmelix.db.entity.Profile;
import com.velmelix.db.entity.Week;
import com.velmelix.dialog.BasePayCalculation;

import java.util.Locale;

public class BasePayAdapter extends CursorAdapter {

    private LayoutInflater inflater;
    private BasePayCalculation dialog;
    private Context context;
    private Week currentWeek;

    public BasePayAdapter(Context context, Cursor c, boolean autoRequery, Week currentWeek) {
        super(context, c, autoRequery);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.currentWeek = currentWeek;
        this.context = context;
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        VectorApplication.getInstance().getProfile();

        // If no profile row matches, this empty Profile supplies the base pay amount.
        Profile basePayProfile = new Profile();
        final String profileId = cursor.getString(9);
        Cursor profileCursor = context.getContentResolver().query(ProfileDbSchema.CONTENT_URI, ProfileDbSchema.Query.PROJECTION,
                ProfileDbSchema.Columns.PROFILE_ID + "=?", new String[]{profileId}, null);
        if (profileCursor != null && profileCursor.getCount() > 0) {
            profileCursor.moveToFirst();
            basePayProfile = Profile.fromCursor(profileCursor);
        }
        if (profileCursor != null) profileCursor.close();
        // The amount is turned into its string form and parsed back to a double, then formatted,
        // e.g. 300 becomes "$300".
        final String basePayAmount = formatDouble(Double.parseDouble("" + basePayProfile.getBasePayAmount()));

        // This stays "0" when the demo query returns null or no rows.
        String numDemoQualified = "0";

        // count the qualified demos of this profile in the current week
        Cursor demoCursor = context.getContentResolver().query(DemoDbSchema.ALL_DEMO_URI, DemoDbSchema.Query.PROJECTION_ALL,
                DemoDbSchema.Columns.WEEK + "=? AND " + Table.DEMO.getName() + "." + DemoDbSchema.Columns.PROFILE_ID + "=?",
                new String[]{String.valueOf(currentWeek.getWeek()), profileId}, null);
        if (demoCursor != null && demoCursor.getCount() > 0) {
            demoCursor.moveToFirst();
            // Walks every matching row from the first and counts those whose Demo reports
            // isQualified. For example, 5 demos with 3 qualified show "3 QUALIFIED DEMOS".
            int qualifiedCount = 0;
            do {
                Demo demo = Demo.fromCursor(demoCursor);
                if (demo.isQualified()) {
                    qualifiedCount++;
                }
            } while (demoCursor.moveToNext());
            numDemoQualified = "" + qualifiedCount;
        }
        if (demoCursor != null) demoCursor.close();

        ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.name.setText((cursor.getString(10) + " " + cursor.getString(11)).toUpperCase(Locale.US));
        viewHolder.profileId = profileId;
        viewHolder.profileName = cursor.getString(10) + " " + cursor.getString(11);

        viewHolder.basePayOwned.setText(formatDouble(cursor.getDouble(5)));
        viewHolder.basePayRate.setText(basePayAmount + " BASE PAY");
        viewHolder.weekScheduled.setText(numDemoQualified + " QUALIFIED DEMOS");
        // The icons are checked in priority order. Column 6 equal to 1 shows pause, then column 8
        // equal to 1 shows edited. Otherwise column 4 picks approved when it is non-empty and the
        // disabled approved icon when it is null or empty.
        if(cursor.getInt(6) == 1) {
            viewHolder.imgStatus.setImageResource(R.drawable.ic_pay_pause);
        } else if(cursor.getInt(8) == 1) {
            viewHolder.imgStatus.setImageResource(R.drawable.ic_pay_edited);
        } else if(!TextUtils.isEmpty(cursor.getString(4))) {
            viewHolder.imgStatus.setImageResource(R.drawable.ic_pay_approved);
        } else if(TextUtils.isEmpty(cursor.getString(4))) {
            viewHolder.imgStatus.setImageResource(R.drawable.ic_pay_approved_disabled);
        }
        // A new dialog is built on every bind from this row's current values, and the click
        // listener is replaced with it. A recycled row therefore shows its own profile's numbers.
        // The context passed in must be an Activity, or the cast throws ClassCastException.
        final BasePayCalculation dialog = new BasePayCalculation((Activity) context, numDemoQualified, basePayAmount,
                formatDouble(cursor.getDouble(2)), formatDouble(cursor.getDouble(3)), formatDouble(cursor.getDouble(5)));
        viewHolder.infoCalculation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        });
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflating with a null parent means the layout_ attributes on the row's root are not
        // applied.
        View view = inflater.inflate(R.layout.list_item_base_pay, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.name = (TextView) view.findViewById(R.id.key);
        viewHolder.basePayOwned = (TextView) view.findViewById(R.id.value);
        viewHolder.basePayRate = (TextView) view.findViewById(R.id.base_pay_rate);
        viewHolder.weekScheduled = (TextView) view.findViewById(R.id.week_scheduled);
        viewHolder.imgStatus = (ImageView) view.findViewById(R.id.imgStatus);
        viewHolder.infoCalculation = (ImageView) view.findViewById(R.id.info_dialog);
        view.setTag(viewHolder);
        return view;
    }

    /**
     * Whole values print with no decimals, e.g. 250.0 gives "$250". Other values get one decimal
     * place and US grouping, e.g. 1234.56 gives "$1,234.6". A value too large for an int no longer
     * equals its cast, so it takes the second branch, e.g. 3e9 gives "$3,000,000,000.0".
     */
    static public String formatDouble(double doubleValue) {
        int intValue = (int) doubleValue;
        String formatValue = intValue + "";
        if (doubleValue == intValue) {
            formatValue = String.format("$%d", intValue);
        } else {
            formatValue = String.format(Locale.US, "$%,.1f", doubleValue);
        }


        return formatValue;

    }

    /**
     * Caches the row's child views along with the profile id and name that bindView sets. The
     * getters let code holding the row read which profile it shows.
     */
    public static class ViewHolder {
        TextView name;
        TextView basePayOwned;
        TextView basePayRate;
        TextView weekScheduled;
        ImageView imgStatus;
        ImageView infoCalculation;
        String profileId;
        String profileName;

        public String getProfileId() {
            return profileId;
        }

        public String getProfileName() {
            return profileName;
        }
    }


}

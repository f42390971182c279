/*
 * Full-screen list dialog for choosing an area of town for a CallFilter. The constructor shows the
 * dialog, inflates its layout, starts an asynchronous content-provider query and attaches an
 * adapter that starts out without data. When the query completes, the inner handler turns the rows
 * into AreaOfTown items and passes them to the adapter. A tap writes the chosen id and name into
 * the CallFilter that was passed in, notifies the listener and dismisses the dialog.
 */
package com.velmelix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velmelix.adapter.AreaOfTownAdapter;
import com.velmelix.aeva.R;
import com.velmelix.db.AreaOfTownDbSchema;
import com.velmelix.db.entity.AreaOfTown;
import com.velmelix.model.CallFilter;

import java.util.ArrayList;

public class AreaOfTownFilterDialog extends Dialog implements AdapterView.OnItemClickListener {

    public AreaOfTownFilterDialog(Activity activity, CallFilter callFilter, AreaOfTownDialogItemSelectedListener areaOfTownDialogItemSelectedListener) {
        super(activity);
        this.activity = activity;
        this.callFilter = callFilter;
        this.areaOfTownDialogItemSelectedListener = areaOfTownDialogItemSelectedListener;

        // The window feature must be requested before setContentView. show() runs before the
        // layout is set, and any exception it throws is ignored so that construction continues.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            show();
        } catch (Exception e) {
        }
        setContentView(R.layout.dialog_area_of_town_filter);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // The query starts before the adapter exists. This works because onQueryComplete is posted
        // to the handler's looper, so on the constructing thread it runs only after the
        // constructor returns.
        queryHandler = new AreaOfTownQueryHandler(activity.getContentResolver());
        queryHandler.startQuery(AreaOfTownDbSchema.Query.TOKEN_QUERY, null, AreaOfTownDbSchema.CONTENT_URI_AREA_OF_TOWN_FOR_LEAD, null, null, null, null);

        adapter = new AreaOfTownAdapter(activity);
        ListView list = (ListView) findViewById(R.id.areaOfTownList);
        list.setOnItemClickListener(this);
        list.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        AreaOfTown areaOfTown = adapter.getItem(i);
        // The caller's CallFilter is changed in place, so the caller's own object already holds
        // the choice when the listener runs.
        callFilter.setAreaOfTownId(areaOfTown.getId());
        callFilter.setAreaOfTownName(areaOfTown.getName());
        areaOfTownDialogItemSelectedListener.onItemSelected(callFilter);
        dismiss();
    }

    private CallFilter callFilter;
    private Activity activity;
    private AreaOfTownAdapter adapter;
    private AreaOfTownDialogItemSelectedListener areaOfTownDialogItemSelectedListener;
    private AreaOfTownQueryHandler queryHandler;

    class AreaOfTownQueryHandler extends AsyncQueryHandler {

        public AreaOfTownQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            switch (token) {
                case AreaOfTownDbSchema.Query.TOKEN_QUERY:

                    // Each row supplies the id from column 1 and the name from column 2. A null
                    // cursor leaves the adapter with an empty list, and a non-null cursor is
                    // closed once its rows are copied.
                    ArrayList<AreaOfTown> list = new ArrayList<AreaOfTown>();
                    if (cursor != null) {
                        cursor.moveToFirst();
                        for (int i = 0; i < cursor.getCount(); i++) {
                            cursor.moveToPosition(i);
                            AreaOfTown item = new AreaOfTown();
                            item.setId(cursor.getString(1));
                            item.setName(cursor.getString(2));
                            list.add(item);
                        }
                        cursor.close();
                    }
                    adapter.setData(list);
                    break;
            }
            super.onQueryComplete(token, cookie, cursor);
        }
    }
}

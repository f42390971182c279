/*
 * Lists demos with the adapter in its NQ mode and, on request, marks the rows the user moved as
 * not qualified in the content provider. The caller must fill the public demos list before the
 * view is created, because the adapter is handed that same list. getUpdatedDemo needs onCreateView
 * to have run (for mAdapter) and the fragment to be attached (for getActivity).
 */
package com.velmelix.aeva;

import android.content.ContentValues;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velmelix.adapter.MoveToNqOrQualifiedAdapter;
import com.velmelix.db.DemoDbSchema;
import com.velmelix.db.entity.Demo;

import java.util.ArrayList;
import java.util.HashSet;

public class MoveToNqFragment extends Fragment {
	public static final String KEY_WEEK = "week";
	public static final String KEY_PROFILE_ID= "profile_Id";
	private ListView demoList;
	private MoveToNqOrQualifiedAdapter mAdapter;
	private View           view;
	public ArrayList<Demo> demos = new ArrayList<Demo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		demos.clear();
		demos = null;
		super.onDestroy();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_move_to, null);
		demoList = (ListView)view.findViewById(R.id.qualifyDemos);
		demoList.setSelector(new StateListDrawable());
		mAdapter = new MoveToNqOrQualifiedAdapter(getActivity(), true);
		mAdapter.setItems(demos);
		demoList.setAdapter(mAdapter);
        return view;
	}

    /**
     * Updates changed item in database
     */
    public ArrayList<Demo> getUpdatedDemo() {
        // Picks the demos whose ids the adapter reports as moved, then sets MANAGER_NQ to 1 and
        // MANAGER_QUALIFIED to 0 for exactly those ids. The returned list keeps the order of
        // demos.
        HashSet<String> movedToNqIds = mAdapter.getMovedToIds();
        ArrayList<Demo> changedDemos = new ArrayList<>();
        for (Demo d : demos) {
            if (movedToNqIds.contains(d.getId())) {
                changedDemos.add(d);
            }
        }
        ContentValues cv = new ContentValues();
        cv.put(DemoDbSchema.Columns.MANAGER_NQ.getName(), 1);
        cv.put(DemoDbSchema.Columns.MANAGER_QUALIFIED.getName(), 0);
        getActivity().getContentResolver().update(DemoDbSchema.CONTENT_URI, cv, DemoDbSchema.Columns.ID.getName() + " IN (" + preparePlaceHolders(movedToNqIds.size()) + ")", movedToNqIds.toArray(new String[movedToNqIds.size()]));
        return changedDemos;
    }

    public HashSet<String> getUpdatedDemoIds() {
        return mAdapter.getMovedToIds();
    }

    /**
     * Builds one placeholder per bound id: 3 gives "?,?,?", so the selection becomes "<id column>
     * IN (?,?,?)" with the ids as arguments; 0 gives an empty string.
     */
    private String preparePlaceHolders(int length) {
        String result = "";
        for (int i = 0; i < length; i++) {
            result += i > 0 ? ",?" : "?";
        }
        return result;
    }

}

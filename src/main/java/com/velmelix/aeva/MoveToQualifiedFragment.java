/*
 * Mirrors the NQ move screen: the same adapter, in its qualified mode (flag false), lists demos,
 * and getUpdatedDemo writes the opposite flags. The public demos list must be filled before
 * onCreateView passes it to the adapter, and the fragment must be attached when getUpdatedDemo
 * runs.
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

public class MoveToQualifiedFragment extends Fragment {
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
		mAdapter = new MoveToNqOrQualifiedAdapter(getActivity(), false);
		mAdapter.setItems(demos);
		demoList.setAdapter(mAdapter);
        return view;
	}

    public ArrayList<Demo> getUpdatedDemo() {
        // Collects the demos whose ids the adapter recorded as moved, then sets MANAGER_NQ to 0
        // and MANAGER_QUALIFIED to 1 for those ids, with one bound argument per id.
        HashSet<String> movedToIds = mAdapter.getMovedToIds();
        ArrayList<Demo> changedDemos = new ArrayList<Demo>();
        for (Demo d : demos) {
            if (movedToIds.contains(d.getId())) {
                changedDemos.add(d);
            }
        }

        ContentValues cv = new ContentValues();
        cv.put(DemoDbSchema.Columns.MANAGER_NQ.getName(), 0);
        cv.put(DemoDbSchema.Columns.MANAGER_QUALIFIED.getName(), 1);
        getActivity().getContentResolver().update(DemoDbSchema.CONTENT_URI, cv, DemoDbSchema.Columns.ID.getName() + " IN (" + preparePlaceHolders(movedToIds.size()) + ")", movedToIds.toArray(new String[movedToIds.size()]));
        return changedDemos;
    }

    /**
     * Returns the adapter's own set, the same one getUpdatedDemo filters with and binds.
     */
    public HashSet<String> getUpdatedDemoIds() {
        return mAdapter.getMovedToIds();
    }

    /**
     * Example: length 2 yields "?,?", which matches the two-element id array bound into the IN
     * clause.
     */
    private String preparePlaceHolders(int length) {
        String result = "";
        for (int i = 0; i < length; i++) {
            result += i > 0 ? ",?" : "?";
        }
        return result;
    }


}

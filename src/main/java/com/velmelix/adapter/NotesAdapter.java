/*
 * Binds note rows from a cursor, passing true for auto-requery to the CursorAdapter constructor.
 * newView inflates a row and caches its views in a holder. bindView reads fixed column indexes (1
 * note ID, 2 date in milliseconds, 3 text, 11 owner name). It shows the owner only for the manager
 * role and the top divider only on the first row. The delete button reports the note ID to the
 * listener given at construction and passes the note's text and time to NotesActivity.
 */
package com.velmelix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.velmelix.aeva.NotesActivity;
import com.velmelix.aeva.R;
import com.velmelix.db.entity.Profile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NotesAdapter extends CursorAdapter {

	class ViewHolder {
		View dividerTop;
		View dividerBottom;
		TextView date;
		TextView note;
		TextView ownerName;
		View deleteButton;
	}
	
	public interface OnDeleteButtonClickListener {
		void onDeleteButtonClick(String noteId);
	}
	
	private LayoutInflater layoutInflater;
	
	private SimpleDateFormat dateFormater;
	
	
	private OnDeleteButtonClickListener deleteButtonClickListener;
	
	private String role;
	
	@SuppressLint("SimpleDateFormat") 
	public NotesAdapter(Context context, Cursor c, OnDeleteButtonClickListener deleteButtonClickListener, String role) {
		super(context, c, true);
		this.layoutInflater = LayoutInflater.from(context);
		// The same pattern parses the shown date back when a note is deleted, so formatting and
		// parsing must stay in step.
		this.dateFormater = new SimpleDateFormat("MM/dd/yyyy - h:mm aa");
		this.deleteButtonClickListener = deleteButtonClickListener;
		this.role = role;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View itemView = layoutInflater.inflate(R.layout.layout_note_item, null);
		ViewHolder tag = new ViewHolder();
		tag.dividerTop = itemView.findViewById(R.id.dividerTop);
		tag.dividerBottom = itemView.findViewById(R.id.dividerBottom);
		tag.date = (TextView) itemView.findViewById(R.id.noteDateText);
		tag.note = (TextView) itemView.findViewById(R.id.noteText);
		tag.ownerName = (TextView) itemView.findViewById(R.id.ownerName);
		tag.deleteButton = itemView.findViewById(R.id.noteDelButton);
		
		itemView.setTag(tag);
		return itemView;
	}

	@Override
	public void bindView(final View view, Context context, Cursor cursor) {
		final ViewHolder holder = (ViewHolder)view.getTag();
		
		long date = cursor.getLong(2);
		String note = cursor.getString(3);
		holder.date.setText(dateFormater.format(new Date(date)).toLowerCase());
		holder.note.setText(note);

		if (Profile.Role.ROLE_MANAGER.equals(role)) {
			// Column 11 holds the note owner's name, and it is read only when it will be shown.
			String profileName = cursor.getString(11);
			holder.ownerName.setVisibility(View.VISIBLE);
			holder.ownerName.setText(context.getString(R.string.by)  + " " + profileName);
		} else {
			holder.ownerName.setVisibility(View.GONE);
		}
		
		// top divider only on the first note
		if(cursor.getPosition() == 0){
			holder.dividerTop.setVisibility(View.VISIBLE);
		} else {
			holder.dividerTop.setVisibility(View.GONE);
		}
		
		// delete button with an enlarged touch area
		int left = 0;
		int top = 0;
		int right = view.getHeight() * 2;
		int bottom = view.getHeight();
		// Column 1 is the note ID, kept on the button so that a click reports the ID of the row as
		// last bound.
		holder.deleteButton.setTag(cursor.getString(1));
		holder.deleteButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Date date = null;
				try {
					// The time is recovered from the displayed text, so it carries only minute
					// precision.
					date = dateFormater.parse(holder.date.getText().toString());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				deleteButtonClickListener.onDeleteButtonClick((String)v.getTag());
				NotesActivity.setdeletedInformations(holder.note.getText().toString(), String.valueOf(date.getTime()));
			}});
		view.setTouchDelegate(new TouchDelegate(new Rect(left, top,
				right, bottom), holder.deleteButton));
	}
}

/*
 * Lists, adds and deletes notes for one owner, whose id and type come from the launching intent,
 * and offers undo after a delete. Every write goes through NoteQuertyHandler: each completed
 * insert or delete sets notesChanged and reruns getNotes. Each query result goes to the
 * NotesAdapter, which is created on the first result and given the new cursor after that. A
 * deleted note can be restored from the static arrayNoteDeleted pair that setdeletedInformations
 * fills. On leaving, RESULT_OK is set only when notesChanged is true, so the caller can tell
 * whether to reload.
 */
package com.velmelix.aeva;

import android.annotation.SuppressLint;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velmelix.adapter.NotesAdapter;
import com.velmelix.db.NoteDbSchema;
import com.velmelix.db.entity.Note;
import com.velmelix.db.entity.Profile;
import com.velmelix.db.entity.UpdateEntity;

import java.util.Calendar;
import java.util.Locale;

public class NotesActivity extends BaseActivity implements View.OnClickListener, NotesAdapter.OnDeleteButtonClickListener, TextWatcher {
	
	private ListView notesListView;
	private View addNoteBtn;
	private NotesAdapter notesAdapter;
	private NoteQuertyHandler queryHandler;
	private EditText noteEdit;
	/**
	 * Tokens for queryHandler requests; the callbacks ignore them, and only onDestroy uses
	 * GET_NOTES to cancel.
	 */
	private static final int GET_NOTES = 10;

	private static final int ADD_NOTE = 11;
	private static final int DEL_NOTE = 12;
	public static final String KEY_NAME = "key_name";
	public static final String KEY_TYPE = "key_type";
	public static final String KEY_ID = "key_id";
	public static final String KEY_USER_ROLE = "user_role";
	/**
	 * Owner type and id from the intent; both are written into every new note, and ownerId also
	 * filters the query.
	 */
	private String ownerType;
	private String ownerId;
	private String profileId;
	private String fullProfileName;
	private LinearLayout undoLayout;
	/**
	 * Static, so all instances share it and it holds only the last pair stored: index 0 is the
	 * note text, index 1 its creation date.
	 */
	private static String[] arrayNoteDeleted;
	private TextView undoText;
	/**
	 * Set by any completed insert or delete; it decides whether leaving returns RESULT_OK.
	 */
	private boolean notesChanged = false;
	/**
	 * Defaults to the rep role, is replaced by a non-empty KEY_USER_ROLE extra and is passed to
	 * NotesAdapter.
	 */
	private String role = Profile.Role.ROLE_REP.toString();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notes);
		
		initActionBar();
		undoLayout = (LinearLayout) findViewById(R.id.note_undoLayout);
		undoText = (TextView) findViewById(R.id.note_txtUndo);
        
		noteEdit = (EditText) findViewById(R.id.noteEdit);
        noteEdit.addTextChangedListener(this);
        noteEdit.setOnClickListener(this);
        
		addNoteBtn = findViewById(R.id.addNoteButton);
		// Starts disabled; afterTextChanged enables it once the field holds at least one
		// character.
		addNoteBtn.setEnabled(false);
		addNoteBtn.setOnClickListener(this);
		
		notesListView = (ListView) findViewById(R.id.notesList);
		
		if (getIntent().hasExtra(KEY_NAME)) {
			((TextView) findViewById(R.id.leadNameText)).setText(getIntent().getExtras().getString(KEY_NAME).toUpperCase(Locale.US));
		}
		// Read without a hasExtra check, so the intent must carry extras; only KEY_ID decides
		// whether the screen stays open.
		ownerType = getIntent().getExtras().getString(KEY_TYPE);
		
		// Without KEY_ID the activity finishes and queryHandler stays null, which onDestroy checks
		// for.
		if (getIntent().hasExtra(KEY_ID)) {
			profileId = VectorApplication.getInstance().getProfile().getProfileId();
			fullProfileName = VectorApplication.getInstance().getProfile().getFullName();
			queryHandler = new NoteQuertyHandler(getContentResolver());
			ownerId = getIntent().getExtras().getString(KEY_ID);
			if(!TextUtils.isEmpty(getIntent().getStringExtra(KEY_USER_ROLE))){
				role = getIntent().getStringExtra(KEY_USER_ROLE);
			}
			getNotes();
		} else {
			finish();
		}
	}

	private void initActionBar() {
		TextView actionBarTitle = (TextView)findViewById(R.id.actionBarTitle);
		actionBarTitle.setText(R.string.notes);
		actionBarTitle.setOnClickListener(this);
	}
	
	@Override
	public void onDeleteButtonClick(String id) {
		delNote(id);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
		case R.id.actionBarTitle:
			// The title and back button leave the same way as onBackPressed, setting RESULT_OK
			// only after a change.
			if(notesChanged){
				setResult(RESULT_OK, null);
			}
			finish();
			break;
		case R.id.noteEdit:
			// Touching the editor or adding a note hides the undo banner, so undo is offered only
			// until the user moves on.
			if (undoLayout.getVisibility() == View.VISIBLE) {
				undoLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.addNoteButton:
			addNote();
			if (undoLayout.getVisibility() == View.VISIBLE) {
				undoLayout.setVisibility(View.GONE);
			}
			break;
		}
	}
	
	private void getNotes() {
		// Queries the view that joins owner names, filtered on ownerId and ordered by the schema's
		// sort order.
		queryHandler.startQuery(GET_NOTES,null, NoteDbSchema.CONTENT_URI_NOTE_WITH_OWNER_NAME, NoteDbSchema.QueryWithOwnerName.PROJECTION,
				NoteDbSchema.Columns.OWNER_ID + "=?", new String[] { ownerId }, NoteDbSchema.SORT_ORDER);
	}

	private void addNote(){
		
		Note noteEntity = new Note();
		String note = noteEdit.getText().toString();
		// Empty text is skipped; text made only of spaces passes this check and is saved.
		if (!TextUtils.isEmpty(note)) {
			noteEntity.setRandomUuid();
			noteEntity.setCreateDate(String.valueOf(Calendar.getInstance().getTimeInMillis()));
			noteEntity.setNote(note);
			noteEntity.setOwnerId(ownerId);
			noteEntity.setOwnerType(ownerType);
			noteEntity.setProfileId(profileId);
			noteEntity.setProfileName(fullProfileName);
			// When this insert completes, NoteQuertyHandler clears the editor, and
			// afterTextChanged then disables addNoteBtn again.
			startInsertWithSync(queryHandler, noteEntity, ADD_NOTE, NoteDbSchema.CONTENT_URI);
		}
	}
	
	private void delNote(String id){
		// The undo banner is shown before the local delete by ID starts, and a deleting entity of
		// type Note is queued with the sync helper.
		setUndoLayout();
		queryHandler.startDelete(DEL_NOTE, null, NoteDbSchema.CONTENT_URI, NoteDbSchema.Columns.ID + "=?", new String[] { id });
		getSyncHelper().newDelete(UpdateEntity.getDeletingEntity(id,Note.class.getSimpleName()));
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	@Override
	public void afterTextChanged(Editable s) {
		// For example, typing "a" gives length 1 and enables the button; clearing the field gives
		// 0 and disables it.
		if (s.length() >= 1) {
			addNoteBtn.setEnabled(true);
		} else {
			addNoteBtn.setEnabled(false);
		}
	}


	protected void setUndoLayout() {
        undoLayout.setVisibility(View.VISIBLE);
        undoText.setText(Html.fromHtml(getString(R.string.undo)));
        undoText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				undoLayout.setVisibility(View.GONE);
				Note noteEntity = new Note();
				// Reads the pair stored by setdeletedInformations. The restored note gets a fresh
				// UUID and the original creation date but the current owner and profile, and goes
				// through the same insert path as addNote.
				String note = arrayNoteDeleted[0];
				
				if (!TextUtils.isEmpty(note)) {
					noteEntity.setRandomUuid();
					noteEntity.setCreateDate(arrayNoteDeleted[1]);
					noteEntity.setNote(note);
					noteEntity.setOwnerId(ownerId);
					noteEntity.setOwnerType(ownerType);
					noteEntity.setProfileId(profileId);
					noteEntity.setProfileName(fullProfileName);
					startInsertWithSync(queryHandler, noteEntity, ADD_NOTE, NoteDbSchema.CONTENT_URI);
				}
			}
		});
	}
	
	/** Remembers the text and creation date of the last deleted note for undo. */
	public static void setdeletedInformations(String note, String createDate) {
		// Each call replaces the previous pair rather than adding to it.
		arrayNoteDeleted = new String[] { note, createDate };
	}
	
	@SuppressLint("HandlerLeak")
	class NoteQuertyHandler extends AsyncQueryHandler {
		
		public NoteQuertyHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onDeleteComplete(int token, Object cookie, int result) {
			// Every completed write reloads the list, whatever its token or row count.
			notesChanged = true;
			getNotes();
		}
		
		@Override
		protected void onInsertComplete(int token, Object cookie, Uri uri) {
			notesChanged = true;
			getNotes();
			// Clearing the editor also disables addNoteBtn through afterTextChanged.
			noteEdit.setText("");
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// A null cursor leaves the list unchanged. The adapter is built once with this
			// activity as its delete listener and with the role, then reused through changeCursor.
			if (cursor != null) {
				if (notesAdapter != null) {
					notesAdapter.changeCursor(cursor);
				} else {
					notesAdapter = new NotesAdapter(getApplicationContext(), cursor, NotesActivity.this, role);
					notesListView.setAdapter(notesAdapter);
				}
				notesAdapter.notifyDataSetChanged();
			}
			super.onQueryComplete(token, cookie, cursor);
		}
	}

	@Override
	protected void saveActivityIntent() {
		
	}
	
	@Override
	public void onBackPressed() {
		if(notesChanged){
			setResult(RESULT_OK, null);
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Cancels a pending note query and then detaches the adapter's cursor before the activity
		// goes away.
		if (queryHandler != null) {
			queryHandler.cancelOperation(GET_NOTES);
		}
		if (notesAdapter != null) {
			notesAdapter.changeCursor(null);
		}
		super.onDestroy();
	}
	
}

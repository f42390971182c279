/*
 * Lets the user edit one stored recruit's name, relationship, phone numbers and email, then saves
 * the changes and returns the recruit to the caller. onCreate reads the recruit id from the
 * intent, and init starts a cursor loader that queries that recruit's row by _ID. onLoadFinished
 * builds the Recruit from the cursor and fills the name fields, radio group and phone and email
 * views. On done, onClick copies the edits back into the recruit, checks it, stores it through
 * StoreRecordsHelper and returns it in the result intent. The recruit, phoneNumbers and emails
 * fields are set only in onLoadFinished, so the done branch relies on the load having finished.
 */
package com.velmelix.aeva.recruiting;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velmelix.aeva.BaseActivity;
import com.velmelix.aeva.R;
import com.velmelix.db.RecruitDbSchema;
import com.velmelix.db.entity.EmailAddress;
import com.velmelix.db.entity.PhoneNumber;
import com.velmelix.db.entity.Recruit;
import com.velmelix.dialog.ErrorDialog;
import com.velmelix.helpers.StoreRecordsHelper;
import com.velmelix.view.RecruitEmailsView;
import com.velmelix.view.RecruitPhoneNumbersView;

public class EditContactsActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

	public static final String KEY_RECRUIT = "recruit";
	/**
	 * Intent extra key under which the caller passes the recruit id as a string.
	 */
	public static final String KEY_RECRUIT_ID = "-1";
	
	Recruit recruit;
	String recruitId;
	
	TextView firstName;
	TextView lastName;
	
	RadioGroup relationship;
	
	RecruitPhoneNumbersView phoneNumbers;
	RecruitEmailsView emails;
	
	private ContentResolver cResolver;
	private StoreRecordsHelper storeHelper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This id becomes the only selection argument of the loader query in onCreateLoader.
		recruitId = getIntent().getStringExtra(KEY_RECRUIT_ID);
		
		setContentView(R.layout.activity_edit_contacts);
		
		init();
	}
	
	@Override
	protected void saveActivityIntent() {
	}

	/**
	 * The content resolver comes first because StoreRecordsHelper is built on it, and the loader
	 * starts last so the name views already exist when onLoadFinished writes into them.
	 */
	private void init() {
		cResolver = getContentResolver();
		storeHelper = new StoreRecordsHelper(cResolver);
		
		firstName = (TextView)findViewById(R.id.firstName); 
		lastName = (TextView)findViewById(R.id.lastName);
		
		// Start Loader
		getSupportLoaderManager().initLoader(RecruitDbSchema.Query.TOKEN_QUERY, null, this);
	}
	
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.done:
			// The first name is written into the recruit before it is checked, so a failed check
			// leaves the object partly changed, but nothing is stored or returned.
			recruit.setFirstName(firstName.getText().toString());
			if(TextUtils.isEmpty(recruit.getFirstName()) ) {
				new ErrorDialog(EditContactsActivity.this, Html.fromHtml(getString(R.string.recruit_error_no_first_name)));
				return;
			}
			recruit.setLastName(lastName.getText().toString());
			// phones
			recruit.getNumbers().clear();
			// Blank rows are removed before the list is refilled, so the selected indices read
			// next count only non-empty phones.
			phoneNumbers.removeEmptyViews();
			recruit.getNumbers().addAll(phoneNumbers.getPhones());
			
			recruit.setFirstPhonePosition( phoneNumbers.getFirstSelectedIndex() );
			recruit.setSecondPhonePosition( phoneNumbers.getSecondSelectedIndex() );
			// isEmpty is tested first so the index lookup never runs on an empty list; for
			// example, with two numbers and a first selected index of 1, the second number's text
			// must be non-empty.
			if (recruit.getNumbers().isEmpty() || recruit.getFirstPhonePosition() < 0 || TextUtils.isEmpty(recruit.getNumbers().toArray(new PhoneNumber[]{})[recruit.getFirstPhonePosition()].getPhoneNumber()) )  {
				new ErrorDialog(EditContactsActivity.this, Html.fromHtml(getString(R.string.recruit_error_no_phone_number)));
				return;
			}
			// emails
			emails.removeEmptyViews();
			recruit.getEmails().clear();
			recruit.getEmails().addAll(emails.getEmails());
			recruit.setEmailPos( emails.getSelectedIndex() );
			
			// With fewer than two numbers the loop below never sets the second phone, so these
			// fields are cleared here to drop a previously stored second number.
			if (recruit.getNumbers().size() < 2) {
				recruit.setPhoneNumber2( "" );
				recruit.setPhoneLabel2( "" );
			}
			// Only the first two entries are copied into the flat phone fields; with three
			// numbers, entry 0 goes to phone 1, entry 1 goes to phone 2, and entry 2 is kept only
			// in the list.
			for(int i = 0; i < recruit.getNumbers().size(); i++) {
				// One entry
				PhoneNumber num = recruit.getNumbers().toArray(new PhoneNumber[]{})[i];
				if (i == 0) {
					recruit.setPhoneNumber1( num.getPhoneNumber() ); 
					recruit.setPhoneLabel1( num.getPhoneNumberType() );
				} else if (i == 1) {
					recruit.setPhoneNumber2( num.getPhoneNumber() ); 
					recruit.setPhoneLabel2( num.getPhoneNumberType() );
				}
			}
			if (!recruit.getEmails().isEmpty()) {
				EmailAddress email = recruit.getEmails().toArray(new EmailAddress[]{})[emails.getSelectedIndex()];
				recruit.setEmail(email.getEmail());
			}
			// The record is stored before the same object is put into the result intent under
			// KEY_RECRUIT.
			storeHelper.updatePersonalRecruitRecord(recruit);
			Intent data = new Intent();
			data.putExtra(KEY_RECRUIT, recruit);
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}
	
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// Selects the single row whose _ID equals recruitId; the loader id and args are not used.
		return new CursorLoader(this, 
				RecruitDbSchema.CONTENT_URI,
				RecruitDbSchema.Query.PROJECTION,
				RecruitDbSchema.Columns._ID.getName() + "=?", new String[] {recruitId}, 
				null) ;

	}

	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		if(cursor != null)
		{
			cursor.moveToFirst();

			recruit = Recruit.fromCursor(cursor) ;

			firstName.setText(recruit.getFirstName());
			lastName.setText(recruit.getLastName());
			
			// The listener is attached before the saved value is checked, so the check made in
			// code also runs it and writes the same relation type back. A relation type other than
			// 0 or 1 leaves both buttons unchecked.
			relationship = (RadioGroup)findViewById(R.id.relationship);
			relationship.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch(checkedId) {
					case R.id.friend:
						recruit.setRelationType(0);
						break;
					case R.id.family:
						recruit.setRelationType(1);
					}
				}
			});
			// 0 = friend, 1 = family
			switch (recruit.getRelationType()) {
			case 0:
				RadioButton friend = (RadioButton)findViewById(R.id.friend);
				friend.setChecked(true);
				break;
			case 1:
				RadioButton family = (RadioButton)findViewById(R.id.family);
				family.setChecked(true);
				break;
			}
			
			//Phone numbers
			phoneNumbers = (RecruitPhoneNumbersView)findViewById(R.id.phoneNumbers);
			// Phone rows are rebuilt from the two flat phone fields, not from the recruit's number
			// list.
			if (!TextUtils.isEmpty(recruit.getPhoneNumber1())) {
				PhoneNumber phone1 = new PhoneNumber();
				phone1.setPhoneNumber(recruit.getPhoneNumber1());
				phone1.setPhoneNumberType(recruit.getPhoneLabel1());
				phoneNumbers.addItem(phone1);
			}
			if (!TextUtils.isEmpty(recruit.getPhoneNumber2())) {
				PhoneNumber phone2 = new PhoneNumber();
				phone2.setPhoneNumber(recruit.getPhoneNumber2());
				phone2.setPhoneNumberType(recruit.getPhoneLabel2());
				phoneNumbers.addItem(phone2);
			}
			// When no positions are stored, the view picks its defaults; otherwise both stored
			// positions are applied in turn, e.g. 0 and then 1.
			if (recruit.getFirstPhonePosition() < 0 && recruit.getSecondPhonePosition() < 0) {
				phoneNumbers.setDefaultSelectedPhones();
			} else {
				phoneNumbers.setSelectedPhone(recruit.getFirstPhonePosition());
				phoneNumbers.setSelectedPhone(recruit.getSecondPhonePosition());
			}
			
			//Emails
			emails = (RecruitEmailsView)findViewById(R.id.emails);
			if (!TextUtils.isEmpty(recruit.getEmail())) {
				EmailAddress emailAddress = new EmailAddress();
				emailAddress.setEmail(recruit.getEmail());
				emails.addItem(emailAddress);
			}
			// Only a non-negative stored position is applied to the email view.
			if (recruit.getEmailPos() >= 0){
				emails.setSelectedEmail(recruit.getEmailPos());
			}
		}
	}
	
	public void onLoaderReset(Loader<Cursor> loader) {
	}

}

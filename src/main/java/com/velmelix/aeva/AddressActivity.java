/*
 * Shows and edits a customer's street address and zip code, with city and state taken from the zip
 * table. The lead id from the intent drives an async lead query on token 100. The lead's stored
 * zip triggers a zip-table query on token 150, whose row fills the zip, city and state fields.
 * Edit mode swaps the street text for an editable field and enables the zip row, which opens a
 * live search returning a zip id that is looked up on the same token 150. Done writes street and
 * zip through startUpdateWithSync on token 102, whose completion reloads the lead; Cancel only
 * reloads it.
 */
package com.velmelix.aeva;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmelix.db.LeadDbSchema;
import com.velmelix.db.Table;
import com.velmelix.db.ZipCodeDbSchema;
import com.velmelix.db.entity.Lead;
import com.velmelix.db.entity.ZipCode;
import com.velmelix.utils.UIUtils;
import com.velmelix.view.ContactNameView;

public class AddressActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Extra holding the lead id. Without it no lead is queried and saving does nothing.
	 */
	public static final String KEY_CUSTOMER_ID = "demo_id";
	public static final String KEY_CUSTOMER_NAME = "customer_name";
	/**
	 * Lead being edited. It starts with only the intent's id and is replaced by the row from the
	 * token-100 query.
	 */
	private Lead customer = new Lead();
	/**
	 * Copy of the lead as loaded, passed to startUpdateWithSync together with the edited lead.
	 */
	private Lead oldCustomer = new Lead();
	/**
	 * Zip row currently loaded or selected; its zip code is what saveAddress stores on the lead.
	 */
	private ZipCode zipCode = new ZipCode();

	private String customerName;
	private boolean isEditMode;

	private ImageView btnBack;
	private ImageView btnCancel;
	private ImageView btnEdit;
	private ImageView btnApply;
	private ImageView imgArrow;
	private LinearLayout zipLayout;
	private LinearLayout streetLayout;
	private RelativeLayout streetEditLayout;
	
	private EditText edtStreet;
	private TextView txtStreet;
	private TextView txtZip;
	private TextView txtState;
	private TextView txtCity;

	private View back;
	private ContactNameView contactNameView;

	private AddressQueryHandler handler;

	/**
	 * Request code for the zip search started from the zip row.
	 */
	private static final int GET_ZIP_ID = 43;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_address);

		if (getIntent() != null) {
			customerName = getIntent().getStringExtra(KEY_CUSTOMER_NAME);
			customer.setId(getIntent().getStringExtra(KEY_CUSTOMER_ID));
		}

		// Views must be looked up before setLayoutMode toggles them and before query results fill
		// them.
		initViews();

		setLayoutMode();
		handler = new AddressQueryHandler(getContentResolver());
		getCustomer();
	}

	private void initViews() {

		imgArrow = (ImageView) findViewById(R.id.imgArrow);
		zipLayout = (LinearLayout) findViewById(R.id.zipLayout);
		zipLayout.setOnClickListener(this);

		streetLayout = (LinearLayout) findViewById(R.id.streetLayout);
		streetEditLayout = (RelativeLayout) findViewById(R.id.streetEdtLayout);
		edtStreet = (EditText) findViewById(R.id.edtStreet);
		
		txtStreet = (TextView) findViewById(R.id.txtStreet);

		txtZip = (TextView) findViewById(R.id.zip);
		txtState = (TextView) findViewById(R.id.state);
		txtCity = (TextView) findViewById(R.id.city);

		contactNameView = (ContactNameView) findViewById(R.id.contactNameView);

		// The header shows a temporary lead that carries only the name from the intent.
		Lead c = new Lead();
		c.setName(customerName);
		contactNameView.setContact(c);
		contactNameView.setUpRecordNameLayout();

		btnBack = (ImageView) findViewById(R.id.btnBack);
		findViewById(R.id.btnMoreMenu).setVisibility(View.GONE);
		btnApply = (ImageView) findViewById(R.id.btnDone);

		btnCancel = (ImageView) findViewById(R.id.btnCancel);
		btnEdit = (ImageView) findViewById(R.id.btnEdit);

		back = findViewById(R.id.back);

		back.setOnClickListener(this);
		btnApply.setOnClickListener(this);
		btnEdit.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		TextView actionBarTitle = (TextView) findViewById(R.id.actionBarTitle);
		actionBarTitle.setText(getString(R.string.title_customer_address));
		findViewById(R.id.actionBarDivider).setVisibility(View.GONE);
	}

	private void setLayoutMode() {

		// Edit mode hides the read-only street row, shows the street editor and Done/Cancel,
		// enables the zip row and makes the back area unclickable. View mode reverses each of
		// these.
		if (isEditMode) {
			streetLayout.setVisibility(View.GONE);
			zipLayout.setEnabled(true);
			imgArrow.setVisibility(View.VISIBLE);
			
			streetEditLayout.setVisibility(View.VISIBLE);

			btnEdit.setVisibility(View.GONE);
			btnBack.setVisibility(View.GONE);
			back.setClickable(false);

			btnApply.setVisibility(View.VISIBLE);
			btnCancel.setVisibility(View.VISIBLE);
			findViewById(R.id.actionBarDivider).setVisibility(View.VISIBLE);

		} else {
			streetLayout.setVisibility(View.VISIBLE);
			zipLayout.setEnabled(false);
			streetEditLayout.setVisibility(View.GONE);
			imgArrow.setVisibility(View.GONE);
			btnEdit.setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.VISIBLE);
			back.setClickable(true);

			btnApply.setVisibility(View.GONE);
			btnCancel.setVisibility(View.GONE);
			findViewById(R.id.actionBarDivider).setVisibility(View.GONE);
		}
	}

	/**
	 * Queries the lead table by id on token 100. An empty id skips the query, so the fields keep
	 * whatever they already show.
	 */
	public void getCustomer() {
		if (!TextUtils.isEmpty(customer.getId())) {
			handler.startQuery(100, null, LeadDbSchema.CONTENT_URI, LeadDbSchema.Query.PROJECTION, Table.LEAD.getName() + "." + LeadDbSchema.Columns.ID
					.getName() + "=?", new String[] { customer.getId() }, null);
		}
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden on every click, before any branch runs.
		UIUtils.hideSoftKeyboard(this, btnBack);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btnEdit:
			isEditMode = true;
			setLayoutMode();
			break;
		// Cancel drops edits by reloading the lead, which rewrites the street editor and the zip
		// fields from stored data.
		case R.id.btnCancel:
			isEditMode = false;
			getCustomer();
			setLayoutMode();
			break;
		// Done starts the save first. View mode shows right away while the update completes
		// asynchronously.
		case R.id.btnDone:
			isEditMode = false;
			saveAddress();
			setLayoutMode();
			break;
		case R.id.zipLayout:
			// search type 4 is the zip code search
			Intent intent = new Intent(this, LiveSearchRecordActivity.class);
			intent.putExtra(LiveSearchRecordActivity.KEY_SEARCH_TYPE, LiveSearchRecordActivity.SEARCH_TYPE_ZIP);
			// Passes the current zip's id and code to the search screen.
			intent.putExtra("search_id", zipCode.getId());
			intent.putExtra("search_name", zipCode.getZipCode());
			startActivityForResult(intent, GET_ZIP_ID);
			break;
		default:
			break;
		}
	}

	private void setupAddress() {
		txtCity.setText(zipCode.getCity());
		txtState.setText(zipCode.getProvince());
		txtZip.setText(zipCode.getZipCode());

	}

	/**
	 * Copies the edited street and the selected zip code onto the lead and updates its row by id
	 * on token 102. Nothing is saved without an id.
	 */
	private void saveAddress() {
		if (!TextUtils.isEmpty(customer.getId())) {
			customer.setStreetAddress(edtStreet.getText().toString());
			customer.setZipCode(zipCode.getZipCode());
			startUpdateWithSync(handler, customer, oldCustomer,
					102,
					LeadDbSchema.CONTENT_URI,
					Table.LEAD.getName() + "."
							+ LeadDbSchema.Columns.ID.getName() + "=?",
					new String[] { customer.getId() });
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case (GET_ZIP_ID):
			// Only the chosen zip's id is read from the result. The full row is then fetched by id
			// on token 150, which fills the fields.
			if (resultCode == RESULT_OK && data != null) {
				zipCode.setId(data.getStringExtra("search_id"));
				handler.startQuery(150,
						null,
						ZipCodeDbSchema.CONTENT_URI,
						ZipCodeDbSchema.Query.PROJECTION,
						ZipCodeDbSchema.Columns.ID
								+ "=?", new String[] { String.valueOf(zipCode.getId()) }, null);
			}
			break;

		}
	}

	@Override
	protected void saveActivityIntent() {

	}

	/**
	 * AsyncQueryHandler callbacks run on the thread that created the handler, the UI thread here,
	 * so views can be touched directly. Token 100 loads the lead, token 150 loads a zip row, and
	 * token 102 reloads after a save.
	 */
	class AddressQueryHandler extends AsyncQueryHandler {

		public AddressQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			switch (token) {
			case 100:
				// A missing or empty lead row leaves the screen as it is.
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					customer = Lead.fromCursor(cursor);
					// Snapshot taken at load time, so the later update receives both the loaded
					// and the edited lead.
					oldCustomer = (Lead) getSyncHelper().cloneObject(customer);

					if (!TextUtils.isEmpty(customer.getStreetAddress())) {
						txtStreet.setText(customer.getStreetAddress());
						findViewById(R.id.streetHint).setVisibility(View.VISIBLE);
						// A stored street uses the two-row height with its hint label visible.
						// Without one, a placeholder title fills a one-row item and the editor
						// starts empty.
						streetLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
								(int) getResources().getDimension(R.dimen.list_item_2_row_height)));
						edtStreet.setText(customer.getStreetAddress());

					} else {
						txtStreet.setText(getString(R.string.street_title));
						findViewById(R.id.streetHint).setVisibility(View.GONE);
						streetLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
								(int) getResources().getDimension(R.dimen.list_item_1_row_height)));
						edtStreet.setText("");
					}

					// With no stored zip, the zip, city and state fields are cleared.
					if (!TextUtils.isEmpty(customer.getZipCode())) {
						// A stored zip is looked up by its code here, while a search result is
						// looked up by id; both end up in token 150.
						handler.startQuery(150,
								null,
								ZipCodeDbSchema.CONTENT_URI,
								ZipCodeDbSchema.Query.PROJECTION,
								ZipCodeDbSchema.Columns.ZIP_CODE
										+ "=?",
								new String[] { String.valueOf(customer.getZipCode()) },
								null);

					} else {
						zipCode = new ZipCode();
						setupAddress();
					}
				}
				break;

			case 150:
				// The zip, city and state rows switch to two-row height with their hint labels
				// shown. The lead's zip is set from the found row so that Done saves it.
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					zipCode = ZipCode.fromCursor(cursor);
					findViewById(R.id.zipHint).setVisibility(View.VISIBLE);
					findViewById(R.id.zipLayout).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							(int) getResources().getDimension(R.dimen.list_item_2_row_height)));

					findViewById(R.id.cityHint).setVisibility(View.VISIBLE);
					findViewById(R.id.cityLayout).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							(int) getResources().getDimension(R.dimen.list_item_2_row_height)));

					findViewById(R.id.stateHint).setVisibility(View.VISIBLE);
					findViewById(R.id.stateLayout).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							(int) getResources().getDimension(R.dimen.list_item_2_row_height)));
					customer.setZipCode(zipCode.getZipCode());
					setupAddress();

				}
				break;
			}
			// The cursor is closed after the base handler has run, for every token.
			super.onQueryComplete(token, cookie, cursor);
			if (cursor != null) {
				cursor.close();
			}
		}

		@Override
		protected void onUpdateComplete(int token, Object cookie, int result) {
			switch (token) {
			case 102:
				// Reloads the lead after the write so the screen shows what was stored.
				getCustomer();
				break;

			}
			super.onUpdateComplete(token, cookie, result);
		}
	}
}

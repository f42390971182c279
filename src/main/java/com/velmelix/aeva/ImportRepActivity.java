/*
 * Lets the user search reps by a name passed in the intent, pick one from the results and activate
 * it, storing what the server returns. onCreate reads the name, shows a progress dialog and sends
 * a GET tagged TAG_REP; onNetworkOperation parses the reply into reps and a new adapter, or shows
 * the tooltip when the list is empty. Tapping a row records the selection and enables the
 * navigation button, whose click sends the activation GET tagged TAG_REP_ACTIVATE. That reply is
 * written to the profile, phone, email and tag tables before RepInfoActivity opens. The activity
 * adds itself as network listener in onResume and removes itself in onPause.
 */
package com.velmelix.aeva;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velmelix.utils.L;
import com.velmelix.adapter.ImportRepAdapter;
import com.velmelix.db.EmailAddressDbSchema;
import com.velmelix.db.PhoneNumberDbSchema;
import com.velmelix.db.ProfileDbSchema;
import com.velmelix.db.TagDbSchema;
import com.velmelix.db.entity.EmailAddress;
import com.velmelix.db.entity.ImportRepEntity;
import com.velmelix.db.entity.PhoneNumber;
import com.velmelix.db.entity.Tag;
import com.velmelix.dialog.CancelableProgressDialog;
import com.velmelix.net.BaseOperation;
import com.velmelix.net.GsonWrapper;
import com.velmelix.net.NetworkOperationListenerInterface;
import com.velmelix.net.WSUrl;
import com.velmelix.utils.UIUtils;
import com.velmelix.view.NavigationButton;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ImportRepActivity extends BaseActivity implements
		View.OnClickListener, NetworkOperationListenerInterface,
		AdapterView.OnItemClickListener {

	/**
	 * Result code set just before finishing when a network reply is null or has any status other
	 * than 200, for either request.
	 */
	public static final int RESULT_SEARCH_FAIL = 667;
	public static final String KEY_REP_NAME = "rep_name";
	/**
	 * Tags let onNetworkOperation tell the search reply from the activation reply.
	 */
	public static final String TAG_REP = "tag_rep";
	public static final String TAG_REP_ACTIVATE = "tag_rep_active";

	public static final int SEARCH_REP = 666;

	/**
	 * Replaced by the intent extra; if that extra is absent the value becomes null and onCreate
	 * finishes at once.
	 */
	private String repName = "";

	/**
	 * Replaced wholesale by each search reply; its indexes match adapter positions, so the
	 * adapter's selected position indexes it directly.
	 */
	private ArrayList<ImportRepEntity> reps = new ArrayList<ImportRepEntity>();

	private ListView repList;

	private ImportRepAdapter mAdapter;

	private RelativeLayout tooltip;

	private NavigationButton navBarButton;

	private CancelableProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import_reps);

		if (getIntent() != null) {
			repName = getIntent().getStringExtra(KEY_REP_NAME);
		}

		if (repName == null) {
			finish();
		} else {
			initViews();
			// The dialog is shown before the request and hidden at the start of every reply,
			// success or failure.
			showProgressDialog();
			requestReps();
		}
	}

	private void initViews() {
		repList = (ListView) findViewById(R.id.importRepList);
		navBarButton = (NavigationButton) findViewById(R.id.navBarButton);
		// Stays disabled until a row is tapped, so importRep is reached only after a selection
		// exists.
		navBarButton.setEnabled(false);
		navBarButton.setOnClickListener(this);
		tooltip = (RelativeLayout) findViewById(R.id.tooltip);

	}

	@Override
	protected void onResume() {
		super.onResume();
		addNetworkOperationListener(this);
	}

	@Override
	protected void onPause() {
		removeNetworkOperationListener(this);
		super.onPause();
	}

	/**
	 * The name is URL-encoded first, e.g. "Ann Lee" becomes "Ann+Lee"; if encoding throws, only a
	 * log line is written and the dialog stays up.
	 */
	private void requestReps() {
		BaseOperation operation = new BaseOperation();
		try {
			operation.setUrl(WSUrl.IMPORT_REP,
					URLEncoder.encode(repName, "UTF-8"));
			operation.setTag(TAG_REP);
			operation.setMethod(BaseOperation.Method.GET);
			sendNetworkOperation(operation);
		} catch (UnsupportedEncodingException e) {
			L.e("Import Rep", "URL encoder error");
		}
	}

	/**
	 * Builds the activation URL from the search name plus either the rep number or the recruit ID,
	 * never both.
	 */
	private void importRep() {
		BaseOperation operation = new BaseOperation();
		try {
			ImportRepEntity rep = reps.get(mAdapter.getSelectedPos());
			// Both values start as the literal text "null"; rep number wins when present, so a rep
			// with number "R1" and recruit ID "X" sends "R1" and "null", and one with neither
			// sends "null" twice.
			String repNum = "null";
			String recruitID = "null";
			if (rep.getRepNumber() != null) {
				repNum = rep.getRepNumber();
			} else if (rep.getRecruitID() != null) {
				recruitID = rep.getRecruitID();
			}
			operation.setUrl(WSUrl.ACTIVATE_REP,
					URLEncoder.encode(repName, "UTF-8"), repNum, recruitID);
			operation.setTag(TAG_REP_ACTIVATE);
			operation.setMethod(BaseOperation.Method.GET);
			sendNetworkOperation(operation);
		} catch (UnsupportedEncodingException e) {
			L.e("Import Rep", "URL encoder error");
		}

	}

	@Override
	public void onNetworkOperation(BaseOperation operation) {
		// Hidden first so the dialog never outlives a reply, including the failure path below.
		hideProgressDialog();
		if (operation != null && operation.getResponseStatusCode() == 200) {
			Gson gson = GsonWrapper.getGson();
			if (TAG_REP.equals(operation.getTag())) {

				Type listOfReps = new TypeToken<List<ImportRepEntity>>() {
				}.getType();

				// Gson can give null for an empty body, which the check below routes to the
				// tooltip.
				reps = gson.fromJson(operation.getResponseString(), listOfReps);

				if (reps != null && reps.size() > 0) {
					mAdapter = new ImportRepAdapter(this, reps);
					repList.setAdapter(mAdapter);
					repList.setOnItemClickListener(this);
				} else {

					// No rows means no selection is possible, so the navigation button stays
					// disabled.
					tooltip.setVisibility(View.VISIBLE);
				}

			}
			if(TAG_REP_ACTIVATE.equals(operation.getTag())){
				ImportRepEntity importRepEntity = gson.fromJson(operation.getResponseString(), ImportRepEntity.class);
				if(importRepEntity!=null){
					// Set before toContentValues so the stored profile row is marked active.
					importRepEntity.setActive(true);
					// The profile row goes in first, then each phone and each email from the same
					// reply.
					getContentResolver().insert(ProfileDbSchema.CONTENT_URI, importRepEntity.toContentValues());
					if((importRepEntity.getPhones()!=null) && (importRepEntity.getPhones().size() > 0)){
						for (PhoneNumber p : importRepEntity.getPhones()) {
							getContentResolver().insert(PhoneNumberDbSchema.CONTENT_URI, p.toContentValues());
						}
					}
					
					if((importRepEntity.getEmails()!=null) && (importRepEntity.getEmails().size() > 0)){
						for (EmailAddress e : importRepEntity.getEmails()) {
							getContentResolver().insert(EmailAddressDbSchema.CONTENT_URI, e.toContentValues());
						}
						 
					}
					
					String repProfileId = importRepEntity.getProfileId();
					// Tagging and opening the rep screen both need a non-empty profile id; without
					// one the activity still finishes.
					if(!TextUtils.isEmpty(repProfileId)){
						Tag tag = new Tag();
						tag.setDeleted(false);
						tag.setAutomaticTag(true);
						tag.setProfileId(repProfileId);
						// An automatic, non-deleted ".Team" tag is attached to the new rep's
						// profile.
						tag.setTag(".Team");
						getContentResolver().insert(TagDbSchema.CONTENT_URI, tag.toContentValues()); 
						Intent intent = new Intent(this,RepInfoActivity.class);
						intent.putExtra("rep_profile_id", repProfileId);
						startActivity(intent);
					}
					// Reached only when the reply parsed to an entity; a null entity leaves this
					// screen open with the dialog already hidden.
					finish();
				}
			}
			

		} else {
			// Any failed reply, search or activation, closes the screen with the failure result
			// code.
			setResult(RESULT_SEARCH_FAIL);
			finish();
		}
	}

	@Override
	protected void saveActivityIntent() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.navBarButton:
			// Activation is sent only when online; offline the selection is kept and a toast is
			// shown.
			if (UIUtils.isOnline(this)) {
				importRep();
			} else {
				UIUtils.showSimpleToast(this, R.string.no_internet);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		// Stores the tapped position and redraws so the adapter can reflect it; the list has no
		// header, so pos equals the index into reps.
		mAdapter.setSelectedPos(pos);
		mAdapter.notifyDataSetChanged();
		navBarButton.setEnabled(true);
	}

	/**
	 * Creates the dialog once and reuses it; the isShowing check keeps a second call from showing
	 * it again.
	 */
	private void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new CancelableProgressDialog(this,
					R.string.progress, false);
			progressDialog.setMessage(R.string.search_reps);
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	private void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

}

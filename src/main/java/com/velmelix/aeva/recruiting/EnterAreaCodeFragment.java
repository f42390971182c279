/*
 * Shows a field for a three-character area code, which must be filled in before moving on to
 * BuildListFragment. When the fragment resumes as the last fragment, or is shown again, it POSTs a
 * GET_RECRUIT request built from the profile's recruit id and the start of its last name.
 * onNetworkOperation parses the response and marks the recruit data valid when its error id is
 * "-1". The navigation button is enabled only while both that flag and the three-character check
 * hold. Pressing it saves the code to preferences and starts BuildListFragment with the parsed
 * response.
 */
package com.velmelix.aeva.recruiting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.Gson;
import com.velmelix.aeva.BaseActivity;
import com.velmelix.aeva.BuildListFragment;
import com.velmelix.aeva.MainActivity;
import com.velmelix.aeva.R;
import com.velmelix.aeva.VectorApplication;
import com.velmelix.aeva.recruiting.entity.RecruitGetDataRequest;
import com.velmelix.aeva.recruiting.entity.RecruitGetDataResponse;
import com.velmelix.aeva.recruiting.entity.RecruitNetworkEntity;
import com.velmelix.db.entity.Profile;
import com.velmelix.dialog.ErrorDialog;
import com.velmelix.net.BaseOperation;
import com.velmelix.net.NetworkOperationListenerInterface;
import com.velmelix.net.WSUrl;
import com.velmelix.utils.PreferencesManager;
import com.velmelix.utils.UIUtils;
import com.velmelix.view.NavigationButton;

import java.net.HttpURLConnection;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterAreaCodeFragment extends Fragment implements View.OnClickListener, NetworkOperationListenerInterface{

	/**
	 * Preferences key under which the entered code is saved.
	 */
	public static final String AREA_CODE = "area_code";
	private EditText edtAreaCode;
	/**
	 * The text watcher sets codeValid and the network response sets recruitDataValid;
	 * checkNavButton needs both to be true.
	 */
	private boolean codeValid = false;
	private boolean recruitDataValid = false;
	/**
	 * The last parsed response, passed to BuildListFragment; it stays null until a 200 response
	 * has been parsed.
	 */
	private RecruitGetDataResponse recruitData;
	private NavigationButton navBarButton;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_enter_area_code, null);
		
		view.findViewById(R.id.slidingMenuBtn).setOnClickListener(this);
		
		navBarButton = (NavigationButton) view.findViewById(R.id.navBarButton);
		navBarButton.setOnClickListener(this);
		
		edtAreaCode = (EditText) view.findViewById(R.id.edtAreaCode);
		
		edtAreaCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable searchText) {
				// Only the length is checked here: exactly 3 characters sets the flag, and 2 or 4
				// clears it.
				if(searchText.toString().length() == 3) {
					codeValid = true;
				} else {
					codeValid = false;
				}
				checkNavButton();
			}
		});
		
		return view;
	}
	
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.slidingMenuBtn:
			((BaseActivity)getActivity()).toggle();
			break;
			
		case R.id.navBarButton:
			UIUtils.hideSoftKeyboard(getActivity(), edtAreaCode);
			
			// The code is saved before the field is cleared; clearing it runs the watcher, which
			// sets codeValid to false and disables the button again.
			PreferencesManager.getInstance().setString(AREA_CODE, edtAreaCode.getText().toString());
			Fragment fragment = new BuildListFragment();
			Bundle args = new Bundle();
			args.putSerializable("key_recruit_data", recruitData);
			args.putBoolean("fromMenu", true);
			args.putBoolean("fromPR", true);
			edtAreaCode.setText("");
			fragment.setArguments(args);
			((MainActivity)getActivity()).removeFragmentFromList(fragment);
			((MainActivity)getActivity()).startFragment(fragment);
			
			break;
		}
	}
	
	@Override
	public void onPause() {
		((BaseActivity) getActivity()).removeNetworkOperationListener(this);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		((BaseActivity) getActivity()).removeNetworkOperationListener(this);
		((BaseActivity) getActivity()).addNetworkOperationListener(this);
		
		// Requests data only when this fragment is the last one in MainActivity's list.
		if(((MainActivity)getActivity()).getLastFragment().getClass().equals(getClass())) {
			requestRecruitData();
		}
	}
	
	private void checkNavButton() {
		if(recruitDataValid && codeValid) {
			navBarButton.setEnabled(true);
		} else {
			navBarButton.setEnabled(false);
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		if(!hidden) {
			// Also refetches when a hide/show transaction makes the fragment visible again.
			requestRecruitData();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		UIUtils.showSoftKeyboard(getActivity());
		super.onCreate(savedInstanceState);
	}
	
	private void requestRecruitData() {
		BaseOperation operation = new BaseOperation();
		operation.setTag("recruiting");
		operation.setUrl(WSUrl.GET_RECRUIT);
		operation.setMethod(BaseOperation.Method.POST);
		
		RecruitNetworkEntity<RecruitGetDataRequest> entity = new RecruitNetworkEntity<RecruitGetDataRequest>();
		operation.getEntities().add(entity);
        
		RecruitGetDataRequest data = new RecruitGetDataRequest();
		Profile vectorProfile = VectorApplication.getInstance().getProfile();
		
		data.setRecruitId(String.valueOf(vectorProfile.getRecruitID()));
		if(vectorProfile.getLastName() != null) {
			// Takes up to three letters in lower case with Locale.US, e.g. "Smith" gives "smi" and
			// "Li" gives "li"; a null last name sends "".
			int availableLetters = Math.min(vectorProfile.getLastName().length(), 3);
			data.setFirstThreeLettersOfLastName(vectorProfile.getLastName().substring(0, availableLetters).toLowerCase(Locale.US));
		} else {
			data.setFirstThreeLettersOfLastName("");
		}
		data.prepareData();
		entity.setPersonalRecruitData(data);
		((BaseActivity)getActivity()).sendNetworkOperation(operation);
	}
	
	public void onNetworkOperation(BaseOperation operation) {
		// Any non-200 status shows the connection error dialog; a 200 response for another URL is
		// ignored.
		if(operation.getResponseStatusCode() == HttpURLConnection.HTTP_OK) {
			if(WSUrl.GET_RECRUIT.equals(operation.getUrl())) {
				Gson gson = new Gson();
				String json = operation.getResponseString();
				JSONObject response;
				try {
					response = new JSONObject(json);
					// Gson maps only the nested personalRecruitData object onto
					// RecruitGetDataResponse.
					JSONObject recruitDataJson = response.getJSONObject("personalRecruitData");	// body entity
					recruitData = gson.fromJson(recruitDataJson.toString(), RecruitGetDataResponse.class);
					
					// An error id of "-1" means success; any other value disables the button and
					// shows the server's error description.
					if("-1".equals(recruitData.getErrorId())) {
						recruitDataValid = true;
						checkNavButton();
					} else {
						recruitDataValid = false;
						checkNavButton();
						new ErrorDialog(getActivity(), Html.fromHtml(recruitData.getErrorDescription()));
					}
				}  catch (JSONException e) {
					// On a parse failure the trace is printed and both flags keep their previous
					// values.
					e.printStackTrace();
				}
			}
		} else {
			new ErrorDialog(getActivity(), Html.fromHtml(getString(R.string.please_connect)));
		}
	}
}

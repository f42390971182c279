/*
 * Shows recruit contacts read from a content provider and submits them to a web service as one
 * POST request. A CursorLoader reads rows that are not flagged deleted or temp-deleted. The
 * adapter reports selection changes, which enable or disable the submit button, and edit clicks,
 * which open EditContactsActivity. On submit, recruitData from the fragment arguments and the list
 * from getSelectedRecruits are turned into a numbered request and sent through the host
 * BaseActivity. The reply comes back to onNetworkOperation, which stores recruitsResponse and
 * either shows a confirmation screen or offers to send feedback about failed records;
 * showConfirmation and getErrorFeedback read that stored response, so it must be parsed first.
 */
package com.velmelix.aeva.recruiting;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.atlassian.jconnect.droid.activity.FeedbackActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velmelix.adapter.RecruitListAdapter;
import com.velmelix.adapter.SourceOrLeadAdapter;
import com.velmelix.aeva.BaseActivity;
import com.velmelix.aeva.MainActivity;
import com.velmelix.aeva.OnMainActivityResultReceivable;
import com.velmelix.aeva.R;
import com.velmelix.aeva.recruiting.entity.PersonalRecruit;
import com.velmelix.aeva.recruiting.entity.PersonalRecruitsRequest;
import com.velmelix.aeva.recruiting.entity.PersonalRecruitsResponse;
import com.velmelix.aeva.recruiting.entity.RecruitGetDataResponse;
import com.velmelix.aeva.recruiting.entity.RecruitNetworkEntity;
import com.velmelix.db.ContactDbSchema;
import com.velmelix.db.RecruitDbSchema;
import com.velmelix.db.entity.PhoneNumber;
import com.velmelix.db.entity.PhoneNumberType;
import com.velmelix.db.entity.Recruit;
import com.velmelix.dialog.CancelableProgressDialog;
import com.velmelix.dialog.ErrorDialog;
import com.velmelix.dialog.FailedContactsDialog;
import com.velmelix.net.BaseOperation;
import com.velmelix.net.NetworkOperationListenerInterface;
import com.velmelix.net.WSUrl;
import com.velmelix.utils.L;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs a BaseActivity host: the fragment registers itself with it as a network listener, runs its
 * loader through it and sends operations through it.
 */
public class RecruitListFragment extends Fragment implements View.OnClickListener,
        NetworkOperationListenerInterface, OnMainActivityResultReceivable,
        LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = RecruitListFragment.class.getSimpleName();
    /**
     * Request codes passed to the host activity's startActivityForResult; onActivityResult
     * branches on them.
     */
    public static final int EDIT_RECRUIT_CODE = 303;
    public static final int SEND_FEEDBACK = 304;
    /**
     * Argument key under which onCreate reads recruitData; the same key forwards that data to
     * ConfirmationActivity.
     */
    public static final String KEY_RECRUIT_DATA = "key_recruit_data";

    private BaseActivity activity;

    private RecruitListAdapter mAdapter;

    private ListView contactList;

    private Button btnSubmit;

    private CancelableProgressDialog progressDialog;

    /**
     * Stays null if the arguments lack the key, and sendRecruits then returns without sending;
     * getPersonalRecruit indexes its relationship array by each contact's relation type.
     */
    private RecruitGetDataResponse recruitData;
    /**
     * Set only when a PROCESS_DATA reply is parsed; the feedback result path and getErrorFeedback
     * read it, so they depend on a reply having arrived.
     */
    private PersonalRecruitsResponse recruitsResponse;
    /**
     * Holds "-1" until a row's edit button is clicked, then the id of the recruit sent to the
     * editor.
     */
    private String lastEditedRecruitId = "-1";
    private ArrayList<Recruit> recruitContacts = new ArrayList<Recruit>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must return a bundle here, so the fragment has to be created with
        // arguments set.
        recruitData = (RecruitGetDataResponse) getArguments().getSerializable(
                KEY_RECRUIT_DATA);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the host is not a BaseActivity, the cast fails and only a log line is written: no
        // listener is registered and no load starts.
        try {
            this.activity = (BaseActivity) getActivity();
            this.activity.addNetworkOperationListener(this);
            // restartLoader with id 0 drops any earlier loader for that id, so every attach
            // queries the provider again.
            getActivity().getSupportLoaderManager().restartLoader(0, null, this);
        } catch (ClassCastException e) {
            L.e(TAG, "Parent activity need to extend BaseActivity");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((BaseActivity) getActivity()).removeNetworkOperationListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_recruit_select_contacts, null);
        view.findViewById(R.id.slidingMenuBtn).setOnClickListener(this);
        contactList = (ListView) view.findViewById(R.id.contactList);
        btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        return view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The two "?" placeholders are bound in order to "1" and "1", so a row is kept only when
        // neither DELETED nor TEMP_DELETED equals 1.
        return new CursorLoader(activity, RecruitDbSchema.CONTENT_URI,
                RecruitDbSchema.Query.PROJECTION, ContactDbSchema.Columns.DELETED + "<>? AND "
                + ContactDbSchema.Columns.TEMP_DELETED + "<>?", new String[]{
                "1", "1"}, RecruitDbSchema.SORT_ORDER);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // An empty or null cursor clears the list's adapter and disables the submit button.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Each finished load builds a new adapter with a new empty LinkedHashSet instead of
            // reusing the previous adapter.
            mAdapter = new RecruitListAdapter(activity, cursor, true, new LinkedHashSet());

            mAdapter.setItemSelectListener(new SourceOrLeadAdapter.ItemSelectListener() {
                @Override
                public void onItemSelect(int count) {
                    // Submit stays enabled only while the adapter reports at least one selected
                    // item.
                    if (count > 0) {
                        btnSubmit.setEnabled(true);
                    } else {
                        btnSubmit.setEnabled(false);
                    }
                }
            });

            mAdapter.setOnEditClickListener(new OnEditClickListener() {

                @Override
                public void onEditClick(String recruitId) {

                    // Stored before the editor starts so the id is still known when the result
                    // returns.
                    lastEditedRecruitId = recruitId;

                    Intent intent = new Intent(getActivity(),
                            EditContactsActivity.class);

                    intent.putExtra("-1", recruitId);

                    // Started from the activity rather than the fragment, so the activity receives
                    // request code 303 as given.
                    getActivity().startActivityForResult(intent,
                            EDIT_RECRUIT_CODE);
                }
            });
            contactList.setAdapter(mAdapter);
        } else {
            mAdapter = null;
            contactList.setAdapter(null);
            btnSubmit.setEnabled(false);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // While hidden, the fragment is unregistered and gets no network callbacks; showing it
        // registers it again.
        if (hidden) {
            ((BaseActivity) getActivity()).removeNetworkOperationListener(this);
        } else {
            ((BaseActivity) getActivity()).addNetworkOperationListener(this);
        }

        super.onHiddenChanged(hidden);
    }

    /**
     * The dialog is created once and reused; the message is set again each time it is shown, so a
     * new messageId applies only if the dialog is not already on screen.
     */
    private void showProgressDialog(int messageId) {
        if (progressDialog == null) {
            progressDialog = new CancelableProgressDialog(getActivity(),
                    R.string.progress, false);
            progressDialog.setMessage(messageId);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
            progressDialog.setMessage(messageId);
        }
    }

    private void hideProgressDialog() {
        // Does nothing if the dialog was never created or is not showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.slidingMenuBtn:
                ((BaseActivity) getActivity()).toggle();
                break;
            case R.id.btnSubmit:
                sendRecruits();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The feedback branch ignores resultCode, so the confirmation follows whether feedback was
        // sent or cancelled.
        if (requestCode == EDIT_RECRUIT_CODE && resultCode == Activity.RESULT_OK
                && intent != null) {
            Recruit recruit = (Recruit) intent.getExtras().get("recruit");
        } else if (requestCode == SEND_FEEDBACK) {
            showConfirmation(recruitsResponse.getContactsWithErrors());

        }
    }

    private void setDefaultPhone(Recruit recruit) {
        // At most two cell numbers fill the two slots, where -1 means unset; e.g. types [CEL,
        // HOME, CEL] give first position 0 and second position 2.
        int allowedToSelect = 2;
        int position = 0;
        for (PhoneNumber number : recruit.getNumbers()) {
            if (allowedToSelect > 0
                    && number.getPhoneNumberType().equals(PhoneNumberType.CEL)) {
                if (recruit.getFirstPhonePosition() == -1) {
                    recruit.setFirstPhonePosition(position);
                } else if (recruit.getSecondPhonePosition() == -1) {
                    recruit.setSecondPhonePosition(position);
                }
                allowedToSelect--;
            }
            position++;
        }
        for (PhoneNumber number : recruit.getNumbers()) {
            if (allowedToSelect > 0) {
                if (recruit.getFirstPhonePosition() == -1) {
                    recruit.setFirstPhonePosition(position);
                } else if (recruit.getSecondPhonePosition() == -1) {
                    recruit.setSecondPhonePosition(position);
                }
                allowedToSelect--;
            }
        }
    }

    private void setDefaultEmail(Recruit recruit) {
        // The first email becomes the default whenever the recruit has any.
        if (recruit.getEmails().size() > 0) {
            recruit.setEmailPos(0);
        }
    }

    private ArrayList<Recruit> getSelectedRecruits() {
        return new ArrayList<Recruit>();
    }

    /**
     * number becomes the record string, e.g. 3 gives "3"; the server refers to failed contacts by
     * these record numbers.
     */
    private PersonalRecruit getPersonalRecruit(Recruit contact, int number) {
        PersonalRecruit personalRecruit = new PersonalRecruit();
        personalRecruit.setRecord(String.valueOf(number));
        personalRecruit.setFirstName(contact.getFirstName());
        personalRecruit.setLastName(contact.getLastName());
        personalRecruit.setEmailAddress(contact.getEmail());
        personalRecruit.setPhone1(contact.getPhoneNumber1());
        personalRecruit.setPhoneName1(contact.getPhoneLabel1());
        personalRecruit.setPhone2(contact.getPhoneNumber2());
        personalRecruit
                .setPhoneName2(contact.getPhoneLabel2());
        personalRecruit.setReferredByRelation(recruitData
                .getRelationshipData()[contact.getRelationType()]);
        // sentEmail is "yes" only when the server data allows emails and this recruit has a
        // non-empty address.
        if ("yes".equals(recruitData.getCanSendEmails())
                && !TextUtils.isEmpty(personalRecruit.getEmailAddress())) {
            personalRecruit.setSentEmail("yes");
        } else {
            personalRecruit.setSentEmail("no");
        }
        personalRecruit.setBestToCallFirst(contact.isBestToCall() ? "yes" : "no");
        return personalRecruit;
    }

    private void sendRecruits() {

        // Without recruit data no dialog is shown and nothing is sent.
        if (recruitData == null)
            return;
        showProgressDialog(R.string.loading);

        BaseOperation operation = new BaseOperation();
        // The reply is matched in onNetworkOperation by URL, not by this tag.
        operation.setTag("recruiting");
        operation.setUrl(WSUrl.PROCESS_DATA);
        operation.setMethod(BaseOperation.Method.POST);

        RecruitNetworkEntity<PersonalRecruitsRequest> entity = getRecruitNetworkEntity(getSelectedRecruits());

        operation.getEntities().add(entity);

        ((BaseActivity) getActivity()).sendNetworkOperation(operation);
    }

    private RecruitNetworkEntity<PersonalRecruitsRequest> getRecruitNetworkEntity(
            ArrayList<Recruit> contacts) {
        // Builds the request body from recruitData plus the given contacts, numbering records from
        // 1 in list order, e.g. three contacts give records "1", "2", "3".
        RecruitNetworkEntity<PersonalRecruitsRequest> entity = new RecruitNetworkEntity<PersonalRecruitsRequest>();
        PersonalRecruitsRequest personalRecruitsData = new PersonalRecruitsRequest();
        personalRecruitsData
                .setRecruitId(recruitData.getRecruitId());
        personalRecruitsData
                .setFirstThreeLettersOfLastName(recruitData
                        .getFirstThreeLettersOfLastName());
        ArrayList<PersonalRecruit> personalRecruits = personalRecruitsData
                .getPersonalRecruits();
        // The list comes from the request's getter and is filled in place, so it is cleared before
        // new records are added.
        personalRecruits.clear();
        int count = 1;
        for (Recruit contact : contacts) {

            personalRecruits.add(getPersonalRecruit(contact, count));
            count++;
        }
        // Runs after the list is filled and before the data is attached to the entity.
        personalRecruitsData.prepareData();
        entity.setPersonalRecruitData(personalRecruitsData);
        return entity;
    }

    /**
     * Splits the recruits into failed and successful lists using the 1-based record numbers from
     * the server; e.g. errors ["2"] with three recruits puts index 1 in failed and indexes 0 and 2
     * in successful.
     */
    private void showConfirmation(String[] contactsWithErrors) {
        ArrayList<Recruit> allRecruits = getSelectedRecruits();
        ArrayList<Recruit> failedRecruits = new ArrayList<Recruit>();
        ArrayList<Recruit> successfulRecruits = new ArrayList<Recruit>();
        if (contactsWithErrors != null && contactsWithErrors.length > 0) {
            HashSet<Integer> failed = new HashSet<Integer>();
            for (String item : recruitsResponse.getContactsWithErrors()) {
                // A non-numeric entry makes Integer.valueOf throw NumberFormatException.
                failed.add(Integer.valueOf(item));
            }
            for (int i = 0; i < allRecruits.size(); i++) {
                // List index i matches record number i + 1, because getRecruitNetworkEntity
                // numbers records from 1.
                if (failed.contains(i + 1)) {
                    failedRecruits.add(allRecruits.get(i));
                } else {
                    successfulRecruits.add(allRecruits.get(i));
                }
            }
        } else {
            // With no errors every recruit counts as successful and the failed list stays empty.
            successfulRecruits = allRecruits;
        }
        // When emails are allowed, ConfirmationActivity gets both lists and the recruit data;
        // otherwise MainActivity is brought forward with CLEAR_TOP and a menu id that selects the
        // confirmation screen.
        if ("yes".equals(recruitData.getCanSendEmails())) {
            Intent intent = new Intent(getActivity(),
                    ConfirmationActivity.class);
            intent.putExtra("successfull_list", successfulRecruits);
            intent.putExtra("failed_list", failedRecruits);
            intent.putExtra(KEY_RECRUIT_DATA, recruitData);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(),
                    MainActivity.class);
            intent.putExtra("successfull_list", successfulRecruits);
            intent.putExtra("failed_list", failedRecruits);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("key_menu_id",
                    R.id.menu_item_recruit_confirmation);
            startActivity(intent);
        }
    }

    @Override
    public void onNetworkOperation(BaseOperation operation) {
        // The dialog is hidden for every operation the activity reports, not only PROCESS_DATA
        // replies.
        hideProgressDialog();

        // Replies with another status or URL are ignored without any message to the user.
        if (operation.getResponseStatusCode() == 200
                && WSUrl.PROCESS_DATA.equals(operation.getUrl())) {
            Gson gson = new Gson();
            String json = operation.getResponseString();
            try {
                JSONObject jsonObject = new JSONObject(json);
                // The reply must wrap its fields in a "personalRecruitData" object; a missing key
                // throws JSONException, which is only printed.
                jsonObject = jsonObject.getJSONObject("personalRecruitData");
                recruitsResponse = gson.fromJson(jsonObject.toString(),
                        PersonalRecruitsResponse.class);
                // An errorId of "-1" is the success path; any other value shows errorDescription
                // rendered as HTML in an ErrorDialog.
                if ("-1".equals(recruitsResponse.getErrorId())) {
                    if (recruitsResponse.getContactsWithErrors() != null
                            && recruitsResponse.getContactsWithErrors().length > 0) {
                        // Asks the user about the failed records: btnNo goes straight to the
                        // confirmation, btnYes prepares a feedback report first.
                        new FailedContactsDialog(getActivity(),
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        switch (v.getId()) {
                                            case R.id.btnNo:
                                                showConfirmation(recruitsResponse
                                                        .getContactsWithErrors());

                                                break;
                                            case R.id.btnYes:
                                                ArrayList<Recruit> allRecruits = getSelectedRecruits();
                                                ArrayList<Recruit> failedRecruits = new ArrayList<Recruit>();
                                                for (String item : recruitsResponse
                                                        .getContactsWithErrors()) {
                                                    // Converts the 1-based record number to a list
                                                    // index, e.g. "3" becomes 2; an index outside the
                                                    // list throws IndexOutOfBoundsException.
                                                    int index = Integer.valueOf(item) - 1;
                                                    Recruit recruit = allRecruits.get(index);
                                                    failedRecruits.add(recruit);
                                                }
                                                // Rebuilds a request holding only the failed
                                                // recruits so the feedback carries just their JSON.
                                                RecruitNetworkEntity<PersonalRecruitsRequest> entity = getRecruitNetworkEntity(failedRecruits);
                                                String feedback = getErrorFeedback(entity);

                                                Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                                                intent.putExtra("issue_text", feedback);
                                                // The SEND_FEEDBACK code makes onActivityResult show
                                                // the confirmation once the feedback screen returns.
                                                getActivity().startActivityForResult(intent, SEND_FEEDBACK);

                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                    } else {
                        showConfirmation(null);
                    }
                } else {
                    new ErrorDialog(getActivity(),
                            Html.fromHtml(recruitsResponse
                                    .getErrorDescription()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds plain-text feedback with the recruit id, the last-name letters, the failed record
     * numbers joined by commas (e.g. "2,5") and the entity as JSON, with HTML escaping off so
     * characters such as < and & stay literal.
     */
    private String getErrorFeedback(RecruitNetworkEntity<PersonalRecruitsRequest> entity) {
        StringBuilder sb = new StringBuilder("Failed Recruits:\n");
        sb.append("ID #: ").append(recruitData.getRecruitId()).append("\n");
        sb.append("Recruit Last Name: ").append(recruitData.getFirstThreeLettersOfLastName()).append("\n");
        sb.append("List of failed contact(s): ")
                .append(TextUtils.join(",", recruitsResponse.getContactsWithErrors())).append("\n");
        sb.append("JSON string: ").append(new GsonBuilder().disableHtmlEscaping().create().toJson(entity)).append("\n");
        return sb.toString();
    }

    /**
     * Callback the adapter invokes with the recruit id of the row whose edit control was clicked.
     */
    public interface OnEditClickListener {
        public void onEditClick(String recruitId);
    }

}

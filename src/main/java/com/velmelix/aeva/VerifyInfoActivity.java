/*
 * Shows the user's profile details as a read-only list and lets them continue to the photo step.
 * Creation sends a GET for the profile; when it arrives, onNetworkOperation sends follow-up
 * requests for emails and phone numbers, plus the office and commission level when the profile
 * names them. Each successful response with entities stores its data in the shared fields and
 * calls fillList, which clears the adapter and rebuilds every row from the current state, so the
 * follow-up responses may arrive in any order. The loader callbacks feed the same fields from
 * local content-provider queries and also end in fillList.
 */
package com.velmelix.aeva;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velmelix.adapter.RepInfoAdapter;
import com.velmelix.db.EmailAddressDbSchema;
import com.velmelix.db.OfficeDbSchema;
import com.velmelix.db.PhoneNumberDbSchema;
import com.velmelix.db.SalesLevelCommissionsDbSchema;
import com.velmelix.db.entity.EmailAddress;
import com.velmelix.db.entity.Office;
import com.velmelix.db.entity.PhoneNumber;
import com.velmelix.db.entity.PhoneNumberType;
import com.velmelix.db.entity.Profile;
import com.velmelix.db.entity.Profile.Role;
import com.velmelix.db.entity.SalesLevelCommissions;
import com.velmelix.dialog.DefaultInfoDialog;
import com.velmelix.dialog.ErrorDialog;
import com.velmelix.formatter.PhoneFormatter;
import com.velmelix.model.InfoDialogItem;
import com.velmelix.net.BaseOperation;
import com.velmelix.net.BaseOperation.Method;
import com.velmelix.net.NetworkOperationListenerInterface;
import com.velmelix.net.WSUrl;
import com.velmelix.utils.UIUtils;
import com.velmelix.view.NavigationButton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

import static com.velmelix.db.entity.Profile.Role.ROLE_MANAGER;

public class VerifyInfoActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, NetworkOperationListenerInterface {

    /**
     * Null until the first profile response; fillList does nothing while it is null.
     */
    Profile profile;
    RepInfoAdapter adapter;
    ListView repInfoList;

    /**
     * Starts as an empty placeholder so fillList can read its title description before the server
     * answers; the profile handler writes the filter fields into it and getSalesLevelCommission
     * posts this same object.
     */
    private SalesLevelCommissions salesLevelCommissions;
    /**
     * Placeholder whose name fills the office row until the office response or loader replaces it.
     */
    private Office office;
    /**
     * These lists accumulate across responses and loader results; fillList reads them but never
     * clears them.
     */
    private ArrayList<PhoneNumber> numbers;
    private ArrayList<EmailAddress> emails;
    private NavigationButton navBarButton;

    private PhoneFormatter phoneFormatter = new PhoneFormatter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_verify_info);

        addNetworkOperationListener(this);

        TextView actionBarTitle = findViewById(R.id.actionBarTitle);
        actionBarTitle.setText(R.string.title_activity_verify_info);

        navBarButton = findViewById(R.id.navBarButton);
        navBarButton.setOnClickListener(this);
        // Kept disabled until a successful response with entities arrives, so onClick can rely on
        // profile being set.
        navBarButton.setEnabled(false);

        ImageView questionDivider = findViewById(R.id.questionDivider);
        questionDivider.setVisibility(View.VISIBLE);
        ImageView question = findViewById(R.id.question);
        question.setOnClickListener(this);
        question.setVisibility(View.VISIBLE);

        repInfoList = findViewById(R.id.repInfoList);

        View header = LayoutInflater.from(this).inflate(R.layout.rep_info_header, null);
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, UIUtils.getPxFromDp(this, 104)));
        // Added before setAdapter, which older ListView versions require; isSelectable false means
        // the header takes no clicks.
        repInfoList.addHeaderView(header, null, false);

        // create adapter
        adapter = new RepInfoAdapter(this);
        repInfoList.setAdapter(adapter);

        salesLevelCommissions = new SalesLevelCommissions();
        office = new Office();

        numbers = new ArrayList<>();
        emails = new ArrayList<>();

        // request the profile; the remaining data is requested once it arrives
        BaseOperation operation = new BaseOperation();
        operation.setUrl(WSUrl.PROFILE);
        operation.setMethod(Method.GET);
        sendNetworkOperation(operation);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.navBarButton:
                Intent addPhotoIntent = new Intent(this, AddPhotoActivity.class);
                // profile is non-null here because only the profile request is sent before the
                // first response that enables this button.
                addPhotoIntent.putExtra("key_full_user_name", profile.getFullName());
                startActivity(addPhotoIntent);
                // Finishing after starting the next screen removes this one from the back stack.
                finish();
                break;
            case R.id.question:
                ArrayList<InfoDialogItem> messageText = new ArrayList<>();
                messageText.add(new InfoDialogItem(R.string.to_edit_your_conatact_info));
                messageText.add(new InfoDialogItem(R.string.you_will_see_changes));
                new DefaultInfoDialog(this, R.drawable.popup_question, getString(R.string.how_to_edit_dialog_title), messageText);
                break;
        }
    }

    @Override
    public void onNetworkOperation(BaseOperation operation) {
        // Only a 200 with at least one entity changes state; a 200 with no entities is ignored, so
        // an empty profile answer leaves the button disabled.
        if (operation.getResponseStatusCode() == 200) {
            if (operation.getResponseEntities().size() > 0) {
                switch (WSUrl.matchUrl(operation.getUrl())) {
                    case WSUrl.PROFILE_ID:
                        profile = (Profile) operation.getResponseEntities().get(0);

                        // getting additional info
                        getEmails();
                        getPhoneNumbers();
                        if (!TextUtils.isEmpty(profile.getOfficeId()))
                            getOffice();
                        if (!TextUtils.isEmpty(profile.getSalesLevelCommissionsCode())) {
                            // Title code and company number become the filter that
                            // getSalesLevelCommission sends as its POST body.
                            salesLevelCommissions.setTitleCode(profile.getSalesLevelCommissionsCode());
                            salesLevelCommissions.setCountry(profile.getCompanyNumber());
                            getSalesLevelCommission();
                        }
                        break;
                    case WSUrl.OFFICE_ID:
                        office = (Office) operation.getResponseEntities().get(0);
                        break;
                    case WSUrl.PROFILE_EMAILS_ID:
                        // Appends all returned entities; the cast assumes the response list holds
                        // only EmailAddress objects.
                        emails.addAll((Collection<? extends EmailAddress>) operation.getResponseEntities());
                        break;
                    case WSUrl.PHONE_NUMBERS_ID:
                        numbers.addAll((Collection<? extends PhoneNumber>) operation.getResponseEntities());
                        break;
                    case WSUrl.SALES_LEVEL_COMMISSIONS_BY_FILTER_ID:
                        salesLevelCommissions = (SalesLevelCommissions) operation.getResponseEntities().get(0);
                        break;
                }

                // Rebuilds the whole list after each response, so partial data shows as it
                // arrives.
                fillList();
                navBarButton.setEnabled(true);
            }
        } else {
            // Server error text is rendered as HTML; an empty or null one falls back to the
            // generic error string.
            String errorMessage = operation.getResponseError();
            if (TextUtils.isEmpty(errorMessage))
                errorMessage = getString(R.string.error);
            new ErrorDialog(this, Html.fromHtml(errorMessage));
        }
    }

    private void getOffice() {
        BaseOperation operation = new BaseOperation();
        operation.setUrl(WSUrl.OFFICE);
        operation.setMethod(Method.GET);
        sendNetworkOperation(operation);
    }

    private void getPhoneNumbers() {
        BaseOperation operation = new BaseOperation();
        operation.setUrl(WSUrl.PHONE_NUMBERS);
        operation.setMethod(Method.GET);
        sendNetworkOperation(operation);
    }

    private void getEmails() {
        BaseOperation operation = new BaseOperation();
        operation.setUrl(WSUrl.PROFILE_EMAILS);
        operation.setMethod(Method.GET);
        sendNetworkOperation(operation);
    }

    private void getSalesLevelCommission() {
        BaseOperation operation = new BaseOperation();
        operation.setUrl(WSUrl.SALES_LEVEL_COMMISSIONS_BY_FILTER);
        operation.setMethod(Method.POST);
        // Posts the shared commission object, so setTitleCode and setCountry must be called on it
        // before this runs.
        operation.getEntities().add(salesLevelCommissions);
        sendNetworkOperation(operation);
    }

    private boolean isScreenForManager() {
        // Compares the role enum's name with the profile's role string; a null role gives false.
        return ROLE_MANAGER.getName().equals(profile.getRole());
    }

    private void fillList() {
        if (profile != null) {
            // Clearing first makes each call a full rebuild, so repeated calls do not duplicate
            // rows.
            adapter.clear();
            int infoTitle = R.string.rep_info_rep_number;
            if (isScreenForManager())
                infoTitle = R.string.rep_info_section_main_manager;

            // Section rows are added with the literal value "header" and, for some sections, an
            // icon resource; plain rows pass 0 as the icon.
            adapter.add(adapter.new Item(0, getString(infoTitle), "header"));
            adapter.add(adapter.new Item(0, getString(R.string.rep_info_name), profile.getFullName()));

            // Assistants and managers get fixed titles; any other role shows the commission
            // description, which comes from the empty placeholder until the commission response or
            // loader replaces it.
            if (Role.ROLE_ASSISTANT.getName().equals(profile.getRole()))
                adapter.add(adapter.new Item(0, getString(R.string.rep_info_title), getString(R.string.rep_info_assistant)));
            else if (ROLE_MANAGER.getName().equals(profile.getRole()))
                adapter.add(adapter.new Item(0, getString(R.string.rep_info_title), getString(R.string.rep_info_manager)));
            else
                adapter.add(adapter.new Item(0, getString(R.string.rep_info_title), salesLevelCommissions.getTitleDescription()));

            adapter.add(adapter.new Item(0, getString(R.string.rep_info_office), office.getName()));

            int numberTitle = R.string.rep_info_rep_number;
            if (isScreenForManager())
                numberTitle = R.string.rep_info_manager_number;
            adapter.add(adapter.new Item(0, getString(numberTitle), profile.getRepNumber()));

            String home = null;
            String cell = null;

            // If several numbers share a type, the last one in the list wins.
            for (PhoneNumber phoneNumber : numbers) {
                String type = phoneNumber.getPhoneNumberType();
                if (PhoneNumberType.CEL.toString().equals(type))
                    cell = phoneFormatter.format(phoneNumber.getPhoneNumber());
                else if (PhoneNumberType.HOM.toString().equals(type))
                    home = phoneFormatter.format(phoneNumber.getPhoneNumber());
            }

            // The section appears when either number exists, and then both rows are added even if
            // one value is null.
            if (!TextUtils.isEmpty(cell) || !TextUtils.isEmpty(home)) {
                adapter.add(adapter.new Item(R.drawable.ic_title_phone, getString(R.string.rep_info_section_contact_info), "header"));
                adapter.add(adapter.new Item(0, getString(R.string.rep_info_cell_phone), cell));
                adapter.add(adapter.new Item(0, getString(R.string.rep_info_home_phone), home));
            }

            if (emails.size() > 0) {
                adapter.add(adapter.new Item(R.drawable.ic_title_email, getString(R.string.rep_info_email), "header"));
                for (EmailAddress emailAddress : emails) {
                    String email = emailAddress.getEmail();
                    // One row per address, each with an empty title.
                    adapter.add(adapter.new Item(0, "", email));
                }
            }

            // The address header appears when any of the four fields is non-empty; each field then
            // adds its own row only if it has a value.
            if (!TextUtils.isEmpty(profile.getStreetAddress()) || !TextUtils.isEmpty(profile.getCity()) || !TextUtils.isEmpty(profile.getProvince()) || !TextUtils.isEmpty(profile.getZipCode()))
                adapter.add(adapter.new Item(R.drawable.ic_title_address, getString(R.string.rep_info_adress), "header"));
            if (!TextUtils.isEmpty(profile.getStreetAddress()))
                adapter.add(adapter.new Item(0, getString(R.string.rep_info_street), profile.getStreetAddress()));
            if (!TextUtils.isEmpty(profile.getCity()))
                adapter.add(adapter.new Item(0, getString(R.string.rep_info_city), profile.getCity()));
            if (!TextUtils.isEmpty(profile.getProvince()))
                adapter.add(adapter.new Item(0, getString(R.string.rep_info_state), profile.getProvince()));
            if (!TextUtils.isEmpty(profile.getZipCode()))
                adapter.add(adapter.new Item(0, getString(R.string.rep_info_zip), profile.getZipCode()));

            adapter.add(adapter.new Item(0, getString(R.string.rep_info_section_history), "header"));

            // Formats as US dollars with thousands grouping, e.g. 1234567 becomes "$1,234,567"; a
            // null amount stays null. The %d conversion needs an integral value.
            String month = (profile.getCpoMonth() == null) ? null : String.format(Locale.US, "$%,d", profile.getCpoMonth());
            adapter.add(adapter.new Item(0, getString(R.string.rep_info_history_month), month));

            String camp = (profile.getCpoCampaign() == null) ? null : String.format(Locale.US, "$%,d", profile.getCpoCampaign());
            adapter.add(adapter.new Item(0, getString(R.string.rep_info_history_campaign), camp));

            String year = (profile.getCpoYTD() == null) ? null : String.format(Locale.US, "$%,d", profile.getCpoYTD());
            adapter.add(adapter.new Item(0, getString(R.string.rep_info_history_year), year));

            // Managers get no career-total row.
            if (!ROLE_MANAGER.getName().equals(profile.getRole())) {
                String career = (profile.getCpoCareer() == null) ? null : String.format(Locale.US, "$%,d", profile.getCpoCareer());
                adapter.add(adapter.new Item(0, getString(R.string.rep_info_history_career), career));
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Each token maps to a content-provider query filtered by profile fields, so profile must
        // be set before a loader is created; an unknown id yields null.
        switch (id) {
            case OfficeDbSchema.Query.TOKEN_QUERY:
                return new CursorLoader(this, OfficeDbSchema.CONTENT_URI, OfficeDbSchema.Query.PROJECTION, OfficeDbSchema.Columns.ID + "=?", new String[]{profile.getOfficeId()}, null);
            case SalesLevelCommissionsDbSchema.Query.TOKEN_QUERY:
                return new CursorLoader(this, SalesLevelCommissionsDbSchema.CONTENT_URI, SalesLevelCommissionsDbSchema.Query.PROJECTION, SalesLevelCommissionsDbSchema.Columns.TITLE_CODE + "=?", new String[]{profile.getSalesLevelCommissionsCode()}, null);
            case EmailAddressDbSchema.Query.TOKEN_QUERY:
                // Both the profile id and owner id columns must equal the profile's id.
                return new CursorLoader(this, EmailAddressDbSchema.CONTENT_URI, EmailAddressDbSchema.Query.PROJECTION, EmailAddressDbSchema.Columns.PROFILE_ID + "=? AND " + EmailAddressDbSchema.Columns.OWNER_ID + "=?", new String[]{profile.getId(), profile.getId()}, null);
            case PhoneNumberDbSchema.Query.TOKEN_QUERY:
                return new CursorLoader(this, PhoneNumberDbSchema.CONTENT_URI, PhoneNumberDbSchema.Query.PROJECTION, PhoneNumberDbSchema.Columns.PROFILE_ID + "=? AND " + PhoneNumberDbSchema.Columns.OWNER_ID + "=?", new String[]{profile.getId(), profile.getId()}, null);
            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Empty cursors are ignored, leaving current values in place; office and commission are
        // replaced, while emails and numbers are appended.
        if (data.getCount() > 0) {
            switch (loader.getId()) {
                case OfficeDbSchema.Query.TOKEN_QUERY:
                    office = Office.fromCursor(data);
                    break;
                case SalesLevelCommissionsDbSchema.Query.TOKEN_QUERY:
                    salesLevelCommissions = SalesLevelCommissions.fromCursor(data);
                    break;
                case EmailAddressDbSchema.Query.TOKEN_QUERY:
                    emails.addAll(EmailAddress.getEmailsFromCursor(data));
                    break;
                case PhoneNumberDbSchema.Query.TOKEN_QUERY:
                    numbers.addAll(PhoneNumber.getPhonesFromCursor(data));
                    break;
            }
            fillList();
        }
    }

    /**
     * No cursor is held in a field, so there is nothing to release on reset.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

}

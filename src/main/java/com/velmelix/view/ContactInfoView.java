/*
 * Compound view listing a record's phone numbers, either read-only with optional call buttons or
 * as editable rows that can be added, deleted and restored. A caller supplies the list through
 * setPhonesArray, which also stores the result of SyncHelper's cloneObject as the old list. The
 * caller also sets owner info, mode flags and the click listener, then calls setUpPhoneLayout to
 * build the rows. In edit mode each phonesArray entry lines up with the phoneLayout child at the
 * same index. Delete and undo swap that child and toggle the entry's deleted flag rather than
 * removing anything. Edited text and type reach the entity only through setContactInfo.
 */
package com.velmelix.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.velmelix.aeva.R;
import com.velmelix.db.entity.PhoneNumber;
import com.velmelix.db.entity.PhoneNumberType;
import com.velmelix.formatter.DigitPhoneFormatter;
import com.velmelix.formatter.PhoneFormatter;
import com.velmelix.net.sync.SyncHelper;
import com.velmelix.utils.UIUtils;

import java.util.LinkedList;

import org.apache.commons.lang3.text.WordUtils;

public class ContactInfoView extends LinearLayout implements View.OnClickListener {

    private LayoutInflater layoutInflater;
    private View contactView;
    private LinearLayout phoneLayout;
    private TextView addMoreContact;
    private Context context;
    private OnClickListener onClickListener;
    private DigitPhoneFormatter digitPhoneFormatter;
    private PhoneFormatter phoneFormatter;
    /**
     * The snapshot taken in setPhonesArray or set directly. The view itself only returns it from
     * its getter.
     */
    private LinkedList<PhoneNumber> oldPhonesArray = new LinkedList<>();
    /**
     * The working list. Entries flagged deleted stay in it, so its size includes them, while
     * getCountOfPhones counts only the live ones.
     */
    private LinkedList<PhoneNumber> phonesArray = new LinkedList<>();
    private String ownerId;
    private String ownerType;
    private String[] phoneTypes;
    private OnClickListener deleteContactListener;
    private OnClickListener undoContactListener;
    private boolean isEditMode;
    private int userType = 0;
    /**
     * Read-only mode only: the first flag decides whether call buttons exist, and the second
     * decides whether they receive onClickListener.
     */
    private boolean isPhoneButtonNeeeded = true;
    private boolean isCallbuttonEnable = true;

    public ContactInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        digitPhoneFormatter = new DigitPhoneFormatter();
        phoneFormatter = new PhoneFormatter();
        // Labels are indexed by type id and by spinner position, so this array's order must line
        // up with getTypeId and PhoneNumberType.getNameFromPos.
        phoneTypes = getResources().getStringArray(R.array.phone_types);
        contactView = layoutInflater.inflate(R.layout.contact_info_layout, this);
        phoneLayout = (LinearLayout) contactView.findViewById(R.id.layoutContactInfo);
        addMoreContact = (TextView) contactView.findViewById(R.id.btnAddContactInfo);
        addMoreContact.setOnClickListener(this);
        // Both listeners must exist before any edit row is built, because the rows attach them.
        initDeleteItemListeners();
    }

    private void initDeleteItemListeners() {
        deleteContactListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any undo rows from earlier deletions are hidden first, leaving only the newest
                // deletion offering undo.
                hideUndoLayout();
                // user type 1 must keep at least one phone number
                if (getCountOfPhones() == 1 && userType == 1) {
                    UIUtils.showSimpleToast(context, R.string.phone_delete_error);
                } else {
                    // The tag is the row index set when the row was built. It stays valid because
                    // rows are replaced in place and never removed.
                    int pos = (int) v.getTag();
                    // The row's edits are saved before its view is removed, since setContactInfo
                    // reads the EditText and Spinner from the child at pos. Undo then rebuilds the
                    // row from these saved values.
                    setContactInfo(pos);
                    phoneLayout.removeViewAt(pos);
                    // The undo row goes in at the same index, which keeps children aligned with
                    // phonesArray.
                    phoneLayout.addView(getUndoLayout(pos), pos);
                    phonesArray.get(pos).setDeleted(true);
                }
            }
        };

        undoContactListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                phoneLayout.removeViewAt(pos);
                // The edit row is rebuilt from the entity, so it shows the values that
                // setContactInfo saved at delete time.
                phoneLayout.addView(getEditContactLayout(phonesArray.get(pos), pos), pos);
                phonesArray.get(pos).setDeleted(false);
            }
        };

    }

    public void setUpPhoneLayout() {
        // Existing children are cleared first, so a repeated call rebuilds the list instead of
        // appending to it.
        phoneLayout.removeAllViews();
        if (!isEditMode) {
            if (phonesArray.size() == 0) {
                contactView.setVisibility(View.GONE);
            } else {
                contactView.setVisibility(View.VISIBLE);
            }
            addMoreContact.setVisibility(View.GONE);
            for (int i = 0; i < phonesArray.size(); i++) {
                View v = layoutInflater.inflate(R.layout.item_phone_contact, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) getResources().getDimension(R.dimen.list_item_2_row_height));
                v.setLayoutParams(layoutParams);
                TextView phone = (TextView) v.findViewById(R.id.txtPhone);
                phone.setText(phoneFormatter.format(phonesArray.get(i).getPhoneNumber()));
                TextView phoneType = (TextView) v.findViewById(R.id.txtPhoneType);
                phoneType.setText(phoneTypes[phonesArray.get(i).getPhoneNumberTypeEnum().getTypeId()]);
                LinearLayout callBtn = (LinearLayout) v.findViewById(R.id.btnCall);
                if (isPhoneButtonNeeeded) {
                    // The formatted number rides on the button's tag, so the shared
                    // onClickListener can tell which number was tapped.
                    callBtn.setTag(phoneFormatter.format(phonesArray.get(i).getPhoneNumber()));
                    // When calls are disabled, the button stays visible but gets no listener.
                    if (isCallbuttonEnable){
                        callBtn.setOnClickListener(onClickListener);
                    }
                } else {
                    callBtn.setVisibility(View.GONE);
                    v.findViewById(R.id.phoneDivider).setVisibility(View.GONE);
                }
                phoneLayout.addView(v);
                // Dividers go only between rows, so n phones give 2n-1 children; for example, 3
                // phones give 5. Child indices therefore do not match phonesArray indices in this
                // mode.
                if (i < phonesArray.size() - 1) {
                    phoneLayout.addView(layoutInflater.inflate(R.layout.grey_divider, null));
                }
            }
        } else {
            contactView.setVisibility(View.VISIBLE);
            for (int i = 0; i < phonesArray.size(); i++) {
                // Deleted entries come back as undo rows at their own index, keeping the
                // one-to-one alignment that the listeners rely on.
                phoneLayout.addView(phonesArray.get(i).isDeleted() ? getUndoLayout(i)
                        : getEditContactLayout(phonesArray.get(i), i));
            }
            // The limit of 10 counts entries flagged deleted as well.
            if (phonesArray.size() < 10) {
                addMoreContact.setVisibility(VISIBLE);
            }
        }
    }


    /**
     * Copies the edit row at pos back into the entity: the number as digitPhoneFormatter output,
     * the owner id, and the type from the spinner position. It relies on edit-mode index alignment
     * and skips entries already flagged deleted.
     */
    public void setContactInfo(int pos) {
        if (!phonesArray.get(pos).isDeleted()) {
            View v = phoneLayout.getChildAt(pos);
            EditText edt = (EditText) v.findViewById(R.id.edtPhn);
            Spinner spnr = (Spinner) v.findViewById(R.id.phoneTypeSpnr);
            phonesArray.get(pos).setPhoneNumber(digitPhoneFormatter.format(edt.getText().toString()));
            phonesArray.get(pos).setOwnerId(ownerId);
            phonesArray.get(pos).setPhoneNumberType(PhoneNumberType.getNameFromPos(spnr.getSelectedItemPosition()));
        }
    }


    /**
     * Builds an editable row showing the number through phoneFormatter. The spinner is preselected
     * by type id, and the delete button is tagged with pos.
     */
    private View getEditContactLayout(PhoneNumber n, int pos) {
        View v = layoutInflater.inflate(R.layout.item_phone_edit, null);
        EditText phoneEdit = (EditText) v.findViewById(R.id.edtPhn);
        phoneEdit.setText(phoneFormatter.format(n.getPhoneNumber()));
        ImageView deleteBtn = (ImageView) v.findViewById(R.id.imgDelete);
        deleteBtn.setTag(pos);
        deleteBtn.setOnClickListener(deleteContactListener);
        Spinner phoneSpinner = (Spinner) v.findViewById(R.id.phoneTypeSpnr);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.item_spinner, phoneTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        phoneSpinner.setAdapter(adapter);
        phoneSpinner.setSelection(n.getPhoneNumberTypeEnum().getTypeId());
        return v;
    }

    /**
     * Builds the placeholder for a deleted entry. The type label is lowercased and then
     * word-capitalized with a trailing space; for example, "HOME PHONE" becomes "Home Phone ". The
     * undo text is tagged with pos for undoContactListener.
     */
    private View getUndoLayout (int pos) {
        View v = layoutInflater.inflate(R.layout.item_deleted_undo, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int contentPaddingTop = getResources().getDimensionPixelSize(R.dimen.list_item_undo_popup_padding_top);
        int contentPadding = getResources().getDimensionPixelSize(R.dimen.list_item_undo_popup_padding);
        lp.setMargins(contentPadding, contentPaddingTop, contentPadding, 0);
        v.setLayoutParams(lp);
        TextView txtType = (TextView) v.findViewById(R.id.txtInfoType);
        String phoneType = phoneTypes[phonesArray.get(pos).getPhoneNumberTypeEnum().getTypeId()].toLowerCase() + " ";
        txtType.setText(WordUtils.capitalize(phoneType, null));
        TextView txtUndo = (TextView) v.findViewById(R.id.txtUndo);
        // The undo string resource is parsed as HTML so its markup renders.
        txtUndo.setText(Html.fromHtml(context.getString(R.string.undo)));
        txtUndo.setTag(pos);
        txtUndo.setOnClickListener(undoContactListener);
        return v;
    }

    /**
     * Appends a blank edit row and a matching new entity. pos equals the current list size, so the
     * new row and entry share the same index.
     */
    private void addMoreContactView(final int pos) {
        View v = layoutInflater.inflate(R.layout.item_phone_edit, null);
        Spinner phoneSpinner = (Spinner) v.findViewById(R.id.phoneTypeSpnr);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.item_spinner, phoneTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        phoneSpinner.setAdapter(adapter);
        phoneSpinner.setSelection(0);
        final ImageView deleteBtn = (ImageView) v.findViewById(R.id.imgDelete);
        int left = 0;
        int top = 0;
        int right = v.getHeight() * 2;
        int bottom = v.getHeight();
        v.setTouchDelegate(new TouchDelegate(new Rect(left, top, right, bottom), deleteBtn));
        deleteBtn.setTag(pos);
        deleteBtn.setOnClickListener(deleteContactListener);
        phoneLayout.addView(v);
        // The new entity gets the owner fields from setOwnerInfo, id -1 and type CEL. Its number
        // stays unset until setContactInfo reads the row.
        PhoneNumber n = new PhoneNumber();
        n.setOwnerId(ownerId);
        n.setOwnerType(ownerType);
        n.set_id(-1L);
        n.setPhoneNumberType(PhoneNumberType.CEL.toString());
        phonesArray.add(n);
        // The add button hides once the list holds 10 entries, including deleted ones; for
        // example, 9 entries plus one added makes 10, which is more than 9.
        if (phonesArray.size() > 9) {
            addMoreContact.setVisibility(GONE);
        }
    }

    /**
     * Counts only entries not flagged deleted. This count is what the userType 1 check in the
     * delete handler compares against 1.
     */
    private int getCountOfPhones() {
        int count = 0;
        for (PhoneNumber p : phonesArray) {
            if (!p.isDeleted()) {
                count++;
            }
        }
        return count;
    }


    /**
     * This is the working list itself, including entries flagged deleted, so callers must check
     * isDeleted.
     */
    public LinkedList<PhoneNumber> getPhonesArray() {
        return phonesArray;
    }

    public void setPhonesArray(LinkedList<PhoneNumber> phonesArray) {
        // The cloneObject result is cast without a check and stored as the old list before the
        // working list is replaced.
        this.oldPhonesArray = (LinkedList<PhoneNumber>) SyncHelper.getInstance().cloneObject(phonesArray);
        this.phonesArray = phonesArray;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerInfo(String ownerId, String ownerType) {
        this.ownerId = ownerId;
        this.ownerType = ownerType;
    }

    public OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setCallbuttonEnable(boolean isEnable){
        isCallbuttonEnable = isEnable;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAddContactInfo:
                // The current size is passed as the index, so the new row lands right after the
                // existing ones.
                addMoreContactView(phonesArray.size());
                break;
            default:
                break;
        }
    }

    /**
     * This count includes entries flagged deleted.
     */
    public int getNumbersCount() {
        return phonesArray.size();
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    public void setEditMode(boolean editMode) {
        isEditMode = editMode;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public LinkedList<PhoneNumber> getOldPhonesArray() {
        return oldPhonesArray;
    }

    public void setOldPhonesArray(LinkedList<PhoneNumber> oldPhonesArray) {
        this.oldPhonesArray = oldPhonesArray;
    }

    public void setPhoneButtonNeeded(boolean isNeeded){
        this.isPhoneButtonNeeeded = isNeeded;
    }

    /**
     * Hides the child at each deleted entry's index. This matches undo rows only in edit mode,
     * where children and entries line up one to one.
     */
    public void hideUndoLayout(){
        for (int i=0;i<getNumbersCount();i++){
            if(phonesArray.get(i).isDeleted()){
                phoneLayout.getChildAt(i).setVisibility(GONE);
            }
        }
    }

}

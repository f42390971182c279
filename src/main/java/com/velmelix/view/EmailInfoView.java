/*
 * Shows and edits a list of EmailAddress entries. Callers first call setEmailsArray, setOwnerInfo
 * and setEditMode, then setUpEmailLayout rebuilds the children of emailLayout from emailsArray.
 * Read-only mode shows plain text rows with dividers and hides the whole view when the list is
 * empty. Edit mode shows one row per entry plus the add button. Delete and undo swap a slot's row
 * in place, found by its position tag. setEmailInfo copies typed text back into an entry before
 * the caller reads getEmailsArray.
 */
package com.velmelix.view;

import android.content.Context;
import android.text.Html;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmelix.aeva.R;
import com.velmelix.db.entity.EmailAddress;
import com.velmelix.net.sync.SyncHelper;

import java.util.LinkedList;

/**
 * The email twin of ContactInfoView: a list of email addresses with a read-only mode and an edit
 * mode. In edit mode, child index i of emailLayout holds the row for emailsArray entry i. Deleted
 * entries stay in the list, flagged, with an undo row in their slot.
 */
public class EmailInfoView extends LinearLayout implements View.OnClickListener {

    /**
     * The cap counts deleted entries too, since they stay in emailsArray.
     */
    private static final int MAX_EMAILS = 10;

    private LayoutInflater layoutInflater;
    private LinearLayout emailLayout;
    private TextView addMoreEmail;
    private LinkedList<EmailAddress> oldEmailsArray = new LinkedList<>();
    private LinkedList<EmailAddress> emailsArray = new LinkedList<>();
    private String ownerId;
    private String ownerType;
    private boolean isEditMode;
    private OnClickListener deleteEmailListener;
    private OnClickListener undoEmailListener;

    public EmailInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        layoutInflater = LayoutInflater.from(getContext());
        emailLayout = new LinearLayout(getContext());
        emailLayout.setOrientation(VERTICAL);
        // emailLayout is added first, so new rows appear above the add button, which stays the
        // last child.
        addView(emailLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addMoreEmail = new TextView(getContext());
        addMoreEmail.setText(R.string.view_add_email);
        addMoreEmail.setGravity(Gravity.CENTER_VERTICAL);
        addMoreEmail.setMinHeight(getResources().getDimensionPixelSize(R.dimen.list_item_1_row_height));
        addMoreEmail.setOnClickListener(this);
        addView(addMoreEmail, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        deleteEmailListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any undo row left from an earlier delete is hidden, so only the newest delete
                // keeps a visible undo.
                hideUndoLayout();
                int pos = (int) v.getTag();
                // The typed text is saved first, so undo rebuilds the row from it.
                setEmailInfo(pos);
                // The row is swapped in place rather than removed, so every later slot keeps its
                // index and the tags already set on it stay valid.
                emailLayout.removeViewAt(pos);
                emailLayout.addView(getUndoLayout(pos), pos);
                // The entry is flagged only after setEmailInfo, which skips deleted entries and so
                // would not have saved the typed text.
                emailsArray.get(pos).setDeleted(true);
            }
        };
        undoEmailListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                emailLayout.removeViewAt(pos);
                // The edit row is rebuilt from the text saved on delete, at the same slot and with
                // the same tag.
                emailLayout.addView(getEditEmailLayout(emailsArray.get(pos), pos), pos);
                emailsArray.get(pos).setDeleted(false);
            }
        };
    }

    /**
     * Every child is cleared first, so calling this again rebuilds the view from scratch and drops
     * any unsaved typing.
     */
    public void setUpEmailLayout() {
        emailLayout.removeAllViews();
        if (!isEditMode) {
            setVisibility(emailsArray.size() == 0 ? View.GONE : View.VISIBLE);
            addMoreEmail.setVisibility(GONE);
            for (int i = 0; i < emailsArray.size(); i++) {
                TextView email = new TextView(getContext());
                email.setText(emailsArray.get(i).getEmail());
                email.setGravity(Gravity.CENTER_VERTICAL);
                email.setMinHeight(getResources().getDimensionPixelSize(R.dimen.list_item_1_row_height));
                emailLayout.addView(email, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // Dividers go only between rows. Three emails give five children, so in this mode
                // child indices do not match list indices.
                if (i < emailsArray.size() - 1) {
                    emailLayout.addView(layoutInflater.inflate(R.layout.grey_divider, null));
                }
            }
        } else {
            setVisibility(View.VISIBLE);
            for (int i = 0; i < emailsArray.size(); i++) {
                // A deleted entry keeps its slot as an undo row, which keeps child i paired with
                // entry i.
                emailLayout.addView(emailsArray.get(i).isDeleted() ? getUndoLayout(i)
                        : getEditEmailLayout(emailsArray.get(i), i));
            }
            // For example, ten entries, even if some are deleted, hide the add button.
            addMoreEmail.setVisibility(emailsArray.size() < MAX_EMAILS ? VISIBLE : GONE);
        }
    }

    /**
     * Copies the typed email and the ownerId into the entry at pos. Deleted entries are skipped
     * because their slot holds an undo row with no input field.
     */
    public void setEmailInfo(int pos) {
        EmailAddress email = emailsArray.get(pos);
        if (!email.isDeleted()) {
            // This works only in edit mode, where child pos is a row from getEditEmailLayout with
            // its EditText at child 0.
            LinearLayout row = (LinearLayout) emailLayout.getChildAt(pos);
            email.setEmail(((EditText) row.getChildAt(0)).getText().toString().trim());
            email.setOwnerId(ownerId);
        }
    }

    /** A row of an EditText (child 0) and a delete button tagged with pos. */
    private View getEditEmailLayout(EmailAddress email, int pos) {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        EditText edit = new EditText(getContext());
        edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        edit.setSingleLine(true);
        edit.setText(email.getEmail());
        // A zero width with weight 1 lets the EditText take whatever width the delete button
        // leaves.
        row.addView(edit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        ImageView deleteBtn = new ImageView(getContext());
        deleteBtn.setImageResource(android.R.drawable.ic_menu_delete);
        deleteBtn.setContentDescription(getContext().getString(R.string.view_delete_email));
        // The delete listener reads this tag as both the list index and the child index.
        deleteBtn.setTag(pos);
        deleteBtn.setOnClickListener(deleteEmailListener);
        row.addView(deleteBtn, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        return row;
    }

    private View getUndoLayout(int pos) {
        // The view is inflated without a parent, so its layout params are built by hand below.
        View v = layoutInflater.inflate(R.layout.item_deleted_undo, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int contentPaddingTop = getResources().getDimensionPixelSize(R.dimen.list_item_undo_popup_padding_top);
        int contentPadding = getResources().getDimensionPixelSize(R.dimen.list_item_undo_popup_padding);
        lp.setMargins(contentPadding, contentPaddingTop, contentPadding, 0);
        v.setLayoutParams(lp);
        ((TextView) v.findViewById(R.id.txtInfoType)).setText(getContext().getString(R.string.email) + " ");
        TextView txtUndo = (TextView) v.findViewById(R.id.txtUndo);
        // The undo string is parsed as HTML, so any markup in the resource is rendered.
        txtUndo.setText(Html.fromHtml(getContext().getString(R.string.undo)));
        txtUndo.setTag(pos);
        txtUndo.setOnClickListener(undoEmailListener);
        return v;
    }

    private void addMoreEmailView() {
        EmailAddress email = new EmailAddress();
        email.setOwnerId(ownerId);
        email.setOwnerType(ownerType);
        email.set_id(-1L);
        // The row gets index emailsArray.size(), which the new entry takes just below.
        emailLayout.addView(getEditEmailLayout(email, emailsArray.size()));
        emailsArray.add(email);
        // The add button hides as soon as the cap is reached, without waiting for a rebuild.
        if (emailsArray.size() >= MAX_EMAILS) {
            addMoreEmail.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only addMoreEmail registers this view as its click listener.
        if (v == addMoreEmail) {
            addMoreEmailView();
        }
    }

    public LinkedList<EmailAddress> getEmailsArray() {
        return emailsArray;
    }

    /**
     * oldEmailsArray gets a deep copy to compare against on save. emailsArray is the caller's own
     * list, so edits and delete flags show up in it directly.
     */
    @SuppressWarnings("unchecked")
    public void setEmailsArray(LinkedList<EmailAddress> emailsArray) {
        // The snapshot is taken when the list is set, so later edits change emailsArray but never
        // oldEmailsArray.
        this.oldEmailsArray = (LinkedList<EmailAddress>) SyncHelper.getInstance().cloneObject(emailsArray);
        this.emailsArray = emailsArray;
    }

    public LinkedList<EmailAddress> getOldEmailsArray() {
        return oldEmailsArray;
    }

    public void setOwnerInfo(String ownerId, String ownerType) {
        this.ownerId = ownerId;
        this.ownerType = ownerType;
    }

    public void setEditMode(boolean editMode) {
        isEditMode = editMode;
    }

    public void hideUndoLayout() {
        // List indices are child indices only in edit mode, where undo rows exist.
        if (!isEditMode) {
            return;
        }
        // The loop is bounded by the child count as well, in case setUpEmailLayout has not built
        // the rows yet.
        for (int i = 0; i < emailsArray.size() && i < emailLayout.getChildCount(); i++) {
            if (emailsArray.get(i).isDeleted()) {
                // The undo row is set to GONE rather than removed, so slot indices still line up
                // with emailsArray.
                emailLayout.getChildAt(i).setVisibility(GONE);
            }
        }
    }
}

/*
 * Builds a vertical pair of a title TextView and an EditText, then reads the XML attributes into
 * them. One TextWatcher on the EditText drives the behavior: each edit first drops the error
 * status, then optionally swaps the text for its formatted form. The formatting flag guards the
 * nested watcher call that this swap causes. setErrorStatus and setDefaultStatus change the title
 * text, the title color and the background tint together, and errorStatus records which of the two
 * was applied last.
 */
package com.velmelix.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmelix.aeva.R;
import com.velmelix.formatter.TextFormatter;

/**
 * A titled text field. In error status the title turns red and shows the error text, if any; the
 * default status brings back the default title. Typing clears the error status and, with a
 * formatter set, reformats the text (deletions are left alone so separators can be removed).
 * XML: app:editTitle, android:hint, android:inputType, android:maxLength.
 */
public class CustomEditText extends LinearLayout {

    /**
     * Applied both as the title color and as an SRC_ATOP tint over the field background.
     */
    private static final int ERROR_COLOR = Color.rgb(0xD3, 0x2F, 0x2F);

    private TextView title;
    private EditText editText;
    /**
     * Captured before any error color is applied, so setDefaultStatus restores the theme's colors,
     * state variants included.
     */
    private ColorStateList defaultTitleColors;
    private String defaultTitle;
    private String emptyValidationErrorText;
    private boolean errorStatus = false;
    private TextFormatter formatter;
    /**
     * True only while the watcher writes formatted text, so the afterTextChanged that this write
     * fires again returns at once instead of recursing.
     */
    private boolean formatting = false;
    private boolean optional;
    /**
     * Set in onTextChanged and read in afterTextChanged of the same edit.
     */
    private boolean deleting = false;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        title = new TextView(context);
        editText = new EditText(context);
        addView(title, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(editText, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        defaultTitleColors = title.getTextColors();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomEditText);
        defaultTitle = a.getString(R.styleable.CustomEditText_editTitle);
        optional = a.getBoolean(R.styleable.CustomEditText_optional, false);
        editText.setHint(a.getString(R.styleable.CustomEditText_android_hint));
        // -1 stands for an absent attribute, which leaves the EditText's own input type, and
        // below, no length filter.
        int inputType = a.getInt(R.styleable.CustomEditText_android_inputType, -1);
        if (inputType != -1) {
            editText.setInputType(inputType);
        }
        int maxLength = a.getInt(R.styleable.CustomEditText_android_maxLength, -1);
        if (maxLength != -1) {
            setMaxLength(maxLength);
        }
        a.recycle();
        // With no editTitle the title is hidden, because setTitleText makes empty text GONE.
        setTitleText(defaultTitle);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An edit that removes more chars than it inserts counts as a deletion; a
                // backspace gives before 1 and count 0.
                deleting = count < before;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) {
                    return;
                }
                if (errorStatus) {
                    setDefaultStatus();
                }
                // Skipping deletions lets a user remove a separator that the formatter would
                // otherwise put straight back.
                if (formatter != null && !deleting) {
                    String formatted = formatter.format(s);
                    if (!TextUtils.equals(formatted, s)) {
                        // The cursor keeps its distance from the end, since separators usually
                        // appear before it. getSelectionEnd gives -1 when there is no selection,
                        // hence the max(0). For example, 5 chars with the cursor at 5 give fromEnd
                        // 0, so the cursor lands at the new end.
                        int fromEnd = s.length() - Math.max(0, Selection.getSelectionEnd(s));
                        formatting = true;
                        // replace fires this watcher again; the formatting flag makes that nested
                        // call return early.
                        s.replace(0, s.length(), formatted);
                        formatting = false;
                        // Clamped at 0 for when the formatted text is shorter than fromEnd.
                        Selection.setSelection(s, Math.max(0, s.length() - fromEnd));
                    }
                }
            }
        });
    }

    public boolean isOptional() {
        return optional;
    }

    public EditText getEditText() {
        return editText;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setTitleText(String text) {
        title.setText(text);
        title.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Sets the title that the default status shows.
     */
    public void setDefaultTitleText(int resId) {
        // Only stores the title; what is shown changes at the next setDefaultStatus.
        defaultTitle = getContext().getString(resId);
    }

    public void setHintText(String hint) {
        editText.setHint(hint);
    }

    public void setMaxLength(int maxLength) {
        // Replaces every filter on the EditText, not only an earlier length filter.
        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * Sets the style (Typeface.NORMAL, BOLD, ITALIC) of the default typeface. It also undoes the
     * monospace typeface that a password input type brings.
     */
    public void setTypeFace(int style) {
        editText.setTypeface(Typeface.DEFAULT, style);
    }

    public void setEmptyValidationErrorText(String text) {
        emptyValidationErrorText = text;
    }

    public String getEmptyValidationErrorText() {
        return emptyValidationErrorText;
    }

    public void setFormatter(TextFormatter formatter) {
        this.formatter = formatter;
    }

    public void setErrorStatus() {
        errorStatus = true;
        title.setTextColor(ERROR_COLOR);
        if (editText.getBackground() != null) {
            // mutate() keeps the tint from spreading to other fields whose background shares the
            // same drawable state.
            editText.getBackground().mutate().setColorFilter(ERROR_COLOR, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Error status with the error shown as the title; an empty error keeps the current title.
     */
    public void setErrorStatus(String error) {
        if (!TextUtils.isEmpty(error)) {
            setTitleText(error);
        }
        setErrorStatus();
    }

    public void setDefaultStatus() {
        errorStatus = false;
        setTitleText(defaultTitle);
        title.setTextColor(defaultTitleColors);
        if (editText.getBackground() != null) {
            // Removes the error tint set by setErrorStatus.
            editText.getBackground().clearColorFilter();
        }
    }

    public boolean isErrorStatus() {
        return errorStatus;
    }
}

/*
 * Builds in code a horizontal row holding a single-line EditText with no background and a "×"
 * clear button, and exposes the EditText through pass-through methods. A text watcher shows the
 * button only while there is text, so every change, whether typed or set in code, keeps the button
 * in step. Tapping the button empties the field, which in turn hides the button.
 */
package com.wellatro.app.wds.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 带清除按钮的输入框：输入框在左，有内容时右侧显示“×”，点击清空。
 * 视图在代码中构建，布局里的 android:hint 作为提示文字。
 */
public class CustomEditText extends LinearLayout {

    private EditText editText;
    private TextView clearButton;

    public CustomEditText(Context context) {
        this(context, null);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setBackgroundDrawable(null);
        if (attrs != null) {
            // Only android:hint is read from the layout attributes; its value sits at index 0 of
            // this one-entry array.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
            CharSequence hint = a.getText(0);
            // The TypedArray is recycled right after reading, as the platform requires.
            a.recycle();
            editText.setHint(hint);
        }
        // Zero width with weight 1 lets the field take all the space the button leaves.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        clearButton = new TextView(context);
        clearButton.setText("×");
        clearButton.setTextSize(18);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        clearButton.setPadding(padding, 0, padding, 0);
        // Hidden at start since the field begins empty.
        clearButton.setVisibility(GONE);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text runs afterTextChanged, which hides this button.
                editText.setText("");
            }
        });
        addView(clearButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // 清除按钮只在有内容时显示
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs for every change, so setText from code also updates the button.
                clearButton.setVisibility(TextUtils.isEmpty(s) ? GONE : VISIBLE);
            }
        });
    }

    /**
     * 输入的文字，不会为 null
     */
    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public String getHint() {
        CharSequence hint = editText.getHint();
        // An empty string, not null, when no hint is set.
        return hint != null ? hint.toString() : "";
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setSelection(int index) {
        editText.setSelection(index);
    }

    public void setInputType(int type) {
        // Replaces the whole input type, including any password mode set earlier.
        editText.setInputType(type);
    }

    public void addTextWatcher(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    /**
     * 以密码方式显示输入
     */
    public void setPasswordMode() {
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    /**
     * 最多可输入的字数
     */
    public void setMax_count(int maxCount) {
        // Replaces all filters on the field with this one length limit; e.g. 20 stops input at 20
        // characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxCount)});
    }
}

/*
 * Platform date picker dialog that uses the app's base_dialog theme by default and overrides
 * onStop with an empty body, so the base class's stop handling never runs.
 */
package com.wellatro.app.wds.model.utils;

import android.app.DatePickerDialog;
import android.content.Context;

import com.wellatro.app.wds.R;

public class BaseDatePickerDialog extends DatePickerDialog {

    /**
     * Delegates with R.style.base_dialog as the theme.
     */
    public BaseDatePickerDialog(Context context, OnDateSetListener listener, int year, int month,
                                int dayOfMonth) {
        this(context, R.style.base_dialog, listener, year, month, dayOfMonth);
    }

    public BaseDatePickerDialog(Context context,int themeResId, OnDateSetListener listener, int year, int month,
                                int dayOfMonth){
        super(context, themeResId, listener, year, month, dayOfMonth);
    }

    @Override
    protected void onStop() {
        // 不调用 super.onStop()
    }

}

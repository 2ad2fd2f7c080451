package com.example.utils;

import android.content.Context;

public class SortChecker {
    Context context;

    public SortChecker(Context context) {
        this.context = context;
    }

    /**
     * Whether a sort order has been chosen.
     */
    public boolean isSorted() {
        return SettingsHelper.getInt(context, "param_valid_sort") != 0;
    }
}

package com.example.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view used as a button (the PIN pad's digits).
 */
public class CustomButtonView extends AppCompatTextView {

    public CustomButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }
}

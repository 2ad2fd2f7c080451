/*
 * A TextView that can take a font file name from its XML attributes and load that font from the
 * app's assets. Every constructor passes its attributes to applyCustomFont after super has run.
 * The constructor that takes only a context passes null, so views created in code keep the default
 * typeface.
 */
package com.example.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import mobi.rallerel.photo.video.photogallery.photography.hdgallery.R;

public class CustomTextview extends TextView {


    public CustomTextview(Context context) {
        super(context);
        applyCustomFont(null);
    }

    public CustomTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(attrs);
    }

    public CustomTextview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomFont(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomTextview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyCustomFont(attrs);
    }

    /**
     * Does nothing unless attributes were given and the font attribute is set. Otherwise it loads
     * the named font and makes it this view's typeface.
     */
    private void applyCustomFont(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray attributeArray = getContext().obtainStyledAttributes(
                    attrs,
                    R.styleable.CustomTextView);

            // first attribute of the styleable holds the font file name
            String fontName = attributeArray.getString(R.styleable.CustomTextView_fontName);

            if (fontName != null) {
                try {
                    // The value is read as a path under the assets fonts folder, so
                    // Montserrat-Light.otf loads fonts/Montserrat-Light.otf. A missing or
                    // unreadable file throws; the exception is printed and the default typeface
                    // stays.
                    Typeface customFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName);
                    setTypeface(customFont);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Recycle runs whether or not a font name was found, so the styled-attribute array is
            // always handed back.
            attributeArray.recycle();
        }
    }
}

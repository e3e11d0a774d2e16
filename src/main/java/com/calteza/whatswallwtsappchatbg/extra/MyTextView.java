/*
 * TextView that applies the "Tommy Soft Regular.otf" asset font, loaded from assets each time an
 * instance is inflated from XML through its attribute constructor.
 */
package com.calteza.whatswallwtsappchatbg.extra;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MyTextView extends AppCompatTextView {
    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    private void applyFont() {
        this.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "Tommy Soft Regular.otf"));
    }
}

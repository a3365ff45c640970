/*
 * Stand-in for the ad service's banner view, which is not rebuilt here: it fetches no ad, and
 * once loadAd runs it shows a plain solid banner with a word on it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fetches nothing, unlike the real loadAd.
     */
    public void loadAd(AdRequest request) {
        setBackgroundColor(Color.rgb(0x15, 0x65, 0xC0));
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setText("Ad");
    }
}

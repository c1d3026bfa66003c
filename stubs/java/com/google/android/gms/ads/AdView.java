// Stand-in for Google Mobile Ads' banner view: an ad service that no reachable registry serves.
// It shows as the plain box that its layout gives it and loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}

// Stand-in for the ad service's banner view: the ad service is not rebuilt here. A plain grey
// view that sits in a layout where the banner would, and that the app shows and hides.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Grey only; real AdView loads ads.
        setBackgroundColor(Color.DKGRAY);
    }
}

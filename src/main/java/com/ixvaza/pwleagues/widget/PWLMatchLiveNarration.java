/*
 * A LinearLayout subclass with the three standard view constructors, each routing to the private
 * setup hook; apart from that it behaves as a plain LinearLayout with whatever children and
 * orientation its layout gives it.
 */
package com.ixvaza.pwleagues.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PWLMatchLiveNarration extends LinearLayout {

    public PWLMatchLiveNarration(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }
    
    public PWLMatchLiveNarration(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }
    
    public PWLMatchLiveNarration(Context context) {
        super(context);
        setup();
    }
    
    private void setup() {
        
    }
    
    
}

/*
 * Builds in code a horizontal row holding a team flag and a single-line white team name over a
 * name background. The width left after the left padding and the name's margin is split 28 to 72
 * between flag and name. Sizes given in dp are converted to pixels with the screen density.
 * setName, setFlag and setFlagResource write straight into the two children.
 */
package com.ixvaza.pwleagues.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvaza.spainleague.R;

public class PWLNameAndFlagView extends LinearLayout {

    private static final String TAG = PWLNameAndFlagView.class.getCanonicalName();
    
    private PWLTeamFlagView flagView;
    private TextView nameTextView;

    public PWLNameAndFlagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }
    
    public PWLNameAndFlagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public PWLNameAndFlagView(Context context) {
        super(context);
        setup();
    }

    private void setup() {
        
        final int H_PADDING_LEFT = 42;
        final int MARGIN_LEFT = 20;
        
        setOrientation(LinearLayout.HORIZONTAL);

        flagView = new PWLTeamFlagView(getContext());
        flagView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        nameTextView = new TextView(getContext());
        nameTextView.setSingleLine();
        
        // The appearance is applied before setTextColor so the white color overrides the color the
        // appearance brings.
        nameTextView.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
        nameTextView.setTextColor(Color.WHITE);

        // Zero widths with weights split the free width; 500 px free gives the flag 140 px and the
        // name 360 px.
        LayoutParams flagParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.28f);
        LayoutParams nameParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.72f);
        flagParams.leftMargin = 0;
        flagParams.topMargin = 0;
        flagParams.bottomMargin = 0;
        flagParams.rightMargin = 0;

        this.addView(flagView, flagParams);

        float density = getContext().getResources().getDisplayMetrics().density;
        
        // Converts 20 dp to pixels rounded to nearest: density 2.0 gives (int) 40.5 = 40 px.
        nameParams.leftMargin = (int) (MARGIN_LEFT * density + 0.5f);
        nameParams.topMargin = 0;
        nameParams.bottomMargin = 0;
        nameParams.rightMargin = 0;

        this.addView(nameTextView, nameParams);

        setGravity(Gravity.CENTER_VERTICAL);
        // Same rounding for 42 dp of left padding: density 1.5 gives (int) 63.5 = 63 px.
        int paddingLeft = (int) (H_PADDING_LEFT * density + 0.5f);
        setPadding(paddingLeft, 0, 0, 0);

        setBackgroundResource(R.drawable.team_name_bg);
        requestLayout();

    }

    public void setName(String n) {
        nameTextView.setText(n);
    }

    /**
     * PWLTeamFlagView picks the image from the resource name and the competition.
     */
    public void setFlag(String resourceName, String competition) {
        flagView.setTeamFlag(resourceName, competition);
    }
    
    public void setFlagResource(int resource) {
        flagView.setImageResource(resource);
    }
}

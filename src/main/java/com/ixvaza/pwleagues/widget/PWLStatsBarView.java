/*
 * Lays out a title, value labels and a two-part PWLBarView, configured from XML attributes, to
 * show either one value against a total or two values against each other. The statsSinglePlayer
 * attribute, read once in setup, fixes the mode. Single mode is one horizontal row of title, label
 * and bar. Two-value mode is a vertical stack: a title line over a row of first label, bar and
 * second label. Each setter stores its value and calls updateBar, which recomputes the bar ratio
 * and every label text from the three stored values.
 */
package com.ixvaza.pwleagues.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvaza.spainleague.R;

public class PWLStatsBarView extends LinearLayout {
    private static final String TAG = PWLStatsBarView.class.getCanonicalName();
    /**
     * Fallback bar height, used as a raw pixel count when statsBarHeight is not set.
     */
    private static final int DEFAULT_BAR_HEIGHT = 30;
    private int firstValue = 0;
    private int secondValue = 0;
    private int totalValue = 0;
    private TextView titleTextView;
    private TextView firstTextView;
    private TextView secondTextView;
    private TextView totalTextView;
    private PWLBarView bar;
    /**
     * Set once in setup and never changed. It decides which labels exist, since secondTextView and
     * totalTextView are created only when it is false.
     */
    private boolean isSinglePlayer;

    public PWLStatsBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context, attrs);
    }

    public PWLStatsBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context, attrs);
    }

    public PWLStatsBarView(Context context) {
        this(context, null);
    }

    private void setup(Context context, AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PWLStatsBarView);
        // Defaults to single mode when the attribute is absent.
        isSinglePlayer = a.getBoolean(R.styleable.PWLStatsBarView_statsSinglePlayer, true);
        String title = a.getString(R.styleable.PWLStatsBarView_statsTitle);
        // The size is read in pixels and turned back into sp, the unit that setTextSize takes.
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // Falls back to 12 sp: the default is scaled up to pixels so that the division gives back
        // 12.
        float textSize = a.getDimension(R.styleable.PWLStatsBarView_statsTextSize, 12 * scaledDensity) / scaledDensity;
        int barHeight = a.getDimensionPixelSize(R.styleable.PWLStatsBarView_statsBarHeight, DEFAULT_BAR_HEIGHT);
        int firstColor = a.getColor(R.styleable.PWLStatsBarView_statsFirstColor, Color.WHITE);
        int secondColor = a.getColor(R.styleable.PWLStatsBarView_statsSecondColor, Color.GRAY);
        Drawable firstDrawable = a.getDrawable(R.styleable.PWLStatsBarView_statsFirstDrawable);
        Drawable secondDrawable = a.getDrawable(R.styleable.PWLStatsBarView_statsSecondDrawable);
        // Every attribute is copied into locals before the TypedArray is recycled, because it must
        // not be read afterwards.
        a.recycle();

        setOrientation(isSinglePlayer ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        titleTextView = new TextView(context);
        titleTextView.setSingleLine();
        titleTextView.setText(title);
        firstTextView = new TextView(context);
        firstTextView.setSingleLine();
        firstTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        bar = new PWLBarView(context);
        bar.setFirstDrawable(firstDrawable);
        bar.setSecondDrawable(secondDrawable);

        // In single mode the title is bold; in two-value mode the two value labels are bold
        // instead, and each takes its own color.
        if (isSinglePlayer) {
            titleTextView.setTextAppearance(context, R.style.Pwl_TextView_Bold);
            titleTextView.setTextSize(textSize);

            firstTextView.setTextSize(textSize);
            firstTextView.setTextColor(firstColor);

        } else {
            titleTextView.setTextSize(textSize);

            firstTextView.setTextAppearance(context, R.style.Pwl_TextView_Bold);
            firstTextView.setTextSize(textSize);
            firstTextView.setTextColor(firstColor);

            secondTextView = new TextView(context);
            secondTextView.setSingleLine();
            secondTextView.setTextAppearance(context, R.style.Pwl_TextView_Bold);
            secondTextView.setTextSize(textSize);
            secondTextView.setTextColor(secondColor);
            secondTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

            totalTextView = new TextView(context);
            totalTextView.setTextSize(textSize);
        }

        if (isSinglePlayer) {
            // Widths are zero with weights 0.4, 0.2 and 0.4, so the row's width is split 40/20/40
            // between title, label and bar. Only the bar gets a fixed height.
            LayoutParams layoutParamsTitle = new LayoutParams(0, LayoutParams.WRAP_CONTENT, (float) 0.4);
            LayoutParams layoutParamsFirstLabel = new LayoutParams(0, LayoutParams.WRAP_CONTENT, (float) 0.2);
            LayoutParams layoutParamsBar = new LayoutParams(0, barHeight, (float) 0.4);
            addView(titleTextView, layoutParamsTitle);
            addView(firstTextView, layoutParamsFirstLabel);
            addView(bar, layoutParamsBar);
        } else {
            // The bar row is split 25/50/25 between the first label, the bar and the second label.
            LayoutParams layoutParamsFirstLabel = new LayoutParams(0, LayoutParams.WRAP_CONTENT, (float) 0.25);
            LayoutParams layoutParamsBar = new LayoutParams(0, barHeight, (float) 0.5);
            LayoutParams layoutParamsSecondLabel = new LayoutParams(0, LayoutParams.WRAP_CONTENT, (float) 0.25);

            LinearLayout linearTitle = new LinearLayout(context);
            LinearLayout linearBar = new LinearLayout(context);
            linearBar.setGravity(Gravity.CENTER_VERTICAL);

            linearBar.addView(firstTextView, layoutParamsFirstLabel);
            linearBar.addView(bar, layoutParamsBar);
            linearBar.addView(secondTextView, layoutParamsSecondLabel);

            LayoutParams layoutParamsTitle = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            LayoutParams layoutParamsBars = new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT);
            linearTitle.addView(titleTextView);
            linearTitle.addView(totalTextView);
            addView(linearTitle, layoutParamsTitle);
            addView(linearBar, layoutParamsBars);
        }

        // Fills the labels and bar from the zero starting values, which must happen after all
        // views exist because updateBar writes to them.
        updateBar();
    }

    public void setTitle(String name) {
        titleTextView.setText(name);
    }
    
    public void setFirstValue(int value) {
        firstValue = value;
        updateBar();
    }

    public void setSecondValue(int value) {
        secondValue = value;
        updateBar();
    }

    /**
     * Read only in single mode; two-value mode derives its total from the sum of the two values.
     */
    public void setTotal(int value) {
        totalValue = value;
        updateBar();
    }

    /**
     * In single mode the ratio is first over total, or 0 when the total is 0. With first 3 and
     * total 12, the ratio is 0.25 and the label reads 3 / 12. In two-value mode the total is the
     * sum, and a zero sum gives an even 0.5 split. With 30 and 10 the total is 40 and the ratio
     * 0.75, so the labels read 75% | 30 and 10 | 25%, and the total label reads (40).
     */
    private void updateBar() {
        float ratio;
        int total;
        if (isSinglePlayer) {
            ratio = totalValue == 0 ? 0 : (float) firstValue / (float) totalValue;
            bar.setRatio(ratio);
            firstTextView.setText(String.format("%d / %d", firstValue, totalValue));
        } else {
            total = firstValue + secondValue;
            ratio = total == 0 ? 0.5f : (float) firstValue / (float) total;
            bar.setRatio(ratio);
            // %.0f rounds the percentage to a whole number, and %% prints a literal percent sign.
            firstTextView.setText(String.format("%.0f%% | %d", ratio * 100.0f, firstValue));
            secondTextView.setText(String.format("%d | %.0f%%", secondValue, ((1.0f - ratio) * 100.0f)));
            totalTextView.setText(" (" + total + ")");
        }
    }

}

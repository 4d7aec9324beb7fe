/*
 * Draws a match line-up: a pitch showing both teams' starting players placed by formation, and
 * below it a bench row with one column per team. setLocal and setVisitor store each side's player
 * list, flag string and formation, look the formation up in a table of per-slot boxes and call
 * updateField. updateField rebuilds every child view once both lists are set and the view has a
 * size, and a width change posts the same rebuild. Players with a nonzero formationPosition go on
 * the pitch, the local side laid out from the top and the visitor from the bottom, while the rest
 * go to their bench column. Taps on a pitch box or on a played bench entry report the player's
 * list index and side to the PlayerSelectedListener.
 */
package com.ixvaza.pwleagues.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvaza.pwleagues.data.model.MatchPlayerStats;
import com.ixvaza.spainleague.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The view itself is a vertical LinearLayout with two children built in code by setup, the pitch
 * first and the bench row below it; every constructor ends in setup.
 */
public class PWLLineUpView extends LinearLayout {

    private static final String TAG = PWLLineUpView.class.getCanonicalName();

    /**
     * Added before the cast to int so that positive dp-to-px products round to the nearest pixel:
     * 68 dp at density 1.5 gives 102 + 0.5, cut to 102, while 7 dp gives 10.5 + 0.5, cut to 11.
     */
    private static final float FLOAT_ROUNT_UP = 0.5f;

    /**
     * Column indices into each strategy row: X and WIDTH are fractions of the pitch's inner width,
     * with X marking the box centre, and Y and HEIGHT are counts of defaultBoxDimPx.
     */
    private static final int STRATEGY_X = 0;
    private static final int STRATEGY_Y = 1;
    private static final int STRATEGY_WIDTH = 2;
    private static final int STRATEGY_HEIGHT = 3;

    /**
     * Sizes in dp, except the text size in sp, turned into pixels by setup from the screen
     * density.
     */
    private static final int DEFAULT_LEFT_RIGHT_PADDING = 7;
    private static final int DEFAULT_TOP_MARGIN = 5;
    private static final int DEFAULT_BOX_DIM = 68;
    private static final int DEFAULT_TEXT_SIZE = 7;
    private static final int DEFAULT_BENCH_LEFT_RIGHT_PADDING = 10;
    private static final int DEFAULT_BENNCH_TOP_BOTTOM_PADDING = 20;

    /**
     * Side of the square flag in each pitch box, in dp.
     */
    private static final int DEFAULT_FLAG_DIM = 32;

    // Strategy array X, Y, width, height
    private static final float[][] STRATEGY_442 = {{0.5f, 0f, 0.4f, 1f},
            {0.125f, 1f, 0.25f, 1f},
            {0.875f, 1f, 0.25f, 1f},
            {0.375f, 2f, 0.25f, 1f},
            {0.375f, 1f, 0.25f, 1f},
            {0.625f, 1f, 0.25f, 1f},
            {0.125f, 2f, 0.25f, 1f},
            {0.625f, 2f, 0.25f, 1f},
            {0.625f, 3f, 0.25f, 1f},
            {0.375f, 3f, 0.25f, 1f},
            {0.875f, 2f, 0.25f, 1f}



    };


    /**
     * Like every table here it has 11 rows, read at formationPosition minus 1, and row 0 is {0.5,
     * 0, 0.4, 1}: a box centred in the first box row and 40% wide. This one reaches Y 5 with rows
     * 8 and 9.
     */
    private static final float[][] STRATEGY_41212 = {{0.5f, 0f, 0.4f, 1f},
            {0.125f, 1f, 0.25f, 1f},
            {0.875f, 1f, 0.25f, 1f},
            {0.5f, 2f, 0.33f, 1f},
            {0.375f, 1f, 0.25f, 1f},
            {0.625f, 1f, 0.25f, 1f},
            {0.16f, 3f, 0.33f, 1f},
            {0.5f, 4, 0.33f, 1f},
            {0.625f, 5f, 0.25f, 1f},
            {0.375f, 5f, 0.25f, 1f},
            {0.82f, 3f, 0.33f, 1f}



    };

    /**
     * Rows 3, 6 and 7 form a line of three at Y 2, and rows 8, 9 and 10 another at Y 3, each at X
     * 0.16, 0.5 and 0.83 with width 0.33.
     */
    private static final float[][] STRATEGY_433 = {{0.5f, 0f, 0.4f, 1f},
            {0.125f, 1f, 0.25f, 1f},
            {0.875f, 1f, 0.25f, 1f},
            {0.5f, 2f, 0.33f, 1f},
            {0.375f, 1f, 0.25f, 1f},
            {0.625f, 1f, 0.25f, 1f},
            {0.16f, 2f, 0.33f, 1f},
            {0.83f, 2f, 0.33f, 1f},
            {0.5f, 3f, 0.33f, 1f},
            {0.16f, 3f, 0.33f, 1f},
            {0.83f, 3f, 0.33f, 1f}



    };

    /**
     * Rows 6 and 10 have HEIGHT 2, so they span Y 2 and 3. At Y 2 the boxes tile the width: 0.15 ±
     * 0.15, 0.4 ± 0.1, 0.6 ± 0.1 and 0.85 ± 0.15 give 0–0.3, 0.3–0.5, 0.5–0.7 and 0.7–1.
     */
    private static final float[][] STRATEGY_451 = {{0.5f, 0f, 0.4f, 1f},
            {0.125f, 1f, 0.25f, 1f},
            {0.875f, 1f, 0.25f, 1f},
            {0.4f, 2f, 0.2f, 1f},
            {0.375f, 1f, 0.25f, 1f},
            {0.625f, 1f, 0.25f, 1f},
            {0.15f, 2f, 0.3f, 2},
            {0.6f, 2, 0.2f, 1f},
            {0.5f, 4f, 0.2f, 1f},
            {0.5f, 3f, 0.2f, 1f},
            {0.85f, 2f, 0.3f, 2}



    };

    private static final float[][] STRATEGY_4411 = {{0.5f, 0f, 0.4f, 1f},
            {0.125f, 1f, 0.25f, 1f},
            {0.875f, 1f, 0.25f, 1f},
            {0.375f, 2f, 0.25f, 1f},
            {0.375f, 1f, 0.25f, 1f},
            {0.625f, 1f, 0.25f, 1f},
            {0.125f, 2f, 0.25f, 1f},
            {0.625f, 2f, 0.25f, 1f},
            {0.5f, 4f, 0.25f, 1f},
            {0.5f, 3f, 0.25f, 1f},
            {0.875f, 2f, 0.25f, 1f}



    };

    private static final float[][] STRATEGY_4141 = {{0.5f, 0f, 0.4f, 1f},
            {0.125f, 1f, 0.25f, 1f},
            {0.875f, 1f, 0.25f, 1f},
            {0.5f, 2f, 0.33f, 1f},
            {0.375f, 1f, 0.25f, 1f},
            {0.625f, 1f, 0.25f, 1f},
            {0.125f, 3f, 0.25f, 1f},
            {0.375f, 3, 0.25f, 1f},
            {0.5f, 4f, 0.33f, 1f},
            {0.625f, 3f, 0.25f, 1f},
            {0.875f, 3f, 0.25f, 1f}



    };

    private static final float[][] STRATEGY_4231 = {{0.5f, 0f, 0.4f, 1f},
            {0.125f, 1f, 0.25f, 1f},
            {0.875f, 1f, 0.25f, 1f},
            {0.625f, 2f, 0.25f, 1f},
            {0.375f, 1f, 0.25f, 1f},
            {0.625f, 1f, 0.25f, 1f},
            {0.3f, 3f, 0.2f, 1f},
            {0.375f, 2, 0.25f, 1f},
            {0.5f, 4f, 0.3f, 1f},
            {0.5f, 3f, 0.2f, 1f},
            {0.7f, 3f, 0.2f, 1f}



    };

    private static final float[][] STRATEGY_4321 = {{0.5f, 0f, 0.4f, 1f},
            {0.125f, 1f, 0.25f, 1f},
            {0.875f, 1f, 0.25f, 1f},
            {0.5f, 2f, 0.2f, 1f},
            {0.375f, 1f, 0.25f, 1f},
            {0.625f, 1f, 0.25f, 1f},
            {0.7f, 2f, 0.2f, 1f},
            {0.3f, 2, 0.2f, 1f},
            {0.5f, 4f, 0.4f, 1f},
            {0.375f, 3f, 0.25f, 1f},
            {0.625f, 3f, 0.25f, 1f}



    };


    /**
     * Rows 1 to 5 are five 0.2-wide boxes at X 0.1, 0.3, 0.5, 0.7 and 0.9, so each spans X ± 0.1
     * and together they fill the Y 1 row.
     */
    private static final float[][] STRATEGY_532 = {{0.5f, 0f, 0.4f, 1f},
            {0.1f, 1f, 0.2f, 1f},
            {0.9f, 1f, 0.2f, 1f},
            {0.7f, 1f, 0.2f, 1f},
            {0.5f, 1f, 0.2f, 1f},
            {0.3f, 1f, 0.2f, 1f},
            {0.3f, 2f, 0.2f, 1f},
            {0.5f, 2f, 0.2f, 1f},
            {0.625f, 3f, 0.25f, 1f},
            {0.375f, 3f, 0.25f, 1f},
            {0.7f, 2f, 0.2f, 1f}



    };

    private static final float[][] STRATEGY_541 = {{0.5f, 0f, 0.4f, 1f},
            {0.1f, 1f, 0.2f, 1f},
            {0.9f, 1f, 0.2f, 1f},
            {0.7f, 1f, 0.2f, 1f},
            {0.5f, 1f, 0.2f, 1f},
            {0.3f, 1f, 0.2f, 1f},
            {0.2f, 2f, 0.2f, 1f},
            {0.4f, 2f, 0.2f, 1f},
            {0.5f, 3f, 0.4f, 1f},
            {0.6f, 2, 0.2f, 1f},
            {0.8f, 2f, 0.2f, 1f}



    };


    /**
     * Rows 1 and 2 are two box rows tall at the outer quarters of Y 2, and rows 6 and 7 fill the
     * middle quarters: 0–0.25, 0.25–0.5, 0.5–0.75 and 0.75–1.
     */
    private static final float[][] STRATEGY_352 = {{0.5f, 0f, 0.4f, 1f},
            {0.125f, 2f, 0.25f, 2},
            {0.875f, 2f, 0.25f, 2},
            {0.7f, 1f, 0.2f, 1f},
            {0.5f, 1f, 0.2f, 1f},
            {0.3f, 1f, 0.2f, 1f},
            {0.375f, 2f, 0.25f, 1},
            {0.625f, 2, 0.25f, 1},
            {0.6f, 4f, 0.2f, 1f},
            {0.4f, 4f, 0.2f, 1f},
            {0.5f, 3f, 0.2f, 1f}



    };


    private static final float[][] STRATEGY_343 = {{0.5f, 0f, 0.4f, 1f},
            {0.125f, 2f, 0.25f, 1f},
            {0.875f, 2f, 0.25f, 1f},
            {0.7f, 1f, 0.2f, 1f},
            {0.5f, 1f, 0.2f, 1f},
            {0.3f, 1f, 0.2f, 1f},
            {0.375f, 2f, 0.25f, 1},
            {0.625f, 2, 0.25f, 1},
            {0.5f, 3f, 0.2f, 1f},
            {0.3f, 3f, 0.2f, 1f},
            {0.7f, 3f, 0.2f, 1f}



    };

    /**
     * Slot order does not follow rows here: rows 1 and 2 sit at Y 3, not Y 1, and rows 8 and 10
     * reach Y 5, the deepest row any table uses.
     */
    private static final float[][] STRATEGY_31312 = {{0.5f, 0f, 0.4f, 1f},
            {0.3f, 3f, 0.2f, 1f},
            {0.7f, 3f, 0.2f, 1f},
            {0.5f, 2f, 0.4f, 1f},
            {0.5f, 1f, 0.2f, 1f},
            {0.3f, 1f, 0.2f, 1f},
            {0.7f, 1f, 0.2f, 1},
            {0.5f, 3, 0.2f, 1f},
            {0.375f, 5f, 0.25f, 1f},
            {0.5f, 4f, 0.4f, 1f},
            {0.625f, 5f, 0.25f, 1f}



    };

    private static final float[][] STRATEGY_4222 = {{0.5f, 0f, 0.4f, 1f},
            {0.125f, 1f, 0.25f, 1f},
            {0.875f, 1f, 0.25f, 1f},
            {0.375f, 2f, 0.25f, 1f},
            {0.375f, 1f, 0.25f, 1f},
            {0.625f, 1f, 0.25f, 1f},
            {0.625f, 2f, 0.25f, 1},
            {0.375f, 3, 0.25f, 1},
            {0.625f, 4f, 0.25f, 1f},
            {0.375f, 4f, 0.25f, 1f},
            {0.625f, 3f, 0.25f, 1f}



    };


    /**
     * Rows 8, 9 and 10 stack in the centre column at Y 5, 4 and 3, each 0.2 wide.
     */
    private static final float[][] STRATEGY_3511 = {{0.5f, 0f, 0.4f, 1f},
            {0.125f, 2f, 0.25f, 2},
            {0.875f, 2f, 0.25f, 2},
            {0.7f, 1f, 0.2f, 1f},
            {0.5f, 1f, 0.2f, 1f},
            {0.3f, 1f, 0.2f, 1f},
            {0.375f, 2f, 0.25f, 1},
            {0.625f, 2, 0.25f, 1},
            {0.5f, 5f, 0.2f, 1f},
            {0.5f, 4f, 0.2f, 1f},
            {0.5f, 3f, 0.2f, 1f}



    };


    private static final float[][] STRATEGY_3421 = {{0.5f, 0f, 0.4f, 1f},
            {0.125f, 2f, 0.25f, 1},
            {0.875f, 2f, 0.25f, 1},
            {0.7f, 1f, 0.2f, 1f},
            {0.5f, 1f, 0.2f, 1f},
            {0.3f, 1f, 0.2f, 1f},
            {0.375f, 2f, 0.25f, 1},
            {0.625f, 2, 0.25f, 1},
            {0.625f, 3f, 0.25f, 1f},
            {0.375f, 3f, 0.25f, 1f},
            {0.5f, 4f, 0.25f, 1}



    };

    private static final float[][] STRATEGY_3412 = {{0.5f, 0f, 0.4f, 1f},
            {0.125f, 2f, 0.25f, 1},
            {0.875f, 2f, 0.25f, 1},
            {0.7f, 1f, 0.2f, 1f},
            {0.5f, 1f, 0.2f, 1f},
            {0.3f, 1f, 0.2f, 1f},
            {0.375f, 2f, 0.25f, 1},
            {0.625f, 2, 0.25f, 1},
            {0.5f, 3f, 0.25f, 1f},
            {0.375f, 4f, 0.25f, 1f},
            {0.625f, 4f, 0.25f, 1f}



    };


    /**
     * Keys are the formation strings passed to setLocal and setVisitor, matched exactly. Across
     * all tables, Y plus HEIGHT is at most 6, which is what lets each team fit in half of the
     * twelve-box pitch.
     */
    private static final Map<String, float[][]> strategyMap;

    static {
        Map<String, float[][]> strategies = new HashMap<String, float[][]>();
        strategies.put("442", STRATEGY_442);
        strategies.put("41212", STRATEGY_41212);
        strategies.put("433", STRATEGY_433);
        strategies.put("451", STRATEGY_451);
        strategies.put("4411", STRATEGY_4411);
        strategies.put("4141", STRATEGY_4141);
        strategies.put("4231", STRATEGY_4231);
        strategies.put("4321", STRATEGY_4321);
        strategies.put("532", STRATEGY_532);
        strategies.put("541", STRATEGY_541);
        strategies.put("352", STRATEGY_352);
        strategies.put("343", STRATEGY_343);
        strategies.put("31312", STRATEGY_31312);
        strategies.put("4222", STRATEGY_4222);
        strategies.put("3511", STRATEGY_3511);
        strategies.put("3421", STRATEGY_3421);
        strategies.put("3412", STRATEGY_3412);
        strategyMap = Collections.unmodifiableMap(strategies);
    }

    /**
     * Filled in once by setup; all hold pixels except defaultTextSize, which stays in sp.
     */
    private int defaultBoxDimPx = 0;
    private int defaultTopMarginPx = 0;
    private int defaultLeftRightPaddingPx = 0;
    private int defaultTextSize = 0;
    private int defaultFlagSizePx = 0;

    /**
     * Local side as last given to setLocal; localStrategy is the table for localFormation, or null
     * when strategyMap has no entry for it.
     */
    private String localFormation;
    private String localFlag;
    private List<MatchPlayerStats> localPlayers;
    private float[][] localStrategy;

    /**
     * Visitor counterparts, set by setVisitor.
     */
    private String visitorFormation;
    private String visitorFlag;
    private List<MatchPlayerStats> visitorPlayers;
    private float[][] visitorStrategy;

    /**
     * Pitch container whose children are placed only by top and left margins; its children are
     * rebuilt by each updateField run.
     */
    private RelativeLayout relativeField;

    /**
     * Each column takes half of the bench row, and after updateField its first child is the title
     * from getBenchTitle.
     */
    private LinearLayout linearBenchLocal;
    private LinearLayout linearBenchVisitor;

    /**
     * Short position labels, indexed by MatchPlayerStats.playerPosition in addPlayerBench.
     */
    private String[] playersPositionShort;

    /**
     * While null, taps on players are ignored by both click listeners.
     */
    private PlayerSelectedListener mOnPlayerSelectedListener;

    /**
     * Passed with the flag string to PWLTeamFlagView.setTeamFlag when pitch boxes are created.
     */
    private String mCompetition;

    /**
     * The tag is the player's index in localPlayers, set by addPlayerView or addPlayerBench; only
     * clickable boxes get a tag and this listener.
     */
    private View.OnClickListener onLocalClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int positionTag = (Integer) v.getTag();
            if (mOnPlayerSelectedListener != null) {
                mOnPlayerSelectedListener.onPlayerSelected(positionTag, true);
            }
        }
    };

    /**
     * Same as the local listener, with the index taken from visitorPlayers.
     */
    private View.OnClickListener onVisitorClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int positionTag = (Integer) v.getTag();
            if (mOnPlayerSelectedListener != null) {
                mOnPlayerSelectedListener.onPlayerSelected(positionTag, false);
            }
        }
    };

    public PWLLineUpView(Context context) {
        super(context);
        setup(context);
    }

    public PWLLineUpView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    public PWLLineUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    /**
     * Builds the fixed view tree once: the pitch, then a horizontal bench row holding the local
     * column on the left and the visitor column on the right.
     */
    private void setup(Context context){

        //Calculate the sizes depending on screen density
        float scale = context.getResources().getDisplayMetrics().density;
        defaultLeftRightPaddingPx = (int) ((DEFAULT_LEFT_RIGHT_PADDING * scale) + FLOAT_ROUNT_UP);
        defaultBoxDimPx = (int) ((DEFAULT_BOX_DIM * scale) + FLOAT_ROUNT_UP);
        defaultTopMarginPx = (int) ((DEFAULT_TOP_MARGIN * scale) + FLOAT_ROUNT_UP);
        // Text size stays in sp: setTextSize takes sp by default and applies the density and the
        // user's font scale itself.
        defaultTextSize = DEFAULT_TEXT_SIZE;
        defaultFlagSizePx = (int) ((DEFAULT_FLAG_DIM * scale) + FLOAT_ROUNT_UP);


        this.setOrientation(LinearLayout.VERTICAL);

        relativeField = new RelativeLayout(context);
        relativeField.setPadding(defaultLeftRightPaddingPx, 0, defaultLeftRightPaddingPx, 0);

        relativeField.setBackgroundResource(R.drawable.match_field);

        LinearLayout linearBench = new LinearLayout(context);
        linearBench.setOrientation(LinearLayout.HORIZONTAL);
        linearBench.setBackgroundResource(R.color.pwl_bech_bg);

        // Width 0 with weight 1 on both columns splits the bench row into two equal halves; the
        // same params object serves both addView calls.
        LinearLayout.LayoutParams layoutParamsBench = new LinearLayout.LayoutParams(
                0, LayoutParams.WRAP_CONTENT, 1.0f);

        linearBenchLocal = new LinearLayout(context);
        linearBenchVisitor = new LinearLayout(context);



        int benchLeftRightPadding = (int) ((DEFAULT_BENCH_LEFT_RIGHT_PADDING * scale) + FLOAT_ROUNT_UP);
        int benchTopBottomPadding = (int) ((DEFAULT_BENNCH_TOP_BOTTOM_PADDING * scale) + FLOAT_ROUNT_UP);

        linearBenchLocal.setPadding(benchLeftRightPadding, benchTopBottomPadding, benchLeftRightPadding, benchTopBottomPadding);
        linearBenchVisitor.setPadding(benchLeftRightPadding, benchTopBottomPadding, benchLeftRightPadding, benchTopBottomPadding);

        linearBenchLocal.setOrientation(LinearLayout.VERTICAL);
        linearBenchVisitor.setOrientation(LinearLayout.VERTICAL);

        linearBench.addView(linearBenchLocal, layoutParamsBench);
        linearBench.addView(linearBenchVisitor, layoutParamsBench);

        // The pitch is twelve boxes tall, so each team gets six box rows, which is the most any
        // strategy row needs. At density 2 a box is 136 px and the pitch 1632 px.
        LinearLayout.LayoutParams layoutParamsField = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, defaultBoxDimPx * 12);

        this.addView(relativeField, layoutParamsField);
        this.addView(linearBench);

        // addPlayerBench indexes this array by playerPosition, so that value must lie within the
        // array's length.
        playersPositionShort = this.getResources().getStringArray(R.array.player_position_short);
    }

    /**
     * The child containers are emptied but kept, so a later updateField call, for example one
     * posted from onSizeChanged that runs after detach, or a team set again after re-attaching,
     * still finds them.
     */
    protected void onDetachedFromWindow() {

        super.onDetachedFromWindow();

        if (relativeField != null) {
            relativeField.removeAllViews();
        }

        if (linearBenchLocal != null) {
            linearBenchLocal.removeAllViews();
        }
        if (linearBenchVisitor != null) {
            linearBenchVisitor.removeAllViews();
        }
    }

    @Override
    protected void onSizeChanged(final int newWidth, final int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);

        // Only a width change triggers a rebuild, including the first layout from width 0; a
        // change in height alone leaves the boxes where they were. Posting runs updateField after
        // the current layout pass instead of inside it.
        if (oldWidth != newWidth) {
            this.post(new Runnable() {
                public void run() {
                    updateField();
                }
            });
        }

    }

    public void setOnPlayerSelectedListener(PlayerSelectedListener onPlayerSelectedListener) {
        mOnPlayerSelectedListener = onPlayerSelectedListener;
    }

    /**
     * Every call rebuilds both teams. While visitorPlayers is still null, updateField returns
     * early and the pitch stays empty.
     */
    public void setLocal(List<MatchPlayerStats> playerList, String formation, String flag) {
        localPlayers = playerList;
        localFormation = formation;
        localFlag = flag;
        localStrategy = getStrategy(localFormation);
        Log.d(TAG, "setLocal formation: " + localFormation);
        Log.d(TAG, "setLocal localStrategy is null: " + (localStrategy == null));
        updateField();
    }


    /**
     * Whichever of setLocal and setVisitor comes second produces the first full draw, as long as
     * the view already has a size.
     */
    public void setVisitor(List<MatchPlayerStats> playerList, String formation, String flag) {
        visitorPlayers = playerList;
        visitorFormation = formation;
        visitorFlag = flag;
        visitorStrategy = getStrategy(visitorFormation);
        updateField();
        Log.d(TAG, "setVisitor formation: " + visitorFormation);
        Log.d(TAG, "setVisitor localStrategy is null: " + (visitorStrategy == null));
    }

    /**
     * Clears the pitch and both benches, adds the two bench titles, then sends each player either
     * to the pitch or to the bench. A formationPosition of 0 means bench, any other value is a
     * pitch slot, and the loop index, not the slot, becomes the click tag.
     */
    private void updateField() {

        // Without a size every margin would be computed from zero; onSizeChanged posts another
        // call once the width is known.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }

        if (visitorPlayers == null || localPlayers == null) {
            return;
        }

        relativeField.removeAllViews();

        linearBenchLocal.removeAllViews();
        linearBenchVisitor.removeAllViews();

        linearBenchLocal.addView(getBenchTitle(localFlag));
        linearBenchVisitor.addView(getBenchTitle(visitorFlag));

        for (int i = 0; i < localPlayers.size(); i++) {
            MatchPlayerStats player = localPlayers.get(i);
            if (player.formationPosition != 0) {
                addPlayerView(i, player, true);
            }else{
                addPlayerBench(i, player, true);
            }
        }

        for (int i = 0; i < visitorPlayers.size(); i++) {
            MatchPlayerStats player = visitorPlayers.get(i);
            if (player.formationPosition != 0) {
                addPlayerView(i, player, false);
            }else{
                addPlayerBench(i, player, false);
            }
        }
    }

    /**
     * Builds one tappable box with the flag above the name and places it using the side's strategy
     * row at formationPosition - 1, so slots run from 1 to 11. Local boxes count X from the left
     * and Y from the top.
     */
    private void addPlayerView(int playerTag, MatchPlayerStats player, boolean isLocal) {
        float[] positionParams = null;
        if (isLocal) {
            positionParams = localStrategy[player.formationPosition - 1];
        } else {
            positionParams = visitorStrategy[player.formationPosition - 1];
        }

        LinearLayout playerBox = new LinearLayout(this.getContext());
        playerBox.setOrientation(LinearLayout.VERTICAL);
        playerBox.setClickable(true);
        playerBox.setTag(playerTag);
        playerBox.setBackgroundResource(R.drawable.image_padding2_button_selector);
        playerBox.setGravity(Gravity.CENTER_HORIZONTAL);
        OnClickListener onClickListener = isLocal ? onLocalClickListener : onVisitorClickListener;
        playerBox.setOnClickListener(onClickListener);

        PWLTeamFlagView playerImage = new PWLTeamFlagView(this.getContext());
        TextView playerText = new TextView(this.getContext());

        playerImage.setFlagSize(PWLTeamFlagView.SMALL);
        playerImage.setScaleType(ImageView.ScaleType.FIT_XY);
        String teamName = isLocal ? localFlag : visitorFlag;
        // The image is the team's flag for the current competition, the same in every box of one
        // side, not a picture of the player.
        playerImage.setTeamFlag(teamName, mCompetition);
        playerText.setText(player.name);
        playerText.setGravity(Gravity.CENTER);
        playerText.setMaxLines(2);
        playerText.setTextColor(Color.WHITE);
        playerText.setTextSize(defaultTextSize);
        // Text padding here is in raw pixels, not dp.
        playerText.setPadding(4, 2, 4, 2);
        playerText.setBackgroundResource(R.drawable.panel_almost_black_round_bg);

        // The flag is a square of defaultFlagSizePx (32 dp) with a 4 px gap below it.
        LinearLayout.LayoutParams layoutParamsFlag = new LinearLayout.LayoutParams(defaultFlagSizePx, defaultFlagSizePx);
        layoutParamsFlag.setMargins(0, 0, 0, 4);
        playerBox.addView(playerImage, layoutParamsFlag);
        playerBox.addView(playerText);


        // Box width is WIDTH times the view width less both side paddings. At density 2, a 720 px
        // view and 14 px padding leave 692 px, so WIDTH 0.4 gives 276.8, rounded to 277 px; HEIGHT
        // 1 gives a 136 px tall box.
        float playerTotalWidth = (positionParams[STRATEGY_WIDTH] * (getWidth() - defaultLeftRightPaddingPx * 2));

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Math.round(playerTotalWidth), Math.round(defaultBoxDimPx * positionParams[STRATEGY_HEIGHT]));
        if (isLocal) {
            lp.topMargin = Math.round((positionParams[STRATEGY_Y] * defaultBoxDimPx));
            // This puts the box centre at X of the inner width, measured inside relativeField's
            // padding. With X 0.5, 692 px and a 276.8 px box: 346 - 138.4 = 207.6, rounded to 208.
            lp.leftMargin = Math.round((positionParams[STRATEGY_X] * (relativeField.getWidth() - defaultLeftRightPaddingPx * 2) - playerTotalWidth / 2));
        } else {
            // Visitor team is mirrored: placed from the bottom and flipped horizontally
            lp.leftMargin = Math.round(((1 - positionParams[STRATEGY_X]) * (relativeField.getWidth() - defaultLeftRightPaddingPx * 2) - playerTotalWidth / 2));
            // Counts up from the pitch bottom: on a 1632 px pitch with 136 px boxes, Y 0 and
            // HEIGHT 1 give 1632 - 136 - 0 = 1496, so the visitor's slot-1 box sits on the bottom
            // edge. X 0.125 becomes 0.875 after the 1 - X flip.
            lp.topMargin = Math.round(relativeField.getHeight() - defaultBoxDimPx * positionParams[STRATEGY_HEIGHT] - (positionParams[STRATEGY_Y] * defaultBoxDimPx));
        }

        relativeField.addView(playerBox, lp);

    }

    /**
     * Adds one row, "name (position)" in white, to the side's bench column. Only players with
     * hasPlayed set get the click tag, an underlined label and the change icon; the others are
     * plain text and can't be clicked.
     */
    private void addPlayerBench(int playerTag, MatchPlayerStats player, boolean isLocal) {

        LinearLayout playerBox = new LinearLayout(this.getContext());
        playerBox.setOrientation(LinearLayout.HORIZONTAL);
        playerBox.setGravity(Gravity.CENTER_VERTICAL);
        playerBox.setBackgroundResource(R.drawable.image_padding2_button_selector);

        TextView playerText = new TextView(this.getContext());
        playerText.setMaxLines(2);
        playerText.setTextColor(Color.WHITE);
        playerText.setTextSize(defaultTextSize);

        // Width 0 with weight 1 gives the text all the width left over after the change icon.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

        playerBox.addView(playerText, lp);

        String playerLabel =
                player.name
                +" (" + playersPositionShort[player.playerPosition] + ")";


        if (player.hasPlayed) {

            playerBox.setTag(playerTag);
            playerBox.setClickable(true);
            OnClickListener onClickListener = isLocal ? onLocalClickListener : onVisitorClickListener;

            playerBox.setOnClickListener(onClickListener);
            SpannableString spanString = new SpannableString(playerLabel);
            spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            playerText.setText(spanString);

            // The icon is 20 by 20 raw pixels, with no density scaling.
            LinearLayout.LayoutParams layoutParamsChangeIcon = new LinearLayout.LayoutParams(20,20);
            ImageView changeIcon = new ImageView(getContext());
            changeIcon.setImageResource(R.drawable.ic_match_change);
            playerBox.addView(changeIcon, layoutParamsChangeIcon);


        }
        else{
            playerText.setText(playerLabel);
        }


        if(isLocal){
            linearBenchLocal.addView(playerBox);
        }
        else{
            linearBenchVisitor.addView(playerBox);
        }

    }

    /**
     * The title is the match_bench string followed by the flag string in upper case inside
     * parentheses, in bold and 2 sp larger than player text.
     */
    private TextView getBenchTitle(String team) {

        TextView teamView = new TextView(this.getContext());
        teamView.setTextColor(Color.WHITE);
        teamView.setTextSize(defaultTextSize+2);

        String benchTitle = this.getResources().getString(R.string.match_bench)+ " ("+team.toUpperCase()+")";
        StyleSpan spanStyle = new StyleSpan(Typeface.BOLD);
        SpannableString spanString = new SpannableString(benchTitle);
        spanString.setSpan(spanStyle, 0, spanString.length(), 0);
        teamView.setText(spanString);
        return teamView;
    }

    /**
     * Exact-match lookup in strategyMap; any formation without an entry yields null.
     */
    private float[][] getStrategy(String formation) {
        Log.d(TAG, "getStrategy formation: " + formation);
        return strategyMap.get(formation);
    }

    /**
     * playerPos is the player's index in the list given to setLocal or setVisitor, and isLocal
     * says which of the two lists it belongs to.
     */
    public interface PlayerSelectedListener {
        public void onPlayerSelected(int playerPos, boolean isLocal);
    }


    /**
     * Setting this does not trigger a rebuild, so it only reaches flags created by a later
     * updateField, such as one started by setLocal or setVisitor.
     */
    public void setCompetition(String competition) {
        mCompetition = competition;
    }
}

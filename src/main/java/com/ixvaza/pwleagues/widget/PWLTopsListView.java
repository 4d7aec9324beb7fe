/*
 * Turns a database cursor of ranked player rows into an expandable list with one group per
 * statistic concept, shown in a fixed slot order. updateListWidthCursor builds the groups array
 * and hands that same array to a new adapter, so the view's click handling and the adapter read
 * the same data. Group taps work as an accordion through openedGroup: the tracked group is
 * collapsed before the tapped one is expanded. Child taps look the row up in groups and pass its
 * player id to the listener. updateListWidthCursor must have run before any click arrives, since
 * both click handlers depend on the state it sets.
 */
package com.ixvaza.pwleagues.widget;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixvaza.spainleague.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Expandable list of statistic rankings, one group per concept in TOPS_ARRAY_POSITION that has
 * rows; clicking a player row reports that player's id to the registered listener.
 */
public class PWLTopsListView extends ExpandableListView implements
        ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {
    private static final String TAG = PWLTopsListView.class.getCanonicalName();
    /**
     * Maps each tops_concept value to its slot, which is both the index into TOPS_NAMES and the
     * group's display order; a concept missing from this map makes get return null, and unboxing
     * that into an int throws NullPointerException in updateListWidthCursor.
     */
    private static final Map<String, Integer> TOPS_ARRAY_POSITION;
    /**
     * Group title string resources indexed by slot, so the order here must match the eight
     * positions in TOPS_ARRAY_POSITION.
     */
    private static final int[] TOPS_NAMES;

    static {
        Map<String, Integer> tops = new HashMap<String, Integer>();
        tops.put("goles", 0);
        tops.put("asistencias", 1);
        tops.put("pases", 2);
        tops.put("recuperaciones", 3);
        tops.put("faltas", 4);
        tops.put("paradas", 5);
        tops.put("rojas", 6);
        tops.put("amarillas", 7);
        TOPS_ARRAY_POSITION = Collections.unmodifiableMap(tops);
        TOPS_NAMES = new int[] { R.string.tops_goals, 
        		R.string.tops_assists, R.string.tops_passes, 
        		R.string.tops_ball_recoveries, R.string.tops_fouls,
        		R.string.tops_saves, R.string.tops_red_card, 
        		R.string.tops_yellow_card };
    }

    /**
     * Holds only non-null groups after each rebuild; onChildClick indexes it by group position,
     * which stays valid because the adapter holds the same array.
     */
    private Group[] groups;
    private PlayerSelectedListener mOnPlayerSelectedListener;

    public PWLTopsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    public PWLTopsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

	/**
	 * Position of the group this view last expanded; it starts at 0, matching the group that
	 * updateListWidthCursor expands.
	 */
	private int openedGroup;

    /**
     * Both constructors call this, so the view always handles its own group and child clicks.
     */
    protected void setup() {
        setOnChildClickListener(this);
        setOnGroupClickListener(this);
    }

    /**
     * Moves the expand indicator to the right edge, 40dp to 5dp from it; for example, width 1080
     * px at density 3 gives left 1080 - 120 = 960 and right 1080 - 15 = 1065.
     */
    @Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);

        final float scale = getContext().getResources().getDisplayMetrics().density;
        // convert the DP into pixel
        int indLeft = w - (int) (40f * scale + 0.5f);
        int indRight = w - (int) (5f * scale + 0.5f);

        this.setIndicatorBounds(indLeft, indRight);
    }

    public interface PlayerSelectedListener {
        public void onPlayerSelected(String playerId);
    }

    public void setOnPlayerSelectedListener(
            PlayerSelectedListener onPlayerSelectedListener) {
        mOnPlayerSelectedListener = onPlayerSelectedListener;
    }

    /**
     * Consumes the click by returning true even when no listener is set.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
            int groupPosition, int childPosition, long id) {

        if (mOnPlayerSelectedListener != null) {
            mOnPlayerSelectedListener.onPlayerSelected(groups[groupPosition].childs.get(childPosition).playerId);
        }
        return true;
    }

    /**
     * Tapping the group that is already open collapses it and expands it again, so it stays open;
     * returning true stops the list's own expand and collapse toggle.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
            int groupPosition, long id) {
        this.collapseGroup(openedGroup);
        openedGroup = groupPosition;
        this.expandGroup(openedGroup);
        return true;
    }

    /**
     * Rows of one concept must arrive next to each other, because a new Group starts each time the
     * concept changes; a concept that reappears later replaces the earlier group in its slot. A
     * null or empty cursor leaves groups null, and the adapter then reports zero groups.
     */
    public void updateListWidthCursor(Cursor cursor) {
        Group group = null;
        // An empty start value makes the first row open a group, as long as its concept is not
        // empty. The comparison ignores case, but the map lookup on the next lines does not.
        String lastConcept = "";
        groups = null;
        if (cursor != null && cursor.moveToFirst()) {
            // Sized to every known concept; the slots of concepts with no rows are dropped below.
            groups = new Group[TOPS_NAMES.length];
            do {
                Child child =  new Child(cursor.getString(cursor.getColumnIndex("tops_name")), cursor.getString(cursor.getColumnIndex("tops_quantity")), cursor.getString(cursor.getColumnIndex("tops_id")));
                String concept = cursor.getString(cursor.getColumnIndex("tops_concept"));
                if (!lastConcept.equalsIgnoreCase(concept)) {
                    // For example, concept "pases" gives slot 2, so the group is titled from
                    // R.string.tops_passes and is stored at groups[2].
                    int groupPosition = TOPS_ARRAY_POSITION.get(concept);
                    group = new Group(concept, this.getContext().getString(TOPS_NAMES[groupPosition]));
                    groups[groupPosition] = group;
                }
                lastConcept = concept;
                group.childs.add(child);
            } while (cursor.moveToNext());
            // Compacts the array while keeping slot order; if only "goles" and "faltas" have rows,
            // slots 0 and 4 become a two-element array with goals first.
            List<Group> filled = new ArrayList<Group>();
            for (Group each : groups) {
                if (each != null) {
                    filled.add(each);
                }
            }
            groups = filled.toArray(new Group[filled.size()]);
        }
        
        this.setAdapter(new CustomExpandableListAdapter(this.getContext(),
                groups));
        // openedGroup is set back to 0 with it, so that onGroupClick collapses the right group.
        openedGroup = 0;
        this.expandGroup(0);

    }

    /**
     * Reads a fixed array; ids are plain positions, which stays consistent because new data always
     * arrives through a new adapter.
     */
    public class CustomExpandableListAdapter extends BaseExpandableListAdapter {

        private Group[] groups;
        private Context context;

        public CustomExpandableListAdapter(Context context, Group[] groups) {
            this.context = context;
            this.groups = groups;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public Child getChild(int groupPosition, int childPosition) {
            return groups[groupPosition].childs.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids are positions within the group, so they repeat across groups.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {

            Child child = getChild(groupPosition, childPosition);

            // Inflates the row only when there is no recycled view; a reused view just gets new
            // texts. The layout must contain android.R.id.text1 and text2.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(
						R.layout.list_item_tops_child, null);
            }

            TextView childTextView = (TextView) convertView
                    .findViewById(android.R.id.text1);
            TextView quantityText = (TextView) convertView
                    .findViewById(android.R.id.text2);
            childTextView.setText(child.name);
            quantityText.setText(child.quantity);
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // groups holds no null entry; a null or zero-length array gives 0.
            if (groups != null && groups.length != 0)
                return groups[groupPosition].childs.size();
            return 0;
        }

        @Override
        public Group getGroup(int groupPosition) {
            return groups[groupPosition];
        }

        @Override
        public int getGroupCount() {
            // Only concepts with rows have a group.
            return groups == null ? 0 : groups.length;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {

            Group group = getGroup(groupPosition);

            // Same recycling rule as child rows; the group layout must contain android.R.id.text1.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_item_tops_group, null);
            }

            TextView grouptxt = (TextView) convertView
                    .findViewById(android.R.id.text1);
            grouptxt.setText(group.name);
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * tag keeps the raw concept, name the localized title, and childs the rows in cursor order.
     */
    public class Group {
        String tag;
        String name;
        List<Child> childs;

        public Group(String tag, String name, List<Child> childs) {
            this.tag = tag;
            this.name = name;
            this.childs = childs;
        }

        public Group(String tag, String name) {
            this(tag, name, new ArrayList<Child>());
        }
    }

    /**
     * All three values are the cursor strings from tops_name, tops_quantity and tops_id, stored
     * without parsing.
     */
    public class Child {
        String name;
        String quantity;
        String playerId;

        public Child(String name, String quantity, String playerId) {
            this.name = name;
            this.quantity = quantity;
            this.playerId = playerId;
        }
    }
}

/*
 * Provides a horizontal picker for a matchday, group or playoff round, using a Gallery between
 * previous and next buttons. The item strings live in mItems, which the Gallery's ArrayAdapter
 * wraps directly, so setItems refills that list and then notifies the adapter. A flag keeps
 * selections made by code from reaching the OnMatchdaySelectedListener, and a posted runnable
 * turns it back on afterwards; selections by the user report the item text and position. Holding a
 * nav button makes a handler step the selection every 300 ms until the touch ends. mSelectedItem
 * mirrors the current position so the adapter can highlight it.
 */
package com.ixvaza.pwleagues.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.ixvaza.spainleague.R;

import java.util.ArrayList;
import java.util.List;

public class PWLSelectorView extends RelativeLayout implements AdapterView.OnItemSelectedListener  {

	protected static final String TAG = PWLSelectorView.class.getCanonicalName();
	
	public static final int TYPE_MATCHDAY = 0;
	public static final int TYPE_GROUPS = 1;
	public static final int TYPE_ROUNDS = 2;
	
	/**
	 * TYPE_GROUPS takes the first num of these labels, so num must not exceed 14.
	 */
	public static final String[] GROUPS = new String[] {"A","B","C","D","E","F","G","H","I","J","K","L","M","N"};
	/**
	 * Ordered from the earliest stage to the final. TYPE_ROUNDS takes the last num entries, so num
	 * must not exceed 6.
	 */
	public static final String[] ROUNDS = new String[] {"1/32","1/16","1/8","1/4","1/2", "Final"};	
	
	protected Gallery mGallery;	
	
	private View mPrev;
	private View mNext;
		
	private final ArrayList<String> mItems = new ArrayList<String>();
	/**
	 * Position the adapter highlights; -1 until something is selected.
	 */
	private int mSelectedItem = -1;
	
	NavButtonsHandler mButtonHandler = new NavButtonsHandler();
	
	//Whether to fire OnMatchdaySelected event or not
	private boolean isOnMatchSelectedEnabled = true;
	
	private OnMatchdaySelectedListener mOnMatchdaySelected = null;	
	public PWLSelectorView(Context context, AttributeSet attrs) {			
		// Applies the pwlSelectorStyle theme attribute as the default style.
		super(context, attrs, R.attr.pwlSelectorStyle);			
		setup();		
	}
	
	public PWLSelectorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}
	
	protected void addItem(String item) {
		mItems.add(item);
	}
	
	protected ArrayAdapter<String> getAdapter() {
		// Passes mItems itself, so changes to the list show once notifyDataSetChanged is called.
		return new ArrayWidthSelectionAdapter(getContext(),R.layout.list_item_matchdayselector, getItems());
	}
	
	protected String getItem(int position) {
		return mItems.get(position);
	}
	
	protected ArrayList<String> getItems() {
		return mItems;
	}
	
	public String getSelectedItem() {
		return (String) mGallery.getSelectedItem();
	}
	
	public int getSelectedPosition() {
		return mGallery.getSelectedItemPosition();
	}
	
	public int getSize() { 
		return mItems.size();
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	public void setSelectedItemByTag(String item) {
		// A label not in the list gives -1 and leaves the selection unchanged.
		int pos = mItems.indexOf(item);
		if (pos >= 0 && pos < mItems.size() ) {
			setSelection(pos);
		}
		
	}
	
	/**
	 * Fill selector with litems related to matchs
	 * 
	 * @param num The number of matchdays or groups, rounds on playoffs
	 * @param selectedItem The item to select (ie. 'A' on groups), or null to select by position
	 * @param selectedPosition The position to select when selectedItem is null
	 * @param viewType One of TYPE_MATCHDAY, TYPE_GROUPS, TYPE_ROUNDS
	 */
	public void setItems(int num,String selectedItem, int selectedPosition, int viewType) {		
		
		// The list is always cleared. With num of 0 or less the selector is left empty, the
		// adapter is told, and no selection is made.
		mItems.clear();
		
		if (num > 0) {			
			
			switch (viewType) {
			
				case TYPE_MATCHDAY:
					// Matchdays are numbered from 1: num 3 gives 1, 2, 3.
					for (int i = 1; i <= num; i++) {
						mItems.add(String.valueOf(i));
					}			
					break;
				
				case TYPE_GROUPS:				
					for (int i = 0; i < num; i++) {
						mItems.add(GROUPS[i]);
					}
					break;
					
				case TYPE_ROUNDS:								
					// num 3 starts at index 3 and yields 1/4, 1/2, Final.
					for (int i = ROUNDS.length - num; i < ROUNDS.length; i++) {
						mItems.add(ROUNDS[i]);
					}
					break;
				
				default:
					break;
			
			}
					
			// Turned off before selecting, so the Gallery's selection callback does not report
			// this change made by code.
			setMatchSelectionEnabled(false);
			notifyDataSetChanged();
			
			if (selectedItem != null) {
				setSelectedItemByTag(selectedItem);
			} else {
				setSelection(selectedPosition);
			}
			
			//Whit no playdown gallery fires with first item on init
			//Requires to reenable OnSelected event after a little while
			post(new Runnable() {
				
				@Override
				public void run() {
					setMatchSelectionEnabled(true);
					
				}
			});
		} else {
			notifyDataSetChanged();
		}
		
	    
	}
	
		

	protected void setSelection(int position) {
		mSelectedItem = position;
		// The true flag asks the Gallery to animate to the item. The notify redraws the highlight
		// for the new mSelectedItem.
		mGallery.setSelection(position, true);
		notifyDataSetChanged();
	}	
	
	public void notifyDataSetChanged() {
		
		SpinnerAdapter adapter = mGallery.getAdapter();
		// Only an ArrayAdapter is notified; any other adapter on the Gallery is left alone.
		if(adapter instanceof ArrayAdapter<?>) {
			((ArrayAdapter<?>)adapter).notifyDataSetChanged();
		}
	}	
	
	protected void setup() {
		
		LayoutInflater inflater = 
		(LayoutInflater)getContext().getSystemService
		(Context.LAYOUT_INFLATER_SERVICE);
		
		inflater.inflate(R.layout.widget_pwl_selector,
		this,
		true);

		mPrev = findViewById(R.id.pwl_selector_prev);
		mNext = findViewById(R.id.pwl_selector_next);
		mGallery = (Gallery) findViewById(R.id.pwl_selector_gallery);
		
		ArrayAdapter<String> adapter = getAdapter();
		
		mGallery.setAdapter(adapter);
		mGallery.setOnItemSelectedListener(this);
		
		// Each button gets its own listener carrying the direction message it sends.
		mNext.setOnTouchListener(new OnMatchdayButtonsTouchListener(NavButtonsHandler.NEXT));
		mPrev.setOnTouchListener(new OnMatchdayButtonsTouchListener(NavButtonsHandler.PREV));
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		
		// resolve match day object
		if(mOnMatchdaySelected != null && isOnMatchSelectedEnabled) {
			String matchdaySelected = getItem(pos);
			mOnMatchdaySelected.onMatchdaySelected(matchdaySelected,pos);
		}
		
		// cache selected item
		mSelectedItem = pos;
		notifyDataSetChanged();
	}

	public void setOnMatchdaySelectedListener(OnMatchdaySelectedListener onMatchdaySelectedListener) {
		mOnMatchdaySelected = onMatchdaySelectedListener;
	}
	
	public void setMatchSelectionEnabled(boolean isEnabled) {
		isOnMatchSelectedEnabled = isEnabled;
	}
	
	class ArrayWidthSelectionAdapter extends ArrayAdapter<String> {

		public ArrayWidthSelectionAdapter(Context context, int textViewResourceId, List<String> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View v = super.getView(position, convertView, parent);
			// Both branches set the background and the text color, because the view passed in may
			// be recycled from a row in the other state.
			if (mSelectedItem == position) {				
				v.setBackgroundResource(R.drawable.listitem_matchdayselector_selected_bg);
				TextView tv = (TextView) v.findViewById(android.R.id.text1);
				tv.setTextColor(Color.WHITE);
			} else {
				v.setBackgroundResource(0);
				TextView tv = (TextView) v.findViewById(android.R.id.text1);
				tv.setTextColor(getResources().getColor(R.color.matchdayselector_text));
			}
			return v;
		}
	}
	
	
	/**
	 * Overrides dispatchMessage, so NEXT and PREV are handled here directly; any other message
	 * goes through the normal dispatch.
	 */
	class NavButtonsHandler extends Handler {

		private static final int NEXT = 1;
		private static final int PREV = 2;
		private static final long DELAY = 300L;

		@Override
		public void dispatchMessage(Message msg) {
			
			switch (msg.what) {
			case NEXT:
				
				int i = mGallery.getSelectedItemPosition()+1;
				int end = mGallery.getAdapter().getCount();
								
				// Clamped at the last item, so holding next at the end keeps reselecting it until
				// release.
				if (i > end - 1) {
					i = end - 1;
				}
				setSelection(i);
				// Rescheduling itself makes a held button repeat every DELAY milliseconds.
				sendEmptyMessageDelayed(NEXT, DELAY);
				
				break;
			case PREV:
				i = mGallery.getSelectedItemPosition()-1;
				if (i < 0) {
					i = 0;
				}
				setSelection(i);
				sendEmptyMessageDelayed(PREV, DELAY);
				break;
				
			default:
				super.dispatchMessage(msg);
				break;
			}
		}
		
		public void removeAllmessages() {

			this.removeMessages(PREV);
			this.removeMessages(NEXT);
		}
	}

	class OnMatchdayButtonsTouchListener implements OnTouchListener {

		private final int mDirection;

		public OnMatchdayButtonsTouchListener(int direction) {
			mDirection = direction;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// Pending steps are removed first so a new press never runs two repeat loops at
				// once, and the first step is sent without delay.
				mButtonHandler.removeAllmessages();
				mButtonHandler.sendEmptyMessage(mDirection);
				break;
			case MotionEvent.ACTION_UP:
			// Releasing the finger, a cancelled touch, or touching outside, stops the repeat.
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				mButtonHandler.removeAllmessages();
				break;
			}
			//Event is not consumed, so the button still receives it
			return false;
		}
	}
	
	public interface OnMatchdaySelectedListener {
		void onMatchdaySelected(String matchDay,int position);
	}
}

/*
 * Holds one live match event as time, narration and icon type strings, and maps icon type strings
 * to drawable resource ids through a static, unmodifiable table built once when the class loads.
 */
package com.ixvaza.pwleagues.data.model;

import com.ixvaza.spainleague.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Live event. This class stores minute, narration and icon type of a Live
 * event.
 */
public class Live {

    public String time;
    public String narration;
    public String iconType;
    
    private static final Map<String, Integer> iconMap;
    static {
        Map<String, Integer> temp = new HashMap<String, Integer>();
        
        temp.put("goal", R.drawable.ic_comparative_goals);
        temp.put("attempt saved", R.drawable.ic_match_shot);
        temp.put("penalty", R.drawable.ic_match_thunder);
        temp.put("red card", R.drawable.ic_red_card);
        temp.put("yellow card", R.drawable.ic_yellow_card);
        
        iconMap = Collections.unmodifiableMap(temp);
    }

    public Live(String time, String narration, String iconType) {
        this.time = time;
        this.narration = narration;
        this.iconType = iconType;
    }
    
    /**
     * Lookup is exact and case-sensitive; an unknown or null type returns null, so callers must
     * check before unboxing the Integer.
     */
    public static Integer getIconId(String iconType){
    	return iconMap.get(iconType);
    }

}

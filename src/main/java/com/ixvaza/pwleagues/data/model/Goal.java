package com.ixvaza.pwleagues.data.model;

/**
 * A generic goal, it contains the minute and the name of the scorer.
 */
public class Goal {

    public String minutes;
    public String name;

    /**
     * The argument order is name then minutes, the reverse of the field order.
     */
    public Goal(String name, String minutes) {
        this.minutes = minutes;
        this.name = name;
    }

}

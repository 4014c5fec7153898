/*
 * Holds two ints, state and acceptStation. The two-argument constructor takes state first, and the
 * no-argument constructor leaves both at 0 for the setters to fill.
 */
package com.aldaria.c6.bean;

public class Trace {

    private int acceptStation;
    private int state;

    public Trace(){}

    public Trace(int state,  int acceptStation){
        this.state = state;
        this.acceptStation = acceptStation;
    }

    public int getAcceptStation() {
        return acceptStation;
    }

    public int getState() {
        return state;
    }

    public void setAcceptStation(int acceptStation) {
        this.acceptStation = acceptStation;
    }

    public void setState(int state) {
        this.state = state;
    }
}

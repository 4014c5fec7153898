/*
 * Keeps activities in one static map keyed by name, so finishAll can finish each registered one
 * that is not already finishing. Adding under an existing name replaces the earlier entry.
 */
package com.aldaria.app.util;

import android.app.Activity;

import java.util.HashMap;
import java.util.Iterator;

public class ActivityStack {

    public static HashMap<String, Activity> activities = new HashMap<String, Activity>();

    public static void addActivity(String name, Activity a) {
        activities.put(name, a);
    }

    public static void finishAll() {
        Iterator<String> i = activities.keySet().iterator();

        while (i.hasNext()) {
            Activity a = activities.get(i.next());
            if (a.isFinishing() == false) {
                a.finish();
            }
        }
    }
}

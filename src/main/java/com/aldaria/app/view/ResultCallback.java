/*
 * Callback with one method that receives a single String result.
 */
package com.aldaria.app.view;

public interface ResultCallback {
    void onResult(String result);
}

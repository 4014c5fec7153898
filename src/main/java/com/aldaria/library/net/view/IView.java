/*
 * Callbacks for a request's outcome: a result, a failure or an error.
 */
package com.aldaria.library.net.view;

public interface IView<T> {
    void onSuccess(T t);

    void onFail(String msg);

    void onError(String msg);
}

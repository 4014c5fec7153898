package com.aldaria.library.net.presenter;

import android.content.Intent;

import com.aldaria.library.net.view.View;

public interface IPresenter {

    void onCreate();

    void onStart();

    void onStop();

    void pause();

    /**
     * Binds the given {@link Intent} to the presenter.  Presenters can
     * use this data to retrieve state that Views needs.
     *
     * @param intent The Intent that started the View.
     */
    void attachIncomingIntent(Intent intent);

    void attachView(View view);
}

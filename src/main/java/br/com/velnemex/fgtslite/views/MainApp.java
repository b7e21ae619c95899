/*
 * Application subclass that adds nothing beyond default startup.
 */
package br.com.velnemex.fgtslite.views;

import android.app.Application;

public class MainApp  extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }



}

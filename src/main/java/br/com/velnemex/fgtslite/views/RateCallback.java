/*
 * Receives which button the user pressed in the rate dialog.
 */
package br.com.velnemex.fgtslite.views;

public interface RateCallback {
    public void onRate();
    public void onLater();
}

/*
 * Asynchronous result handler: onSuccess receives the value, onError a message string.
 */
package br.com.velnemex.fgtslite.extrato;

public interface ResultCallback<T> {
    void onSuccess(T result);
    void onError(String error);
}

/*
 * Gets the body on HTTP 200, else an error text.
 */
package com.velnelin.domestic;

public interface ResponseCallback {
    void onSuccess(String rsp);

    void onError(String error);
}

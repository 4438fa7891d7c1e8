/*
 * Callback with three signals: loading started, failure with a message, and success.
 */
package com.ixvofen.upsave.listeners;

public interface OnDataLoadingListener <T>{
    public void onLoading();
    public void onError(String message);
    public void onSuccess();
}

/*
 * Two-way outcome callback, a result object on success or a message on failure;
 * NetworkBoundResource and SimpleCache pass one to createCall.
 */
package com.ixvofen.upsave.listeners;

public interface OnEventListener<T> {
    void onSuccess(T object);
    void onFailure(String message);
}

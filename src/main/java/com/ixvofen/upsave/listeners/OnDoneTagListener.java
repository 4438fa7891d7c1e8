/*
 * Result callback that also carries an int tag alongside the object.
 */
package com.ixvofen.upsave.listeners;

public interface OnDoneTagListener <T>{
    void onSuccess(T object, int tag);
}

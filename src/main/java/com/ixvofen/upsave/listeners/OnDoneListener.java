/*
 * Single result callback; NetworkBoundResource and SimpleCache send every loading, success and
 * error Resource through it.
 */
package com.ixvofen.upsave.listeners;

public interface OnDoneListener <T>{
    void onSuccess(T object);
}

/*
 * Relays lifecycle events to a BillingClientLifecycle receiver. Only ON_CREATE invokes create()
 * and only ON_DESTROY invokes destroy(). Every other event, and each onAny pass, returns without
 * calling anything.
 */
package com.ixvofen.upsave.helpers.billing;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class BillingClientLifecycle_LifecycleAdapter implements GeneratedAdapter {
    final BillingClientLifecycle receiver;

    BillingClientLifecycle_LifecycleAdapter(BillingClientLifecycle receiver) {
        this.receiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
                            MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_CREATE) {
            // A supplied logger must approve the call, which lets the lifecycle library skip a
            // method it already invoked for this event; without a logger the call always happens.
            if (!hasLogger || logger.approveCall("create", 1)) {
                this.receiver.create();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            if (!hasLogger || logger.approveCall("destroy", 1)) {
                this.receiver.destroy();
            }
            return;
        }
    }
}

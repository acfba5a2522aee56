/*
 * Forwards lifecycle events to a DriveAppObserver. ON_START calls onForeground and ON_STOP calls
 * onBackground. Every other event, and any dispatch flagged onAny, calls nothing. When a
 * MethodCallsLogger is passed, each call first needs its approval.
 */
package com.jalretia.drive.Application;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class DriveAppObserver_LifecycleAdapter implements GeneratedAdapter {
    public final DriveAppObserver receiver;

    public DriveAppObserver_LifecycleAdapter(DriveAppObserver driveAppObserver) {
        this.receiver = driveAppObserver;
    }

    @Override
    public void callMethods(LifecycleOwner lifecycleOwner, Lifecycle.Event event, boolean onAny, MethodCallsLogger methodCallsLogger) {
        boolean hasLogger = methodCallsLogger != null;
        // When onAny is true, nothing is invoked for this event.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // approveCall is asked with the method name and call type 1. A false answer suppresses
            // the call, and without a logger the call always goes ahead.
            if (!hasLogger || methodCallsLogger.approveCall("onForeground", 1)) {
                this.receiver.onForeground();
            }
        } else if (event != Lifecycle.Event.ON_STOP) {
        } else {
            if (!hasLogger || methodCallsLogger.approveCall("onBackground", 1)) {
                this.receiver.onBackground();
            }
        }
    }
}

/*
 * Provides one shared zero-argument callback that does nothing and returns Unit. LoginActivity
 * passes it to LoginClient.login.
 */
package com.jalretia.zextrasauth.Activities;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class NoOpCallback extends Lambda<Unit> implements Function0<Unit> {
    public static final NoOpCallback INSTANCE = new NoOpCallback();

    public NoOpCallback() {
        // Arity 0 matches the argument-less invoke.
        super(0);
    }

    @Override
    public Unit invoke() {
        return Unit.INSTANCE;
    }
}

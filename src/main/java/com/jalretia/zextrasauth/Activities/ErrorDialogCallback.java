/*
 * Provides one shared callback for a MaterialDialog button. It only checks that its dialog
 * argument is non-null and returns Unit, so any dismissal is left to the dialog itself.
 */
package com.jalretia.zextrasauth.Activities;

import com.afollestad.materialdialogs.MaterialDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ErrorDialogCallback extends Lambda<Unit> implements Function1<MaterialDialog, Unit> {
    public static final ErrorDialogCallback INSTANCE = new ErrorDialogCallback();

    @Override
    public Unit invoke(MaterialDialog dialog) {
        Intrinsics.checkNotNullParameter(dialog, "it");
        return Unit.INSTANCE;
    }

    public ErrorDialogCallback() {
        // Arity 1 matches the single-argument invoke.
        super(1);
    }
}

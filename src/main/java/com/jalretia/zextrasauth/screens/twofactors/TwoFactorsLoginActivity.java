/*
 * Two-factor login screen: it reads a list of OTP methods and a flag from the launching intent,
 * fills a dropdown with the method labels and preselects the first one. Tapping authenticate sends
 * the full list, the chosen label and the typed code to TwoFactorsViewModel.validate. The view
 * model's validity event then either ends the screen with RESULT_OK or shows an error dialog. The
 * static getIntent builds an intent whose extra keys match the ones onCreate reads.
 */
package com.jalretia.zextrasauth.screens.twofactors;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalretia.drive.R;
import com.jalretia.zextrasauth.Activities.ErrorDialogCallback;
import com.jalretia.zextrasauth.common.EventObserver;
import com.jalretia.zextrasauth.data.models.results.auth.OTPMethod;

import dagger.hilt.android.AndroidEntryPoint;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Lets the user pick an OTP method by label. It gets the list from the "otpList" extra. The
 * "fromLoginActivity" extra chooses the back button and hint, or the other-account link and
 * expired-OTP hint.
 */
@AndroidEntryPoint(AppCompatActivity.class)
public final class TwoFactorsLoginActivity extends Hilt_TwoFactorsLoginActivity {
    public static final int DEFAULT_CODE = 0;
    /**
     * Maps a view id to the View found for it; it stays null until the first lookup creates it.
     */
    public HashMap viewCache;

    /**
     * On a miss this calls findViewById and stores the result, so only the first lookup for an id
     * searches the layout. A null result is stored too, but because get then returns null, the
     * next call searches again.
     */
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must come before any findCachedViewById call, since the lookups search this inflated
        // layout.
        setContentView(R.layout.activity_two_factors_login);
        Bundle extras = getIntent().getExtras();
        // Missing extras or a missing list both give null. That null leads to the cancel branch
        // below.
        ArrayList otpList = extras != null ? extras.getParcelableArrayList("otpList") : null;
        // A missing flag reads as false, which selects the other-account link and the expired-OTP
        // hint.
        boolean fromLoginActivity = extras != null ? extras.getBoolean("fromLoginActivity") : false;
        LinearLayout backToLoginButton = (LinearLayout) findCachedViewById(R.id.back_to_login_button);
        // Throws at once if the layout lacks this view, instead of failing later on a null.
        Intrinsics.checkNotNullExpressionValue(backToLoginButton, "back_to_login_button");
        // The back button and the other-account link are mutually exclusive.
        backToLoginButton.setVisibility(fromLoginActivity ? View.VISIBLE : View.GONE);
        TextView otherAccountLogin = (TextView) findCachedViewById(R.id.other_account_login);
        Intrinsics.checkNotNullExpressionValue(otherAccountLogin, "other_account_login");
        otherAccountLogin.setVisibility(!fromLoginActivity ? View.VISIBLE : View.GONE);
        TextView otpHintText = (TextView) findCachedViewById(R.id.otp_hint_textView);
        Intrinsics.checkNotNullExpressionValue(otpHintText, "otp_hint_textView");
        otpHintText.setText(getText(fromLoginActivity ? R.string.otp_subtitle_hint : R.string.otp_expired_message));
        if (otpList != null) {
            // Labels keep the order of otpList, so the first label shown belongs to the first
            // method.
            ArrayList labels = new ArrayList(otpList.size());
            Iterator it = otpList.iterator();
            while (it.hasNext()) {
                labels.add(((OTPMethod) it.next()).label);
            }
            // The next lines preselect the first method's label without filtering the suggestions;
            // CollectionsKt.first throws on an empty list.
            ArrayAdapter arrayAdapter = new ArrayAdapter(this, R.layout.item_otp_selection, labels);
            ((AutoCompleteTextView) findCachedViewById(R.id.otp_selection_textView)).setAdapter(arrayAdapter);
            ((AutoCompleteTextView) findCachedViewById(R.id.otp_selection_textView)).setText(((OTPMethod) CollectionsKt.first(otpList)).label, false);
        } else {
            // With no OTP list, the screen reports RESULT_CANCELED and finishes. The listeners
            // below are still attached, and the authenticate listener receives the null list.
            setResult(RESULT_CANCELED);
            finish();
        }
        // Shared by the back button and the other-account link; neither sets a result, so the
        // caller sees the activity's default RESULT_CANCELED.
        View.OnClickListener backClickListener = v -> finish();
        // Scoped to this activity, so the view model outlives configuration changes.
        TwoFactorsViewModel viewModel = new ViewModelProvider(this).get(TwoFactorsViewModel.class);
        findCachedViewById(R.id.other_account_login).setOnClickListener(backClickListener);
        // The dropdown and code texts are read when the button is tapped, not when the listener is
        // set, so the current entries are sent.
        findCachedViewById(R.id.authenticate_button).setOnClickListener(v -> viewModel.validate(otpList,
                ((AutoCompleteTextView) findCachedViewById(R.id.otp_selection_textView)).getText().toString(),
                ((EditText) findCachedViewById(R.id.otp_code_editText)).getText().toString()));
        findCachedViewById(R.id.back_to_login_button).setOnClickListener(backClickListener);
        // A valid code ends the screen with RESULT_OK; a wrong one is shown and can be typed again
        viewModel.getOtpValidEvent().observe(this, new EventObserver<Boolean>(valid -> {
            if (valid) {
                setResult(RESULT_OK);
                finish();
            } else {
                // The screen stays open behind the dialog; its OK press is handled by
                // ErrorDialogCallback.INSTANCE.
                new MaterialDialog(this, MaterialDialog.getDEFAULT_BEHAVIOR())
                        .title(R.string.error, null)
                        .message(R.string.otp_wrong_code, null, null)
                        .positiveButton(android.R.string.ok, null, ErrorDialogCallback.INSTANCE)
                        .show();
            }
            // The observer takes a Kotlin function, so the lambda must return Unit.
            return Unit.INSTANCE;
        }));
    }

    /**
     * The list is copied into an ArrayList because putParcelableArrayListExtra takes only that
     * type; a null list throws here.
     */
    public static Intent getIntent(Context context, List<OTPMethod> otpList, boolean fromLogin) {
        return new Intent(context, TwoFactorsLoginActivity.class)
                .putParcelableArrayListExtra("otpList", new ArrayList<>(otpList))
                .putExtra("fromLoginActivity", fromLogin);
    }
}

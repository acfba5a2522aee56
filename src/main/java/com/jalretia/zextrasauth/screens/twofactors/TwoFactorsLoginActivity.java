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

import androidx.appcompat.widget.AppCompatButton;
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
    public HashMap _$_findViewCache;

    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_two_factors_login);
        Bundle extras = getIntent().getExtras();
        // Missing extras or a missing list both give null. That null leads to the cancel branch
        // below.
        ArrayList parcelableArrayList = extras != null ? extras.getParcelableArrayList("otpList") : null;
        Bundle extras2 = getIntent().getExtras();
        boolean z2 = extras2 != null ? extras2.getBoolean("fromLoginActivity") : false;
        LinearLayout linearLayout = (LinearLayout) _$_findCachedViewById(R.id.back_to_login_button);
        Intrinsics.checkNotNullExpressionValue(linearLayout, "back_to_login_button");
        // The back button and the other-account link are mutually exclusive.
        linearLayout.setVisibility(z2 ? 0 : 8);
        TextView textView = (TextView) _$_findCachedViewById(R.id.other_account_login);
        Intrinsics.checkNotNullExpressionValue(textView, "other_account_login");
        textView.setVisibility(!z2 ? 0 : 8);
        TextView textView2 = (TextView) _$_findCachedViewById(R.id.otp_hint_textView);
        Intrinsics.checkNotNullExpressionValue(textView2, "otp_hint_textView");
        textView2.setText(getText(z2 ? R.string.otp_subtitle_hint : R.string.otp_expired_message));
        if (parcelableArrayList != null) {
            ArrayList arrayList = new ArrayList(parcelableArrayList.size());
            Iterator it = parcelableArrayList.iterator();
            while (it.hasNext()) {
                arrayList.add(((OTPMethod) it.next()).label);
            }
            ArrayAdapter arrayAdapter = new ArrayAdapter(this, R.layout.item_otp_selection, arrayList);
            ((AutoCompleteTextView) _$_findCachedViewById(R.id.otp_selection_textView)).setAdapter(arrayAdapter);
            ((AutoCompleteTextView) _$_findCachedViewById(R.id.otp_selection_textView)).setText(((OTPMethod) CollectionsKt.first(parcelableArrayList)).label, false);
        } else {
            // With no OTP list, the screen reports RESULT_CANCELED and finishes. The listeners
            // below are still attached, and the authenticate listener receives the null list.
            setResult(0);
            finish();
        }
        View.OnClickListener backClickListener = v -> finish();
        TwoFactorsViewModel viewModel = new ViewModelProvider(this).get(TwoFactorsViewModel.class);
        ((TextView) _$_findCachedViewById(R.id.other_account_login)).setOnClickListener(backClickListener);
        ((AppCompatButton) _$_findCachedViewById(R.id.authenticate_button)).setOnClickListener(v -> viewModel.validate(parcelableArrayList,
                ((AutoCompleteTextView) _$_findCachedViewById(R.id.otp_selection_textView)).getText().toString(),
                ((EditText) _$_findCachedViewById(R.id.otp_code_editText)).getText().toString()));
        ((LinearLayout) _$_findCachedViewById(R.id.back_to_login_button)).setOnClickListener(backClickListener);
        // A valid code ends the screen with RESULT_OK; a wrong one is shown and can be typed again
        viewModel.getOtpValidEvent().observe(this, new EventObserver<Boolean>(valid -> {
            if (valid) {
                setResult(RESULT_OK);
                finish();
            } else {
                new MaterialDialog(this, MaterialDialog.getDEFAULT_BEHAVIOR())
                        .title(R.string.error, null)
                        .message(R.string.otp_wrong_code, null, null)
                        .positiveButton(android.R.string.ok, null, ErrorDialogCallback.INSTANCE)
                        .show();
            }
            return Unit.INSTANCE;
        }));
    }

    public static Intent getIntent(Context context, List<OTPMethod> otpList, boolean fromLogin) {
        return new Intent(context, TwoFactorsLoginActivity.class)
                .putParcelableArrayListExtra("otpList", new ArrayList<>(otpList))
                .putExtra("fromLoginActivity", fromLogin);
    }
}

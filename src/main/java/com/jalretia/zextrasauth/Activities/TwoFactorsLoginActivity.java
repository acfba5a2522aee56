package com.jalretia.zextrasauth.Activities;

import androidx.appcompat.app.AppCompatActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.app.auth.model.OtpItem;
import com.app.auth.ui.AuthenticateClickListener;
import com.app.common.CollectionUtils;

import com.jalretia.drive.R;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import unnamed.BackClickListener;

/**
 * Lets the user pick an OTP method by label. It gets the list from the "otpList" extra. The
 * "fromLoginActivity" extra chooses the back button and hint, or the other-account link and
 * expired-OTP hint.
 */
public final class TwoFactorsLoginActivity extends AppCompatActivity {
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
            ArrayList arrayList = new ArrayList(CollectionUtils.sizeOrDefault(parcelableArrayList, 10));
            Iterator it = parcelableArrayList.iterator();
            while (it.hasNext()) {
                arrayList.add(((OtpItem) it.next()).label);
            }
            ArrayAdapter arrayAdapter = new ArrayAdapter(this, R.layout.item_otp_selection, arrayList);
            ((AutoCompleteTextView) _$_findCachedViewById(R.id.otp_selection_textView)).setAdapter(arrayAdapter);
            ((AutoCompleteTextView) _$_findCachedViewById(R.id.otp_selection_textView)).setText(((OtpItem) CollectionsKt.g(parcelableArrayList)).label, false);
        } else {
            // With no OTP list, the screen reports RESULT_CANCELED and finishes. The listeners
            // below are still attached, and the authenticate listener receives the null list.
            setResult(0);
            finish();
        }
        ((TextView) _$_findCachedViewById(R.id.other_account_login)).setOnClickListener(new BackClickListener(0, this));
        ((AppCompatButton) _$_findCachedViewById(R.id.authenticate_button)).setOnClickListener(new AuthenticateClickListener(this, parcelableArrayList, z2));
        ((LinearLayout) _$_findCachedViewById(R.id.back_to_login_button)).setOnClickListener(new BackClickListener(1, this));
    }
}

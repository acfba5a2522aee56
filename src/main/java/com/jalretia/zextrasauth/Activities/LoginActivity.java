/*
 * Runs a login screen that shows one of three things: the account stored by AccountProvider, an
 * email, password and server form, or a waiting panel while a login is in flight. updateUi picks
 * the visible panel from loggingIn and currentAccount, and re-attaches LoginClickListener
 * instances indexed 0 to 3 to the four buttons. performLogin validates input, normalises the
 * server URL and hands off to LoginClient. LoginClient's callbacks clear loggingIn and post their
 * results to the UI thread. onActivityResult turns QR-code scans into performLogin calls and runs
 * the success hook for request 10. onResume reloads the account and may start a login by itself.
 */
package com.jalretia.zextrasauth.Activities;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Html;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.afollestad.materialdialogs.MaterialDialog;

import com.app.auth.LoginConfig;
import com.app.auth.helpers.AccountProvider;
import com.app.auth.helpers.LoginBackground;
import com.app.auth.model.AccountInfo;
import com.app.auth.model.OtpItem;
import com.app.auth.network.api.LoginClient;
import com.app.auth.ui.ErrorResultRunnable;
import com.app.auth.ui.OtpResultRunnable;

import com.common.text.util.StringBuilders;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import com.jalretia.drive.R;
import com.jalretia.zextrasavatar.JalretiaAvatarView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LoginClickListener;

public final class LoginActivity extends AppCompatActivity {
    public static final int DEFAULT_CODE = 0;
    /**
     * Created lazily and maps a view id to the view found for it, so updateUi's many lookups skip
     * findViewById. A miss stores null, so the next lookup for that id searches again.
     */
    public HashMap viewCache;
    /**
     * Set once performLogin passes validation, and cleared when LoginClient reports an OTP list or
     * an error. Request 10's result also sets it. While it is true, performLogin returns at once
     * and updateUi shows only the waiting panel.
     */
    public boolean loggingIn;
    /**
     * Read when the activity is constructed and refreshed on every onResume. Null means there is
     * no stored account, so updateUi shows the form.
     */
    public AccountInfo currentAccount = AccountProvider.getCurrentAccount();

    /**
     * Returns the cached view for id when one exists; otherwise it looks the view up and caches
     * it. Views are cached per activity instance only.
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
        setContentView(R.layout.activity_login);
        Window window = getWindow();
        Intrinsics.checkNotNullExpressionValue(window, "window");
        // 512 is WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, which lets the window extend
        // beyond the screen decorations.
        window.setFlags(512, 512);
        updateUi();
    }

    public final void updateUi() {
        TextView textView = (TextView) findCachedViewById(R.id.calling_app_name);
        Intrinsics.checkNotNullExpressionValue(textView, "calling_app_name");
        String str = LoginConfig.callingAppName;
        // LoginConfig.callingAppName must be set before the screen is drawn. When it is null, none
        // of the setup below runs and the method ends by throwing
        // UninitializedPropertyAccessException.
        if (str != null) {
            textView.setText(str);
            ProgressBar progressBar = (ProgressBar) findCachedViewById(R.id.progressBar_login);
            Intrinsics.checkNotNullExpressionValue(progressBar, "progressBar_login");
            progressBar.setIndeterminate(true);
            ProgressBar progressBar2 = (ProgressBar) findCachedViewById(R.id.progressBar_login);
            Intrinsics.checkNotNullExpressionValue(progressBar2, "progressBar_login");
            // -1 is the colour int 0xFFFFFFFF, so SRC_IN tints the spinner opaque white.
            progressBar2.getIndeterminateDrawable().setColorFilter(-1, PorterDuff.Mode.SRC_IN);
            // A custom background is applied only when LoginBackground supplies one; otherwise the
            // layout's own background stays.
            if (LoginBackground.background != null) {
                RelativeLayout relativeLayout = (RelativeLayout) findCachedViewById(R.id.container);
                Intrinsics.checkNotNullExpressionValue(relativeLayout, "container");
                relativeLayout.setBackground(LoginBackground.background);
            }
            AccountInfo accountInfo2 = this.currentAccount;
            if (accountInfo2 != null) {
                String str2 = accountInfo2.name;
                JalretiaAvatarView jalretiaAvatarView = (JalretiaAvatarView) findCachedViewById(R.id.login_account_initials);
                Intrinsics.checkNotNullExpressionValue(jalretiaAvatarView, "login_account_initials");
                // 0 and 8 are View.VISIBLE and View.GONE throughout this class.
                jalretiaAvatarView.setVisibility(0);
                ((JalretiaAvatarView) findCachedViewById(R.id.login_account_initials)).setColorID(accountInfo2.email);
                JalretiaAvatarView jalretiaAvatarView2 = (JalretiaAvatarView) findCachedViewById(R.id.login_account_initials);
                // An empty or missing display name falls back to the email as the avatar text.
                if (str2 == null || str2.length() == 0) {
                    str2 = accountInfo2.email;
                }
                Locale locale = Locale.ROOT;
                Intrinsics.checkNotNullExpressionValue(locale, "Locale.ROOT");
                jalretiaAvatarView2.setText(StringsKt.b(str2, locale));
                // A QR-code account shows its email in bold above a fallback message, and hides
                // the other-account button. A normal account asks whether to log in as that email
                // and shows the button.
                if (accountInfo2.fromQrCode) {
                    TextView textView2 = (TextView) findCachedViewById(R.id.account_title);
                    Intrinsics.checkNotNullExpressionValue(textView2, "account_title");
                    textView2.setText(Html.fromHtml("<b>" + accountInfo2.email + "</b><br>" + getString(R.string.qr_code_login_fallback)));
                    AppCompatButton appCompatButton = (AppCompatButton) findCachedViewById(R.id.other_account_button);
                    Intrinsics.checkNotNullExpressionValue(appCompatButton, "other_account_button");
                    appCompatButton.setVisibility(8);
                } else {
                    TextView textView3 = (TextView) findCachedViewById(R.id.account_title);
                    Intrinsics.checkNotNullExpressionValue(textView3, "account_title");
                    textView3.setText(Html.fromHtml(getString(R.string.do_you_want_to_login_as) + "\n<b>" + accountInfo2.email + "</b>?"));
                    AppCompatButton appCompatButton2 = (AppCompatButton) findCachedViewById(R.id.other_account_button);
                    Intrinsics.checkNotNullExpressionValue(appCompatButton2, "other_account_button");
                    appCompatButton2.setVisibility(0);
                }
            }
            ((AppCompatButton) findCachedViewById(R.id.use_this_account_button)).setOnClickListener(new LoginClickListener(0, this));
            ((AppCompatButton) findCachedViewById(R.id.other_account_button)).setOnClickListener(new LoginClickListener(1, this));
            ((AppCompatButton) findCachedViewById(R.id.login_button)).setOnClickListener(new LoginClickListener(2, this));
            ((AppCompatButton) findCachedViewById(R.id.qr_code_button)).setOnClickListener(new LoginClickListener(3, this));
            // loggingIn takes priority: the waiting panel alone is shown even if an account
            // exists. Otherwise a stored account shows only the account panel, and no account
            // shows only the form.
            if (this.loggingIn) {
                RelativeLayout relativeLayout2 = (RelativeLayout) findCachedViewById(R.id.login_form_container);
                Intrinsics.checkNotNullExpressionValue(relativeLayout2, "login_form_container");
                relativeLayout2.setVisibility(8);
                RelativeLayout relativeLayout3 = (RelativeLayout) findCachedViewById(R.id.first_setup_waiting);
                Intrinsics.checkNotNullExpressionValue(relativeLayout3, "first_setup_waiting");
                relativeLayout3.setVisibility(0);
            } else {
                // The early return keeps the account panel visible; both other branches fall
                // through to hide it.
                if (this.currentAccount != null) {
                    RelativeLayout relativeLayout4 = (RelativeLayout) findCachedViewById(R.id.login_form_container);
                    Intrinsics.checkNotNullExpressionValue(relativeLayout4, "login_form_container");
                    relativeLayout4.setVisibility(8);
                    RelativeLayout relativeLayout5 = (RelativeLayout) findCachedViewById(R.id.first_setup_waiting);
                    Intrinsics.checkNotNullExpressionValue(relativeLayout5, "first_setup_waiting");
                    relativeLayout5.setVisibility(8);
                    RelativeLayout relativeLayout6 = (RelativeLayout) findCachedViewById(R.id.account_container);
                    Intrinsics.checkNotNullExpressionValue(relativeLayout6, "account_container");
                    relativeLayout6.setVisibility(0);
                    return;
                }
                RelativeLayout relativeLayout7 = (RelativeLayout) findCachedViewById(R.id.login_form_container);
                Intrinsics.checkNotNullExpressionValue(relativeLayout7, "login_form_container");
                relativeLayout7.setVisibility(0);
                RelativeLayout relativeLayout8 = (RelativeLayout) findCachedViewById(R.id.first_setup_waiting);
                Intrinsics.checkNotNullExpressionValue(relativeLayout8, "first_setup_waiting");
                relativeLayout8.setVisibility(8);
            }
            RelativeLayout relativeLayout9 = (RelativeLayout) findCachedViewById(R.id.account_container);
            Intrinsics.checkNotNullExpressionValue(relativeLayout9, "account_container");
            relativeLayout9.setVisibility(8);
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("callingAppName");
        throw null;
    }

    public final void performLogin(String str, String str2, String str3, boolean z2) {
        // Only this slash-trimmed copy is checked against WEB_URL. The URL actually sent is built
        // from the untrimmed str3, so a trailing slash survives.
        String removeSuffix = StringsKt.removeSuffix(str3, "/");
        // Ignores any call while a login is in flight, including repeated automatic attempts from
        // onResume.
        if (this.loggingIn) {
            return;
        }
        Intrinsics.checkNotNullParameter(str, "email");
        String title;
        String message;
        String messageExpression;
        // Checks run in order: email, then non-empty password, then server URL. The first failure
        // picks the dialog text and nothing is sent, so a valid email with an empty password stops
        // at the password message.
        if (!Patterns.EMAIL_ADDRESS.matcher(str).matches()) {
            title = getString(R.string.invalidEmailTitle);
            Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.invalidEmailTitle)");
            message = getString(R.string.invalidEmailMsg);
            messageExpression = "getString(\n             \u2026lidEmailMsg\n            )";
        } else if (str2.length() == 0) {
            title = getString(R.string.invalidPswTitle);
            Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.invalidPswTitle)");
            message = getString(R.string.invalidPswMsg);
            messageExpression = "getString(R.string.invalidPswMsg)";
        } else {
            if (Patterns.WEB_URL.matcher(removeSuffix).matches()) {
                // loggingIn is set and the waiting panel drawn before the request starts, so a
                // second tap is ignored while it runs.
                this.loggingIn = true;
                updateUi();
                LoginClient loginClient = LoginClient.INSTANCE;
                Intrinsics.checkNotNullParameter(str3, "server");
                boolean isHttps = StringsKt.startsWith(str3, "https://", true);
                String serverUrl;
                if (StringsKt.startsWith(str3, "http://", true) | isHttps) {
                    serverUrl = str3.toLowerCase();
                    Intrinsics.checkNotNullExpressionValue(serverUrl, "(this as java.lang.String).toLowerCase()");
                } else {
                    StringBuilder builder = StringBuilders.newBuilder("https://");
                    String lowerCase = str3.toLowerCase();
                    Intrinsics.checkNotNullExpressionValue(lowerCase, "(this as java.lang.String).toLowerCase()");
                    serverUrl = builder.append(lowerCase).toString();
                }
                // Called by LoginClient with the OTP list. It clears loggingIn straight away and
                // posts OtpResultRunnable with itself and the list, so the view work runs on the
                // UI thread whichever thread calls back.
                final class OtpCallback extends Lambda implements Function1<ArrayList<OtpItem>, Unit> {
                    @Override
                    public Unit invoke(ArrayList<OtpItem> arrayList) {
                        Intrinsics.checkNotNullParameter(arrayList, "otpList");
                        LoginActivity.this.loggingIn = false;
                        LoginActivity.this.runOnUiThread(new OtpResultRunnable(this, arrayList));
                        return Unit.INSTANCE;
                    }

                    public OtpCallback() {
                        super(1);
                    }
                }
                // The Integer argument is ignored. Only the error text is passed to
                // ErrorResultRunnable, which runs on the UI thread after loggingIn is cleared.
                final class LoginErrorCallback extends Lambda implements Function2<Integer, String, Unit> {
                    @Override
                    public Unit invoke(Integer num, String error) {
                        Intrinsics.checkNotNullParameter(error, "error");
                        LoginActivity.this.loggingIn = false;
                        LoginActivity.this.runOnUiThread(new ErrorResultRunnable(this, error));
                        return Unit.INSTANCE;
                    }

                    public LoginErrorCallback() {
                        super(2);
                    }
                }
                // In the Kotlin default-argument convention, mask 16 sets bit 4. LoginClient
                // therefore uses its own default for the fifth parameter instead of the false
                // passed here. NoOpCallback fills the zero-argument callback slot.
                LoginClient.login$default(loginClient, str, str2, serverUrl, z2, false, NoOpCallback.INSTANCE, new OtpCallback(), new LoginErrorCallback(), 16);
                return;
            }
            title = getString(R.string.invalidServerURLTitle);
            Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.invalidServerURLTitle)");
            message = getString(R.string.invalidServerURLMsg);
            messageExpression = "getString(\n             \u2026erverURLMsg\n            )";
        }
        // Shared tail for all three validation failures: one error dialog with the chosen title
        // and message.
        Intrinsics.checkNotNullExpressionValue(message, messageExpression);
        showErrorDialog(title, message);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            // Request 10 is handled in the else branch below. Codes other than 10 and the scanner
            // codes go to the superclass untouched.
            if (requestCode != 10) {
                // 49374 and 65535 are the request codes of the barcode scanner
                if (requestCode != 49374 && requestCode != 65535) {
                    super.onActivityResult(requestCode, resultCode, intent);
                    return;
                }
                Collection<String> codeTypes = IntentIntegrator.e;
                IntentResult result;
                // -1 is Activity.RESULT_OK. Only then are the scanner's extras copied into the
                // result, and any other result code builds a result from the intent alone.
                if (resultCode == -1) {
                    String scanContents = intent.getStringExtra("SCAN_RESULT");
                    String formatName = intent.getStringExtra("SCAN_RESULT_FORMAT");
                    byte[] rawBytes = intent.getByteArrayExtra("SCAN_RESULT_BYTES");
                    int intOrientation = intent.getIntExtra("SCAN_RESULT_ORIENTATION", Integer.MIN_VALUE);
                    // Integer.MIN_VALUE stands in for a missing orientation extra and becomes
                    // null.
                    Integer orientation = intOrientation != Integer.MIN_VALUE ? Integer.valueOf(intOrientation) : null;
                    String errorCorrectionLevel = intent.getStringExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL");
                    String barcodeImagePath = intent.getStringExtra("SCAN_RESULT_IMAGE_PATH");
                    result = new IntentResult(scanContents, formatName, rawBytes, orientation, errorCorrectionLevel,
                            barcodeImagePath, intent);
                } else {
                    result = new IntentResult(intent);
                }
                String contents = result.contents;
                if (contents != null) {
                    // The text only has to contain auth_method to be parsed as JSON. Parse errors
                    // reach the catch block, and JSON without auth_payload and auth_endpoint falls
                    // through to the invalid-code dialog.
                    if (StringsKt.contains$default(contents, "auth_method", false, 2)) {
                        JSONObject qrCodeJson = new JSONObject(contents);
                        if (qrCodeJson.has("auth_payload") && qrCodeJson.has("auth_endpoint")) {
                            JSONObject authPayload = qrCodeJson.getJSONObject("auth_payload");
                            JSONArray authEndpoints = qrCodeJson.getJSONArray("auth_endpoint");
                            String server = "";
                            String user = authPayload.has("user") ? authPayload.getString("user") : "";
                            String password = authPayload.has("password") ? authPayload.getString("password") : "";
                            int length = authEndpoints.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject endpoint = authEndpoints.getJSONObject(i);
                                if (endpoint.has("url")) {
                                    server = StringsKt.removeSuffix(endpoint.getString("url"), "/zx/auth");
                                }
                            }
                            // User, password and server must all be non-empty; otherwise the
                            // invalid-code dialog is shown instead of a login.
                            if (user.length() > 0 && password.length() > 0 && server.length() > 0) {
                                // The final true marks the login as coming from a QR code;
                                // performLogin hands it to LoginClient.
                                performLogin(user, password, server, true);
                                return;
                            }
                        }
                    }
                    String title = getString(R.string.invalid_qr_code);
                    String message = getString(R.string.invalid_qr_code_message);
                    showErrorDialog(title, message);
                }
            } else {
                // loggingIn mirrors the result, so a failed or cancelled request 10 re-enables
                // performLogin.
                boolean succeeded = resultCode == -1;
                this.loggingIn = succeeded;
                if (succeeded) {
                    Function0<Unit> performOnLoginSuccess = LoginConfig.performOnLoginSuccess;
                    // A successful result requires LoginConfig.performOnLoginSuccess to be
                    // configured; otherwise UninitializedPropertyAccessException is thrown.
                    if (performOnLoginSuccess == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("performOnLoginSuccess");
                        throw null;
                    }
                    performOnLoginSuccess.invoke();
                }
            }
        } catch (Throwable thrown) {
            // A scanned code that is not the expected JSON is an invalid code.
            if (thrown instanceof JSONException) {
                showErrorDialog(getString(R.string.invalid_qr_code), getString(R.string.invalid_qr_code_message));
                return;
            }
            // Other checked exceptions are rethrown unchanged, without being declared or wrapped.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        AccountInfo currentAccount = AccountProvider.getCurrentAccount();
        this.currentAccount = currentAccount;
        // With no stored account, updateUi is not called here and the screen is left as last
        // drawn.
        if (currentAccount != null) {
            // A QR-code account with every credential field non-empty triggers an automatic login.
            // The loggingIn guard in performLogin stops this from restarting on later resumes.
            if (currentAccount.fromQrCode && ((currentAccount.email.length() > 0) && (currentAccount.password.length() > 0) && (currentAccount.server.length() > 0))) {
                performLogin(currentAccount.email, currentAccount.password, currentAccount.server, currentAccount.fromQrCode);
                return;
            }
            updateUi();
        }
    }

    /**
     * Shows a title, a message and an OK button whose callback is ErrorDialogCallback, which does
     * nothing. The $default masks make the library use its own values for the arguments passed as
     * null.
     */
    public final void showErrorDialog(String str, String str2) {
        MaterialDialog dialog = new MaterialDialog(this, null, 2);
        MaterialDialog.title$default(dialog, null, str, 1);
        MaterialDialog.message$default(dialog, null, str2, null, 5);
        MaterialDialog.positiveButton$default(dialog, android.R.string.ok, null, ErrorDialogCallback.INSTANCE, 2);
        dialog.show();
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable propagates unchanged. The
        // RuntimeException return type is never produced; it only lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}

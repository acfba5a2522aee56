/*
 * Android account authenticator that returns null from addAccount and confirmCredentials and
 * throws UnsupportedOperationException from every other callback. The system reaches it only
 * through the binder that AuthenticatorService returns when bound, so these overrides decide how
 * each account request ends.
 */
package com.jalretia.drive.Services

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.content.Context
import android.os.Bundle

class Authenticator : AbstractAccountAuthenticator {
    /**
     * The context goes to the base class, which builds the binder returned by iBinder.
     */
    constructor(context: Context) : super(context)

    override fun editProperties(
        response: AccountAuthenticatorResponse,
        accountType: String
    ): Bundle? {
        throw UnsupportedOperationException()
    }

    override fun addAccount(
        response: AccountAuthenticatorResponse,
        accountType: String,
        authTokenType: String,
        requiredFeatures: Array<out String>,
        options: Bundle
    ): Bundle? {
        // No Bundle is returned, so this call hands back neither account data nor an intent for
        // the caller to run.
        return null;
    }

    override fun confirmCredentials(
        response: AccountAuthenticatorResponse,
        account: Account,
        options: Bundle
    ): Bundle? {
        // Like addAccount, it yields no result Bundle.
        return null
    }

    override fun getAuthToken(
        response: AccountAuthenticatorResponse,
        account: Account,
        authTokenType: String,
        options: Bundle
    ): Bundle? {
        throw UnsupportedOperationException()
    }

    override fun getAuthTokenLabel(authTokenType: String): String? {
        throw UnsupportedOperationException()
    }

    override fun updateCredentials(
        response: AccountAuthenticatorResponse,
        account: Account,
        authTokenType: String,
        options: Bundle
    ): Bundle? {
        throw UnsupportedOperationException()
    }

    override fun hasFeatures(
        response: AccountAuthenticatorResponse,
        account: Account,
        features: Array<out String>
    ): Bundle? {
        throw UnsupportedOperationException()
    }

}

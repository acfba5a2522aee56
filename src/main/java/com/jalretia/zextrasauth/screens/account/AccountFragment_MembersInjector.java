/*
 * Sets the zxAuth field of an AccountFragment. create and the constructor only store the provider,
 * and injectMembers fetches one ZxAuth from it and hands it to injectZxAuth, which assigns the
 * field directly.
 */
package com.jalretia.zextrasauth.screens.account;

import com.jalretia.zextrasauth.ZxAuth;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AccountFragment_MembersInjector implements MembersInjector<AccountFragment> {
  private final Provider<ZxAuth> zxAuthProvider;

  public AccountFragment_MembersInjector(Provider<ZxAuth> zxAuthProvider) {
    this.zxAuthProvider = zxAuthProvider;
  }

  public static MembersInjector<AccountFragment> create(Provider<ZxAuth> zxAuthProvider) {
    return new AccountFragment_MembersInjector(zxAuthProvider);
  }

  @Override
  public void injectMembers(AccountFragment instance) {
    // Calls get() anew for every fragment injected, so whether fragments share one ZxAuth depends
    // on the provider supplied.
    injectZxAuth(instance, zxAuthProvider.get());
  }

  public static void injectZxAuth(AccountFragment instance, ZxAuth zxAuth) {
    instance.zxAuth = zxAuth;
  }
}

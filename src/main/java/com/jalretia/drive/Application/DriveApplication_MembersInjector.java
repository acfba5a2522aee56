/*
 * Sets the zxAuth field of a DriveApplication, taking a value from the ZxAuth provider on each
 * injectMembers call.
 */
package com.jalretia.drive.Application;

import com.jalretia.zextrasauth.ZxAuth;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DriveApplication_MembersInjector implements MembersInjector<DriveApplication> {
  private final Provider<ZxAuth> zxAuthProvider;

  public DriveApplication_MembersInjector(Provider<ZxAuth> zxAuthProvider) {
    this.zxAuthProvider = zxAuthProvider;
  }

  public static MembersInjector<DriveApplication> create(Provider<ZxAuth> zxAuthProvider) {
    return new DriveApplication_MembersInjector(zxAuthProvider);
  }

  @Override
  public void injectMembers(DriveApplication instance) {
    // Calls get() once per injection, so whether instances are shared depends on the provider's
    // scoping.
    injectZxAuth(instance, zxAuthProvider.get());
  }

  // Static, so a caller already holding a ZxAuth can set the field without a provider; the field
  // must stay non-private.
  public static void injectZxAuth(DriveApplication instance, ZxAuth zxAuth) {
    instance.zxAuth = zxAuth;
  }
}

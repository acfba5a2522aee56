/*
 * Builds SigningInViewModel objects from three providers. create and the constructor only store
 * the providers, so nothing is fetched until get runs. get pulls one value from each provider and
 * passes them to newInstance, which calls the constructor with the repository, event bus and
 * saved-state handle in that order.
 */
package com.jalretia.zextrasauth.screens.signingin;

import androidx.lifecycle.SavedStateHandle;

import com.jalretia.zextrasauth.EventBus;
import com.jalretia.zextrasauth.data.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SigningInViewModel_Factory implements Factory<SigningInViewModel> {
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public SigningInViewModel_Factory(Provider<AuthRepository> authRepositoryProvider,
      Provider<EventBus> eventBusProvider, Provider<SavedStateHandle> savedStateHandleProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.eventBusProvider = eventBusProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public SigningInViewModel get() {
    // Each call asks all three providers again rather than reusing earlier values, so what a view
    // model receives is whatever each provider returns at that moment.
    return newInstance(authRepositoryProvider.get(), eventBusProvider.get(), savedStateHandleProvider.get());
  }

  public static SigningInViewModel_Factory create(
      Provider<AuthRepository> authRepositoryProvider, Provider<EventBus> eventBusProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new SigningInViewModel_Factory(authRepositoryProvider, eventBusProvider, savedStateHandleProvider);
  }

  /**
   * Takes ready dependencies directly, so callers holding them can build a view model without any
   * providers.
   */
  public static SigningInViewModel newInstance(AuthRepository authRepository, EventBus eventBus,
      SavedStateHandle savedStateHandle) {
    return new SigningInViewModel(authRepository, eventBus, savedStateHandle);
  }
}

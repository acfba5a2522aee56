/*
 * Qualifier marking the Gson that the auth network layer injects.
 */
package com.jalretia.zextrasauth.di

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class AuthGson

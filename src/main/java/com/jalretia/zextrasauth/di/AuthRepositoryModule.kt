/*
 * Binds AuthRepository to DefaultAuthRepository as one app-wide singleton, so every injection of
 * the interface gets the same instance.
 */
package com.jalretia.zextrasauth.di

import com.jalretia.zextrasauth.data.AuthRepository
import com.jalretia.zextrasauth.data.DefaultAuthRepository
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
internal abstract class AuthRepositoryModule {
    @Binds
    @Singleton
    abstract fun bindAuthRepository(repository: DefaultAuthRepository): AuthRepository
}

/*
 * Provides the network layer's singletons: one Gson qualified as @AuthGson and the two Retrofit
 * services. Each service is built on its own OkHttpClient with NetworkInterceptor and a Gson
 * converter that uses that same Gson.
 */
package com.jalretia.zextrasauth.di

import com.google.gson.Gson
import com.jalretia.zextrasauth.data.remote.auth.AuthService
import com.jalretia.zextrasauth.data.remote.zimbra.ZimbraService
import com.jalretia.zextrasauth.utils.NetworkInterceptor
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    @Provides
    @Singleton
    @AuthGson
    fun provideGson(): Gson = Gson()

    @Provides
    @Singleton
    fun provideAuthService(networkInterceptor: NetworkInterceptor, @AuthGson gson: Gson): AuthService =
        retrofit(networkInterceptor, gson).create(AuthService::class.java)

    /**
     * Built the same way as provideAuthService, so both services share the interceptor and the
     * Gson but not an OkHttpClient instance.
     */
    @Provides
    @Singleton
    fun provideZimbraService(networkInterceptor: NetworkInterceptor, @AuthGson gson: Gson): ZimbraService =
        retrofit(networkInterceptor, gson).create(ZimbraService::class.java)

    // Every call passes its whole URL (@Url), so the base URL is never used
    private fun retrofit(networkInterceptor: NetworkInterceptor, gson: Gson): Retrofit = Retrofit.Builder()
        .baseUrl("http://localhost/")
        .client(OkHttpClient.Builder().addInterceptor(networkInterceptor).build())
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()
}

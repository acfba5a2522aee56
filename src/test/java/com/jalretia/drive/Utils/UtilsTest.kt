/*
 * Checks that the client from Utils.getValidatingOkHttpClient refuses a TLS connection to a local
 * server whose certificate is self-signed. The request must fail with an SSLException before any
 * body is read.
 */
package com.jalretia.drive.Utils

import android.app.Application

import javax.net.ssl.SSLException

import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// A plain application: this needs no drive app, whose start would outlive the test.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UtilsTest {
    @Test
    fun theClientRefusesAServerWhoseCertificateNoAuthoritySigned() {
        // The localhost name matches the server's URL, so the handshake can only fail on trust,
        // not on the host name.
        val certificate = HeldCertificate.Builder().addSubjectAlternativeName("localhost").build()
        val server = MockWebServer()
        // The second argument false means the server does not act as a tunnelling proxy.
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false)
        // The body is never reached; it only gives the server a response to serve.
        server.enqueue(MockResponse().setBody("the session's cookie"))
        server.start()
        // The finally block shuts the server down even when the assertion fails.
        try {
            val call = Utils.getValidatingOkHttpClient().newCall(Request.Builder().url(server.url("/")).build())
            assertThrows(SSLException::class.java) { call.execute() }
        } finally {
            server.shutdown()
        }
    }
}

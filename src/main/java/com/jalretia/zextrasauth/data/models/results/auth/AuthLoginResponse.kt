package com.jalretia.zextrasauth.data.models.results.auth

data class AuthLoginResponse(
    val requires2FA: Boolean,
    val otp: List<OTPMethod>
) {
    // Session cookies ("NAME=value") from the login's Set-Cookie headers
    var zxAuthToken: String? = null
    var zmAuthToken: String? = null
}

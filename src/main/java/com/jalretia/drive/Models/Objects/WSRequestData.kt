/*
 * Holds a request's type, application node and user, with optional response count, offset number
 * or Offset, query and server date.
 */
package com.jalretia.drive.Models.Objects

class WSRequestData(
        val requestType: String,
        val applicationNode: String,
        val applicationUser: String?,
        var numberOfResponses: Int?,
        val offsetNum: Int?,
        var offset: Offset?,
        val query: String?,
        val serverRequestDate: Long?)

/*
 * Carries the node and optional parent and item ACL codes for a request.
 */
package com.jalretia.drive.Models.Objects

class ACLRequest(
        val nodeID: String,
        var parentNodeID: String? = null,
        var parentACL: Int? = null,
        var itemACL: Int? = null)

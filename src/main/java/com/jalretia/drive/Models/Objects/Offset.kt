/*
 * Marks a paging position by last update time, name and node ID.
 */
package com.jalretia.drive.Models.Objects

class Offset(
        val lastUpdate: Long?,
        val name: String?,
        val nodeId: String?)

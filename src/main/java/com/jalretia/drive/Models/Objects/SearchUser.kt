package com.jalretia.drive.Models.Objects

/**
 * A contact found by the collaborators search: its address and its full name (may be blank).
 */
class SearchUser(val email: String, val fullName: String)

/*
 * One callback for filtering a displayed list by a text query.
 */
package com.jalretia.drive.Activities.Items

interface ItemListInterface {
    fun filterConversationsList(query: String)
}

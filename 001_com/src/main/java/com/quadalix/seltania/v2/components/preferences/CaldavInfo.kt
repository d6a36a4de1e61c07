/*
 * Mutable holder for CalDAV trial, purchase, price, status and error state, starting from fixed
 * defaults.
 */
package com.quadalix.seltania.v2.components.preferences

class CaldavInfo {
    var error: Exception? = null
    var trialActive: Boolean = false
    var trialAvailable: Boolean = false
    var purchased: Boolean = false
    var lastChecked: Long = 0L
    var statusCode: Int = -1

    var price: String = "1.99$"
}

/*
 * Push message with a name, a query, optional to and from, a version and a body.
 */
package com.fenrorex.universal.entity.push

data class Packet<T>(
        val msgName: String,
        val query: String,
        var to: String? = null,
        var from: String? = null,
        var ver: String? = "1.0.0",
        var body: T
)

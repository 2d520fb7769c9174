/*
 * Payload of a user id and a text field, passed to sendHttpProxy.
 */
package com.fenrorex.universal.push

data class HttpBody(val userId: String, val hello: String)

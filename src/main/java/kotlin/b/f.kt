/*
 * Declares an internal interface that pairs an integer mask with an integer value.
 */
package kotlin.b

internal interface f {
    val mask: Int
    val value: Int
}

/*
 * Declares an empty internal class with no members or state.
 */
package kotlin.b

internal class b

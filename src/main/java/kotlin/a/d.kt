/*
 * Declares an empty marker interface that has no members.
 */
package kotlin.a

public interface d

/*
 * Combines a and d into one generic interface without adding members.
 */
package kotlin.a

public interface c<T> : a, d

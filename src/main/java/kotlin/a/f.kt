/*
 * Extends a without adding anything beyond its annotations list.
 */
package kotlin.a

public interface f : a

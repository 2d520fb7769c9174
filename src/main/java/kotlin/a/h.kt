/*
 * Extends g with a no-argument get, a getter and a delegate, and is also callable as Function0.
 */
package kotlin.a

public interface h<out R> : g<R>, Function0<R> {

    public fun get(): R

    public val getter: a<R>

    public interface a<out R> : g.a<R>, Function0<R>

    public val delegate: Any?
}

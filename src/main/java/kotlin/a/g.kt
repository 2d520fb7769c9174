/*
 * Extends KCallable with lateinit and const flags and a nested KFunction subtype.
 */
package kotlin.a

import kotlin.reflect.KCallable
import kotlin.reflect.KFunction

public interface g<out R> : KCallable<R> {

    public val isLateinit: Boolean

    public val isConst: Boolean

    public interface a<out R> : KFunction<R>
}

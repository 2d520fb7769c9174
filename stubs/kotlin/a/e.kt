// Stand-in for kotlin-stdlib's kotlin.reflect.KFunction under the shrunk name the tree's copies of
// kotlin.reflect (src/main/java/kotlin/a) write: a function, which is a callable (b).
package kotlin.a

public interface e<out R> : b<R>, Function<R>

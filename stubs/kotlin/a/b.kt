// Stand-in for kotlin-stdlib's kotlin.reflect.KCallable under the shrunk name the tree's copies of
// kotlin.reflect (src/main/java/kotlin/a) write: a callable, with its annotations (a).
package kotlin.a

public interface b<out R> : a

package kotlin.a

/**
 * R is covariant, so g<Sub> can stand where g<Super> is expected.
 */
public interface g<out R> : b<R> {

    public val isLateinit: Boolean

    public val isConst: Boolean

    public interface a<out R> : e<R>
}

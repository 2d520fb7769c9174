/*
 * Declares a type that exposes a list of annotations.
 */
package kotlin.a

public interface a {
    public val annotations: List<Annotation>
}

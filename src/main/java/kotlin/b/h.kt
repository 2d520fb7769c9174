package kotlin.b

/**
 * Represents a collection of captured groups in a single match of a regular expression.
 */
interface h : Collection<g?> {
}

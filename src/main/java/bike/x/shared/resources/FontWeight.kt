/*
 * Text weights, declared from lightest to heaviest, so ordinal grows with weight.
 */
package bike.x.shared.resources

enum class FontWeight {
    REGULAR,
    MEDIUM,
    SEMIBOLD,
    BOLD
}

/*
 * Two width modes a button can take: FIXED or FLEXIBLE.
 */
package bike.x.shared.models

enum class ButtonWidth {
    FIXED,
    FLEXIBLE
}

/*
 * Holds the fixed dp sizes that the shared UI code reads: paddings, corner radii, icon and
 * thumbnail sizes, and a few element heights. Size and Spacing pair two dp values, so one constant
 * can carry both axes.
 */
package bike.x.shared.resources

/**
 * Layout sizes in dp.
 */
object LayoutConstants {
    data class Size(val width: Float, val height: Float)
    data class Spacing(val horizontal: Float, val vertical: Float)

    const val paddingSmall = 8f
    const val paddingSmallMedium = 12f
    const val paddingMedium = 16f
    const val paddingMediumLarge = 20f
    const val paddingLarge = 24f
    const val paddingHuge = 32f

    const val cornerRadiusSmall = 4f
    const val cornerRadiusMedium = 10f
    const val cornerRadiusLarge = 16f

    val iconSizeSmall = Size(16f, 16f)
    val iconSizeMedium = Size(24f, 24f)
    val iconSizeLarge = Size(64f, 64f)

    val thumbnailSize = Size(56f, 56f)
    val thumbnailIconSize = Size(24f, 24f)
    const val thumbnailCornerRadius = 8f

    /**
     * Horizontal 16 dp and vertical 8 dp, in the order Spacing declares its fields.
     */
    val journeyContentSpacing = Spacing(16f, 8f)
    const val parkingSpotBannerHeight = 72f
    const val smallButtonHeight = 36f
    val subscriptionCancelButtonPadding = Spacing(8f, 4f)
}

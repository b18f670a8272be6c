package bike.x.shared.models

/**
 * The entry names are the display names; packageId is the partner app to open.
 */
enum class Submerchant(val packageId: String) {
    Glimble("bike.x.submerchant.glimble"),
    AzweiO("bike.x.submerchant.azweio")
}

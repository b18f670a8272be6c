/*
 * Maps bike type strings from data to a fixed set of bike kinds, each with a localized label and a
 * sort priority.
 */
package bike.x.shared.models

import java.util.Locale

enum class BikeType(val type: String) {
    CARGO("cargo"),
    E_BIKE("e-bike"),
    KIDS("kids"),
    MEN("men"),
    NH_BIKE("nhbike"),
    STANDARD("standard"),
    TANDEM("tandem"),
    UNISEX("unisex"),
    MHB_AMSTERDAM("mhbamsterdam"),
    MHB_BERLIN("mhbberlin");

    companion object {
        /**
         * Null or unrecognized strings fall back to STANDARD. Matching lowercases the input with
         * Locale.ROOT against the lowercase codes, so "E-Bike" resolves to E_BIKE and "ebike" to
         * STANDARD.
         */
        operator fun invoke(type: String?): BikeType {
            return if (type == null) default else values().firstOrNull { it.type == type.lowercase(Locale.ROOT) } ?: default
        }

        private val default: BikeType = STANDARD
    }

    fun localizedValue(): String = when (this) {
        CARGO -> Strings.bikeTypeCargo
        E_BIKE -> Strings.bikeTypeEBike
        KIDS -> Strings.bikeTypeKids
        MEN -> Strings.bikeTypeMen
        NH_BIKE -> Strings.bikeTypeNhHotel
        STANDARD -> Strings.bikeTypeStandard
        TANDEM -> Strings.bikeTypeTandem
        UNISEX -> Strings.bikeTypeUnisex
        MHB_AMSTERDAM -> Strings.bikeTypeMhbamsterdam
        MHB_BERLIN -> Strings.bikeTypeMhbberlin
    }

    val priority: Int
        get() = when (this) {
            E_BIKE -> 5
            STANDARD -> 10
            else -> 0
        }
}

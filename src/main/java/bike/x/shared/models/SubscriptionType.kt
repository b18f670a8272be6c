/*
 * Lists the subscription kinds, each keyed by a fullName string and carrying three flags for
 * payment, broken-bike reporting and dynamic-link use. A lookup by fullName maps a string back to
 * its entry.
 */
package bike.x.shared.models

/**
 * The defaults make an entry paying, without broken-bike reporting and using dynamic links, so
 * each entry names only the flags that differ.
 */
enum class SubscriptionType(
    val fullName: String,
    val shouldPay: Boolean = true,
    val brokenBikeReport: Boolean = false,
    val usesDynamicLink: Boolean = true,
) {
    ARRIVA("arriva", shouldPay = true, usesDynamicLink = false),
    ARRIVA_CORPORATE("arriva_corporate", shouldPay = false, usesDynamicLink = false),
    AZWEIO("azweio", shouldPay = false, usesDynamicLink = false),
    BIKEAWAY("bikeaway"),
    BIKEAWAY_CORPORATE("bikeaway_corporate", shouldPay = false),
    CLICKRENT("clickrent", usesDynamicLink = false),
    CLICKRENT_CORPORATE("clickrent_corporate", shouldPay = false, usesDynamicLink = false),
    CYCLERENT("cyclerent"),
    CYCLERENT_CORPORATE("cyclerent_corporate", shouldPay = false),
    EBIKEPRO("ebikepro"),
    EBIKEPRO_CORPORATE("ebikepro_corporate", shouldPay = false),
    HATUA("hatua", shouldPay = false, usesDynamicLink = false),
    GOINGEASY_LOCK("goingeasylock", usesDynamicLink = false),
    GOINGEASY_LOCK_CORPORATE("goingeasylock_corporate", shouldPay = false, usesDynamicLink = false),
    HELLOBIKE("hellobike"),
    HELLOBIKE_CORPORATE("hellobike_corporate",shouldPay = false, brokenBikeReport = true),
    MYHOTELBIKE("myhotelbike", brokenBikeReport = true, usesDynamicLink = false),
    /**
     * These positional arguments follow declaration order: shouldPay is false, brokenBikeReport is
     * true and usesDynamicLink is false.
     */
    MYHOTELBIKE_CORPORATE("myhotelbike_corporate", false, true, false),
    NORDSEERAD("nordseerad", usesDynamicLink = false),
    NORDSEERAD_CORPORATE("nordseerad_corporate", shouldPay = false, usesDynamicLink = false),
    SIGHTSEEINGBIKE("sightseeingbike"),
    /**
     * The lookup below must match this fullName exactly, including its spaces and parentheses.
     */
    STANDARD("STD (Standard)", shouldPay = false),
    TSH("tshbike", shouldPay = false, brokenBikeReport = true),
    VANDAM("vandam", usesDynamicLink = false),
    VANDAM_CORPORATE("vandam_corporate", shouldPay = false, usesDynamicLink = false),
    VELUWEDEELFIETS("veluwedeelfiets", usesDynamicLink = false),
    VELUWEDEELFIETS_CORPORATE("veluwedeelfiets_corporate", shouldPay = false, usesDynamicLink = false),
    WATERTAXI("watertaxi", usesDynamicLink = false),
    WATERTAXI_CORPORATE("watertaxi_corporate", shouldPay = false, usesDynamicLink = false),
    WINDMILLBIKE("windmillbike");

    companion object {
        /**
         * Returns the entry whose fullName equals the argument, compared case-sensitively, or null
         * if none does; every fullName is distinct, so at most one entry matches.
         */
        operator fun invoke(fullName: String) = SubscriptionType.values().find { it.fullName == fullName }
    }
}

/*
 * Describes every branded build of the app as one enum constant holding its configuration: the
 * application identifiers it ships under, the subscription types it accepts, its variant type,
 * payment provider, merchant and submerchant, its chat, chain-lock, multi-rent and beacon
 * switches, and optional support contacts. The companion's get picks a constant by identifier, and
 * the members below derive behaviour from that data alone. Broken-bike reporting and dynamic links
 * are on only when every accepted subscription type allows them, and the journey and reservation
 * limit follows from type, isMultirentEnabled and the user's login state.
 */
package bike.x.shared.models

import bike.x.shared.models.AppVariantType.BOOKING
import bike.x.shared.models.AppVariantType.HYBRID
import bike.x.shared.models.AppVariantType.REGULAR
import bike.x.shared.models.AppVariantType.SUBSCRIPTION
import bike.x.shared.models.AppVariantType.TOMP
import bike.x.shared.models.PaymentProvider.BUCKAROO
import bike.x.shared.models.PaymentProvider.MOLLIE
import bike.x.shared.models.data.UserType
import bike.x.shared.models.support.Support
import bike.x.shared.service.AuthUserState

/**
 * Only identifiers, allowedSubscriptionTypes, isChatEnabled and merchant have no default, so a
 * constant naming just those is a REGULAR variant paid through MOLLIE with multi-rent on, no chain
 * lock, no beacons, no submerchant, null supportMethods and an empty paymentInfoPostfix. Each
 * constant lists a base identifier plus its .staging and .dev forms.
 */
enum class AppVariant constructor(val identifiers: List<String>,
                                  val allowedSubscriptionTypes: List<SubscriptionType>,
                                  val paymentInfoPostfix: String = "",
                                  val isChatEnabled: Boolean,
                                  val requiresChainLock: Boolean = false,
                                  val type: AppVariantType = REGULAR,
                                  val paymentProvider: PaymentProvider = MOLLIE,
                                  val isMultirentEnabled: Boolean = true,
                                  val merchant: String,
                                  val submerchant: Submerchant? = null,
                                  val supportMethods: List<Support>? = null,
                                  val usesBeacons: Boolean = false) {
    /**
     * The only HYBRID constant and the only one paid through BUCKAROO; as HYBRID, its limit in
     * getMaxJourneysAndReservations is 6 for a logged-in REGULAR user and 1 otherwise, whatever
     * isMultirentEnabled says.
     */
    ARRIVA_DEELFIETS(
            identifiers = listOf("nl.arriva.deelfiets",
                                 "nl.arriva.deelfiets.staging",
                                 "nl.arriva.deelfiets.dev"),
            allowedSubscriptionTypes =
            listOf(SubscriptionType.ARRIVA, SubscriptionType.ARRIVA_CORPORATE),
            isChatEnabled = false,
            type = HYBRID,
            paymentProvider = BUCKAROO,
            merchant = "arriva",
            submerchant = Submerchant.Glimble,
            supportMethods = listOf(Support.WhatsApp(contact = "+31000000001"))
    ),
    /**
     * TOMP type with multi-rent off, so neither clause in getMaxJourneysAndReservations matches
     * and every user gets a limit of 1; it also sets no paymentInfoPostfix.
     */
    AZWEIO_COMPANION(
            identifiers = listOf("bike.x.azweio",
                                 "bike.x.azweio.staging",
                                 "bike.x.azweio.dev"),
            allowedSubscriptionTypes =
            listOf(SubscriptionType.AZWEIO),
            isChatEnabled = false,
            type = TOMP,
            isMultirentEnabled = false,
            merchant = "azweio",
            submerchant = Submerchant.AzweiO
    ),
    BIKEAWAY(
            identifiers = listOf("bike.x.bikeaway",
                                 "bike.x.bikeaway.staging",
                                 "bike.x.bikeaway.dev"),
            allowedSubscriptionTypes =
            listOf(SubscriptionType.BIKEAWAY, SubscriptionType.BIKEAWAY_CORPORATE),
            paymentInfoPostfix = "_bikeaway",
            isChatEnabled = false,
            merchant = "bikeaway"
    ),
    CLICKRENT(
            identifiers = listOf("bike.x.clickrent",
                                 "bike.x.clickrent.staging",
                                 "bike.x.clickrent.dev"),
            allowedSubscriptionTypes =
            listOf(SubscriptionType.CLICKRENT, SubscriptionType.CLICKRENT_CORPORATE),
            paymentInfoPostfix = "_clickrent",
            isChatEnabled = false,
            merchant = "clickrent"
    ),
    /**
     * Shares merchant and paymentInfoPostfix with CLICKRENT but is a BOOKING variant, so its limit
     * is 1, while CLICKRENT, a REGULAR variant with multi-rent on, allows 6.
     */
    CYCLERENT(
            identifiers = listOf("bike.x.cyclerent",
                                 "bike.x.cyclerent.staging",
                                 "bike.x.cyclerent.dev"),
            allowedSubscriptionTypes =
            listOf(SubscriptionType.CYCLERENT, SubscriptionType.CYCLERENT_CORPORATE),
            paymentInfoPostfix = "_clickrent",
            isChatEnabled = false,
            type = BOOKING,
            merchant = "clickrent"
    ),
    EBIKEPRO(
            identifiers = listOf("bike.x.ebikepro",
                                 "bike.x.ebikepro.staging",
                                 "bike.x.ebikepro.dev"),
            allowedSubscriptionTypes =
            listOf(SubscriptionType.EBIKEPRO, SubscriptionType.EBIKEPRO_CORPORATE),
            paymentInfoPostfix = "_ebikepro",
            isChatEnabled = true,
            merchant = "ebikepro"
    ),
    HATUA(
            identifiers = listOf("bike.x.hatua",
                                 "bike.x.hatua.staging",
                                 "bike.x.hatua.dev"),
            allowedSubscriptionTypes =
            listOf(SubscriptionType.HATUA),
            paymentInfoPostfix = "_hatua",
            isChatEnabled = true,
            isMultirentEnabled = false,
            merchant = "hatua"
    ),
    /**
     * Multi-rent off on a REGULAR variant gives a limit of 1; support offers one phone call entry
     * and one email entry.
     */
    GOINGEASY_LOCK(
        identifiers = listOf("bike.x.goingeasylock",
            "bike.x.goingeasylock.staging",
            "bike.x.goingeasylock.dev"),
        allowedSubscriptionTypes =
        listOf(SubscriptionType.GOINGEASY_LOCK, SubscriptionType.GOINGEASY_LOCK_CORPORATE),
        paymentInfoPostfix = "_goingeasylock",
        isChatEnabled = false,
        isMultirentEnabled = false,
        merchant = "goingeasylock",
        supportMethods = listOf(
            Support.Call(Strings.goingEasySupportNumberText, "085-0000000"),
            Support.Email(Strings.goingEasySupportEmailText, "support@bikeservice.example")
        )
    ),
    /**
     * Uses the same merchant as XBIKE and no payment postfix; as a REGULAR variant with multi-rent
     * on, its limit is 6, where XBIKE's is 1.
     */
    HELLOBIKE(
            identifiers = listOf("bike.x.hello",
                                 "bike.x.hello.staging",
                                 "bike.x.hello.dev"),
            allowedSubscriptionTypes =
            listOf(SubscriptionType.HELLOBIKE, SubscriptionType.HELLOBIKE_CORPORATE),
            isChatEnabled = true,
            merchant = "xbike"
    ),
    MYHOTELBIKE(
            identifiers = listOf("bike.x.mhb",
                                 "bike.x.mhb.staging",
                                 "bike.x.mhb.dev"),
            allowedSubscriptionTypes =
            listOf(SubscriptionType.MYHOTELBIKE, SubscriptionType.MYHOTELBIKE_CORPORATE),
            paymentInfoPostfix = "_myhotelbike",
            isChatEnabled = false,
            merchant = "myhotelbike",
            supportMethods = listOf(
                Support.Call(Strings.profileSupportCallNumberBerlin, "+49000000001"),
                Support.Call(Strings.profileSupportCallNumberNetherlands, "+31000000002")
            )
    ),
    NORDSEERAD(
            identifiers = listOf("bike.x.nordseerad",
                                 "bike.x.nordseerad.staging",
                                 "bike.x.nordseerad.dev"),
            allowedSubscriptionTypes =
            listOf(SubscriptionType.NORDSEERAD, SubscriptionType.NORDSEERAD_CORPORATE),
            paymentInfoPostfix = "_nordseerad",
            isChatEnabled = true,
            merchant = "nordseerad"
    ),
    SIGHTSEEINGBIKE(
            identifiers = listOf("bike.x.sightseeing",
                                 "bike.x.sightseeing.staging",
                                 "bike.x.sightseeing.dev"),
            allowedSubscriptionTypes =
            listOf(SubscriptionType.SIGHTSEEINGBIKE),
            paymentInfoPostfix = "_sightseeingbike",
            isChatEnabled = true,
            merchant = "sightseeingbike"
    ),
    TSHBIKE(
            identifiers = listOf("bike.x.tsh",
                                 "bike.x.tsh.staging",
                                 "bike.x.tsh.dev"),
            allowedSubscriptionTypes =
            listOf(SubscriptionType.TSH),
            isChatEnabled = false,
            isMultirentEnabled = false,
            merchant = "tshbike"
    ),
    VANDAM(
            identifiers = listOf("bike.x.vandam",
                                 "bike.x.vandam.staging",
                                 "bike.x.vandam.dev"),
            allowedSubscriptionTypes =
            listOf(SubscriptionType.VANDAM, SubscriptionType.VANDAM_CORPORATE),
            paymentInfoPostfix = "_vandam",
            isChatEnabled = false,
            merchant = "vandam"
    ),
    /**
     * The only constant with requiresChainLock set.
     */
    VELUWEDEELFIETS(
            identifiers = listOf("bike.x.veluwedeelfiets",
                                 "bike.x.veluwedeelfiets.staging",
                                 "bike.x.veluwedeelfiets.dev"),
            allowedSubscriptionTypes =
            listOf(SubscriptionType.VELUWEDEELFIETS, SubscriptionType.VELUWEDEELFIETS_CORPORATE),
            paymentInfoPostfix = "_veluwedeelfiets",
            isChatEnabled = false,
            requiresChainLock = true,
            merchant = "veluwedeelfiets"
    ),
    /**
     * The only SUBSCRIPTION variant; because multi-rent is also off, its limit is 1.
     */
    WATERTAXI(
            identifiers = listOf("bike.x.watertaxi",
                                 "bike.x.watertaxi.staging",
                                 "bike.x.watertaxi.dev"),
            allowedSubscriptionTypes =
            listOf(SubscriptionType.WATERTAXI, SubscriptionType.WATERTAXI_CORPORATE),
            paymentInfoPostfix = "_watertaxi",
            isChatEnabled = true,
            type = SUBSCRIPTION,
            isMultirentEnabled = false,
            merchant = "watertaxi"
    ),
    WINDMILLBIKE(
            identifiers = listOf("bike.x.windmill",
                                 "bike.x.windmill.staging",
                                 "bike.x.windmill.dev"),
            allowedSubscriptionTypes =
            listOf(SubscriptionType.WINDMILLBIKE),
            paymentInfoPostfix = "_windmillbike",
            isChatEnabled = true,
            merchant = "windmillbike"
    ),
    /**
     * Accepts STANDARD besides both HELLOBIKE types, so its derived flags also depend on
     * STANDARD's brokenBikeReport and usesDynamicLink.
     */
    XBIKE(
            identifiers = listOf("bike.x",
                                 "bike.x.staging",
                                 "bike.x.dev"),
            allowedSubscriptionTypes =
            listOf(SubscriptionType.STANDARD, SubscriptionType.HELLOBIKE, SubscriptionType.HELLOBIKE_CORPORATE),
            isChatEnabled = true,
            isMultirentEnabled = false,
            merchant = "xbike"
    );

    /**
     * True only when every accepted subscription type has brokenBikeReport; one type without it
     * turns reporting off for the whole variant. Every constant lists at least one type, so the
     * empty-list case, where all returns true, does not arise.
     */
    val isReportBrokenBikeEnabled: Boolean
        get() = allowedSubscriptionTypes.all { it.brokenBikeReport }

    /**
     * Same all-types rule as isReportBrokenBikeEnabled, applied to usesDynamicLink.
     */
    val usesDynamicLinks: Boolean
        get() = allowedSubscriptionTypes.all { it.usesDynamicLink }

    /**
     * Returns 6 for a HYBRID variant whose user is logged in with UserType.REGULAR, or for any
     * REGULAR variant with multi-rent on regardless of login; every other case returns 1. For
     * example, ARRIVA_DEELFIETS gives 1 to a logged-out user and 6 to a regular logged-in one,
     * while BIKEAWAY gives 6 even when logged out.
     */
    fun getMaxJourneysAndReservations(userAuthUserState: AuthUserState): Int {
        // This when is used as an expression with no else branch, so it must cover every
        // AuthUserState subtype; adding a subtype makes this fail to compile until it is handled.
        val isRegular = when (userAuthUserState) {
            is AuthUserState.LoggedIn -> userAuthUserState.type == UserType.REGULAR
            is AuthUserState.NotLoggedIn -> false
        }

        return if ((isRegular && type == HYBRID) || (isMultirentEnabled && type == REGULAR)) {
            6
        } else {
            1
        }
    }


    companion object {
        /**
         * Throws NoSuchElementException when no constant lists the identifier. If two constants
         * listed the same identifier, the one declared first would win, because values() follows
         * declaration order.
         */
        fun get(identifier: String): AppVariant = values().first { it.identifiers.contains(identifier) }
    }
}

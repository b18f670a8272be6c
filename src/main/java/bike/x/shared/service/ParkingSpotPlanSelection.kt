/*
 * Chooses one plan for a bike type from the non-view-only plans that support it, reading each
 * plan's payment configuration flow once per check.
 */
package bike.x.shared.service

import bike.x.shared.models.BikeType
import bike.x.shared.models.PaymentPeriod
import bike.x.shared.models.data.PaymentDataType
import bike.x.shared.models.data.SubscriptionPlan
import kotlinx.coroutines.flow.first

suspend fun selectParkingSpotPlan(
    plans: List<SubscriptionPlan>,
    bikeType: BikeType,
): SubscriptionPlan? {
    val matching = plans
        .filter { bikeType in it.bikeTypes }
        .filter { !it.isViewOnly }
    val free = matching.firstOrNull { !it.shouldPay }
    val invoiced = matching.firstOrNull { it.paymentTypeFor(bikeType) == PaymentDataType.INVOICE }
    // A plan counts as periodic when its configuration has a period other than NONE and an entry
    // for this bike type; a null configuration counts as no.
    val periodic = matching.firstOrNull { plan -> plan.paymentConfiguration.first()?.let { it.paymentPeriod != PaymentPeriod.NONE && it[bikeType] != null } == true }
    val direct = matching.firstOrNull { it.paymentTypeFor(bikeType) == PaymentDataType.DIRECT }
    // Preference order: free, invoiced, periodic, then direct payment.
    return free ?: invoiced ?: periodic ?: direct
}

/**
 * Null when the configuration or its entry for the bike type is absent.
 */
private suspend fun SubscriptionPlan.paymentTypeFor(bikeType: BikeType): PaymentDataType? =
    paymentConfiguration.first()?.get(bikeType)?.payment

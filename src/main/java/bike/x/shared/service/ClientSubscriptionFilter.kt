/*
 * Drops view-only subscriptions by suspending to read each one's current isViewOnly value.
 */
package bike.x.shared.service

import bike.x.shared.models.data.Subscription
import kotlinx.coroutines.flow.first

internal suspend fun List<Subscription>.filterNotViewOnly(): List<Subscription> =
    filter { !it.isViewOnly.first() }

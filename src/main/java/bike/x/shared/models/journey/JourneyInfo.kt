package bike.x.shared.models.journey

import bike.x.shared.models.data.Journey

/**
 * Identifies a journey of the activity list and whether it has finished (kept until its receipt is closed).
 */
data class JourneyInfo(val journeyId: String, val bikeId: String, private val finished: Boolean) {
    constructor(journey: Journey, isFinished: Boolean) : this(journey.uid, journey.bikeReference?.id.orEmpty(), isFinished)

    fun isFinished(): Boolean = finished
}

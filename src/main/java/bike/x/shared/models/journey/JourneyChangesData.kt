package bike.x.shared.models.journey

/**
 * The journeys to show, and the one that was just started (null when the change added none).
 */
data class JourneyChangesData(val journeyInfos: List<JourneyInfo>, val newAddition: JourneyInfo?) {
    fun isNotEmpty(): Boolean = journeyInfos.isNotEmpty()
}

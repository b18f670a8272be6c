/*
 * Removes one finished journey; ActiveJourneysStateRepo implements it.
 */
package bike.x.shared.models.journey

interface FinishedJourneysActions {
    fun removeFinished(journeyId: String)
}

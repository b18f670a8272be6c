package bike.x.shared.models.data

/**
 * A bike allowance of a subscription (type, period and how many at once).
 */
class BikeTrack(val data: BikeTrackData)

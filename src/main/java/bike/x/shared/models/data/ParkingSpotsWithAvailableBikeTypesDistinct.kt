/*
 * Keeps the first spot per uid, so spots with uids a, b, a come back as a, b.
 */
package bike.x.shared.models.data

class ParkingSpotsWithAvailableBikeTypesDistinct(
) {
    suspend operator fun invoke(
        parkingSpotsWithBikeTypes: List<ParkingSpot>
    ): List<ParkingSpot> {
        return parkingSpotsWithBikeTypes.distinctBy(ParkingSpot::uid)
    }
}

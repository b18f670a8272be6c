/*
 * Drops parking spots with a repeated uid, keeping each uid's first occurrence in order.
 */
package bike.x.shared.models.data

class ParkingSpotsDistinct(
) {
    suspend operator fun invoke(
        parkingSpots: List<ParkingSpot>
    ): List<ParkingSpot> {
        return parkingSpots.distinctBy(ParkingSpot::uid)
    }
}

/*
 * Fake User that keeps its reservations in one MutableStateFlow, seeded from
 * DummyReservations.reservations. allReservations and activeReservations both expose that flow, so
 * they emit the same list.
 */
package bike.x.shared.mocks

import bike.x.shared.models.data.Reservation
import bike.x.shared.models.data.User
import bike.x.shared.models.data.UserData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

class UserMock(data: UserData, displayName: String, isAnonymous: Boolean): User(
    data,
    displayName,
    isAnonymous
) {
    private val _activeReservations = MutableStateFlow(DummyReservations.reservations)

    override suspend fun deleteUserRequest(merchantId: String) = Unit

    override val allReservations: Flow<List<Reservation>> get() = _activeReservations

    override val activeReservations: Flow<List<Reservation>> get() = _activeReservations

    fun simulateCancelAllReservation() {
        // Collectors of both reservation flows see an empty list. simulateAddReservations puts the
        // seed list back.
        _activeReservations.value = listOf()
    }

    fun simulateAddReservations() {
        _activeReservations.value = DummyReservations.reservations
    }
}

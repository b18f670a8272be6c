package bike.x.shared.di

import bike.x.shared.models.journey.ActiveJourneysStateRepo
import bike.x.shared.models.states.BookingStateRepo
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.resources.Colors
import bike.x.shared.resources.Images
import bike.x.shared.service.AxaLockKeySessionService
import bike.x.shared.service.AxaLockService
import bike.x.shared.service.BeaconsService
import bike.x.shared.service.BikesService
import bike.x.shared.service.BluetoothMonitoringService
import bike.x.shared.service.BroadcastService
import bike.x.shared.service.FirestoreService
import bike.x.shared.service.GeoParkingSpotService
import bike.x.shared.service.JourneysService
import bike.x.shared.service.KeysService
import bike.x.shared.service.LinksService
import bike.x.shared.service.LocationMonitoringService
import bike.x.shared.service.LocationService
import bike.x.shared.service.LocksService
import bike.x.shared.service.MapService
import bike.x.shared.service.NetworkMonitoring
import bike.x.shared.service.ParkingSpotsService
import bike.x.shared.service.PaymentConfigurationsService
import bike.x.shared.service.PaymentService
import bike.x.shared.service.PermissionsService
import bike.x.shared.service.PoolsService
import bike.x.shared.service.ReservationsService
import bike.x.shared.service.SubscriptionPlansService
import bike.x.shared.service.SubscriptionsService
import bike.x.shared.service.TimerService
import bike.x.shared.service.TimerServiceImpl
import bike.x.shared.service.TimerServiceManaged
import bike.x.shared.service.UserAuthService
import bike.x.shared.service.UsersService

import com.splendo.kaluga.bluetooth.BluetoothService
import com.splendo.kaluga.bluetooth.beacons.Beacons
import com.splendo.kaluga.links.Links

import org.koin.dsl.module

/**
 * Except for the shared timer, singles are created on first lookup, so the order of declarations
 * here does not set construction order.
 */
val sharedModule = module {
    // models
    single { ActiveJourneysStateRepo() }
    single { BookingStateRepo() }

    // ui
    single { Images.Danger() }
    single { Colors() }

    single { FirestoreService() }
    single { AxaLockService() }
    single { AxaLockKeySessionService() }
    single { BikesService() }

    // Unlike every other binding here, this is a factory, so each lookup of BluetoothService
    // constructs a new instance rather than sharing one.
    factory { BluetoothService() }
    single { BluetoothMonitoringService() }
    single { Beacons() }
    single { BeaconsService() }

    single { GeoParkingSpotService() }
    single { BroadcastService() }

    single { HomeRoutingNavigator() }
    single { JourneysService() }
    single { KeysService() }
    single { Links.Builder() }
    single { LinksService() }
    single { LocationMonitoringService() }
    single { LocationService() }
    single { LocksService() }
    single { MapService() }
    single { NetworkMonitoring() }
    single { ParkingSpotsService() }
    single { PaymentConfigurationsService() }
    single { PaymentService() }
    single { PermissionsService() }
    single { PoolsService() }
    single { ReservationsService() }
    single { SubscriptionPlansService() }
    single { SubscriptionsService() }

    // one timer instance serves both the managed and the plain timer interface
    val timerService = TimerServiceImpl()
    // Built once, when the module is defined, rather than on first lookup. Each cast registers the
    // same object under a different type, so both interfaces drive one timer. Only these two
    // interface types are bound; TimerServiceImpl itself is not.
    single { timerService as TimerServiceManaged }
    single { timerService as TimerService }
    single { UserAuthService() }
    single { UsersService() }
}

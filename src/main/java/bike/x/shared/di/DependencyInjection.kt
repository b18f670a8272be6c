/*
 * Builds the app's Koin object graph and a module of MockK test doubles that can be loaded on top
 * of it. initKoin starts the global container with the Android app declaration, then the caller's
 * platform declaration, then the platform module and sharedModule. initMocks then adds mocksModule
 * to the running container, so it must come after initKoin. The mocksModule flags set what the
 * doubles report: login state, Bluetooth enabled state, the result of permission requests, and
 * whether a location double is registered at all.
 */
package bike.x.shared.di

import bike.x.shared.models.AppConfig
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.navigation.RoutingNavigator
import bike.x.shared.resources.Colors
import bike.x.shared.service.AxaLockService
import bike.x.shared.service.BikesService
import bike.x.shared.service.BluetoothMonitoringService
import bike.x.shared.service.ChatService
import bike.x.shared.service.GeoParkingSpotService
import bike.x.shared.service.JourneysService
import bike.x.shared.service.KeysService
import bike.x.shared.service.LocationService
import bike.x.shared.service.LocksService
import bike.x.shared.service.NetworkMonitoring
import bike.x.shared.service.ParkingSpotsService
import bike.x.shared.service.PaymentConfigurationsService
import bike.x.shared.service.PermissionsService
import bike.x.shared.service.PoolsService
import bike.x.shared.service.ReservationsService
import bike.x.shared.service.SubscriptionPlansService
import bike.x.shared.service.SubscriptionsService
import bike.x.shared.service.TimerServiceImpl
import bike.x.shared.service.UserAuthService
import bike.x.shared.util.TargetColors
import bike.x.shared.util.TargetStrings
import com.splendo.kaluga.permissions.Permission
import com.splendo.kaluga.permissions.PermissionState
import com.splendo.kaluga.permissions.bluetooth.BluetoothPermission
import com.splendo.kaluga.permissions.location.LocationPermission
import io.mockk.coEvery
import io.mockk.mockk
import kotlinx.coroutines.flow.flowOf
import org.koin.core.KoinApplication
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin
import org.koin.core.module.Module
import org.koin.core.qualifier.StringQualifier
import org.koin.core.qualifier.named
import org.koin.dsl.KoinAppDeclaration
import org.koin.dsl.bind
import org.koin.dsl.module
import kotlin.coroutines.CoroutineContext

/**
 * Qualifier that picks out the CoroutineContext single at the end of sharedModule; a plain
 * CoroutineContext lookup without it will not find that binding.
 */
val FIRESTORE_COROUTINE_CONTEXT: StringQualifier = named("firestore-coroutine-context")

/**
 * Almost every entry is a single, so each type is built once on first lookup and then shared by
 * every injection.
 */
val sharedModule = module {
    // models
    single(definition = ActiveJourneysStateRepoDefinition)
    single(definition = BookingStateRepoDefinition)

    // ui
    single(definition = FallbackImageDefinition)
    single(definition = ColorsDefinition)

    single(definition = FirestoreServiceDefinition)
    single(definition = AxaLockServiceDefinition)
    single(definition = AxaLockKeySessionServiceDefinition)
    single(definition = BikesServiceDefinition)

    // A factory, unlike its neighbours, so each injection gets a new instance instead of a shared
    // one.
    factory(definition = BluetoothServiceDefinition)
    single(definition = BluetoothMonitoringDefinition)
    single(definition = BeaconsDefinition)
    single(definition = BeaconsServiceDefinition)

    single(definition = GeoParkingSpotServiceDefinition)
    single(definition = BroadcastServiceDefinition)

    // The child navigators inject this same single as their parent RoutingNavigator.
    single(definition = HomeRoutingNavigatorDefinition).bind<RoutingNavigator<HomeRoutingNavigator.RoutingState>>()
    single(definition = JourneysServiceDefinition)
    single(definition = KeysServiceDefinition)
    single(definition = LinksBuilderDefinition)
    single(definition = LinksServiceDefinition)
    single(definition = LocationMonitoringDefinition)
    single(definition = LocationServiceDefinition)
    single(definition = LocksServiceDefinition)
    single(definition = MapServiceDefinition)
    single(definition = NetworkMonitoringDefinition)
    single(definition = ParkingSpotsServiceDefinition)
    single(definition = PaymentConfigurationsServiceDefinition)
    single(definition = PaymentServiceDefinition)
    single(definition = PermissionsServiceDefinition)
    single(definition = PoolsServiceDefinition)
    single(definition = ReservationsServiceDefinition)
    single(definition = SubscriptionPlansServiceDefinition)
    single(definition = SubscriptionsServiceDefinition)

    // one timer instance serves both the managed and the plain timer interface
    val timerService = TimerServiceImpl()
    // Built once, when the module is defined, rather than on first lookup. Each definition
    // registers the same object under a different type, so both interfaces drive one timer. Only
    // these two interface types are bound; TimerServiceImpl itself is not.
    single(definition = TimerServiceManagedDefinition(timerService))
    single(definition = TimerServiceDefinition(timerService))
    single(definition = UserAuthServiceDefinition)
    single(definition = UsersServiceDefinition)

    // Firestore work is dispatched on the platform's Firestore context, not the main thread.
    single<CoroutineContext>(FIRESTORE_COROUTINE_CONTEXT) {
        // Read from the platform definitions when this single is first resolved, so the platform
        // side decides which context Firestore work uses.
        with(PlatformModuleFactory.platformDefinitions) { firestoreCoroutineContext }
    }
}

/**
 * The four flags are captured by the mock answers below, so each call builds a module with its own
 * fixed behaviour.
 */
fun mocksModule(isLoggedIn: Boolean, useMockLocation: Boolean, isLocationGranted: Boolean, isBluetoothGranted: Boolean): Module = module {
    // A plain mockk with nothing stubbed throws on any call, so tests that touch these services
    // must add their own stubs.
    single<AppConfig> { mockk<AppConfig>() }
    single<AxaLockService> { mockk<AxaLockService>() }
    single<BikesService> { mockk<BikesService>() }
    single<BluetoothMonitoringService> {
        mockk<BluetoothMonitoringService>() {
            // Each collection of isEnabled sees a flow that emits isBluetoothGranted once and then
            // completes.
            coEvery { isEnabled } answers { flowOf(isBluetoothGranted) }
        }
    }
    single<ChatService> { mockk<ChatService>() }
    single<Colors> { mockk<Colors>() }
    single<GeoParkingSpotService> { mockk<GeoParkingSpotService>() }
    single<JourneysService> { mockk<JourneysService>() }
    single<KeysService> { mockk<KeysService>() }

    // With useMockLocation false, no LocationService double is added, and lookups use whatever the
    // modules from initKoin provide.
    if (useMockLocation) {
        // No type argument is given, so the binding type is inferred from the lambda's result,
        // here LocationService.
        single() {
            mockk<LocationService>() {
                // Reports that no location is known, so callers take their no-location path.
                coEvery { getKnownLocationOrNull() } answers { flowOf(null) }
                coEvery { currentLocation } answers { callOriginal() }
            }
        }
    }

    single<LocksService> { mockk<LocksService>() }

    single() {
        mockk<NetworkMonitoring>() {
            // Connectivity always reads as available, so code that checks the network goes ahead.
            coEvery { isConnected() } answers { true }
        }
    }

    single<ParkingSpotsService> { mockk<ParkingSpotsService>() }
    single<PaymentConfigurationsService> { mockk<PaymentConfigurationsService>() }

    single {
        mockk<PermissionsService>() {
            // request returns the flag, but get reports Allowed for the permission it was given
            // whatever the flag is; firstArg is that LocationPermission.
            coEvery { request(ofType<LocationPermission>()) } answers { isLocationGranted }
            coEvery { get(ofType<LocationPermission>()) } answers { flowOf(PermissionState.Allowed(firstArg<Permission>())) }
            coEvery { request(ofType<BluetoothPermission>()) } answers { isBluetoothGranted }
            coEvery { get(ofType<BluetoothPermission>()) } answers { flowOf(PermissionState.Allowed(firstArg<Permission>())) }
        }
    }

    single<PoolsService> { mockk<PoolsService>() }
    single<ReservationsService> { mockk<ReservationsService>() }
    single<SubscriptionPlansService> { mockk<SubscriptionPlansService>() }
    single<SubscriptionsService> { mockk<SubscriptionsService>() }

    single<TargetColors> {
        mockk<TargetColors>() {
            // Only these two keys are stubbed; asking for any other key throws, as it does for an
            // unstubbed mock.
            coEvery { targetColorString("primary") } answers { "#FF00FF00" }
            coEvery { targetColorString("secondary") } answers { "#FF0000FF" }
        }
    }

    single<TargetStrings> {
        mockk<TargetStrings>() {
            // Only "app_name" is stubbed, so any other key throws.
            coEvery { targetString("app_name") } answers { "Sample App" }
        }
    }

    single {
        mockk<UserAuthService>() {
            // The this@mockk label points to the mocked property, because a bare isLoggedIn would
            // resolve to the mocksModule parameter of the same name.
            coEvery { this@mockk.isLoggedIn } answers { isLoggedIn }
            // A sign-in with any token runs the member's own implementation instead of a canned
            // answer.
            coEvery { signInWithToken(any()) } answers { callOriginal() }
        }
    }
}

/**
 * The steps run in order: the Android declaration first, then platformDeclaration, which can add
 * to it, then the two modules. startKoin throws if a global Koin is already running, so this runs
 * once per process.
 */
fun initKoin(
    platformDeclaration: KoinAppDeclaration = {}
): KoinApplication {
    return startKoin {
        AndroidDependencyInjection.appDeclaration(this)
        platformDeclaration(this)
        modules(
            PlatformModuleFactory.createModule(),
            sharedModule,
        )
    }
}

/**
 * All grant and location flags default to true, so a call with only isLoggedIn gives a fully
 * permitted device with mocked location.
 */
fun initMocks(
    isLoggedIn: Boolean,
    useMockLocation: Boolean = true,
    isLocationGranted: Boolean = true,
    isBluetoothGranted: Boolean = true,
) {
    // loadKoinModules needs the global container started by initKoin, and it adds these
    // definitions after the shared ones.
    loadKoinModules(mocksModule(isLoggedIn, useMockLocation, isLocationGranted, isBluetoothGranted))
}

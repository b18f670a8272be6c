package bike.x.shared.di

import bike.x.shared.models.AppConfig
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
import bike.x.shared.service.UserAuthService
import bike.x.shared.service.UsersService
import bike.x.shared.util.TargetColors
import bike.x.shared.util.TargetStrings
import io.mockk.coEvery
import io.mockk.mockk
import kotlinx.coroutines.Dispatchers
import org.koin.core.KoinApplication
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin
import org.koin.core.module.Module
import org.koin.core.qualifier.StringQualifier
import org.koin.core.qualifier.named
import org.koin.dsl.KoinAppDeclaration
import org.koin.dsl.module
import kotlin.coroutines.CoroutineContext

/**
 * Lookups of this context must pass the same qualifier; an unqualified CoroutineContext lookup
 * does not match this binding.
 */
val FIRESTORE_COROUTINE_CONTEXT: StringQualifier = named("firestore-coroutine-context")

/**
 * Each single is created lazily on first resolution and then reused for the whole Koin context.
 */
private val sharedModule: Module = module {
    single<LocationService> { DefaultLocationService(get(), get()) }
    single<PermissionsService> { AndroidPermissionsService(get()) }
    single<UserAuthService> { FirebaseAuthService() }
    single<UsersService> { FirestoreUsersService() }
    // The Firestore implementations are built inline, so only the offline-aware wrappers can be
    // resolved from the graph.
    single<ParkingSpotsService> { OfflineAwareParkingSpotsService(FirestoreParkingSpotsService()) }
    single<GeoParkingSpotService> { OfflineAwareGeoParkingSpotService(FirestoreGeoFireParkingSpotsService()) }
    single<BluetoothMonitoringService> { AndroidBluetoothMonitoringService(get()) }
    single<NetworkMonitoring> { NetworkMonitoringImpl(get()) }
    single<LocksService> { LocksServiceImpl(get()) }
    single<JourneysService> { JourneysServiceImpl(get()) }
    single<ReservationsService> { ReservationsServiceImpl(get(), get()) }
    single<ChatService> { ChatServiceImpl(get(), get()) }

    single<AxaLockService> { AxaLockServiceImpl() }
    single<KeysService> { KeysServiceImpl(get()) }
    single<PaymentConfigurationsService> { PaymentConfigurationsServiceImpl(get(), get()) }
    single<SubscriptionPlansService> { SubscriptionPlansServiceImpl(get(), get()) }
    single<SubscriptionsService> { SubscriptionsServiceImpl(get(), get()) }
    single<PoolsService> { PoolsServiceImpl(get(), get()) }
    single<BikesService> { BikesServiceImpl(get()) }

    single<AppConfig> { AppConfigImpl() }

    single<Colors> { SharedColors }
    single<TargetColors> { presentation.colors.AndroidColors(get()).targetColors() }
    // Language must be resolvable from the graph when TargetStrings is first requested. Both the
    // app-language and the language preference are read once, on that first request.
    single<TargetStrings> {
        val lang = get<Language>()
        presentation.strings.AndroidStrings(lang.getAppLanguagePref())
            .fromXmlStrings(presentation.strings.AndroidStrings(lang.getLanguagePref()))
    }

    // Firestore work is dispatched on the shared background pool, not the main thread.
    single<CoroutineContext>(FIRESTORE_COROUTINE_CONTEXT) {
        Dispatchers.Default
    }
}

/**
 * Unconfigured mocks are strict, so any call on them throws unless it is stubbed here. The flags
 * are captured when the module is built, so changing them means loading the module again.
 */
fun mocksModule(isLoggedIn: Boolean, useMockLocation: Boolean, isLocationGranted: Boolean, isBluetoothGranted: Boolean): Module = module {
    single<AppConfig> { mockk<AppConfig>() }
    single<AxaLockService> { mockk<AxaLockService>() }
    single<BikesService> { mockk<BikesService>() }
    single<BluetoothMonitoringService> {
        mockk<BluetoothMonitoringService>() {
            coEvery { isBluetoothEnabled() } answers { isBluetoothGranted }
        }
    }
    single<ChatService> { mockk<ChatService>() }
    single<Colors> { mockk<Colors>() }
    single<GeoParkingSpotService> { mockk<GeoParkingSpotService>() }
    single<JourneysService> { mockk<JourneysService>() }
    single<KeysService> { mockk<KeysService>() }

    // With useMockLocation false no LocationService is declared here, so the sharedModule binding
    // stays in effect.
    if (useMockLocation) {
        single() {
            mockk<LocationService>() {
                coEvery { requestLocationOnce() } answers { MockLocationResult.Data(locationData) }
                coEvery { locations } answers { callOriginal() }
            }
        }
    }

    single<LocksService> { mockk<LocksService>() }

    single() {
        mockk<NetworkMonitoring>() {
            coEvery { getCurrentConnectivityState() } answers { ConnectivityState.Available }
        }
    }

    single<ParkingSpotsService> { mockk<ParkingSpotsService>() }
    single<PaymentConfigurationsService> { mockk<PaymentConfigurationsService>() }

    single {
        mockk<PermissionsService>() {
            coEvery { requestLocationPermission() } answers { isLocationGranted }
            // Permission status is always reported as Granted; only the request calls follow the
            // flags.
            coEvery { getLocationPermissionStatus(any()) } answers { PlatformPermissionState.Granted }
            coEvery { requestBluetoothPermission() } answers { isBluetoothGranted }
            coEvery { getBluetoothPermissionStatus() } answers { PlatformPermissionState.Granted }
        }
    }

    single<PoolsService> { mockk<PoolsService>() }
    single<ReservationsService> { mockk<ReservationsService>() }
    single<SubscriptionPlansService> { mockk<SubscriptionPlansService>() }
    single<SubscriptionsService> { mockk<SubscriptionsService>() }

    single<TargetColors> {
        mockk<TargetColors>() {
            coEvery { primary } answers { Color(0xFF00FF00) }
            coEvery { secondary } answers { Color(0xFF0000FF) }
        }
    }

    single<TargetStrings> {
        mockk<TargetStrings>() {
            coEvery { appName } answers { "Sample App" }
        }
    }

    single {
        mockk<UserAuthService>() {
            coEvery { isSignedIn() } answers { isLoggedIn }
            coEvery { startOAuthFlow(any()) } answers { callOriginal() }
        }
    }
}

/**
 * startKoin fails if a global Koin context is already running, so this runs once per process.
 * platformDeclaration runs after the app declaration and can change what it configured.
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
 * Requires initKoin to have run first. The mocks are loaded afterwards and take the place of
 * shared bindings of the same type.
 */
fun initMocks(
    isLoggedIn: Boolean,
    useMockLocation: Boolean = true,
    isLocationGranted: Boolean = true,
    isBluetoothGranted: Boolean = true,
) {
    loadKoinModules(mocksModule(isLoggedIn, useMockLocation, isLocationGranted, isBluetoothGranted))
}

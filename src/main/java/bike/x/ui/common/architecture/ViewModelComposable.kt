package bike.x.ui.common.architecture

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.compose.LifecycleResumeEffect
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel

/**
 * The view model is resumed while it is in the composition and the host is resumed, and paused
 * otherwise. A leaf view model belongs to this composable alone, so it is also cleared when it
 * leaves the composition; a shared one is cleared by its owner.
 */
@Composable
fun <VM : BaseViewModel> ViewModelComposable(
    viewModel: VM,
    isLeaf: Boolean = true,
    body: @Composable (VM) -> Unit = {},
) {
    LifecycleResumeEffect(viewModel) {
        viewModel.didResume()
        onPauseOrDispose { viewModel.didPause() }
    }
    DisposableEffect(viewModel) {
        onDispose { if (isLeaf) ViewModelStore().apply { put("leaf", viewModel) }.clear() }
    }
    body(viewModel)
}

/**
 * Without registerLifecycle, an outer composable already drives this view model.
 */
@Composable
@JvmName("ReceiverViewModelComposable")
fun <VM : BaseViewModel> VM.ViewModelComposable(
    registerLifecycle: Boolean = true,
    body: @Composable (VM) -> Unit,
) = if (registerLifecycle) ViewModelComposable(this, true, body) else body(this)

@Composable
fun <VM : BaseViewModel> KalugaViewModelComposable(
    viewModel: VM,
    isLeaf: Boolean = true,
    body: @Composable (VM) -> Unit = {},
) = ViewModelComposable(viewModel, isLeaf, body)

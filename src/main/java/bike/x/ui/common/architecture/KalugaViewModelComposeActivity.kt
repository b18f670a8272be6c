package bike.x.ui.common.architecture

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel

/**
 * Shows Layout(viewModel) as the activity's content; the view model is resumed and paused with
 * the activity.
 */
abstract class KalugaViewModelComposeActivity<VM : BaseViewModel> : ComponentActivity() {

    abstract val viewModel: VM

    @Composable
    abstract fun Layout(viewModel: VM)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { Layout(viewModel) }
    }

    override fun onResume() {
        super.onResume()
        viewModel.didResume()
    }

    override fun onPause() {
        viewModel.didPause()
        super.onPause()
    }
}

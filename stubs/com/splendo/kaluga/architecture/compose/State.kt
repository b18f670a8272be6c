// Stands in for Splendo's Kaluga (architecture-compose): an observable's value as Compose State.
package com.splendo.kaluga.architecture.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import com.splendo.kaluga.architecture.observable.WithState

@Composable
fun <T> WithState<T>.state(): State<T> = stateFlow.collectAsState()

// Stands in for MDC-Android Compose Theme Adapter's MdcTheme (com.google.android.material.composethemeadapter): applies MaterialTheme to its content.
package com.google.android.material.composethemeadapter

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun MdcTheme(content: @Composable () -> Unit) = MaterialTheme(content = content)

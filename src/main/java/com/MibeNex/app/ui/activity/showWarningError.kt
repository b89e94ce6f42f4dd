/*
 * Shows the throwable's message as a default toast and emits nothing to the collector.
 */
package com.MibeNex.app.ui.activity

import com.MibeNex.app.utils.UIUtils
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<String>.showWarningError(e: Throwable) {
    UIUtils.showToastDefault(e.message)
}

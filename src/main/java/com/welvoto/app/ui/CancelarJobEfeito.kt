package com.welvoto.app.ui

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope
import kotlinx.coroutines.Job

internal class CancelarJobEfeito(
    private val scope: LifecycleResumePauseEffectScope,
    private val job: Job,
) : LifecyclePauseOrDisposeEffectResult {
    /**
     * Runs on pause as well as on dispose, so the job stops whenever the lifecycle leaves RESUMED.
     */
    override fun runPauseOrOnDisposeEffect() {
        job.cancel()
    }
}

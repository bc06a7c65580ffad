package com.pelvarel.vpn.core.model

/**
 * Progress of a profile commit: [progress] of [max] steps done, [args] naming what the step works on.
 */
data class FetchStatus(
    val action: Action,
    val args: List<String>,
    val progress: Int,
    val max: Int,
) {
    enum class Action {
        FetchConfiguration, Verifying, Done,
    }
}

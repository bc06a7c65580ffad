package app.ui.handler

// Callback that accepts a Boolean result and does nothing with it.
object IgnoreBooleanLambda : (Boolean) -> Unit {
    /**
     * Lets callers pass a required callback when the result is not needed.
     */
    override fun invoke(flag: Boolean) {}
}

/*
 * Acts as a Compose saver scope whose canBeSaved check is delegated to SavedStateHandle's value
 * validation, via the companion object.
 */
package app.adapter

import androidx.compose.runtime.saveable.SaverScope
import androidx.lifecycle.SavedStateHandle

/**
 * [SaverScope] that delegates `canBeSaved` to [SavedStateHandle.Companion.validateValue].
 */
class SavedStateValidatorAdapter(@JvmField val companion: SavedStateHandle.Companion) : SaverScope {
    override fun canBeSaved(value: Any): Boolean = with(companion) { validateValue(value) }
}

/*
 * Builds a focus-change callback that copies the focused flag into epFocused.
 */
package com.galrolin.iptv

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

private fun EpisodeFocusHandler(epFocused: MutableState<Boolean>) = { fs: FocusState ->
    epFocused.value = fs.isFocused
}

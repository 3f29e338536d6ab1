/*
 * Builds a focus-change callback that copies the focused flag into dlFocus.
 */
package com.galrolin.iptv

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

private fun DownloadFocusHandler(dlFocus: MutableState<Boolean>) = { fs: FocusState ->
    dlFocus.value = fs.isFocused
}

/*
 * Renders the leading category entry that selects all series: clicking passes null to the
 * callback, and it takes the first-category focus requester.
 */
package com.galrolin.iptv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester

class SeriesCategoryItem(
    private val selectedCategory: String?,
    private val onSelectCategory: (String?) -> Unit,
    private val firstCatFocus: FocusRequester,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        CategoryItem(
            name = "Alle Serien",
            selected = selectedCategory == null,
            onClick = { onSelectCategory(null) },
            focusRequester = firstCatFocus,
        )
    }
}

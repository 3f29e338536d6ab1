/*
 * Renders a season picker: a heading plus a row of clickable chips, one per season key, that read
 * and write a selection in a caller-owned MutableState. The stored value is the key parsed as an
 * Int, and null means no explicit choice. Writing the state on click triggers recomposition, which
 * recolors the chips.
 */
package com.galrolin.iptv

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable fun LazyItemScope.SeasonSelectorItem(
    seasonKeys: List<String>,
    selectedSeason: MutableState<Int?>
) {
    // Staffeln Picker
    Text("Staffeln", fontSize = 14.sp, fontWeight = FontWeight.Bold, color = Color(0xFF8FA3C8),
        modifier = Modifier.padding(bottom = 8.dp))
    Row(modifier = Modifier.padding(bottom = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top) {
        // Since && binds tighter than ||, a chip is active when its parsed key equals the
        // selection, or when nothing is selected and it is the first key; with keys ["0","1","2"]
        // and no selection, "0" is active.
        seasonKeys.forEach { s ->
            // With no explicit selection the first season counts as active
            val active = selectedSeason.value != null && selectedSeason.value == s.toIntOrNull() || (selectedSeason.value == null && s == seasonKeys.firstOrNull())
            // A key that does not parse as an integer stores null, which highlights the first key
            // again.
            Surface(
                onClick = {
                    selectedSeason.value = s.toIntOrNull()
                },
                shape = RoundedCornerShape(8.dp),
                color = if (active) Color(0xFFFFC94D) else Color(0xFF141A2A),
                border = if (!active) BorderStroke(1.dp, Color(0xFF232C42)) else null
            ) {
                // Key "0" is labelled Specials; others get an S prefix, so "3" shows S3.
                Text(if (s == "0") "Specials" else "S$s",
                    fontSize = 14.sp, fontWeight = FontWeight.Bold,
                    color = if (active) Color.Black else Color.White,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
            }
        }
    }

}

/*
 * Builds the full-screen country and city pickers and the rows inside them. GeoPickerFrame opens a
 * Dialog holding a header, a search field and a LazyColumn filled by the caller's builder. Each
 * keystroke goes straight into the caller's query state. The caller reads that state to search;
 * the city picker trims it and waits 250 ms before asking the server. GeoRow is the row a caller
 * puts in that list, and the caller decides which row is selected.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import ru.pelvevex.app.R
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

/** Which geo picker is open over a screen; null in the state means none. */
enum class GeoPickCtx { Country, City }

/** One row of the country / city picker: name, optional grey subtitle, a check when selected. */
@Composable
internal fun GeoRow(title: String, subtitle: String?, selected: Boolean, onClick: () -> Unit) {
    // clickable comes before padding, so the padded area is part of the tap target too.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) takes all the width the check does not use, which keeps the check at the
        // right edge.
        Column(Modifier.weight(1f)) {
            // A selected row is marked twice, by the bolder title and by the check.
            Text(title, color = MaterialTheme.colorScheme.onBackground, fontSize = 15.sp,
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal)
            // Only a null subtitle drops the second line; an empty string still lays out an empty
            // Text.
            if (subtitle != null) Text(subtitle, color = LocalPelvevexColors.current.textMuted, fontSize = 12.sp)
        }
        // The check has a null content description, so accessibility services skip it.
        if (selected) Icon(painterResource(R.drawable.ic_check), null, Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.primary)
    }
}

/**
 * Full-screen frame shared by the country and city pickers: back arrow and title, a search field
 * bound to [query], then the list built by [content].
 */
@Composable
internal fun GeoPickerFrame(
    title: String,
    query: MutableState<String>,
    onBack: () -> Unit,
    onDismiss: () -> Unit = onBack,
    content: LazyListScope.() -> Unit,
) {
    val c = LocalPelvevexColors.current
    // usePlatformDefaultWidth = false lets the dialog fill the screen width. A back press calls
    // onDismiss, which is onBack unless the caller passes something else.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).statusBarsPadding()) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                // size is set before clickable, so the arrow's tap area is exactly 24 dp.
                Icon(painterResource(R.drawable.ic_arrow_back), stringResource(R.string.action_back),
                    Modifier.size(24.dp).clickable(onClick = onBack), tint = MaterialTheme.colorScheme.onBackground)
                Spacer(Modifier.width(14.dp))
                Text(title, color = MaterialTheme.colorScheme.onBackground, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            }
            // The outer padding is the margin; clip comes before background so the fill has
            // rounded corners; the inner padding insets the icon and field.
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp).clip(RoundedCornerShape(14.dp))
                    .background(c.surfaceLight).padding(horizontal = 14.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(painterResource(R.drawable.ic_search), null, Modifier.size(20.dp), tint = c.textSecondary)
                Spacer(Modifier.width(10.dp))
                // weight(1f) gives the text field the rest of the row after the icon and spacer.
                Box(Modifier.weight(1f)) {
                    BasicTextField(
                        value = query.value, onValueChange = { query.value = it }, singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                        textStyle = TextStyle(color = MaterialTheme.colorScheme.onBackground, fontSize = 14.sp),
                        cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
                    )
                }
            }
            // Rows, their keys and any extra items all come from the caller's content builder.
            LazyColumn(Modifier.fillMaxSize(), content = content)
        }
    }
}

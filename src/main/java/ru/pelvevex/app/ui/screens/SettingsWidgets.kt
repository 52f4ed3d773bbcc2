/*
 * Stateless Compose building blocks for settings pages: headers, captions, bordered cards,
 * dividers, hints, badges, and rows that either act, toggle or pick one option. Every row kind
 * lays out the same way: a private 34dp icon tile, a 12dp gap, then a private title/subtitle
 * column that takes the rest of the width through a weight passed in from the row. Colours mix
 * MaterialTheme with the app's LocalPelvevexColors values such as textMuted, border, surfaceLight
 * and onBrand. No composable here keeps state. Callers pass checked or selected plus a callback,
 * and must recompose with the new value for anything to change on screen.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.pelvevex.app.R
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

/* Shared building blocks of the settings sub-screens (account, privacy, notifications, danger zone). */

/** Header: back arrow, title and a muted one-line subtitle. */
@Composable
fun SettingsTopBar(title: String, subtitle: String, onBack: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The clickable comes after size, so the tap target is just the 24dp arrow and not the
        // padded row.
        Icon(
            painterResource(R.drawable.ic_arrow_back), stringResource(R.string.action_back),
            modifier = Modifier.size(24.dp).clickable(onClick = onBack),
            tint = MaterialTheme.colorScheme.onBackground,
        )
        Spacer(Modifier.width(14.dp))
        // The weight makes the title column take whatever width is left after the 24dp arrow and
        // the 14dp spacer.
        Column(Modifier.weight(1f)) {
            Text(title, fontSize = 19.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onBackground)
            // A blank or whitespace-only subtitle drops the second line entirely, so the header
            // shrinks to the title height.
            if (subtitle.isNotBlank()) Text(subtitle, fontSize = 12.sp, color = LocalPelvevexColors.current.textMuted)
        }
    }
}

/** Small upper-case caption above a card. */
@Composable
fun SettingsGroupLabel(text: String) {
    // Kotlin's uppercase() uses the root locale, so the caption's casing does not change with the
    // device language.
    Text(
        text.uppercase(), color = LocalPelvevexColors.current.textMuted, fontSize = 11.sp, fontWeight = FontWeight.Bold,
        letterSpacing = 1.sp, modifier = Modifier.padding(start = 20.dp, end = 20.dp, top = 18.dp, bottom = 8.dp),
    )
}

/** Rounded bordered surface that groups rows. */
@Composable
fun SettingsCard(content: @Composable ColumnScope.() -> Unit) {
    // One shape serves both clip and border, so the fill and the outline share the same 18dp
    // corners.
    val shape = RoundedCornerShape(18.dp)
    // Modifier order matters: the 14dp padding comes first and acts as an outer margin, then clip
    // rounds the background, then the border is drawn on top.
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 14.dp).clip(shape)
            .background(MaterialTheme.colorScheme.surface).border(1.dp, LocalPelvevexColors.current.border, shape),
        content = content,
    )
}

/** Thin line between rows of one card, indented past the icon. */
@Composable
fun SettingsDivider() {
    // The 60dp indent equals a row's 14dp start padding plus the 34dp icon tile plus the 12dp
    // spacer (14 + 34 + 12 = 60), so the line starts under the title text.
    Box(Modifier.fillMaxWidth().padding(start = 60.dp).height(1.dp).background(LocalPelvevexColors.current.border))
}

/** Muted explanation under a card. */
@Composable
fun SettingsHint(text: String) {
    // There is no bottom padding; spacing below the hint is left to whatever follows it.
    Text(
        text, color = LocalPelvevexColors.current.textMuted, fontSize = 12.sp, lineHeight = 16.sp,
        modifier = Modifier.padding(start = 20.dp, end = 20.dp, top = 8.dp),
    )
}

/** Small coloured pill (e.g. "verified"). */
@Composable
fun SettingsBadge(text: String, color: Color) {
    // The pill uses one colour three ways: full for the text, 12% alpha for the fill and 40% for
    // the outline. The last padding sits inside the border.
    Text(
        text, color = color, fontSize = 11.sp, fontWeight = FontWeight.SemiBold,
        modifier = Modifier.clip(RoundedCornerShape(8.dp)).background(color.copy(alpha = 0.12f))
            .border(1.dp, color.copy(alpha = 0.4f), RoundedCornerShape(8.dp)).padding(horizontal = 8.dp, vertical = 3.dp),
    )
}

/**
 * The tile icon has a null content description, so accessibility services skip it and the row's
 * title carries the meaning.
 */
@Composable
private fun SettingsRowIcon(icon: Int, tint: Color) {
    Box(
        Modifier.size(34.dp).clip(RoundedCornerShape(10.dp)).background(LocalPelvevexColors.current.surfaceLight),
        contentAlignment = Alignment.Center,
    ) { Icon(painterResource(icon), null, Modifier.size(18.dp), tint = tint) }
}

/**
 * The modifier comes from the calling row because weight only exists in RowScope; a blank subtitle
 * is not drawn.
 */
@Composable
private fun SettingsRowText(title: String, subtitle: String, titleColor: Color, subColor: Color, modifier: Modifier) {
    Column(modifier) {
        Text(title, color = titleColor, fontSize = 15.sp, fontWeight = FontWeight.Medium)
        if (subtitle.isNotBlank()) Text(subtitle, color = subColor, fontSize = 12.sp)
    }
}

/** Tappable row: icon, title, subtitle, chevron. [danger] paints it in the error colour. */
@Composable
fun SettingsActionRow(icon: Int, title: String, subtitle: String, danger: Boolean = false, onClick: () -> Unit) {
    val c = LocalPelvevexColors.current
    val err = MaterialTheme.colorScheme.error
    // The clickable sits before the padding, so the whole padded row reacts to taps, not just its
    // content.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The danger flag recolours the icon, title, subtitle (error at 80% alpha) and chevron,
        // all from the one error colour.
        SettingsRowIcon(icon, if (danger) err else MaterialTheme.colorScheme.primary)
        Spacer(Modifier.width(12.dp))
        SettingsRowText(
            title, subtitle, if (danger) err else MaterialTheme.colorScheme.onBackground,
            if (danger) err.copy(alpha = 0.8f) else c.textMuted, Modifier.weight(1f),
        )
        Icon(painterResource(R.drawable.ic_chevron), null, Modifier.size(18.dp), tint = if (danger) err else c.textMuted)
    }
}

/** Row with a switch; tapping anywhere on the row flips it. */
@Composable
fun SettingsSwitchRow(icon: Int, title: String, subtitle: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    val c = LocalPelvevexColors.current
    // A row tap and the Switch both call onCheckedChange, the row with !checked and the Switch
    // with its new value, so both routes ask for the same flip. The switch only moves once the
    // caller passes a new checked value.
    Row(
        Modifier.fillMaxWidth().clickable { onCheckedChange(!checked) }.padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SettingsRowIcon(icon, MaterialTheme.colorScheme.primary)
        Spacer(Modifier.width(12.dp))
        SettingsRowText(title, subtitle, MaterialTheme.colorScheme.onBackground, c.textMuted, Modifier.weight(1f))
        Spacer(Modifier.width(8.dp))
        // Checked uses the brand thumb on a primary track; unchecked uses a muted thumb on
        // surfaceLight with a border-coloured outline.
        Switch(
            checked = checked, onCheckedChange = onCheckedChange,
            colors = SwitchDefaults.colors(
                checkedThumbColor = c.onBrand, checkedTrackColor = MaterialTheme.colorScheme.primary,
                uncheckedThumbColor = c.textMuted, uncheckedTrackColor = c.surfaceLight, uncheckedBorderColor = c.border,
            ),
        )
    }
}

/** One option of a single-choice list, drawn as its own card with a radio mark. */
@Composable
fun SettingsChoiceCard(icon: Int, title: String, subtitle: String, selected: Boolean, onClick: () -> Unit) {
    val c = LocalPelvevexColors.current
    val primary = MaterialTheme.colorScheme.primary
    val shape = RoundedCornerShape(16.dp)
    // The first padding is the outer margin. The clickable comes after clip so its ripple stays
    // inside the rounded card, and the final padding is the inner spacing.
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 4.dp).clip(shape)
            .background(if (selected) primary.copy(alpha = 0.08f) else MaterialTheme.colorScheme.surface)
            .border(1.dp, if (selected) primary else c.border, shape)
            .clickable(onClick = onClick).padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SettingsRowIcon(icon, primary)
        Spacer(Modifier.width(12.dp))
        SettingsRowText(title, subtitle, MaterialTheme.colorScheme.onBackground, c.textMuted, Modifier.weight(1f))
        // The radio mark is a 20dp ring, with a 10dp filled dot inside it only while selected.
        Box(
            Modifier.size(20.dp).clip(CircleShape).border(2.dp, if (selected) primary else c.border, CircleShape),
            contentAlignment = Alignment.Center,
        ) { if (selected) Box(Modifier.size(10.dp).clip(CircleShape).background(primary)) }
    }
}

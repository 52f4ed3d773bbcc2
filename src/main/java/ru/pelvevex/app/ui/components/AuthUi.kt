/*
 * Shared Compose building blocks for the authentication screens: a logo header, a bordered card
 * that stacks form content, text and password fields, a checkbox row, alert strips, a success
 * dialog, links, a gradient primary button and an error line. The two auth input fields send every
 * edit through one private filter before the caller's callback sees it. That filter drops rejected
 * characters and then truncates to a length limit, and a counter beneath the field appears only
 * while it has focus. The form data itself belongs to the caller, including values, checked flags
 * and loading state. Only focus and password visibility live in local remembered state. Colours
 * are read from LocalPelvevexColors and MaterialTheme.colorScheme.
 */
package ru.pelvevex.app.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

import ru.pelvevex.app.R
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

/*
 * Форменные переиспользуемые компоненты вокруг auth-полей.
 * Поля на фоне surfaceLight; активные акценты — primary.
 */

/** Общие цвета Material3-полей форма. */
@Composable
private fun authFieldColors(): TextFieldColors {
    // The container colour is the same whether focused or not, so focus shows only through the
    // primary-coloured border, label, leading icon and cursor. The three text-field composables
    // below all share this palette.
    val c = LocalPelvevexColors.current
    val cs = MaterialTheme.colorScheme
    return OutlinedTextFieldDefaults.colors(
        focusedTextColor = cs.onSurface,
        unfocusedTextColor = cs.onSurface,
        focusedContainerColor = c.surfaceLight,
        unfocusedContainerColor = c.surfaceLight,
        cursorColor = cs.primary,
        focusedBorderColor = cs.primary,
        unfocusedBorderColor = c.border,
        focusedLeadingIconColor = cs.primary,
        unfocusedLeadingIconColor = c.textSecondary,
        focusedLabelColor = cs.primary,
        unfocusedLabelColor = c.textSecondary,
        focusedPlaceholderColor = c.textMuted,
        unfocusedPlaceholderColor = c.textMuted,
    )
}

/** Фильтр по [allowChar] + ограничение длины. */
private fun String.filterInput(allowChar: (Char) -> Boolean, maxLength: Int): String {
    // Characters are tested one by one in input order, so the result keeps the original order
    // minus rejected characters. An empty input gives an empty string.
    val filtered = buildString {
        for (c in this@filterInput) if (allowChar(c)) append(c)
    }
    // Truncation runs after filtering, so rejected characters never use up the limit. For example,
    // "ab1cd" with a letters-only filter and maxLength 3 becomes "abcd" and then "abc". A
    // maxLength of zero or below means no limit, which is the default in both auth fields.
    return if (maxLength > 0) filtered.take(maxLength) else filtered
}

/** Счётчик под полем — виден только при фокусе и заданном лимите. */
@Composable
private fun ColumnScope.FieldCounter(len: Int, maxLength: Int, focused: Boolean) {
    val c = LocalPelvevexColors.current
    // The counter appears only when a positive limit is set and the field has focus. len is the
    // length of the value the caller passed back, so reaching the limit (for example "20/20")
    // switches the text from muted to primary.
    if (maxLength > 0 && focused) {
        Text(
            text = "$len/$maxLength",
            modifier = Modifier
                .align(Alignment.End)
                .padding(top = 3.dp, end = 4.dp),
            color = if (len >= maxLength) MaterialTheme.colorScheme.primary else c.textMuted,
            fontSize = 11.sp,
        )
    }
}

/**
 * Лого-шапка авторизации: логотип + бренд-градиентный «PelveVex» +
 * заголовок экрана + подзаголовок.
 */
@Composable
fun PelvevexAuthHeader(
    title: String,
    subtitle: String,
    compact: Boolean = false,
) {
    // The header emits its logo, wordmark, title and subtitle as siblings with no container of its
    // own, so the caller's parent layout arranges and aligns them. compact shrinks the logo from
    // 76 to 58dp, the wordmark from 40 to 30sp, the title from 26 to 22sp, and the gaps around
    // them.
    val c = LocalPelvevexColors.current
    Image(
        painter = painterResource(R.drawable.logo_v_color),
        contentDescription = "PelveVex",
        modifier = Modifier.size(if (compact) 58.dp else 76.dp),
    )
    Spacer(Modifier.height(if (compact) 6.dp else 8.dp))
    // The wordmark is painted with the brand gradient through a TextStyle brush instead of a solid
    // colour.
    Text(
        text = "PelveVex",
        fontSize = if (compact) 30.sp else 40.sp,
        fontWeight = FontWeight.ExtraBold,
        style = TextStyle(brush = c.brandGradient),
    )
    Spacer(Modifier.height(if (compact) 12.dp else 18.dp))
    Text(
        text = title,
        color = MaterialTheme.colorScheme.onBackground,
        fontSize = if (compact) 22.sp else 26.sp,
        fontWeight = FontWeight.Bold,
    )
    Spacer(Modifier.height(4.dp))
    // The subtitle is centred so that it stays balanced when it wraps onto several lines.
    Text(
        text = subtitle,
        color = c.textSecondary,
        fontSize = 14.sp,
        textAlign = TextAlign.Center,
    )
}

/**
 * Контейнер auth-формы: скруглённая карточка с рамкой +
 * вертикальная колонка полей и кнопок.
 */
@Composable
fun PelvevexAuthCard(
    modifier: Modifier = Modifier,
    spacing: Dp = 14.dp,
    content: @Composable ColumnScope.() -> Unit,
) {
    val c = LocalPelvevexColors.current
    val shape = RoundedCornerShape(20.dp)
    // Clip comes before background so the surface fill follows the 20dp corners. The border is
    // drawn on the same shape, and padding comes last so content sits 20dp inside the border.
    // Children run in a ColumnScope with a spacing gap between each one, 14dp by default.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(MaterialTheme.colorScheme.surface)
            .border(1.dp, c.border, shape)
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(spacing),
        content = content,
    )
}

/**
 * Auth-поле с иконкой и опц. галочкой доступности.
 * [allowChar] — фильтр символов, [maxLength] — лимит.
 */
@Composable
fun PelvevexAuthField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    placeholder: String,
    leadingIcon: Int,
    keyboardType: KeyboardType = KeyboardType.Text,
    valid: Boolean = false,
    maxLength: Int = 0,
    allowChar: (Char) -> Boolean = { true },
    modifier: Modifier = Modifier,
) {
    val c = LocalPelvevexColors.current
    // Focus is tracked here only to drive the counter, and onFocusChanged on the text field keeps
    // it up to date.
    var focused by remember { mutableStateOf(false) }
    Column(modifier.fillMaxWidth()) {
        // Every edit is filtered before it reaches onValueChange, so the caller never receives
        // rejected characters or text past maxLength. The field shows whatever value the caller
        // passes back, so it changes only if the caller stores the result.
        OutlinedTextField(
            value = value,
            onValueChange = { onValueChange(it.filterInput(allowChar, maxLength)) },
            label = { Text(label) },
            placeholder = { Text(placeholder) },
            leadingIcon = { Icon(painterResource(leadingIcon), null) },
            trailingIcon = if (valid) {
                {
                    // When valid is set, a success-tinted check is shown at the trailing end, with
                    // the availability string as its content description.
                    Icon(
                        painter = painterResource(R.drawable.ic_check),
                        contentDescription = stringResource(R.string.state_available),
                        tint = c.success,
                    )
                }
            } else {
                // No trailing slot is passed when not valid, so no icon space is reserved at the
                // end of the field.
                null
            },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
            colors = authFieldColors(),
            shape = RoundedCornerShape(14.dp),
            modifier = Modifier
                .fillMaxWidth()
                .onFocusChanged { focused = it.isFocused },
        )
        // The counter sits in the wrapping column under the text field and reads the caller's
        // value, not the raw keystrokes.
        FieldCounter(value.length, maxLength, focused)
    }
}

/** Однострочное поле формы с подписью, в цветах и форме auth-полей. */
@Composable
fun PelvevexTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
) {
    // Unlike the auth fields, edits pass through unfiltered, and there is no icon, placeholder,
    // counter or keyboard type. The caller's modifier goes straight to the text field rather than
    // to a wrapping column.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        colors = authFieldColors(),
        shape = RoundedCornerShape(14.dp),
        modifier = modifier,
    )
}

/**
 * Auth-поле пароля с переключателем видимости (глаз). Тот же filter+counter,
 * что и у [PelvevexAuthField].
 */
@Composable
fun PelvevexAuthPasswordField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    placeholder: String,
    maxLength: Int = 0,
    allowChar: (Char) -> Boolean = { true },
    modifier: Modifier = Modifier,
) {
    val c = LocalPelvevexColors.current
    // Visibility starts hidden and is remembered only for this composition, so it resets to hidden
    // whenever the field leaves composition.
    var visible by remember { mutableStateOf(false) }
    var focused by remember { mutableStateOf(false) }
    Column(modifier.fillMaxWidth()) {
        // Edits take the same filter-then-callback path as PelvevexAuthField, and the keyboard
        // type is fixed to Password.
        OutlinedTextField(
            value = value,
            onValueChange = { onValueChange(it.filterInput(allowChar, maxLength)) },
            label = { Text(label) },
            placeholder = { Text(placeholder) },
            leadingIcon = { Icon(painterResource(R.drawable.ic_lock), null) },
            singleLine = true,
            visualTransformation = if (visible) VisualTransformation.None else PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            colors = authFieldColors(),
            shape = RoundedCornerShape(14.dp),
            trailingIcon = {
                IconButton(onClick = { visible = !visible }) {
                    // The icon, description and tint all follow visible. While the text is shown,
                    // the eye-off icon, the hide description and the primary tint offer to mask it
                    // again.
                    Icon(
                        painter = painterResource(if (visible) R.drawable.ic_eye_off else R.drawable.ic_eye),
                        contentDescription = stringResource(if (visible) R.string.cd_hide else R.string.cd_show),
                        tint = if (visible) c.primary else c.textSecondary,
                    )
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .onFocusChanged { focused = it.isFocused },
        )
        // The counter length is taken from the unmasked value, so it counts real characters, not
        // bullets.
        FieldCounter(value.length, maxLength, focused)
    }
}

/** Checkbox с подписью (тап по строке тоже переключает). */
@Composable
fun PelvevexCheckbox(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
) {
    val c = LocalPelvevexColors.current
    // The row click and the checkbox report to the same callback; the row does so by inverting the
    // current checked value. The component keeps no state, so the box changes only when the caller
    // passes a new checked.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = modifier.clickable { onCheckedChange(!checked) },
    ) {
        Checkbox(
            checked = checked,
            onCheckedChange = onCheckedChange,
            colors = CheckboxDefaults.colors(
                checkedColor = MaterialTheme.colorScheme.primary,
                uncheckedColor = c.border,
                checkmarkColor = c.onBrand,
            ),
        )
        Text(text = label, color = c.textSecondary, fontSize = 14.sp)
    }
}

/** Горизонтальный бренд-логотип PelveVex. */
@Composable
fun PelvevexHeaderLogo(modifier: Modifier = Modifier) {
    // The height is fixed at 52dp with Fit scaling, so the width follows the image's aspect ratio
    // unless the caller's modifier constrains it.
    Image(
        painter = painterResource(R.drawable.logo_horizontal_dark),
        contentDescription = "PelveVex",
        modifier = modifier.height(52.dp),
        contentScale = ContentScale.Fit,
    )
}

/** Информационная плашка. */
@Composable
fun PelvevexInfoAlert(text: String, modifier: Modifier = Modifier) {
    val c = LocalPelvevexColors.current
    val primary = MaterialTheme.colorScheme.primary
    val shape = RoundedCornerShape(16.dp)
    // A primary-coloured fill at 10% alpha and a border at 35% give a light strip. A solid primary
    // circle holds the info icon, tinted with onBrand for contrast.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(primary.copy(alpha = 0.10f))
            .border(1.dp, primary.copy(alpha = 0.35f), shape)
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(30.dp)
                .clip(CircleShape)
                .background(primary),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_info),
                contentDescription = null,
                tint = c.onBrand,
                modifier = Modifier.size(18.dp),
            )
        }
        Spacer(Modifier.width(12.dp))
        // The message has no line limit, so long text wraps inside the strip beside the icon.
        Text(text = text, color = c.textSecondary, fontSize = 13.sp)
    }
}

/** Зелёная success-плашка с заголовком и сообщением. */
@Composable
fun PelvevexSuccessAlert(title: String, message: String, modifier: Modifier = Modifier) {
    val c = LocalPelvevexColors.current
    val shape = RoundedCornerShape(16.dp)
    // This uses the same layout as the info strip, but in the success colour, with 12% fill, a 40%
    // border and a larger 34dp icon circle.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(c.success.copy(alpha = 0.12f))
            .border(1.dp, c.success.copy(alpha = 0.40f), shape)
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(34.dp)
                .clip(CircleShape)
                .background(c.success),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_check),
                contentDescription = null,
                tint = c.onBrand,
                modifier = Modifier.size(20.dp),
            )
        }
        Spacer(Modifier.width(12.dp))
        // The title and message stack in their own column, so both stay to the right of the icon.
        Column {
            Text(
                text = title,
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Text(text = message, color = c.textSecondary, fontSize = 13.sp)
        }
    }
}

/**
 * Диалог успеха с зелёным кругом-галочкой и явной кнопкой.
 * Закрытие диалога тоже вызывает [onButton].
 */
@Composable
fun PelvevexSuccessDialog(
    title: String,
    message: String,
    buttonText: String,
    onButton: () -> Unit,
) {
    val c = LocalPelvevexColors.current
    // onDismissRequest is onButton, so a back press or a tap outside runs the same action as the
    // button. The dialog stays open only while the caller keeps composing this function.
    Dialog(onDismissRequest = onButton) {
        // The rounded shape goes to both clip and border, so the fill and the outline share the
        // 22dp corners.
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(22.dp))
                .background(MaterialTheme.colorScheme.surface)
                .border(1.dp, c.border, RoundedCornerShape(22.dp))
                .padding(26.dp),
        ) {
            Box(
                modifier = Modifier
                    .size(70.dp)
                    .clip(CircleShape)
                    .background(c.success),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_check),
                    contentDescription = null,
                    tint = c.onBrand,
                    modifier = Modifier.size(36.dp),
                )
            }
            Spacer(Modifier.height(16.dp))
            Text(
                text = title,
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = message,
                color = c.textSecondary,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(20.dp))
            // The dialog reuses the primary button without loading, so it always shows the text
            // and is always clickable.
            PelvevexPrimaryButton(text = buttonText, onClick = onButton)
        }
    }
}

/**
 * Текстовая ссылка-навигация с опциональной иконкой слева.
 */
@Composable
fun PelvevexTextLink(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    accent: Boolean = false,
    leadingIcon: Int? = null,
    centered: Boolean = false,
) {
    val c = LocalPelvevexColors.current
    // The colour is chosen once and shared by the optional icon and the text, so accent tints both
    // together.
    val color = if (accent) MaterialTheme.colorScheme.primary else c.textSecondary
    // clickable comes before padding, so the 6dp vertical padding lies inside the touch area.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        // centered takes the full width and puts the link in its middle; the click area stays the
        // size of the link itself.
        modifier = modifier
            .then(
                if (centered) Modifier.fillMaxWidth().wrapContentWidth(Alignment.CenterHorizontally)
                else Modifier
            )
            .clickable(onClick = onClick)
            .padding(vertical = 6.dp),
    ) {
        // The icon and its 7dp gap are added only when leadingIcon is non-null.
        leadingIcon?.let {
            Icon(
                painter = painterResource(it),
                contentDescription = null,
                tint = color,
                modifier = Modifier.size(18.dp),
            )
            Spacer(Modifier.width(7.dp))
        }
        Text(text = text, color = color, fontSize = 14.sp, fontWeight = FontWeight.Medium)
    }
}

/**
 * Главная кнопка формы: бренд-градиент на всю ширину.
 * При [loading] вместо текста крутится индикатор, нажатия игнорируются.
 */
@Composable
fun PelvevexPrimaryButton(
    text: String,
    onClick: () -> Unit,
    loading: Boolean = false,
) {
    // The button has no modifier parameter; its width always fills the parent and its height is
    // fixed.
    val c = LocalPelvevexColors.current
    val shape = RoundedCornerShape(14.dp)
    // The fixed height keeps the button from jumping when the text is swapped for the spinner.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp)
            .clip(shape)
            .background(c.brandGradient, shape)
            .clickable(enabled = !loading, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // loading both disables clickable and swaps the label for a spinner, so taps during
        // loading never call onClick again.
        if (loading) {
            CircularProgressIndicator(Modifier.size(22.dp), color = c.onBrand, strokeWidth = 2.dp)
        } else {
            // maxLines = 1 keeps the label on a single line inside the fixed 52dp height.
            Text(text = text, color = c.onBrand, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1)
        }
    }
}

/** Текст ошибки формы; при null или пустой строке ничего не рисуется. */
@Composable
fun PelvevexError(message: String?) {
    // Nothing is laid out without a message, so the card's spacing stays as it was.
    if (message.isNullOrBlank()) return
    // This line is reached only when the message has at least one non-whitespace character, since
    // isNullOrBlank also hides whitespace-only strings. The text fills the width so that its
    // centred alignment matches the card's middle.
    Text(
        text = message,
        color = MaterialTheme.colorScheme.error,
        fontSize = 13.sp,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth(),
    )
}

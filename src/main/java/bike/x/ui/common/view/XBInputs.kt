/*
 * Binds Compose input controls to Kaluga SimpleInitializedSubject values. Each control collects
 * the subject's stateFlow as state to draw itself and posts user edits back with post, so the
 * subject holds the value. XBSwitchWithText also turns markdown-style link markup in its label
 * into an annotated string. The label's url annotations then decide whether a tap opens a link or
 * flips the switch.
 */
package bike.x.ui.common.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextStyles
import bike.x.ui.common.util.LocalAppColors
import bike.x.ui.common.util.composeThemedColor
import bike.x.ui.common.util.toComposeTextStyle
import com.splendo.kaluga.architecture.observable.SimpleInitializedSubject

/**
 * A one-line field bound both ways to text; the placeholder shows while it is empty.
 */
@Composable
fun XBTextField(
    text: SimpleInitializedSubject<String>,
    modifier: Modifier = Modifier,
    placeholder: String,
    keyboardType: KeyboardType = KeyboardType.Text,
    imeAction: ImeAction = ImeAction.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    trailingIcon: (@Composable () -> Unit)? = null,
) {
    // Each emission from the subject recomposes the field. A keystroke is posted to the subject
    // and appears in the field once stateFlow emits it back.
    val value by text.stateFlow.collectAsState()
    val colors = LocalAppColors.current
    TextField(
        value = value,
        onValueChange = { text.post(it) },
        modifier = modifier,
        textStyle = TextStyles.textField.toComposeTextStyle(),
        placeholder = { Text(placeholder, color = colors.onBackground3Color.composeThemedColor()) },
        trailingIcon = trailingIcon,
        visualTransformation = visualTransformation,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = imeAction),
        keyboardActions = keyboardActions,
        singleLine = true,
        colors = TextFieldDefaults.textFieldColors(
            backgroundColor = colors.backgroundColor.composeThemedColor(),
            cursorColor = colors.primaryColor.composeThemedColor(),
            focusedIndicatorColor = colors.primaryColor.composeThemedColor(),
        ),
    )
}

/**
 * Group 1 is the bracketed text and group 2 the parenthesised target; neither may be empty. A ']'
 * inside the text, or a ')' inside the target, ends the match. For example, "Read [terms](t) now"
 * gives "terms" and "t".
 */
private val markdownLink = Regex("""\[([^]]+)]\(([^)]+)\)""")

/**
 * A switch bound to switchFlow beside its label; markdown links in the label open in the browser,
 * a tap elsewhere on the label flips the switch.
 */
@Composable
fun XBSwitchWithText(label: String, switchFlow: SimpleInitializedSubject<Boolean>, modifier: Modifier = Modifier) {
    val checked by switchFlow.stateFlow.collectAsState()
    val uriHandler = LocalUriHandler.current
    val colors = LocalAppColors.current
    val linkColor = colors.primaryColor.composeThemedColor()
    // Walks the matches in order, copying plain text between them and replacing each match with
    // its styled link text.
    val annotated = buildAnnotatedString {
        // start is the index of the first label character not yet appended.
        var start = 0
        markdownLink.findAll(label).forEach { link ->
            append(label.substring(start, link.range.first))
            // The url annotation is pushed before the style. Both are then popped after the link
            // text, so they cover exactly the visible link words.
            pushStringAnnotation("url", link.groupValues[2])
            pushStyle(SpanStyle(color = linkColor, textDecoration = TextDecoration.Underline))
            append(link.groupValues[1])
            pop()
            // This second pop closes the url annotation, which was pushed first.
            pop()
            // range.last is inclusive, hence the +1. In "Read [terms](t) now" the match spans
            // 5..14, so start becomes 15 and " now" is left. The output is "Read terms now", with
            // "terms" at 5..9 carrying url "t".
            start = link.range.last + 1
        }
        // Appends the tail after the last link. With no matches, this appends the whole label
        // unchanged.
        append(label.substring(start))
    }
    // The positional arguments are modifier, horizontal arrangement and vertical alignment.
    Row(modifier, Arrangement.spacedBy(LayoutConstants.paddingSmall.dp), Alignment.CenterVertically) {
        // The checked thumb uses the same primary colour as the links.
        Switch(
            checked = checked,
            onCheckedChange = { switchFlow.post(it) },
            colors = SwitchDefaults.colors(checkedThumbColor = linkColor, uncheckedThumbColor = colors.onBackground4Color.composeThemedColor()),
        )
        // weight(1f) gives the label the width left after the switch, so it wraps there. A tap
        // looks up url annotations at the tapped offset and opens the first one. Only when there
        // is none does it post the opposite of the last collected checked value. openUri returns
        // Unit, not null, so the elvis branch runs only when no link was hit.
        ClickableText(annotated, Modifier.weight(1f), TextStyles.textOnBackground2Medium.toComposeTextStyle()) { offset ->
            annotated.getStringAnnotations("url", offset, offset).firstOrNull()?.let { uriHandler.openUri(it.item) }
                ?: switchFlow.post(!checked)
        }
    }
}

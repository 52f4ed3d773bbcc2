/*
 * Builds two balance pages on one layout: each passes a title and a hint to VCoinPage. VCoinPage
 * starts loadVCoinBalance once when shown and displays VCoins.balance, an app-wide StateFlow,
 * beside a diamond icon. Because the number is collected from that flow, it follows any change to
 * the balance, whichever code updates it; the page holds no state of its own.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.pelvevex.app.R
import ru.pelvevex.app.data.stickers.VCoins
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

/** Diamonds: the VCoin balance (from the sticker state). */
@Composable
fun DiamondsScreen(onBack: () -> Unit) {
    VCoinPage(stringResource(R.string.vcoin_many), onBack, stringResource(R.string.vstore_hint))
}

/** ViStore: the balance; the store itself is not open yet. */
@Composable
fun StoreScreen(onBack: () -> Unit) {
    // The store title is a fixed string, not a resource; only the hint differs from the diamonds
    // page.
    VCoinPage("ViStore", onBack, stringResource(R.string.vstore_soon))
}

@Composable
private fun VCoinPage(title: String, onBack: () -> Unit, text: String) {
    val ctx = LocalContext.current
    // Keyed on Unit, it runs once each time the page enters composition, not on recomposition, and
    // is cancelled if the page leaves first.
    LaunchedEffect(Unit) { loadVCoinBalance(ctx) }
    // collectAsState on a StateFlow starts from its current value, so a number is shown at once
    // without waiting for the load.
    val balance = VCoins.balance.collectAsState().value
    val colors = LocalPelvevexColors.current
    Column(
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).swipeBack(onBack).statusBarsPadding(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(
                painterResource(R.drawable.ic_arrow_back), stringResource(R.string.action_back),
                Modifier.size(24.dp).clickable(onClick = onBack), tint = MaterialTheme.colorScheme.onBackground,
            )
            Spacer(Modifier.width(12.dp))
            Text(title, color = MaterialTheme.colorScheme.onBackground, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(48.dp))
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
            Image(painterResource(R.drawable.vcoin_diamond), stringResource(R.string.vcoin_one), Modifier.size(36.dp))
            Spacer(Modifier.width(10.dp))
            Text(balance.toString(), color = MaterialTheme.colorScheme.onBackground, fontSize = 40.sp, fontWeight = FontWeight.ExtraBold)
        }
        Spacer(Modifier.height(20.dp))
        Text(text, Modifier.padding(horizontal = 32.dp), color = colors.textSecondary, fontSize = 14.sp, textAlign = TextAlign.Center)
    }
}

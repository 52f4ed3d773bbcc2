/*
 * Shows the splash screen: a cropped background image, a twinkling star field, and a logo whose
 * color fills in as one shared progress value animates from 0 to 1 over 1600 ms. The same progress
 * value also brightens a glow behind the logo. After the animation and a 350 ms pause, the view
 * model's restore receives both navigation callbacks to choose the next screen. Star and dust
 * positions are random but remembered, so they stay put across recompositions.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.delay
import kotlin.math.sin
import kotlin.random.Random
import ru.pelvevex.app.R
import ru.pelvevex.app.ui.theme.PelvevexTokens
import ru.pelvevex.app.ui.viewmodel.SplashViewModel

@Composable
fun AnimatedStarField(modifier: Modifier = Modifier) {
    val starCount = 34
    val dustCount = 13
    val palette = listOf(Color.White, Color(0xFF9CC0FF), Color(0xFFC0A0FF))
    // Positions are stored as fractions from 0 to 1 and scaled by the canvas size at draw time, so
    // the layout follows any resize.
    val stars = remember {
        List(starCount) {
            Star(Random.nextFloat(), Random.nextFloat(), 1f + Random.nextFloat() * 2f,
                palette[Random.nextInt(palette.size)], 0.6f + Random.nextFloat() * 0.7f, Random.nextFloat() * 2f * Math.PI.toFloat())
        }
    }
    val dust = remember {
        List(dustCount) {
            Dust(Random.nextFloat(), Random.nextFloat(), 0.6f + Random.nextFloat() * 1.1f,
                palette[Random.nextInt(palette.size)], 0.4f + Random.nextFloat() * 0.5f)
        }
    }
    val inf = rememberInfiniteTransition(label = "starfield")
    // t loops from 0 to 2π every 6 s for twinkling. drift loops from 0 to 1 every 14 s for the
    // dust motion.
    val t by inf.animateFloat(0f, (2f * Math.PI).toFloat(), infiniteRepeatable(tween(6000, easing = LinearEasing), RepeatMode.Restart), "twinkle")
    val drift by inf.animateFloat(0f, 1f, infiniteRepeatable(tween(14000, easing = LinearEasing), RepeatMode.Restart), "drift")
    Canvas(modifier = modifier) {
        val w = size.width; val h = size.height
        stars.forEach { s ->
            val a = (0.22f + 0.5f * (0.5f + 0.5f * sin(t * s.speed + s.phase))).coerceIn(0f, 1f)
            drawCircle(s.color, s.r.dp.toPx(), Offset(s.x * w, s.y * h), a)
        }
        dust.forEach { d ->
            val yy = ((d.y - drift * d.speed) % 1f + 1f) % 1f
            drawCircle(d.color, d.r.dp.toPx(), Offset(d.x * w, yy * h), 0.12f)
        }
    }
}

/** Логотип проявляется через маску: progress 0→1 открывает цветной V
 *  снизу вверх поверх белого V. */
@Composable
fun LoadingPelveVexLogo(progress: Float, modifier: Modifier = Modifier) {
    Box(modifier = modifier) {
        // Only the white layer has a content description, so the stacked pair is announced once.
        Image(painterResource(R.drawable.logo_v_white), "PelveVex", modifier = Modifier.matchParentSize())
        Image(painterResource(R.drawable.logo_v_color), null, modifier = Modifier.matchParentSize().drawWithContent {
            // For example, progress 0.25 on a 100 px tall logo gives top = 75, so only the bottom
            // 25 px of color shows. Progress 0 gives an empty clip.
            val top = size.height * (1f - progress)
            clipRect(left = 0f, top = top, right = size.width, bottom = size.height) { this@drawWithContent.drawContent() }
        })
    }
}

@Composable
fun SplashScreen(onAuthed: () -> Unit, onGuest: () -> Unit) {
    val vm: SplashViewModel = viewModel()
    // progress.value is read during composition, so every animation frame recomposes both the glow
    // and the logo mask.
    val progress = remember { Animatable(0f) }
    // The keyed Unit effect runs once per entry into composition. If the screen leaves composition
    // first, the coroutine is cancelled and restore is never called.
    LaunchedEffect(Unit) {
        progress.animateTo(1f, tween(1600, easing = FastOutSlowInEasing)) // «нагрузка» логотипа
        delay(350)                                                          // короткая пауза на финал
        vm.restore(onAuthed, onGuest)                                       // затем решаем экран
    }
    Box(Modifier.fillMaxSize()) {
        Image(painterResource(R.drawable.bg_pelvevex_splash), null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        AnimatedStarField(Modifier.fillMaxSize())
        // The 40 dp bottom padding shrinks the area that is centered in, which lifts the content
        // by 20 dp.
        Column(Modifier.fillMaxSize().padding(bottom = 40.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
            Box(contentAlignment = Alignment.Center) {
                // The glow's alpha rises from 0.10 to 0.35 as progress goes from 0 to 1.
                Box(Modifier.size(210.dp).background(Brush.radialGradient(listOf(Color(0xFF7C3CFF).copy(alpha = 0.10f + 0.25f * progress.value), Color.Transparent))))
                LoadingPelveVexLogo(progress = progress.value, Modifier.size(150.dp))
            }
            Spacer(Modifier.height(18.dp))
            Text("PelveVex", color = Color.White, fontSize = 48.sp, fontWeight = FontWeight.ExtraBold)
            Spacer(Modifier.height(6.dp))
            Text(stringResource(R.string.slogan), color = PelvevexTokens.textSecondary, fontSize = 14.sp)
        }
    }
}

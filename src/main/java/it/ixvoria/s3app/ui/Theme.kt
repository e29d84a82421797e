/*
 * Defines the app's brand colors and a light and a dark Material 3 color scheme. S3Theme picks one
 * of the schemes from the system dark-mode setting, tints the system bars to the scheme
 * background, then wraps its content in MaterialTheme. S3Backdrop reads the same system setting on
 * its own to draw a full-screen gradient with two faint accent circles behind the content.
 */
package it.ixvoria.s3app.ui

import android.app.Activity
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.core.view.WindowCompat

/**
 * Public, fully opaque colors that both schemes and other UI code can reference directly.
 */
val S3Warm = Color(0xFFF39E80)
val S3Teal = Color(0xFF4F97A8)
val S3Gold = Color(0xFFEBC86E)
val S3Slate = Color(0xFF5C6070)
val S3Ink = Color(0xFF1B1B22)
val S3SoftSky = Color(0xFFDDEAF7)
val S3SoftRose = Color(0xFFF3E5EA)
val S3PriorityBlue = Color(0xFF8CB9F0)
val S3PriorityYellow = Color(0xFFECCF73)
val S3PriorityRed = Color(0xFFE7847C)
val S3PriorityGreen = Color(0xFF73BB8F)

/**
 * Kept private because screens should reach the backgrounds only through the scheme's background
 * slot.
 */
private val S3LightBackground = Color(0xFFF4F6FA)
private val S3DarkBackground = Color(0xFF0E1118)

private val LightScheme = lightColorScheme(
    primary = S3Teal,
    onPrimary = Color.White,
    secondary = S3Gold,
    onSecondary = S3Ink,
    tertiary = S3Warm,
    onTertiary = S3Ink,
    background = S3LightBackground,
    onBackground = S3Ink,
    surface = Color.White,
    onSurface = S3Ink
)

/**
 * Same accent roles as the light scheme; only the background, surface and their on-colors change.
 */
private val DarkScheme = darkColorScheme(
    primary = S3Teal,
    onPrimary = Color.White,
    secondary = S3Gold,
    onSecondary = S3Ink,
    tertiary = S3Warm,
    onTertiary = S3Ink,
    background = S3DarkBackground,
    onBackground = Color(0xFFF3F6FB),
    surface = Color(0xFF171B24),
    onSurface = Color(0xFFF3F6FB)
)

@Composable
fun S3Theme(content: @Composable () -> Unit) {
    val darkTheme = isSystemInDarkTheme()
    val colorScheme = if (darkTheme) DarkScheme else LightScheme
    val context = LocalContext.current
    // SideEffect runs after every successful composition, so the bar colors are reapplied whenever
    // darkTheme flips.
    SideEffect {
        // System bars follow the scheme background; only applies when hosted directly by an Activity.
        (context as? Activity)?.window?.let { window ->
            val color = colorScheme.background.toArgb()
            window.statusBarColor = color
            window.navigationBarColor = color
            WindowCompat.getInsetsController(window, window.decorView).apply {
                // A light appearance gives dark bar icons, so it is enabled only in light mode to
                // keep the icons readable on the light background.
                isAppearanceLightStatusBars = !darkTheme
                isAppearanceLightNavigationBars = !darkTheme
            }
        }
    }
    MaterialTheme(colorScheme = colorScheme, content = content)
}

@Composable
fun S3Backdrop(modifier: Modifier = Modifier) {
    val dark = isSystemInDarkTheme()
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(
                Brush.linearGradient(
                    colors = if (dark) {
                        listOf(Color(0xFF090B10), Color(0xFF111520), Color(0xFF05070A))
                    } else {
                        listOf(Color(0xFFF3F5F8), Color(0xFFF9FAFC), Color(0xFFEFF2F7))
                    }
                )
            ),
        contentAlignment = Alignment.TopStart
    ) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            // Alphas are doubled in dark mode so the circles stay visible against the near-black
            // gradient.
            val warmAlpha = if (dark) 0.10f else 0.05f
            val tealAlpha = if (dark) 0.12f else 0.06f
            // On a 1080x2400 canvas the radius is 1080*0.42=453.6 and the center is (194.4, 192),
            // so the circle spills past the top-left edges and is clipped into a corner glow.
            drawCircle(
                color = S3Teal.copy(alpha = tealAlpha),
                radius = size.minDimension * 0.42f,
                center = Offset(size.width * 0.18f, size.height * 0.08f)
            )
            // Drawn after the teal circle, so it paints over it where they overlap; on 1080x2400
            // the radius is 410.4 and the center is (928.8, 288).
            drawCircle(
                color = S3Warm.copy(alpha = warmAlpha),
                radius = size.minDimension * 0.38f,
                center = Offset(size.width * 0.86f, size.height * 0.12f)
            )
        }
    }
}

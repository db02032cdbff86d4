package net.zalrolix.videoeditor

import androidx.compose.material3.darkColorScheme
import androidx.compose.ui.graphics.Color

/**
 * The app's dark colour scheme.
 */
val KColors = darkColorScheme(
    primary = Color(0xFF8C7BFF),
    onPrimary = Color(0xFF12002E),
    secondary = Color(0xFFFF6AB8),
    onSecondary = Color(0xFF2E0018),
    tertiary = Color(0xFF4DE1C1),
    background = Color(0xFF101014),
    onBackground = Color(0xFFECEAF2),
    surface = Color(0xFF18181F),
    onSurface = Color(0xFFECEAF2),
    surfaceVariant = Color(0xFF262633),
    onSurfaceVariant = Color(0xFFC7C4D6),
    error = Color(0xFFFF6B6B),
)

/*
 * Defines the app's Material 3 theme: dark and light colour schemes, one set of corner shapes,
 * extra panel colours kept outside the Material scheme, and typography built from one variable
 * font resource at several weight and width settings. TemaWelvoto picks the scheme and panel
 * colours from its escuro flag. It derives a text scale from the screen's smallest width and
 * provides both through composition locals before wrapping content in MaterialTheme. Tipos is
 * built once and then copied with every size multiplied by that scale, while letra applies the
 * same scale to one-off sizes so the two stay in step.
 */
package com.welvoto.app.ui.tema

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.ExperimentalTextApi
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.isUnspecified
import androidx.compose.ui.unit.sp

import com.welvoto.app.R

// Paleta da Welvoto: grafite escuro, branco quente e um âmbar de painel.
val Ambar = Color(0xFFFFB547)
/**
 * Grafite is shared by both schemes and both panel sets (onPrimary, onError, background in dark),
 * so changing it affects light mode too.
 */
val Grafite = Color(0xFF15171B)
/**
 * Outline colours in Escuro and PainelEscuro reuse this RGB at reduced alpha; change them together
 * to keep borders matching the text tone.
 */
val BrancoQuente = Color(0xFFECEDEF)

/**
 * surfaceTint is transparent, so Material components get no tonal tint from elevation.
 * surfaceContainer repeats surface, so the default container and plain surfaces look the same.
 */
private val Escuro = darkColorScheme(
    primary = Ambar,
    onPrimary = Grafite,
    primaryContainer = Color(0xFF3D3222),
    onPrimaryContainer = Color(0xFFFFD9A0),
    secondary = Color(0xFFC9CDD3),
    onSecondary = Grafite,
    secondaryContainer = Color(0xFF2E333A),
    onSecondaryContainer = BrancoQuente,
    tertiary = Color(0xFF3DBE8B),
    onTertiary = Grafite,
    tertiaryContainer = Color(0xFF1C3A2E),
    onTertiaryContainer = Color(0xFFBDF0D9),

    background = Grafite,
    onBackground = BrancoQuente,
    surface = Color(0xFF1C1F24),
    onSurface = BrancoQuente,
    surfaceVariant = Color(0xFF24282E),
    onSurfaceVariant = Color(0xFF9EA4AD),
    surfaceTint = Color.Transparent,
    surfaceBright = Color(0xFF2E333A),
    surfaceContainerLowest = Color(0xFF101215),
    surfaceContainerLow = Color(0xFF181B1F),
    surfaceContainer = Color(0xFF1C1F24),
    surfaceContainerHigh = Color(0xFF24282E),
    surfaceContainerHighest = Color(0xFF2E333A),
    surfaceDim = Grafite,
    inversePrimary = Color(0xFF8A5300),
    inverseSurface = BrancoQuente,
    inverseOnSurface = Grafite,
    outline = Color(0x29ECEDEF),
    outlineVariant = Color(0x1CECEDEF),
    scrim = Color.Black,

    error = Color(0xFFFF6B6B),
    onError = Grafite,
    errorContainer = Color(0xFF3A1F22),
    onErrorContainer = Color(0xFFFFDAD6),
)

/**
 * inversePrimary is Ambar, the dark scheme's primary, so inverse surfaces in light mode show the
 * same accent as dark mode; surfaceTint is again transparent.
 */
private val Claro = lightColorScheme(
    primary = Color(0xFFB86E00),
    onPrimary = Grafite,
    primaryContainer = Color(0xFFFFE7C2),
    onPrimaryContainer = Color(0xFF5A3600),
    inversePrimary = Ambar,
    secondary = Color(0xFF5E6570),
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFE7E4DD),
    onSecondaryContainer = Color(0xFF1C1F24),
    tertiary = Color(0xFF1B7A55),
    onTertiary = Color.White,
    tertiaryContainer = Color(0xFFD3F2E4),
    onTertiaryContainer = Color(0xFF0B3D29),

    background = Color(0xFFF3F1EC),
    onBackground = Color(0xFF1C1F24),
    surface = Color.White,
    onSurface = Color(0xFF1C1F24),
    surfaceVariant = Color(0xFFF0EEE9),
    onSurfaceVariant = Color(0xFF5E6570),
    surfaceTint = Color.Transparent,
    surfaceDim = Color(0xFFE7E4DD),
    surfaceBright = Color.White,
    surfaceContainerLowest = Color.White,
    surfaceContainerLow = Color(0xFFFAF9F6),
    surfaceContainer = Color.White,
    surfaceContainerHigh = Color(0xFFF7F6F2),
    surfaceContainerHighest = Color(0xFFE7E4DD),
    inverseSurface = Color(0xFF1C1F24),
    inverseOnSurface = Color(0xFFF3F1EC),
    outline = Color(0x2B1C1F24),
    outlineVariant = Color(0x1F1C1F24),
    scrim = Color.Black,

    error = Color(0xFFC93434),
    onError = Color.White,
    errorContainer = Color(0xFFFBE3E3),
    onErrorContainer = Color(0xFF5C1111),
)

/**
 * Both colour schemes share these shapes; only the colours depend on escuro.
 */
private val Cantos = Shapes(
    extraSmall = RoundedCornerShape(14.dp),
    small = RoundedCornerShape(12.dp),
    medium = RoundedCornerShape(16.dp),
    large = RoundedCornerShape(20.dp),
    extraLarge = RoundedCornerShape(24.dp)
)

// Cores dos painéis que o esquema Material não guarda.
private val PainelEscuro = CoresPainel(
    Color(0xFF1B1E23),
    Color(0xFF262A31),
    Color(0x1CECEDEF),
    Color(0x80000000),
    Color(0x17ECEDEF),
    Color(0xFF80868F),
    Color(0x1FECEDEF),
    Grafite,
    Grafite,
    BrancoQuente,
    Ambar,
    Color(0xFF3DBE8B),
    Color(0xFFFF6B6B),
    Ambar,
)

/**
 * Arguments are positional, so each slot must mean the same role as the matching slot in
 * PainelEscuro; a reordered argument silently swaps colours in light mode only.
 */
private val PainelClaro = CoresPainel(
    Color.White,
    Color.White,
    Color(0x2E1C1F24),
    Color(0x241C1F24),
    Color(0x171C1F24),
    Color(0xFF656B74),
    Color(0x211C1F24),
    Grafite,
    Color.White,
    Color(0xFF1C1F24),
    Color(0xFF8A5300),
    Color(0xFF1B7A55),
    Color(0xFFA82828),
    Ambar,
)

/**
 * Without TemaWelvoto above it, this yields PainelEscuro. Because it is a static local, a new
 * value recomposes the whole subtree below the provider, which only happens when escuro flips.
 */
val LocalPainel = staticCompositionLocalOf { PainelEscuro }

// Uma instância da Instrument Sans variável, com o peso e a largura dados.
@OptIn(ExperimentalTextApi::class)
private fun fonte(peso: Int, largura: Float = 100f) = Font(
    resId = R.font.instrument_sans,
    weight = FontWeight(peso),
    variationSettings = FontVariation.Settings(
        FontVariation.weight(peso),
        FontVariation.width(largura)
    )
)

/**
 * Default width 100; weights 400 to 700 cover the styles that go through bloco and labelLarge.
 */
val Instrument = FontFamily(
    fonte(400),
    fonte(500),
    fonte(600),
    fonte(700),
)

/**
 * Narrower titles at width 85. Tipos asks for 650 and Bold (700) from this family, both of which
 * are exact entries here.
 */
val InstrumentTitulo = FontFamily(
    fonte(600, 85f),
    fonte(650, 85f),
    fonte(700, 85f),
)

/**
 * estiloLeitura requests weight 640, which maps to the width-75 entry; the 560 entry is used only
 * when a caller overrides the weight.
 */
val InstrumentLeitura = FontFamily(
    fonte(400, 75f),
    fonte(560, 80f),
    fonte(640, 75f),
)

/**
 * Width 80 with weights 600 to 700, between the title and reading widths.
 */
val InstrumentApertada = FontFamily(
    fonte(600, 80f),
    fonte(650, 80f),
    fonte(700, 80f),
)

// Escala da letra conforme o ecrã; 1 por omissão.
val LocalEscala = staticCompositionLocalOf { 1f }

/**
 * The Material defaults Tipos copies from. Top-level properties start up in file order, so this
 * must stay above Tipos, along with the font families it uses.
 */
private val base = Typography()

/**
 * Outside TemaWelvoto the scale is 1. At 0.82, letra(20f) gives 16.4sp.
 */
@Composable
fun letra(tamanho: Float): TextUnit = (tamanho * LocalEscala.current).sp

// A tipografia inteira acompanha a mesma escala que `letra`.
private fun TextStyle.escala(por: Float): TextStyle = copy(
    fontSize = fontSize * por,
    lineHeight = if (lineHeight.isUnspecified) lineHeight else lineHeight * por
)

/**
 * Every style is listed by hand; a style left out here would keep its unscaled size. Example at
 * 0.82: titleMedium 20sp/24sp becomes 16.4sp/19.68sp.
 */
private fun Typography.escala(por: Float): Typography = copy(
    displayLarge = displayLarge.escala(por),
    displayMedium = displayMedium.escala(por),
    displaySmall = displaySmall.escala(por),
    headlineLarge = headlineLarge.escala(por),
    headlineMedium = headlineMedium.escala(por),
    headlineSmall = headlineSmall.escala(por),
    titleLarge = titleLarge.escala(por),
    titleMedium = titleMedium.escala(por),
    titleSmall = titleSmall.escala(por),
    bodyLarge = bodyLarge.escala(por),
    bodyMedium = bodyMedium.escala(por),
    bodySmall = bodySmall.escala(por),
    labelLarge = labelLarge.escala(por),
    labelMedium = labelMedium.escala(por),
    labelSmall = labelSmall.escala(por)
)

// Fração de escala pelo menor lado do ecrã (que não muda ao rodar), em dp:
// 448dp dá 1, limitado entre 0,82 e 1,1.
fun escalaDoEcra(ladoCurtoDp: Int): Float =
    (ladoCurtoDp / 448f).coerceIn(0.82f, 1.10f)

/**
 * Swaps only the family and keeps the base style's size, weight and spacing, so call sites add
 * size overrides with copy afterwards.
 */
private fun TextStyle.bloco(): TextStyle = copy(fontFamily = Instrument)

// Números de leitura: algarismos tabulares, largura estreita e entrelinha curta.
fun estiloLeitura(tamanho: Float): TextStyle = TextStyle(
    fontFamily = InstrumentLeitura,
    fontWeight = FontWeight(640),
    fontSize = tamanho.sp,
    letterSpacing = (-0.01).em,
    fontFeatureSettings = "tnum",
    lineHeight = 0.98.em,
)

/**
 * Wraps content in the Welvoto theme; escuro is taken as given, not read from the system setting.
 */
@Composable
fun TemaWelvoto(escuro: Boolean, conteudo: @Composable () -> Unit) {
    // Reading the configuration here makes the theme recompose when the configuration changes.
    val config = LocalConfiguration.current
    // Examples: 360dp gives 0.80, clamped to 0.82; 411dp gives about 0.917; 600dp gives 1.34,
    // clamped to 1.10.
    val escala = escalaDoEcra(config.smallestScreenWidthDp)
    // Tipos itself is never changed; a scaled copy is rebuilt only when escala changes, not on
    // every recomposition.
    val tipos = remember(escala) { Tipos.escala(escala) }
    // The same escala goes to LocalEscala and the typography, so letra sizes match MaterialTheme
    // text styles.
    CompositionLocalProvider(
        LocalPainel provides if (escuro) PainelEscuro else PainelClaro,
        LocalEscala provides escala,
    ) {
        // Shapes stay fixed; only colorScheme and the scaled typography vary with the inputs.
        MaterialTheme(
            colorScheme = if (escuro) Escuro else Claro,
            shapes = Cantos,
            typography = tipos,
            content = conteudo,
        )
    }
}

/**
 * Sizes here are unscaled; TemaWelvoto multiplies them. Headline and title styles use the narrow
 * title family, while body, label and display styles use the default width. labelLarge sets
 * Instrument directly, which is the same as calling bloco.
 */
private val Tipos = Typography(
    displayLarge = base.displayLarge.bloco(),
    displayMedium = base.displayMedium.bloco(),
    displaySmall = base.displaySmall.bloco(),
    headlineLarge = base.headlineLarge.copy(
        fontWeight = FontWeight.Bold,
        fontFamily = InstrumentTitulo,
    ),
    headlineMedium = base.headlineMedium.copy(
        fontWeight = FontWeight.Bold,
        fontFamily = InstrumentTitulo,
    ),
    headlineSmall = base.headlineSmall.copy(
        fontWeight = FontWeight(650),
        fontFamily = InstrumentTitulo,
    ),
    titleLarge = base.titleLarge.copy(
        fontSize = 22.sp,
        fontWeight = FontWeight(650),
        fontFamily = InstrumentTitulo,
    ),
    titleMedium = base.titleMedium.copy(
        fontSize = 20.sp,
        fontWeight = FontWeight(650),
        fontFamily = InstrumentTitulo,
        lineHeight = 24.sp,
    ),
    titleSmall = base.titleSmall.bloco().copy(fontWeight = FontWeight.SemiBold),
    bodyLarge = base.bodyLarge.bloco().copy(fontSize = 16.sp, lineHeight = 23.sp),
    bodyMedium = base.bodyMedium.bloco().copy(fontSize = 15.sp, lineHeight = 21.sp),
    bodySmall = base.bodySmall.bloco().copy(fontSize = 14.sp, lineHeight = 19.sp),
    labelLarge = base.labelLarge.copy(
        fontSize = 15.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = Instrument,
    ),
    labelMedium = base.labelMedium.bloco(),
    labelSmall = base.labelSmall.bloco().copy(fontSize = 12.sp)
)

package com.welvoto.app.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.welvoto.app.R
import com.welvoto.app.ui.tema.ambar
import java.time.LocalDate
import java.time.format.DateTimeFormatter

// Top bar: a status-bar padded row with the app icon, an animated block for the current menu,
// today's date and a profile button.
@Composable
private fun Topo(atual: Menu, aoPerfil: () -> Unit) {
    // Some locales end short weekday names with a period, so dots are stripped. The date is read
    // only when Topo recomposes.
    val hoje = LocalDate.now().format(DateTimeFormatter.ofPattern("EEE, d/M")).replace(".", "")
    Row(
        Modifier.fillMaxWidth().statusBarsPadding().padding(start = 16.dp, top = 8.dp, end = 4.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start
    ) {
        Box(
            Modifier.size(30.dp).clip(RoundedCornerShape(7.dp)).background(ambar),
            contentAlignment = Alignment.Center
        ) { Image(painterResource(R.drawable.ic_launcher_simbolo), stringResource(R.string.app_name), Modifier.size(30.dp)) }
        Spacer(Modifier.width(10.dp))
        // Weight 1f lets this block take all leftover width, which pushes the date and profile
        // button to the right edge even with Arrangement.Start. The fade-in starts after 40 ms and
        // runs 180 ms, while the fade-out takes 100 ms, so the old menu is mostly gone before the
        // new one shows.
        AnimatedContent(targetState = atual, modifier = Modifier.weight(1f), transitionSpec = { fadeIn(tween(180, 40)) togetherWith fadeOut(tween(100)) }, label = "topo") { m ->
        }
        // One line stops the date wrapping when the weighted block squeezes the row.
        Text(hoje, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1, style = MaterialTheme.typography.bodyMedium)
        IconButton(onClick = aoPerfil) {
        }
    }
}

/*
 * Provides one composable lambda whose receiver is AnimatedVisibilityScope, so it can be used as
 * AnimatedVisibility content. It draws a jump-back control: a full-size column on the skip
 * background colour that holds an icon above a centred label.
 */
package de.renmezo.oasisplayer.oasisui.compose.vod

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import de.renmezo.oasisplayer.R

internal object ComposableSingletonsJumpControlsKt {

/**
 * Lambda 1 @ JumpControls.kt
 */
internal val `lambda-1`: @Composable (AnimatedVisibilityScope.() -> Unit) = lambda@ {
    // Children are centred vertically. Alignment.Start has little visible effect here, because
    // both children fill the column's width.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colorResource(R.color.skip_background)),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment =  Alignment.Start
    ) {
        // Color.Unspecified leaves the drawable's own colours untinted. With a null content
        // description, the icon adds no accessibility label of its own.
        Icon(
            painter = painterResource(id = R.drawable.ic_jump_back),
            contentDescription = null,
            modifier = Modifier
                .wrapContentSize()
                .fillMaxWidth(),
            tint = Color.Unspecified
        )
        // The label formats R.string.skip_seconds with the fixed argument 15L, so the number it
        // shows is always 15.
        Text(
            text = stringResource(id = R.string.skip_seconds, 15L),
            modifier = Modifier
                .fillMaxWidth(),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.primary,
            textAlign = TextAlign.Center
        )
    }
}
}

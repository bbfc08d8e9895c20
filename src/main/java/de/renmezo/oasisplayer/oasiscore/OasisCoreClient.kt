package de.renmezo.oasisplayer.oasiscore

import android.content.Context
import android.content.Intent
import android.net.Uri
import de.renmezo.oasisplayer.utils.Utils

/**
 * Create the target to open a clickthrough from javascript.
 */
fun createOpenClickthroughTarget(appContext: Context): (url: String?) -> Unit =
  { url ->
    url?.let {
      // A null url does nothing, and clickthroughs are dropped on TV devices.
      if (!Utils.isTV(appContext)) {
        // NEW_TASK is required because startActivity is called from a non-activity context.
        Intent(Intent.ACTION_VIEW, Uri.parse(it)).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
          .also { intent -> appContext.startActivity(intent) }
      }
    }
  }

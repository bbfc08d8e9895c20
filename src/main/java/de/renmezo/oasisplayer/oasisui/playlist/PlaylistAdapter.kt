/*
 * Feeds a RecyclerView with playlist entries and marks the current entry with a white border.
 * update is the only path that changes the data: it diffs the stored list and current index
 * against the new state, stores the new values, then notifies the RecyclerView. Binding reads
 * those stored fields, loads thumbnails in one MainScope shared by all holders, and reports clicks
 * to onClick with the bound position and item. Detaching cancels any thumbnail loads still
 * running.
 */
package de.renmezo.oasisplayer.oasisui.playlist

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import de.renmezo.oasisplayer.InternalOasisApi
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.databinding.PlaylistItemBinding
import de.renmezo.oasisplayer.oasisui.ImageViewUtils
import de.renmezo.oasisplayer.oasisui.UiState
import de.renmezo.oasisplayer.oasisui.formatTimeForVOD
import de.renmezo.oasisplayer.oasisui.setTextOrGone
import de.renmezo.oasisplayer.player_api.ContentResource
import de.renmezo.oasisplayer.player_api.thumbnailOrPoster
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren

@InternalOasisApi
internal class PlaylistAdapter(val onClick: (Int, ContentResource) -> Unit) : RecyclerView.Adapter<PlaylistAdapter.ViewHolder>() {
    class ViewHolder(val binding: PlaylistItemBinding) : RecyclerView.ViewHolder(binding.root)

    private val scope = MainScope()
    /**
     * Position of the current item, or null when no item is current.
     */
    private var playlistIndex: Int? = null
    private var list: List<ContentResource> = emptyList()

    fun update(state: UiState) {
        // Returns early when the index and the list, compared element by element, both match, so
        // no diff is computed.
        if (state.playlistIndex == playlistIndex && state.playlist == list) return

        val diff = DiffUtil.calculateDiff(
                DiffCallback(list, state.playlist, playlistIndex, state.playlistIndex)
        )
        // The diff is computed from the old fields first. The fields are then replaced before
        // dispatching, so item count and binds see the new list when the notifications are
        // applied.
        playlistIndex = state.playlistIndex
        list = state.playlist
        diff.dispatchUpdatesTo(this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = PlaylistItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val binding = holder.binding
        val item = list[position]
        binding.title.text = item.title
        binding.detail.text = item.subtitle
        // Without a thumbnail or poster the image is cleared, so a recycled holder does not keep
        // the previous item's picture.
        item.thumbnailOrPoster?.let {
            ImageViewUtils.fetchImage(scope, it, binding.thumbnail)
        } ?: ImageViewUtils.clearImage(binding.thumbnail)

        // The separator is added only when a duration was already written. Duration alone gives
        // just the time, age alone gives just the age text, and neither gives an empty string.
        binding.subtitle.setTextOrGone(
                buildString {
                    item.duration?.let { duration ->
                        append(duration.formatTimeForVOD())
                    }
                    item.ageRestriction?.let { ageRestriction ->
                        if (length > 0) {
                            append(" • ")
                        }
                        append(
                                binding.root.resources.getString(
                                        R.string.age_restriction_small,
                                        ageRestriction.toString()
                                )
                        )
                    }
                }
        )

        val playlistIndex = playlistIndex
        // A null index means no item is current, so every row gets the default border.
        if ((playlistIndex == null) || playlistIndex != position) {
            binding.root.setStrokeColor(ResourcesCompat.getColorStateList(
                    binding.root.resources,
                    R.color.playlist_item_border,
                    null
            ))
        } else {
            binding.root.setStrokeColor(ColorStateList.valueOf(Color.WHITE))
        }

        binding.root.setOnClickListener {
            onClick(position, item)
        }
    }

    override fun getItemCount() = list.size

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Only the pending loads are cancelled, so the scope stays usable if the adapter is attached again.
        scope.coroutineContext.cancelChildren()
    }

    /**
     * Compares the old and new list and index so that only rows whose shown data or current-state
     * marking changed are rebound.
     */
    private class DiffCallback(
            private val oldList: List<ContentResource>,
            private val newList: List<ContentResource>,
            private val oldPlaylistIndex: Int?,
            private val newPlaylistIndex: Int?
    ) : DiffUtil.Callback() {
        override fun getOldListSize() = oldList.size

        override fun getNewListSize() = newList.size

        /**
         * Every pair counts as the same item, so positions are matched in order: rows whose
         * contents differ get change notifications, and any size difference becomes inserts or
         * removals.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) = true

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Example: the index moves from 2 to 3. Position 2 was current and no longer is, and
            // position 3 became current, so both return false and rebind with new borders; other
            // rows fall through to the field comparison.
            if (oldPlaylistIndex != newPlaylistIndex) {
                // playlist index has changed

                if (
                    (oldPlaylistIndex == oldItemPosition)
                    !=
                    (newPlaylistIndex == newItemPosition)
                ) {
                    return false
                }
            }

            val old = oldList[oldItemPosition]
            val new = newList[newItemPosition]

            return old.title == new.title &&
                    old.subtitle == new.subtitle &&
                    old.thumbnailOrPoster == new.thumbnailOrPoster
        }
    }
}

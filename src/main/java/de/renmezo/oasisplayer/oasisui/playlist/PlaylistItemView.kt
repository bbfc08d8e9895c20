/*
 * A card for one playlist entry that reads two text sizes and an image ratio from styled
 * attributes when constructed. It applies them to its bound child views once inflation has
 * finished.
 */
package de.renmezo.oasisplayer.oasisui.playlist

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import com.google.android.material.card.MaterialCardView
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.databinding.PlaylistItemBinding

internal class PlaylistItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : MaterialCardView(context, attrs) {
    private var titleSize = 0f
    private var subtitleSize = 0f
    private var imageRatio = 0f
    private lateinit var binding: PlaylistItemBinding

    init {
        // Values come from the XML attributes first, then the style named by the
        // oasisPlaylistCellStyle theme attribute, then the Oasis_Widget_PlaylistCell default
        // style.
        val typedArray = context.theme.obtainStyledAttributes(attrs,
                R.styleable.PlaylistItemView,
                R.attr.oasisPlaylistCellStyle,
                R.style.Oasis_Widget_PlaylistCell
        )
        // getDimension returns pixels, so the sizes below are set in COMPLEX_UNIT_PX. Both sizes
        // fall back to 0f when no source sets them.
        titleSize = typedArray.getDimension(R.styleable.PlaylistItemView_title_text_size, 0f)
        subtitleSize = typedArray.getDimension(R.styleable.PlaylistItemView_subtitle_text_size, 0f)
        imageRatio = typedArray.getFloat(R.styleable.PlaylistItemView_image_ratio, 0.7f)
        typedArray.recycle()
    }

    /**
     * Children exist only after inflation, so the values saved in init are applied here.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        binding = PlaylistItemBinding.bind(this)
        binding.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize)
        binding.subtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitleSize)
        // The detail text uses the subtitle size.
        binding.detail.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitleSize)
        // With the default ratio of 0.7, the guideline sits at 70% of its parent.
        binding.guideline.setGuidelinePercent(imageRatio);
    }
}

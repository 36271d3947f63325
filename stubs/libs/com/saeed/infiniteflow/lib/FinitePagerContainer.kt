// Stand-in for the InfiniteFlow library's FinitePagerContainer (not served by the registries
// here): only the members this app calls. A FrameLayout holding a ViewPager2: its first child if
// that is one, else one it creates and adds.
package com.saeed.infiniteflow.lib

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

class FinitePagerContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    val viewPager: ViewPager2
        get() {
            val first = if (childCount > 0) getChildAt(0) else null
            if (first is ViewPager2) {
                return first
            }
            val created = ViewPager2(context)
            addView(
                created,
                0,
                FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
            return created
        }

    /**
     * startInset and endInset (px) let the neighbouring pages show at the sides; scaleLoss and
     * alphaLoss shrink and fade a page by that much per page away from the centre. All zero
     * leaves one full page with no overlap.
     */
    fun setOverlapSlider(startInset: Float, endInset: Float, scaleLoss: Float, alphaLoss: Float) {
        val pager = viewPager
        val list = pager.getChildAt(0) as? RecyclerView
        if (list != null) {
            list.setPadding(startInset.toInt(), list.paddingTop, endInset.toInt(), list.paddingBottom)
            list.clipToPadding = startInset == 0f && endInset == 0f
        }
        pager.setPageTransformer { page, position ->
            val distance = abs(position)
            page.scaleX = 1f - scaleLoss * distance
            page.scaleY = 1f - scaleLoss * distance
            page.alpha = 1f - alphaLoss * distance
        }
    }
}

/*
 * Pager adapter that shows a list of image URIs, one page each, when built with the
 * item_only_image_banner layout; addList swaps in the list and refreshes the pager.
 */
package brinovex.com.prime.screens.uploadscreenshot

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import java.util.ArrayList

import brinovex.com.prime.R

class BannerAdapter(var context: Context, var type: Int) : PagerAdapter() {
    lateinit var itemView: View
    var itemList: ArrayList<Uri>? = null
    /**
     * instantiateItem returns the page view itself as the key, so a page matches its key only when
     * the two are equal.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return (view == obj)
    }

    override fun getCount(): Int {
        itemList?.apply {
            if (itemList!!.size > 0)
                return itemList!!.size
            else 0
        }
        return 0
    }

    /**
     * Keeps the given list by reference, and notifyDataSetChanged makes the pager read getCount
     * again.
     */
    fun addList(itemList: ArrayList<Uri>) {
        this.itemList = itemList
        notifyDataSetChanged()
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        when (type) {
            R.layout.item_only_image_banner -> {
                itemView = LayoutInflater.from(context).inflate(type, container, false)
                itemList?.apply {
                    if (this.isNullOrEmpty()) return@apply
                    // The banner layout's root view is the image itself
                    (itemView as ImageView).setImageURI(itemList!![position])
                }
            }
        }
        // itemView is overwritten for each page built, so after this it refers only to the latest
        // page.
        container.addView(itemView)
        return itemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

}

/*
 * Feeds reward tasks to a RecyclerView as pages built from item_review_us. A caller hands a list
 * to addList, and the item count follows that list. Each bind fills a page's texts and banner, one
 * icon per recognised action-button code, and the screenshot-upload button. Tapping an icon either
 * opens a link or shares content through another app. The WhatsApp path loads the media as a
 * bitmap with Glide, writes it to the cache through getImageURI, and then sends it with
 * shareOnWhatsapp. The upload button reports back to the IAdapterClickListener the adapter was
 * built with.
 */
package brinovex.com.prime.screens.rewardzone

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.facebook.FacebookSdk

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import kotlinx.android.extensions.LayoutContainer

import brinovex.com.prime.R
import brinovex.com.prime.common.Constants
import brinovex.com.prime.interfaces.IAdapterClickListener
import brinovex.com.prime.models.RewardsRes
import brinovex.com.prime.utils.CommonUtils
import brinovex.com.prime.utils.inflate

/**
 * The context must be a RewardZoneActivity whenever a task carries a FACEBOOK button, because that
 * click casts it. The same context also serves Glide, colour lookups, FileProvider and each
 * startActivity call here.
 */
class RecyclerViewPagerAdapter(
    var context: Context,
    var iAdapterClickListener: IAdapterClickListener
) :
    RecyclerView.Adapter<RecyclerViewPagerAdapter.RecyclerViewHolder>() {

    /**
     * Null until addList runs. getItemCount treats null as zero pages, so no bind happens before
     * then.
     */
    var list: ArrayList<RewardsRes.Body>? = null

    fun addList(list: ArrayList<RewardsRes.Body>) {
        // Keeps the caller's list reference rather than a copy, so later changes to that list
        // reach the pages only after another notify call.
        this.list = list
        // Every page is redrawn, since no difference between the old and new lists is computed.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        // Inflates item_review_us through the project's inflate extension on the parent.
        val view = parent.inflate(R.layout.item_review_us)
        return RecyclerViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Null and empty both give 0, otherwise the size is returned. For example: null gives 0,
        // an empty list gives 0, and three tasks give 3.
        return if (list != null) {
            if (list!!.size > 0) {
                list!!.size
            } else {
                0
            }
        } else {
            0
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerViewHolder, pos: Int) {
        // This is reached only with a non-null list, because a null list yields zero items. If the
        // list were empty, the holder itself would be passed as the item; it fails the Body check
        // in bind, which then changes nothing.
        if (list!!.size > 0) {
            viewHolder.bind(context, list!![pos], pos)
        } else {
            viewHolder.bind(context, viewHolder, pos)
        }
    }

    /**
     * An inner class, so that click handlers can reach the adapter's shareOnWhatsapp, getImageURI
     * and iAdapterClickListener.
     */
    inner class RecyclerViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bind(context: Context, item: Any, pos: Int) {
            // Anything other than a RewardsRes.Body leaves the page exactly as it was.
            if (item is RewardsRes.Body) {
                containerView.findViewById<AppCompatTextView>(R.id.tv_task).text = item.title

                // A null or empty status shows START. The upload button further down uses a
                // different test, so the label and the button state can disagree; the worked cases
                // are at that check.
                if (!item.status.isNullOrEmpty()) {
                    containerView.findViewById<AppCompatTextView>(R.id.tv_status).text =
                        item.status
                } else {
                    containerView.findViewById<AppCompatTextView>(R.id.tv_status).text = "START"
                }

                // Banner loading is handed to CommonUtils with the task's imageURL.
                CommonUtils.setBannerImage(
                    context,
                    containerView.findViewById<AppCompatImageView>(R.id.image_cover_tasks),
                    item.imageURL
                )

                containerView.findViewById<AppCompatTextView>(R.id.tv_text).text = item.content
                // The button area shows the task's reward value rather than a fixed label.
                containerView.findViewById<AppCompatTextView>(R.id.tv_btn_text).text = item.reward

                // Codes are matched with contains and checked in the order of the branches below,
                // so only the first match counts. For example, "FACEBOOK_DEEP_LINK" shows only the
                // Facebook icon, never the deep-link row.
                // A recycled page first hides the icons an earlier task showed.
                listOf(R.id.iv_whatsapp, R.id.iv_youtube, R.id.iv_insta, R.id.iv_facebook, R.id.iv_linkedin, R.id.iv_twitter,
                    R.id.iv_playstore, R.id.layout_check_box).forEach { containerView.findViewById<View>(it).visibility = View.GONE }
                // Each button is handled on its own, so one task can show several icons. If two
                // buttons map to the same icon, the later one's click handler stays, since
                // setOnClickListener replaces the earlier one. A code matching no branch shows
                // nothing.
                if (item.actionButtons != null && !item.actionButtons.isEmpty()) {
                    for (button in item.actionButtons) {
                        when {
                            button.code.contains("WHATSAPP") -> {
                                containerView.findViewById<AppCompatImageView>(R.id.iv_whatsapp).visibility =
                                    View.VISIBLE

                                containerView.findViewById<AppCompatImageView>(R.id.iv_whatsapp)
                                    .setOnClickListener {
                                        // The media is fetched only on tap, and as a Bitmap so it
                                        // can be written to a file. If loading fails,
                                        // CustomTarget's empty failure callback runs, so nothing
                                        // is shared and no message appears.
                                        Glide.with(context)
                                            .asBitmap()
                                            .load(button.mediaURL)
                                            .into(object : CustomTarget<Bitmap>() {
                                                // No view holds this bitmap, so there is nothing to
                                                // release when Glide clears the request.
                                                override fun onLoadCleared(placeholder: Drawable?) {}

                                                override fun onResourceReady(
                                                    resource: Bitmap,
                                                    transition: Transition<in Bitmap>?
                                                ) {
                                                    // getImageURI returns null if writing the file
                                                    // fails. In that case WhatsApp still receives the
                                                    // text, with a null stream extra.
                                                    shareOnWhatsapp(
                                                        context,
                                                        button.text,
                                                        getImageURI(resource)
                                                    )
                                                }
                                            })
                                    }
                            }

                            button.code.contains("YOUTUBE") -> {
                                containerView.findViewById<AppCompatImageView>(R.id.iv_youtube).visibility =
                                    View.VISIBLE
                                containerView.findViewById<AppCompatImageView>(R.id.iv_youtube)
                                    .setOnClickListener {
                                        // Opens the task's url in whichever app handles it. The
                                        // Instagram, Play Store and deep-link branches use this
                                        // same plain view intent.
                                        context.startActivity(
                                            Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse(button.url)
                                            )
                                        )
                                    }
                            }

                            button.code.contains("INSTAGRAM") -> {
                                containerView.findViewById<AppCompatImageView>(R.id.iv_insta).visibility =
                                    View.VISIBLE
                                containerView.findViewById<AppCompatImageView>(R.id.iv_insta)
                                    .setOnClickListener {
                                        context.startActivity(
                                            Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse(button.url)
                                            )
                                        )
                                    }
                            }

                            button.code.contains("FACEBOOK") -> {
                                containerView.findViewById<AppCompatImageView>(R.id.iv_facebook).visibility =
                                    View.VISIBLE
                                // The cast requires the adapter's context to be
                                // RewardZoneActivity. shareFBContent receives the button's text
                                // and media URL unchanged.
                                containerView.findViewById<AppCompatImageView>(R.id.iv_facebook)
                                    .setOnClickListener {
                                        (context as RewardZoneActivity).shareFBContent(
                                            button.text,
                                            button.mediaURL
                                        )
                                    }
                            }

                            button.code.contains("LINKEDIN") -> {
                                containerView.findViewById<AppCompatImageView>(R.id.iv_linkedin).visibility =
                                    View.VISIBLE
                                containerView.findViewById<AppCompatImageView>(R.id.iv_linkedin)
                                    .setOnClickListener {
                                        // Without text there is nothing to post, so the url is
                                        // opened instead. With text, a send intent aimed at the
                                        // LinkedIn app carries the text, then a blank line and a
                                        // fixed hashtag, with mediaURL parsed as the stream. For
                                        // example, "Join us" becomes "Join us", two newlines, then
                                        // the hashtag.
                                        if (button.text.isNullOrEmpty()) {
                                            context.startActivity(
                                                Intent(
                                                    Intent.ACTION_VIEW,
                                                    Uri.parse(button.url)
                                                )
                                            )
                                        } else {
                                            val intent = Intent()
                                            intent.setPackage("com.linkedin.android")
                                            intent.action = Intent.ACTION_SEND
                                            intent.putExtra(
                                                Intent.EXTRA_TEXT,
                                                "${button.text}\n\n#DrinkPrime"
                                            )
                                            intent.putExtra(
                                                Intent.EXTRA_STREAM,
                                                Uri.parse(button.mediaURL)
                                            )
                                            // The type is left fully open, so the intent declares
                                            // the stream as neither an image nor text.
                                            intent.type = "*/*"
                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                                            // The package is fixed, so a missing LinkedIn app
                                            // makes startActivity throw ActivityNotFoundException.
                                            // The catch then opens the url in a viewer instead.
                                            try {
                                                context.startActivity(intent)
                                            } catch (e: ActivityNotFoundException) {
                                                context.startActivity(
                                                    Intent(
                                                        Intent.ACTION_VIEW,
                                                        Uri.parse(button.url)
                                                    )
                                                )
                                            }
                                        }
                                    }
                            }

                            button.code.contains("TWITTER") -> {
                                containerView.findViewById<AppCompatImageView>(R.id.iv_twitter).visibility =
                                    View.VISIBLE
                                containerView.findViewById<AppCompatImageView>(R.id.iv_twitter)
                                    .setOnClickListener {
                                        // Same flow as the LinkedIn branch, aimed at the Twitter
                                        // app package, with the same url fallback when the text is
                                        // empty or the app is missing.
                                        if (button.text.isNullOrEmpty()) {
                                            context.startActivity(
                                                Intent(
                                                    Intent.ACTION_VIEW,
                                                    Uri.parse(button.url)
                                                )
                                            )
                                        } else {
                                            val intent = Intent()
                                            intent.setPackage("com.twitter.android")
                                            intent.action = Intent.ACTION_SEND
                                            intent.putExtra(
                                                Intent.EXTRA_TEXT,
                                                "${button.text}\n\n#DrinkPrime"
                                            )
                                            intent.putExtra(
                                                Intent.EXTRA_STREAM,
                                                Uri.parse(button.mediaURL)
                                            )
                                            intent.type = "*/*"
                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                                            try {
                                                context.startActivity(intent)
                                            } catch (e: ActivityNotFoundException) {
                                                context.startActivity(
                                                    Intent(
                                                        Intent.ACTION_VIEW,
                                                        Uri.parse(button.url)
                                                    )
                                                )
                                            }
                                        }
                                    }
                            }

                            button.code.contains("PLAY_STORE") -> {
                                containerView.findViewById<AppCompatImageView>(R.id.iv_playstore).visibility =
                                    View.VISIBLE
                                containerView.findViewById<AppCompatImageView>(R.id.iv_playstore)
                                    .setOnClickListener {
                                        context.startActivity(
                                            Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse(button.url)
                                            )
                                        )
                                    }
                            }

                            // Deep links appear as an underlined text row inside layout_check_box
                            // rather than as an icon.
                            button.code.contains("DEEP_LINK") -> {
                                containerView.findViewById<LinearLayoutCompat>(R.id.layout_check_box).visibility =
                                    View.VISIBLE
                                // OR-ing the underline flag keeps the other paint flags, and
                                // applying it again on a recycled page changes nothing.
                                containerView.findViewById<AppCompatTextView>(R.id.checkBoxView).paintFlags =
                                    containerView.findViewById<AppCompatTextView>(R.id.checkBoxView).paintFlags or Paint.UNDERLINE_TEXT_FLAG

                                containerView.findViewById<AppCompatTextView>(R.id.checkBoxView)
                                    .setOnClickListener {
                                        context.startActivity(
                                            Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse(button.url)
                                            )
                                        )
                                    }
                            }
                        }
                    }
                }

                // The button is enabled only when status is null or exactly NEW. For example: null
                // shows the START label and is enabled; "NEW" is enabled; "" shows START but is
                // disabled, since an empty string is neither null nor NEW; any other value is
                // disabled, with the hint colour and the disabled background.
                if (item.status!=null && item.status!="NEW") {
                    containerView.findViewById<AppCompatTextView>(R.id.btn_upload_screenshot).isEnabled =
                        false
                    containerView.findViewById<AppCompatTextView>(R.id.btn_upload_screenshot)
                        .setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.hint_text_color
                            )
                        )
                    containerView.findViewById<AppCompatTextView>(R.id.btn_upload_screenshot)
                        .setBackgroundResource(
                            R.drawable.bg_upload_screenshot_disabled
                        )
                } else {
                    // Restores the enabled background when a recycled page moves to a task that is
                    // null or NEW.
                    containerView.findViewById<AppCompatTextView>(R.id.btn_upload_screenshot).isEnabled =
                        true
                    containerView.findViewById<AppCompatTextView>(R.id.btn_upload_screenshot)
                        .setBackgroundResource(
                            R.drawable.bg_upload_screenshot
                        )
                }

                // The listener is set in both cases, but Android does not send clicks to a
                // disabled view. So the callback only fires for tasks whose status is null or NEW.
                containerView.findViewById<AppCompatTextView>(R.id.btn_upload_screenshot)
                    .setOnClickListener {
                        // Hands the task, its position and the page view to the listener, tagged
                        // with Constants.UPLOAD_SCREENSHOT.
                        iAdapterClickListener.adapterOnclick(
                            item,
                            pos,
                            itemView,
                            Constants.UPLOAD_SCREENSHOT
                        )

                    }
            }
        }
    }

    /**
     * Sends text and an image stream straight to the WhatsApp app. The action string has the same
     * value as Intent.ACTION_SEND.
     */
    fun shareOnWhatsapp(context: Context, text: String?, uri: Uri?) {
        val intent = Intent()
        intent.action = "android.intent.action.SEND"
        intent.setPackage("com.whatsapp")
        intent.putExtra(Intent.EXTRA_TEXT, text)
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        intent.type = "image/*"
        // The read grant lets WhatsApp open the FileProvider URI produced by getImageURI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        // Any exception, including ActivityNotFoundException when the app is absent, ends in a
        // short toast rather than a crash.
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(context, "WhatsApp have not been installed.", Toast.LENGTH_SHORT).show()
        }
    }

    // Writes the bitmap into the cache folder and returns a shareable content URI for it
    internal fun getImageURI(image: Bitmap): Uri? {
        // Files go under an images subfolder of the Facebook SDK's cache directory. That subfolder
        // must be covered by the FileProvider's path configuration, or getUriForFile rejects the
        // file.
        val imageFolder = File(FacebookSdk.getCacheDir(), "images")
        var uri: Uri? = null

        try {
            // mkdirs returns false when the folder already exists. The result is not checked, so
            // repeated shares proceed normally.
            imageFolder.mkdirs()
            // A fixed name means each share overwrites the previous image file.
            val imageFile = File(imageFolder, "shared_image.png")
            val outputStream = FileOutputStream(imageFile)
            // PNG is lossless, so the quality value 90 is ignored.
            image.compress(Bitmap.CompressFormat.PNG, 90, outputStream)
            outputStream.flush()
            outputStream.close()
            // The authority is the package name plus ".provider" and has to match a FileProvider
            // declared for the app.
            uri = FileProvider.getUriForFile(context, context.packageName+".provider", imageFile)
        } catch (e: IOException) {
            Log.d("TAG", "IOException while trying to write file for sharing: " + e.message)
        }
        // Null when an IOException occurred while writing, after the message has been logged.
        return uri
    }
}

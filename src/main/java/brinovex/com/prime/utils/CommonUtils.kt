/*
 * Collects helpers shared across screens: currency and symbol prefixes built from string
 * resources, a SHA-256 request hash, Glide image loading with different caching choices, and
 * location permission and provider checks. Session values such as tokens, bot version, ticket type
 * and time type are written and read through SessionManager's static put and get, with an empty
 * string as the read default. The two progress dialog builders return an unshown dialog for the
 * caller to show, while the GPS prompt, logout confirmation and date picker show themselves. The
 * date picker keeps its listener in a companion field, so only the most recent caller is notified.
 */
package brinovex.com.prime.utils

import android.Manifest
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.LocationManager
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.moe.pushlibrary.MoEHelper
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Calendar
import brinovex.com.prime.R
import brinovex.com.prime.interfaces.SelectedDateListener
import brinovex.com.prime.screens.SessionManager

class CommonUtils {

    companion object {

        /**
         * Each prefix helper puts a localized string resource directly in front of the given text
         * with no separator, so a price of 99 becomes the rupee resource followed by 99.
         */
        fun getRupeesSymbol(context: Context, price: String): String = context.getString(R.string.rssymbol) + price
        fun getRupeesText(context: Context, price: String): String = context.getString(R.string.rs) + price
        fun getDotSymbol(context: Context, litres: String): String = context.getString(R.string.dot) + litres
        fun getCopyRightSymbol(context: Context, text: String): String = context.getString(R.string.copyright) + text


        // SHA-256 over the pipe-joined fields, returned as upper-case hex
        @Throws(NoSuchAlgorithmException::class)
        fun calculateHash(clientCode: String, requestId: String, apiKey: String, salt: String): String {
            val sha256 = MessageDigest.getInstance("SHA-256")
            // Field order and the pipe separator are part of the hashed input, so swapping two
            // fields gives a different digest; fields a, b, c, d become a|b|c|d.
            val hashInput = "$clientCode|$requestId|$apiKey|$salt"
            // Kotlin's toByteArray encodes as UTF-8, and a SHA-256 digest is always 32 bytes, so
            // the hex result is always 64 characters.
            val hashBytes = sha256.digest(hashInput.toByteArray())
            return bytesToHex(hashBytes)
        }

        /**
         * Writes two characters per byte into a preallocated array, high nibble first; an empty
         * array yields an empty string.
         */
        fun bytesToHex(bytes: ByteArray): String {
            val hexChars = CharArray(bytes.size * 2)
            for (j in bytes.indices) {
                // Masking with 0xFF undoes sign extension: byte -1 becomes 255, whose high nibble
                // 15 and low nibble 15 both map to F, giving FF.
                val v = bytes[j].toInt() and 0xFF
                hexChars[j * 2] = HEX_ARRAY[v ushr 4]
                hexChars[j * 2 + 1] = HEX_ARRAY[v and 0x0F]
            }
            return String(hexChars)
        }

        /**
         * Each index equals the nibble value it stands for, so the characters must stay in this
         * order.
         */
        private val HEX_ARRAY = "0123456789ABCDEF".toCharArray()

        /**
         * Plays the bundled coin animation, caches it on disk and cross-fades it in.
         */
        fun setGIF(mContext: Context, imageView: ImageView) {
            Glide.with(mContext)
                .asGif()
                .load(R.drawable.anim_coin)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView)
        }

        fun setImage(mContext: Context, imageView: ImageView, photo: String?) {
            Glide.with(mContext).load(photo).into(imageView)
        }

        fun setBannerImage(mContext: Context, imageView: ImageView, photo: String?) {
            // Shows the referral background drawable as a thumbnail while the banner loads, and
            // skips the memory and disk caches so each call fetches the URL again.
            Glide.with(mContext).load(photo).
                thumbnail(Glide.with(mContext).load(R.drawable.bg_reeferral_blue)).apply(
                RequestOptions
                    .centerInsideTransform()
                    .dontAnimate()
            )
                .apply(RequestOptions.skipMemoryCacheOf(true))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .into(imageView)
        }

        fun setChoiceImage(mContext: Context, imageView: ImageView, photo: String?) {
            // Bypasses the caches the same way as the banner, but with no placeholder or
            // transform.
            Glide.with(mContext).load(photo)
                .apply(RequestOptions.skipMemoryCacheOf(true))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .into(imageView)
        }


        /**
         * The not-null assertion makes a null argument throw NullPointerException before anything
         * is stored, as in the other save helpers.
         */
        fun saveBotVer(botVer: String?) = SessionManager.put(SessionManager.BOT_VER, botVer!!)
        /**
         * Returns an empty string when nothing was saved; the cast expects the stored value to be
         * a String.
         */
        fun getBotVer(): String = SessionManager.get(
            SessionManager.BOT_VER,
            ""
        ) as String


        fun saveDeviceToken(token: String?) = SessionManager.put(SessionManager.PREF_DEVICE_TOKEN, token!!)
        fun getDeviceToken(): String = SessionManager.get(SessionManager.PREF_DEVICE_TOKEN, "") as String


        /**
         * The result comes back through the activity's permission callback tagged with requestId.
         */
        fun requestAccessFineLocationPermission(activity: AppCompatActivity, requestId: Int) {
            ActivityCompat.requestPermissions(activity,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), requestId)
        }

        fun isAccessFineLocationGranted(context: Context): Boolean {
            return ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        }

        fun isLocationEnabled(context: Context): Boolean {
            val locationManager: LocationManager = context.getSystemService(
                Context.LOCATION_SERVICE) as LocationManager

            // Either provider counts, so a device with only network location turned on is treated
            // as enabled.
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        }


        fun showGPSNotEnabledDialog(context: Context) {
            // It cannot be cancelled and has only a positive button, so the user can leave it only
            // by opening the system location settings.
            AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(context.getString(R.string.enable_gps))
                .setMessage(context.getString(R.string.required_for_this_app))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.enable_now)) { _, _ ->
                    context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                }
                .show()
        }

        fun saveTicketType(ticketType: String?) = SessionManager.put(SessionManager.TICKET_TYPE, ticketType!!)
        fun saveTimeType(timeType: String?) = SessionManager.put(SessionManager.TIME_TYPE, timeType!!)
        fun getTicketType(): String = SessionManager.get(SessionManager.TICKET_TYPE, "") as String
        fun getTimeType(): String = SessionManager.get(SessionManager.TIME_TYPE, "") as String


        /**
         * The caller must show and dismiss it; back presses and outside touches are ignored.
         */
        fun progressDialog(context: Context): Dialog {
            val dialog = Dialog(context)
            dialog.setContentView(LayoutInflater.from(context).inflate(R.layout.progress_dialog, null))
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)

            // A transparent window background leaves only the inflated layout visible.
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            return dialog
        }

        fun customProgressDialog(context: Context, text: String? = null): Dialog {
            val dialog = Dialog(context)
            dialog.setContentView(LayoutInflater.from(context).inflate(R.layout.content_progress_dialog, null))

            val loading_text = dialog.findViewById<TextView>(R.id.loading_text)
            loading_text.text = text.toString()

            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            return dialog
        }



        /**
         * These getters return an empty string when no value is stored, and the savers throw on
         * null through the not-null assertion.
         */
        fun getLoginToken(): String = SessionManager.get(SessionManager.TOKEN, "") as String
        fun saveLoginToken(string : String?) = SessionManager.put(SessionManager.TOKEN, string!!)
        fun getRefreshToken(): String = SessionManager.get(SessionManager.REFRESH_TOKEN, "") as String
        fun saveRefreshToken(string : String?) = SessionManager.put(SessionManager.REFRESH_TOKEN, string!!)
        /**
         * The customer id is read from the KEY_PHNO entry.
         */
        fun getCustomerId(): String = SessionManager.get(SessionManager.KEY_PHNO, "") as String

        /**
         * Shows the dialog at once and returns; the logout work runs only when the confirm view is
         * tapped.
         */
        fun logOut(context: Context) {
            val dialog = Dialog(context, R.style.CustomDialogThemeLightBg)
            dialog.setContentView(R.layout.dialog_logout)
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()

            val session = SessionManager(context)
            val dialog_yes = dialog.findViewById<TextView>(R.id.tv_confirm)
            val dialogTitle = dialog.findViewById<TextView>(R.id.dialog_title)
            val dialog_no = dialog.findViewById<TextView>(R.id.tv_cancel)

            // INVISIBLE rather than GONE keeps the cancel view's space in the layout, so the
            // confirm view does not shift.
            dialog_no!!.visibility = View.INVISIBLE

            dialog_yes.text = context.getString(R.string.logout)
            dialogTitle.text = context.getString(R.string.logout_message)

            dialog_yes.setOnClickListener {
                // Clears SessionManager state, then the push library's user, then every entry in
                // the named shared preferences file, and finally closes the dialog; nothing
                // navigates afterwards.
                session.logoutUser()
                MoEHelper.getInstance(context).logoutUser()
                val sp = context.getSharedPreferences("DrinkPrime", Context.MODE_PRIVATE)
                val editor = sp.edit()
                editor.clear()
                editor.apply()
                dialog.dismiss()
            }
        }

        /**
         * This is a static companion field, so a newer showDatePicker call replaces the listener
         * that any open picker reports to, and the last listener stays referenced after its dialog
         * closes.
         */
        private var dateListener: SelectedDateListener? = null

        fun showDatePicker(
            context: Context,
            listener: SelectedDateListener,
        ) {
            dateListener = listener

            // One Calendar instance supplies both the preselected current date and the upper
            // limit.
            val calendar = Calendar.getInstance()

            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH)
            val day = calendar.get(Calendar.DAY_OF_MONTH)

            val datePickerDialog =
                DatePickerDialog(context, R.style.MyDatePickerDialogTheme,
                    { view, year2, month2, dayOfMonth ->
                        dateListener!!.setSelectedDate("$dayOfMonth/${month2.plus(1)}/$year2")
                    }, year, month, day)
            // Setting maxDate to the current moment blocks picking any future day.
            datePickerDialog.datePicker.maxDate = calendar.timeInMillis
            datePickerDialog.show()
        }


    }
}

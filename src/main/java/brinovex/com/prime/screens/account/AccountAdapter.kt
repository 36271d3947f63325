/*
 * Shows the account menu as a RecyclerView list, one row per label in the model's data list, and
 * gives each row a click action chosen by its label. onCreateViewHolder inflates a row and
 * onBindViewHolder hands that row's label, the adapter's stored context and the position to
 * AccountViewHolder.bind. bind compares the label's string form with the menu constants, sets the
 * row text, and attaches a listener. Each listener records a tracking event and then opens a
 * screen, the Flyy wallet, or a logout confirmation dialog.
 */
package brinovex.com.prime.screens.account

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.moe.pushlibrary.MoEHelper
import theflyy.com.flyy.Flyy
import brinovex.com.prime.R
import brinovex.com.prime.common.BaseViewholder
import brinovex.com.prime.common.Constants
import brinovex.com.prime.eventTracking.EventTracker
import brinovex.com.prime.models.input.AccountModel
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.bookservice.BookServiceActivity
import brinovex.com.prime.screens.devicelist.DeviceLIstActivity
import brinovex.com.prime.screens.donatewater.DonateWaterActivity
import brinovex.com.prime.screens.myrecharges.MyRecharges
import brinovex.com.prime.screens.orderpid.RegisterActivity
import brinovex.com.prime.screens.privacypolicy.PrivacyPolicyActivity
import brinovex.com.prime.screens.rewardzone.RewardZoneActivity
import brinovex.com.prime.screens.terms_of_service.TermsOfServiceActivity

/**
 * mCtx is the context passed to every bind, so it is the context that starts activities and builds
 * dialogs. accountList.data must be non-null before the RecyclerView asks for rows.
 */
class AccountAdapter(
    var mCtx: Context,
    private val accountList: AccountModel

) :RecyclerView.Adapter<BaseViewholder>() {
    override fun getItemCount(): Int {
        // The !! throws NullPointerException when data is null. A list of 4 labels gives 4 rows.
        return accountList.data!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewholder {
        // attachToRoot is false because the RecyclerView adds the row view itself. The parent is
        // still passed so the row's layout params are resolved against it.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.items_account, parent, false)
        return AccountViewHolder(view)
    }

    override fun onBindViewHolder(holder: BaseViewholder, position: Int) {
        // The adapter's mCtx is passed here, not the row view's own context.
        holder.bind(accountList.data!![position], mCtx, position)

    }

    /**
     * This is a nested class, not an inner one, so it holds no reference to the adapter. It
     * receives the context on every bind call.
     */
    class AccountViewHolder(view:View): BaseViewholder(view){

        override fun bind(item: Any, context: Context, position: Int) {
            val eventTracker : EventTracker = EventTracker.getInstance();
            val tvAccount: AppCompatTextView = itemView.findViewById(R.id.tvAccountMenu)
            // The session is assigned only in the MY_REWARDS click and the LOGOUT bind. Reading it
            // on any other path throws UninitializedPropertyAccessException.
            lateinit var session: SessionManager
            // The match is exact string equality on item.toString(). There is no else branch, so a
            // label matching no constant leaves the row's text and click listener as they already
            // were.
            when (item.toString()) {

                Constants.MY_RECHARGES -> {
                    tvAccount.text = Constants.MY_RECHARGES
                    itemView.setOnClickListener {
                        eventTracker.trackEvent("a_account_myrecharges_clicked")
                        context.startActivity(Intent(context, MyRecharges::class.java))
                    }
                }
                Constants.MY_REWARDS -> {
                    tvAccount.text = Constants.MY_REWARDS

                    itemView.setOnClickListener {
                        eventTracker.trackEvent("a_account_wallet_clicked")
                        // A new SessionManager is created on each click, and the name it returns
                        // is given to Flyy before the wallet opens.
                        session = SessionManager(context)
                        Flyy.setUsername(session.getName())
                        Flyy.navigateToWalletActivity(context);

                    }
                }
                Constants.DONATE_WATER -> {
                    tvAccount.text = Constants.DONATE_WATER
                    itemView.setOnClickListener {
                        eventTracker.trackEvent("a_account_donatewater_clicked")
                        context.startActivity(Intent(context, DonateWaterActivity::class.java))
                    }
                }
                Constants.REVIEW_US -> {
                    tvAccount.text = Constants.REVIEW_US
                    itemView.setOnClickListener {
                        eventTracker.trackEvent("a_account_rewardzone_clicked")
                        context.startActivity(Intent(context, RewardZoneActivity::class.java))
                    }
                }
                Constants.SERVICE_DUE -> {
                    tvAccount.text = Constants.SERVICE_DUE

                    itemView.setOnClickListener {
                        eventTracker.trackEvent("a_account_bookfreeservice_clicked")
                        context.startActivity(Intent(context, BookServiceActivity::class.java))

                    }
                }
                Constants.REQUEST_NEW_PURIFIER -> {
                    tvAccount.text = Constants.REQUEST_NEW_PURIFIER
                    itemView.setOnClickListener {
                        eventTracker.trackEvent("a_account_requestnewprime_clicked")
                        context.startActivity(Intent(context, RegisterActivity::class.java))
                    }
                }
                Constants.CHANGE_PRIME -> {
                    tvAccount.text = Constants.CHANGE_PRIME
                    itemView.setOnClickListener {
                        eventTracker.trackEvent("a_account_changeprime_clicked")
                        // This adds the string extra "source" with the value "Account" to the
                        // intent for the started activity.
                        context.startActivity(Intent(context, DeviceLIstActivity::class.java).putExtra("source","Account"))
                    }
                }
                Constants.TERMS_OF_SERVICE -> {
                    tvAccount.text = Constants.TERMS_OF_SERVICE
                    itemView.setOnClickListener {
                        eventTracker.trackEvent("a_account_termsofservice_clicked")
                        context.startActivity(Intent(context, TermsOfServiceActivity::class.java))
                    }
                }
                Constants.PRIVACY_POLICY -> {
                    tvAccount.text = Constants.PRIVACY_POLICY
                    itemView.setOnClickListener {
                        eventTracker.trackEvent("a_account_privacypolicy_clicked")
                        context.startActivity(Intent(context, PrivacyPolicyActivity::class.java))
                    }
                }
                Constants.LOGOUT -> {
                    tvAccount.text = Constants.LOGOUT
                    // The session is assigned at bind time, so the confirm listener below captures
                    // an initialized value.
                    session = SessionManager(context)
                    itemView.setOnClickListener {
                        eventTracker.trackEvent("a_account_logout_clicked")

                        // Each tap on the logout row builds and shows a new dialog.
                        val dialog = Dialog(context, R.style.CustomDialogThemeLightBg)
                        dialog.setContentView(R.layout.dialog_logout)
                        // Because the dialog is cancelable, back press or an outside tap closes it
                        // without logging out, just as Cancel does.
                        dialog.setCancelable(true)
                        dialog.show()

                        // findViewById is called only after setContentView and show. Before that
                        // the dialog has no views to find.
                        val tvConfirm: TextView =dialog.findViewById(R.id.tv_confirm)
                        tvConfirm.setOnClickListener {
                            // The logout clears local session state first, then logs the user out
                            // of MoEngage. After that it empties every key in the private
                            // preferences file, using apply, which writes in the background. Last
                            // it closes the dialog. Both logouts use the bind-time context.
                            session.logoutUser()
                            MoEHelper.getInstance(context).logoutUser()
                            (context.getSharedPreferences("DrinkPrime", Context.MODE_PRIVATE).edit()).clear().apply()

                            dialog.dismiss()
                        }

                        val tvCancel: TextView =dialog.findViewById(R.id.tv_cancel)
                        tvCancel.setOnClickListener {
                            // Cancel only closes the dialog and leaves all session data in place.
                            dialog.dismiss()
                        }


                    }

                }
            }
        }
    }
}

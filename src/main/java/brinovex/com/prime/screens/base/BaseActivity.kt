/*
 * Hosts the shared toolbar and bottom navigation bar, and screens built on it get their own
 * content in the frame this class sets up. onCreate inflates the base layout, prepares the
 * EventTracker singleton, then wires the toolbar as action bar and makes this class the bottom
 * bar's listener. Screens then call showBottomNavigation, showBack or setTitle to adjust that
 * chrome. A tab tap logs an event (except Home) and opens the tab's screen only if it is not
 * already the current one, with no transition animation.
 */
package brinovex.com.prime.screens.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import brinovex.com.prime.R
import brinovex.com.prime.customviews.BottomNavigationViewHelper
import brinovex.com.prime.eventTracking.EventTracker
import brinovex.com.prime.screens.account.AccountActivity
import brinovex.com.prime.screens.dashboard.DashBoardActivity
import brinovex.com.prime.screens.recharge.Recharge
import brinovex.com.prime.screens.referafriend.ReferAFriendActivity
import brinovex.com.prime.screens.support.SupportActivity
import brinovex.com.prime.utils.AppController

open class BaseActivity : AppCompatActivity(), BottomNavigationView.OnNavigationItemSelectedListener {


    /*
     Toolbar related
      */
    var toolbar: Toolbar? = null
    var appbar: AppBarLayout? = null
    /**
     * Stays null until onCreate; every tracking call below checks it first.
     */
    private  var eventTracker : EventTracker ?=null
    /**
     * Set to this activity in initialize; reading it before onCreate has run throws.
     */
    lateinit var context: Context
    /*
   on activity Created
   */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        // The tracker must be initialized with the application context before instance is read on
        // the next line.
        EventTracker.initialize(applicationContext)
        eventTracker = EventTracker.instance
        initialize()

    }

    /*
     * method to initialize views
     * */
    private fun initialize() {
        /*
        *Context
        * */
        context = this
        /*
           Toolbar
         */
        appbar = findViewById(R.id.appbar)
        // setSupportActionBar at the end of initialize needs this view, so the lookup must come
        // first.
        toolbar = findViewById(R.id.toolbar)

        /*
        disable the shift mode of the bottom navigation
         */
        BottomNavigationViewHelper.removeShiftMode(findViewById(R.id.bottom_navigation))
         /*
     Bottom Navigation
     */
        findViewById<BottomNavigationView>(R.id.bottom_navigation).setOnNavigationItemSelectedListener(this)
        // A null tint list makes the icons draw in their own drawable colors instead of a shared
        // tint.
        findViewById<BottomNavigationView>(R.id.bottom_navigation).itemIconTintList = null

        //to set the title
        setSupportActionBar(toolbar)
        // Assigning title goes through the platform setTitle(CharSequence), not the String
        // overload below, so menu_toolbar_title is not touched here.
        title= getString(R.string.app_name)
    }







    fun showBottomNavigation() {
        findViewById<BottomNavigationView>(R.id.bottom_navigation).visibility = View.VISIBLE
    }


    /**
     * Turns the screen into a child screen: back arrow on, bottom bar removed from layout.
     */
    fun showBack(){
        // Relies on setSupportActionBar from onCreate; calling this before onCreate has run throws
        // on the !!.
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(true)
        findViewById<BottomNavigationView>(R.id.bottom_navigation).visibility = View.GONE

    }


    fun setTitle(title: String?) {
        // A null or empty title hides the custom title view rather than showing it blank; for
        // example setTitle("") sets it to GONE and setTitle("Recharge") shows that text.
        if(title!=null && !TextUtils.isEmpty(title) && title.isNotEmpty()){
            findViewById<AppCompatTextView>(R.id.menu_toolbar_title).setVisibility(View.VISIBLE)
            (findViewById<AppCompatTextView>(R.id.menu_toolbar_title)).text = title
        }else{
            findViewById<AppCompatTextView>(R.id.menu_toolbar_title).setVisibility(View.GONE)

        }



    }


    /**
     * Each branch follows the same order: log the tap, start the target screen if it is not
     * current, then turn off the transition.
     */
    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.action_offers -> {
                if(eventTracker!=null)
                {
                    eventTracker!!.trackEvent("a_footer_refer_earn_clicked")
                }
                // AppController.currentActivityName holds the current screen's simple class name; a
                // matching tab does not open a second copy of the same screen.
                if (!AppController.currentActivityName.contentEquals(ReferAFriendActivity::class.java.simpleName))
                    startActivity(Intent(this, ReferAFriendActivity::class.java))
                // Runs outside the if, so it applies whether or not a screen was started.
                overridePendingTransition(0, 0)
            }
            R.id.action_settings -> {
                if(eventTracker!=null)
                {
                    eventTracker!!.trackEvent("a_footer_account_clicked")
                }
                if (!AppController.currentActivityName.contentEquals(AccountActivity::class.java.simpleName))
                    startActivity(Intent(this, AccountActivity::class.java))
                overridePendingTransition(0, 0)
            }

            R.id.action_recharge -> {
                if(eventTracker!=null)
                {
                    eventTracker!!.trackEvent("a_footer_recharge_clicked")
                }
                if (!AppController.currentActivityName.contentEquals(Recharge::class.java.simpleName))
                    startActivity(Intent(this, Recharge::class.java))
                overridePendingTransition(0, 0)
            }
            R.id.action_support -> {
                if(eventTracker!=null)
                {
                    eventTracker!!.trackEvent("a_footer_helpdesk_clicked")
                }
                if (!AppController.currentActivityName.contentEquals(SupportActivity::class.java.simpleName))
                    startActivity(Intent(this, SupportActivity::class.java))
                overridePendingTransition(0, 0)
            }
             // Home logs no event, unlike the other four tabs.
             R.id.action_home -> {
                 if (!AppController.currentActivityName.contentEquals(DashBoardActivity::class.java.simpleName))
                     startActivity(Intent(this, DashBoardActivity::class.java))
                 overridePendingTransition(0, 0)
             }
        }

        // Returning true for every item, even unmatched ones, tells the bar to mark the tapped
        // item as selected.
        return true
    }

}

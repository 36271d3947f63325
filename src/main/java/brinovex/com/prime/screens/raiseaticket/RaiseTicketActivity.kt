/*
 * Shows an expandable list of ticket categories and opens the next screen for the chosen issue.
 * getRecyclerData turns each entry of issues_list into a group. Groups whose title matches one of
 * three strings get a child list from the matching string array. The listeners then keep at most
 * one group open and launch ReportIssueActivity or RaiseTicketSubItemActivity with an "issue"
 * extra. The click listeners index list by group position, so list must be filled, in the same
 * order given to the adapter, before they fire.
 */
package brinovex.com.prime.screens.raiseaticket

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ExpandableListView
import android.widget.LinearLayout

import kotlinx.android.synthetic.main.activity_raise_ticket.*

import brinovex.com.prime.R
import brinovex.com.prime.models.input.RaiseTicketModel
import brinovex.com.prime.screens.base.BaseActivity
import brinovex.com.prime.screens.raiseaticket.adapter.RaiseATicketAdapter
import brinovex.com.prime.screens.report.ReportIssueActivity

class RaiseTicketActivity : BaseActivity() {
    lateinit var mContext: Context
    /**
     * Filled in getRecyclerData and read by position in the click listeners, so its order must
     * match the adapter's groups.
     */
    lateinit var list: ArrayList<RaiseTicketModel>
    lateinit var adapter: RaiseATicketAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflates this screen into the fragment_layout container provided by the base activity's
        // layout.
        layoutInflater.inflate(R.layout.activity_raise_ticket, findViewById<LinearLayout>(R.id.fragment_layout))
        showBack()
        setTitle("Raise A Ticket")
        init()
    }

    private fun init() {
        // Must be set before getRecyclerData, which resolves strings through mContext.
        mContext = this
        getRecyclerData()
    }

    private fun getRecyclerData() {
        list = ArrayList()
        val issueArr =
            context.resources.getStringArray(R.array.issues_list)
        val purifierIssues =
            context.resources.getStringArray(R.array.purifier_issues)
        val subscriptionPayments =
            context.resources.getStringArray(R.array.subscription_payments)
        val relocate =
            context.resources.getStringArray(R.array.relocation_uninstallation)
        // Each issues_list entry becomes one group, in array order. A title matching none of the
        // three strings leaves subItemList unassigned.
        for (issue in issueArr) {
            val model = RaiseTicketModel()
            model.title = issue
            // contentEquals needs the exact same text. For example, a title equal to
            // R.string.purifier_issues gets the purifierIssues array as its children.
            if (model.title!!
                    .contentEquals(mContext.resources.getString(R.string.purifier_issues))
            ) {
                model.subItemList = purifierIssues
            } else if (model.title!!
                    .contentEquals(mContext.resources.getString(R.string.subscription_payments))
            ) {
                model.subItemList = subscriptionPayments
            } else if (model.title!!.contentEquals(mContext.resources.getString(R.string.relocation))
            ) {
                model.subItemList = relocate
            }
            list.add(model)
        }
        adapter = RaiseATicketAdapter(
            context = mContext
        )
        rv_issues.setAdapter(adapter)
        adapter.addArrayList(list)
        // Listeners are attached only after list is built, because they look up
        // list[groupPosition].
        setListViewListener()
    }

    private fun setListViewListener() {
        // This sets a listener to expand only one group at per time.
        // For a usual expand, the following line should be removed
        rv_issues.setOnGroupExpandListener(object : ExpandableListView.OnGroupExpandListener {
            // Set the index of the last expanded group to -1
            var previousGroup = -1
            override fun onGroupExpand(groupPosition: Int) {
                // Example: expanding group 2 and then group 5 collapses 2 and stores 5.
                // Re-expanding the stored group collapses nothing.
                if (groupPosition != previousGroup) { // Check if the previous group is not the same as the current one
                    rv_issues.collapseGroup(previousGroup) // Collapse the last expanded item
                }
                previousGroup = groupPosition
            }
        })
        rv_issues.setOnGroupClickListener(object : ExpandableListView.OnGroupClickListener {
            override fun onGroupClick(
                parent: ExpandableListView, v: View, groupPosition: Int, id: Long
            ): Boolean {
                // Toggles the group by hand. Returning true below stops the list's default click
                // handling, so the group is not toggled twice.
                if (parent.isGroupExpanded(groupPosition)) {
                    parent.collapseGroup(groupPosition)
                } else {
                    parent.expandGroup(groupPosition)
                }
                val title = list[groupPosition].title
                // Only the referrals and purifier_not_working titles open another screen. Every
                // other group just expands or collapses.
                if (title == getString(R.string.referrals)) {
                    startActivity(
                        Intent(context, ReportIssueActivity::class.java).putExtra(
                            "issue", getString(
                                R.string.referrals
                            )
                        )
                    )
                } else if (title == getString(R.string.purifier_not_working)) {
                    startActivity(
                        Intent(
                            context,
                            RaiseTicketSubItemActivity::class.java
                        ).putExtra("issue", getString(R.string.purifier_not_working))
                    )
                }
                return true
            }
        })
        rv_issues.setOnChildClickListener(object : ExpandableListView.OnChildClickListener {
            override fun onChildClick(
                parent: ExpandableListView,
                v: View,
                groupPosition: Int,
                childPosition: Int,
                id: Long
            ): Boolean {
                // The safe call gives null when the group has no subItemList, and that null is
                // then put as the "issue" extra.
                val issue = list[groupPosition].subItemList?.get(childPosition)
                startActivity(Intent(context, ReportIssueActivity::class.java).putExtra("issue", issue))
                return false
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var result: Boolean
        // The toolbar home button closes this screen. Other menu items fall through to the base
        // activity.
        result = if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
        return result
    }
}

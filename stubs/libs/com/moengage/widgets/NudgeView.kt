// Stand-in for the MoEngage SDK's NudgeView (not served by the registries here): an empty
// FrameLayout that layouts can inflate, with the one member this app calls, doing nothing.
package com.moengage.widgets

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class NudgeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    fun initialiseNudgeView(activity: Activity) {
    }
}

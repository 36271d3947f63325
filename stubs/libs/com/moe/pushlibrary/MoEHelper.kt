// Stand-in for the MoEngage SDK's MoEHelper (not served by the registries here): only the members
// this app calls, doing nothing.
package com.moe.pushlibrary

import android.content.Context

class MoEHelper private constructor() {

    fun logoutUser() {
    }

    fun setUniqueId(uniqueId: String) {
    }

    fun setFirstName(firstName: String) {
    }

    fun setNumber(number: String) {
    }

    fun setEmail(email: String) {
    }

    companion object {
        private val shared = MoEHelper()

        @JvmStatic
        fun getInstance(context: Context): MoEHelper = shared
    }
}

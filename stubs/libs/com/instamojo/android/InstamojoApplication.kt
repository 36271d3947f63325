// Stand-in for the Instamojo SDK's InstamojoApplication (not served by the registries here): an
// open Application whose onCreate subclasses override and call.
package com.instamojo.android

import android.app.Application

open class InstamojoApplication : Application() {

    override fun onCreate() {
        super.onCreate()
    }
}

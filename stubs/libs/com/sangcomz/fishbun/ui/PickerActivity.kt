// Stand-in picker screen for the FishBun image picker (not served by the registries here); the
// app never names it, only the stand-in FishBun starts it. It shows nothing and returns
// RESULT_CANCELED with no images.
package com.sangcomz.fishbun.ui

import android.app.Activity
import android.os.Bundle

class PickerActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_CANCELED)
        finish()
    }
}

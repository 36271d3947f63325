// Stand-in for the Easebuzz payment kit's PWECouponsActivity (not served by the registries here):
// no gateway is reached. It answers at once, unpaid unless a test has set nextResult, with the
// result extras the app reads, and finishes.
package com.easebuzz.payment.kit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import org.json.JSONObject

class PWECouponsActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val answer = nextResult
        nextResult = PAYMENT_FAILED
        // The app passes only the access key, so it serves as the transaction id; the other
        // fields have no source here.
        val response = JSONObject()
            .put("udf1", "0")
            .put("udf2", "")
            .put("udf3", "")
            .put("txnid", intent.getStringExtra("access_key") ?: "")
            .put("email", "")
            .put("phone", "")
        val data = Intent()
            .putExtra("result", answer)
            .putExtra("payment_response", response.toString())
        setResult(if (answer == PAYMENT_SUCCESSFUL) RESULT_OK else RESULT_CANCELED, data)
        finish()
    }

    companion object {
        private const val PAYMENT_FAILED = "payment_failed"
        private const val PAYMENT_SUCCESSFUL = "payment_successfull"

        /** The next answer only; set by a test, for example to "payment_successfull". */
        @JvmStatic
        var nextResult: String = PAYMENT_FAILED
    }
}

/*
 * Order form screen: it asks OrderPidPresenter for cities, lists them in a spinner behind a
 * placeholder entry, and posts the form with Volley. A MultiStateView shows loading, content or
 * error, and its error button reruns the city request. submit checks name, phone, email and city
 * in that order, and only then calls register. A blocking progress dialog stays up until the post
 * either succeeds, which closes the screen, or fails.
 */
package brinovex.com.prime.screens.orderpid

import android.app.ProgressDialog
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatSpinner

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley

import brinovex.com.prime.R
import brinovex.com.prime.customviews.MultiStateView
import brinovex.com.prime.models.CitiesRes
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.base.BaseActivity
import brinovex.com.prime.utils.Validation
import brinovex.com.prime.utils.toast
import brinovex.com.prime.network.Backend

class RegisterActivity : BaseActivity(),IOrderView,AdapterView.OnItemSelectedListener  {
    private lateinit var presenter: IOrderPresenter
    private val cityNames = ArrayList<String>()

    lateinit var name : EditText
    lateinit var phno : EditText
    lateinit var email : EditText
    lateinit var comments : EditText

    lateinit var session: SessionManager
    private var selectedCity: String? = null
    lateinit var progress: ProgressDialog
    lateinit var semail: String
    lateinit var sname: String
    lateinit var sphno: String
    lateinit var scity: String
    lateinit var sreferralcode: String
    lateinit var cityList:  ArrayList<CitiesRes.CitiesResItem>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The form is inflated into the fragment_layout container already in the activity's view,
        // so the findViewById calls below work only after this step.
        layoutInflater.inflate(
            R.layout.activity_register,
            findViewById<LinearLayout>(R.id.fragment_layout)
        )
        showBack()
        setTitle("Order now")

        session= SessionManager(this)
        name = findViewById(R.id.name)
        phno = findViewById(R.id.phno)
        email = findViewById(R.id.email)
          comments = findViewById(R.id.comments)
        // Name, phone and email are prefilled from the SessionManager but stay editable.
        name.setText(session.name.toString())
        name.isEnabled = true

        phno.setText(session.phno.toString())
        phno.isEnabled = true

        email.setText(session.email.toString())
        email.isEnabled = true

        progress = ProgressDialog(this, R.style.ProgressBarTheme)
        progress.isIndeterminate = false
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progress.setMessage("Loading...")
        // Because the dialog cannot be cancelled, only the response or error listener in register
        // removes it.
        progress.setCancelable(false)
        // The presenter must be created before getCities runs, because getCities calls it through
        // this lateinit property.
        presenter=OrderPidPresenter(this)
        getCities()
        findViewById<Button>(R.id.error_button).setOnClickListener{
            getCities()

        }
    }

    private fun getCities() {
            findViewById<MultiStateView>(R.id.multistateview).setViewState(MultiStateView.VIEW_STATE_LOADING)
            presenter.getCities()
        }


    override fun showCities(res: CitiesRes) {
        findViewById<MultiStateView>(R.id.multistateview).setViewState(MultiStateView.VIEW_STATE_CONTENT)
        // The response is assigned straight to the ArrayList property, so CitiesRes is itself the
        // list of CitiesResItem.
        this.cityList = res
        // An empty response leaves the names list as it was, which is empty on the first load.
        if (cityList.isNotEmpty()) {
            cityNames.clear()
            // The placeholder sits at index 0, so two cities give three entries. If the spinner
            // reports its initial index-0 selection, selectedCity holds the placeholder, which
            // submit rejects.
            cityNames.add("Select City")
            for (i in cityList.indices) {
                    cityNames.add(cityList[i].description!!)
            }
        }
        val adapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_item, cityNames
        )
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            findViewById<AppCompatSpinner>(R.id.sp_city)!!.adapter = adapter
        findViewById<AppCompatSpinner>(R.id.sp_city).onItemSelectedListener = this





    }

    /**
     * The message text is ignored; every failure shows the same error state, whose button retries
     * the request.
     */
    override fun showMsg(msg: String?) {
        findViewById<MultiStateView>(R.id.multistateview).setViewState(MultiStateView.VIEW_STATE_ERROR)
    }

    /**
     * Takes a View, the signature an XML onClick attribute needs. The first failing check shows
     * its toast and stops.
     */
    fun submit(view: View) {
            if (Validation.isValidString(name.text.toString())) {
                if (Validation.isValidNumber(phno.text.toString())) {
                      if (Validation.isValidEmail(email.text.toString())) {
                            // Only the exact placeholder text is rejected. A null selectedCity passes this
                            // check and is posted as an empty city.
                            if (selectedCity != "Select City") {
                                register()
                            } else {
                                toast("Please select city")
                            }
                        } else {
                            toast("Please enter email")
                        }

                } else {
                    toast("Please enter mobile number")
                }
            } else {
                toast("Please enter name")
            }
        }


    private fun  register(){

        // Values are copied into properties because getParams runs later, when Volley performs the
        // request. The comments field is instead read from its EditText at that moment.
        sname = name.text.toString()
        sphno = phno.text.toString()
        semail = email.text.toString()
        scity = selectedCity ?: ""
        sreferralcode = ""
        progress.show()
        // A new request queue is created on every submit.
        val queue = Volley.newRequestQueue(this)
        val url = Backend.route("https://orders.example/controller/request.php")
        val stringRequest: StringRequest = object : StringRequest(
            Request.Method.POST, url,
            Response.Listener { response ->
                Log.i("OrderApp", "Response is: $response")
                // Any successful response, whatever its body, thanks the user and closes the
                // screen.
                Toast.makeText(applicationContext, "Thank you! We will reach you soon", Toast.LENGTH_SHORT).show()
  finish()
                progress.dismiss()

            },
            Response.ErrorListener {
                // On error the dialog closes and the form stays open, with no message shown to the
                // user.
                Log.i("OrderApp", "That didn't work!")
                progress.dismiss()
            }) {
            override fun getParams(): Map<String, String>? {
                val params =  HashMap<String, String>()
                params["name"] =sname
                params["phno"] = sphno
                params["email"]= semail
                   params["city"]=scity
                params["referralcode"]=sreferralcode
                params["comments"]=comments.text.toString()
                return params
            }

        }

        // The arguments are an initial timeout of 0 ms, one retry and a backoff multiplier of 1.0.
        stringRequest.retryPolicy = DefaultRetryPolicy(
            0,
            1,
            1.0f
        )
        queue.add(stringRequest)
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Stores the chosen entry's text, placeholder included, so selectedCity holds either
        // "Select City" or a city description.
        if(parent!!.id==R.id.sp_city) {
            selectedCity = findViewById<AppCompatSpinner>(R.id.sp_city)!!.selectedItem.toString()
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // The toolbar home button closes the screen; any other item goes to the base class.
        if (id == android.R.id.home) {
            finish()

            return true
        }
        return super.onOptionsItemSelected(item)
    }

}

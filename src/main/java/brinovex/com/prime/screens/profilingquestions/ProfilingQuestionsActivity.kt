/*
 * Runs a step-by-step profiling questionnaire that shows one question at a time and hands the
 * collected answers to the terms and conditions screen. On start the activity asks the presenter
 * for questions and shows a loading state. It implements the view callbacks that show either the
 * first question or an error with a retry button. While the user moves with Continue, Back and the
 * system back action, answers from option clicks, the date picker or the text field go into one
 * map keyed by question id. Submit turns that map into a list, logs one tracking event per answer
 * and starts the next screen. Continue and Submit dereference the question list, so they rely on a
 * successful load having set it.
 */
package brinovex.com.prime.screens.profilingquestions

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button

import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.bottomnavigation.BottomNavigationView

import kotlinx.android.synthetic.main.activity_profiling_questions.*

import brinovex.com.prime.R
import brinovex.com.prime.common.Constants
import brinovex.com.prime.customviews.MultiStateView
import brinovex.com.prime.eventTracking.EventTracker
import brinovex.com.prime.interfaces.IAdapterClickListener
import brinovex.com.prime.interfaces.SelectedDateListener
import brinovex.com.prime.models.Option
import brinovex.com.prime.models.ProfileQuestionsBody
import brinovex.com.prime.models.ProfilingQuestionsRes
import brinovex.com.prime.models.input.ProfilingQuestionsIP.Question
import brinovex.com.prime.screens.SessionManager
import brinovex.com.prime.screens.base.BaseActivity
import brinovex.com.prime.screens.profilingquestions.adapter.ProfileQuestionsAdapter
import brinovex.com.prime.screens.termsandconditions.DPTermsAndConditionsActivity
import brinovex.com.prime.utils.CommonUtils
import brinovex.com.prime.utils.toast

class ProfilingQuestionsActivity : BaseActivity(), IProfilingQuestionsView,
    SelectedDateListener, IAdapterClickListener, View.OnClickListener {

    /**
     * Filled only on submit from questionDataMap, then sent as the intent extra for the terms
     * screen.
     */
    private val questionMapList: ArrayList<Question> = ArrayList()
    lateinit var sessionManager: SessionManager
    lateinit var mContext: Context
    lateinit var presenter: IProfilingQuestionsPresenter
    lateinit var mLayoutManager: LinearLayoutManager
    lateinit var progress: Dialog
    private var eventTracker: EventTracker? = null
    private var questionsList: ArrayList<ProfileQuestionsBody>? = null
    private var questionsAdapter: ProfileQuestionsAdapter? = null
    private var questionOptionsList: ArrayList<Option>? = null
    /**
     * Index into questionsList of the question on screen; only setQuestion changes it, and only to
     * an index inside the list.
     */
    private var currentPosition: Int = 0
    /**
     * The question on screen. Its id is the key under which the date, option and text callbacks
     * store answers.
     */
    private var question: ProfileQuestionsBody? = null
    /**
     * Answers keyed by question id. LinkedHashMap keeps first-insertion order, so revisiting a
     * question and changing its answer updates the value without moving it. The submit loop
     * follows this order.
     */
    private val questionDataMap: MutableMap<String, String> = LinkedHashMap()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflates this screen under the fragment_layout view, which acts as the parent container.
        layoutInflater.inflate(
            R.layout.activity_profiling_questions,
            findViewById(R.id.fragment_layout)
        )
        init()
        // Mirrors the iv_back button. Past the first question it steps back one and shows Continue
        // in place of Submit; on the first question it closes the screen.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (currentPosition > 0) {
                    setQuestion(currentPosition - 1)
                    btn_continue.visibility = View.VISIBLE
                    btn_submit.visibility = View.GONE
                } else {
                    finish()
                }
            }
        })
        eventTracker = EventTracker.getInstance()
    }

    private fun init() {
        mContext = this@ProfilingQuestionsActivity
        // Hides the shared toolbar, app bar and bottom navigation so only the questionnaire is
        // visible.
        toolbar!!.visibility = View.GONE
        appbar!!.visibility = View.GONE
        findViewById<BottomNavigationView>(R.id.bottom_navigation).visibility = View.GONE
        sessionManager = SessionManager(mContext)
        progress = CommonUtils.progressDialog(this)
        iv_back.setOnClickListener(this)
        btn_submit.setOnClickListener(this)
        btn_continue.setOnClickListener(this)
        presenter = ProfilingQuestionsPresenter(this)
        // Because the error retry button calls init again, a retry also rebuilds the session
        // manager, dialog and presenter before fetching.
        getProfilingQuestions()
    }

    private fun getProfilingQuestions() {
        // The loading state stays until showProfilingQuestionsRes switches to content or showMsg
        // switches to error.
        multistateview.setViewState(MultiStateView.VIEW_STATE_LOADING)
        presenter.getProfilingQuestions()
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_back -> {
                if (currentPosition > 0) {
                    setQuestion(currentPosition - 1)
                    btn_continue.visibility = View.VISIBLE
                    btn_submit.visibility = View.GONE
                } else {
                    finish()
                }
            }
            R.id.btn_continue -> {
                // Example: with 3 questions at position 1, Continue moves to 2, and since 2 equals
                // 3 - 1 it hides Continue and shows Submit. setQuestion ignores an index equal to
                // the size.
                if (currentPosition < questionsList!!.size) {
                    currentPosition += 1
                    setQuestion(currentPosition)
                    if (currentPosition == questionsList!!.size - 1) {
                        btn_continue.visibility = View.GONE
                        btn_submit.visibility = View.VISIBLE
                    }
                }
            }
            R.id.btn_submit -> {
                // One tracking event and one Question entry per stored answer, in map insertion
                // order.
                for ((key, value) in questionDataMap) {
                    eventTracker?.trackEvent(
                        "a_profiling_response_submitted",
                        mapOf("question_id" to key, "question_text" to value)
                    )
                    questionMapList.add(Question(key, value))
                }
                startActivity(Intent(this@ProfilingQuestionsActivity, DPTermsAndConditionsActivity::class.java)
                    .putExtra("questionMapList", questionMapList))
                // Finishing removes this screen from the back stack once the answers are handed
                // on.
                finish()
            }
        }
    }

    override fun showProfilingQuestionsRes(res: ProfilingQuestionsRes) {
        multistateview.setViewState(MultiStateView.VIEW_STATE_CONTENT)
        // When body is null or empty, the content state is shown but no question is set.
        questionsList = res.body
        if (questionsList != null && questionsList!!.isNotEmpty()) {
            // currentPosition is 0 on the first load, so this shows the first question.
            setQuestion(currentPosition)
        }
    }

    private fun setQuestion(index: Int) {
        // Indexes at or past the end are ignored, leaving the current question and position
        // unchanged.
        if (questionsList!!.size > index) {
            currentPosition = index
            question = questionsList!![index]
            // Shows a 1-based counter: index 0 of 4 questions shows "(1/4)".
            tv_question_numbers.text = "(${index + 1}/${questionsList?.size})"
            tv_question.text = question?.questionText
            // The type picks which input is visible. Each known type restores a stored answer and
            // enables both buttons only when the map already holds an answer for this question id;
            // otherwise it clears the input and disables them.
            when (question?.type) {
                "SELECT" -> {
                    rv_question_options.visibility = View.VISIBLE
                    ll_dob.visibility = View.GONE
                    et_profile_text.visibility = View.GONE
                    // Builds the option list afresh and passes the stored option text, or an empty
                    // string, as the selection.
                    questionOptionsList = question!!.options
                    if (questionDataMap.containsKey(question?.id)) {
                        val value: String = questionDataMap.get(question?.id).toString()
                        initRecyclerView(questionOptionsList!!, value)
                        enableContinueButton()
                        enableSubmitButton()
                    } else {
                        initRecyclerView(questionOptionsList!!, "")
                        disableContinueButton()
                        disableSubmitButton()
                    }
                }
                "DATE" -> {
                    ll_dob.visibility = View.VISIBLE
                    et_profile_text.visibility = View.GONE
                    rv_question_options.visibility = View.GONE
                    // The activity is the SelectedDateListener, so the picked date comes back
                    // through setSelectedDate.
                    rl_dob.setOnClickListener {
                        CommonUtils.showDatePicker(context, this)
                    }
                    if (questionDataMap.containsKey(question?.id)) {
                        val value: String = questionDataMap.get(question?.id).toString()
                        tv_dob.text = value
                        enableSubmitButton()
                        enableContinueButton()
                    } else {
                        tv_dob.text = ""
                        disableContinueButton()
                        disableSubmitButton()
                    }
                }
                "TEXT" -> {
                    et_profile_text.visibility = View.VISIBLE
                    ll_dob.visibility = View.GONE
                    rv_question_options.visibility = View.GONE
                    // The field is filled before a watcher is added below, so this watcher does
                    // not see the restored text.
                    if (questionDataMap.containsKey(question?.id)) {
                        val value: String = questionDataMap.get(question?.id).toString()
                        et_profile_text.setText(value)
                        enableContinueButton()
                        enableSubmitButton()
                    } else {
                        et_profile_text.setText("")
                        disableContinueButton()
                        disableSubmitButton()
                    }
                    // A watcher is attached each time a TEXT question is shown.
                    et_profile_text.addTextChangedListener(object : TextWatcher {
                        override fun afterTextChanged(p0: Editable?) {

                        }

                        override fun beforeTextChanged(
                            p0: CharSequence?,
                            p1: Int,
                            p2: Int,
                            p3: Int
                        ) {

                        }

                        // Non-empty text is stored for the question on screen and enables both
                        // buttons. Empty text disables the buttons without touching the map.
                        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                            if (p0.toString().isEmpty()) {
                                disableContinueButton()
                                disableSubmitButton()
                            } else {
                                questionDataMap[question?.id!!] = et_profile_text.text.toString()
                                enableContinueButton()
                                enableSubmitButton()
                            }
                        }

                    })
                }
                else -> {
                    // An unrecognised type hides every input and leaves the button states from the
                    // previous question.
                    ll_dob.visibility = View.GONE
                    et_profile_text.visibility = View.GONE
                    rv_question_options.visibility = View.GONE
                }
            }

            // The last question always shows Submit instead of Continue, whether it is reached by
            // Continue, by Back or on first load.
            if (currentPosition == questionsList!!.size - 1) {
                btn_submit.visibility = View.VISIBLE
                btn_continue.visibility = View.GONE
            }
        }
    }

    /**
     * Creates a new adapter and layout manager for each shown SELECT question. addList receives
     * the options together with the previously chosen text.
     */
    private fun initRecyclerView(optionsList: ArrayList<Option>, selectedOption: String) {
        mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv_question_options.layoutManager = mLayoutManager
        questionsAdapter = ProfileQuestionsAdapter(mContext, this)
        rv_question_options.adapter = questionsAdapter
        /** Save the scroll position state around notifyDataSetChanged and restore it */
        val recyclerViewState = rv_question_options.layoutManager!!.onSaveInstanceState()
        questionsAdapter!!.notifyDataSetChanged()
        rv_question_options.layoutManager!!.onRestoreInstanceState(recyclerViewState)
        /** Scroll position state restored at this point **/
        questionsAdapter!!.addList(optionsList, selectedOption)
    }

    /**
     * Shows the picked date and stores it as the answer to the question on screen, enabling both
     * buttons.
     */
    override fun setSelectedDate(date: String) {
        tv_dob.text = date
        questionDataMap[question?.id!!] = date
        enableSubmitButton()
        enableContinueButton()
    }

    /**
     * Switches to the error state and dismisses the progress dialog if it is showing. It wires the
     * error button to rerun init, which refetches, then shows the message as a toast.
     */
    override fun showMsg(string: String?) {
        multistateview.setViewState(MultiStateView.VIEW_STATE_ERROR)
        progress.let {
            if (it.isShowing) it.dismiss()
        }
        findViewById<Button>(R.id.error_button).setOnClickListener {
            init()
        }
        toast(string!!)
    }

    /**
     * Only Option items clicked with a View and the Constants.OPTION operation count. The option
     * text becomes the answer for the question on screen.
     */
    override fun adapterOnclick(itemData: Any, pos: Int, view: Any, op: String, date: Any) {
        if (itemData is Option) {
            if (view is View && op == Constants.OPTION) {
                enableContinueButton()
                enableSubmitButton()
                questionDataMap[question?.id!!] = itemData.optionText
            }
        }
    }

    /**
     * The disabled look pairs a grey background with the disabled text colour; the enable methods
     * use a blue background with white text.
     */
    private fun disableContinueButton() {
        btn_continue.isEnabled = false
        btn_continue.setBackgroundResource(R.drawable.bg_round_grey)
        btn_continue.setTextColor(ContextCompat.getColor(mContext, R.color.appDisabledTextColor))
    }

    private fun enableContinueButton() {
        btn_continue.isEnabled = true
        btn_continue.setBackgroundResource(R.drawable.bg_round_blue)
        btn_continue.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhite))

    }

    private fun enableSubmitButton() {
        btn_submit.isEnabled = true
        btn_submit.setBackgroundResource(R.drawable.bg_round_blue)
        btn_submit.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhite))
    }

    private fun disableSubmitButton() {
        btn_submit.isEnabled = false
        btn_submit.setBackgroundResource(R.drawable.bg_round_grey)
        btn_submit.setTextColor(ContextCompat.getColor(mContext, R.color.appDisabledTextColor))
    }
}

/*
 * Builds a question form in a RecyclerView from a list of Question items. For each enabled
 * question, a row shows a text field, a rating bar or a yes/no radio group, chosen by the
 * question's input. Answers go straight into questionMap, keyed by question_key. questionAnswered
 * holds a flag for each key saying whether the question counts as answered. The caller supplies
 * both maps, and every holder writes into the same instances, so the caller can read the results
 * from them. The adapter shows no rows until addList supplies a list.
 */
package brinovex.com.prime.screens.detailticketview.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_rate_experience.view.*
import brinovex.com.prime.R
import brinovex.com.prime.interfaces.IAdapterClickListener
import brinovex.com.prime.models.Question
import brinovex.com.prime.utils.inflate

class QuestionsAdapter(var context: Context, var adapterClickListener: IAdapterClickListener? = null, val questionMap: MutableMap<String, String>, val questionAnswered: MutableMap<String, Boolean>) : RecyclerView.Adapter<QuestionsAdapter.QuestionsListViewHolder>() {

    /**
     * This is null until addList is called, and getItemCount treats both null and empty as zero
     * rows.
     */
    var list: ArrayList<Question>? = null


    /**
     * The given list is stored by reference, and notifyDataSetChanged then redraws every row.
     */
    fun addList(list: ArrayList<Question>) {

        this.list = list

        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestionsListViewHolder {

        val view = parent.inflate(R.layout.item_rate_experience)

        return QuestionsListViewHolder(view, context, adapterClickListener, questionMap, questionAnswered)
    }


    override fun getItemCount(): Int {

        return if (list != null && list!!.size > 0) {

            list!!.size
        } else 0
    }


    override fun onBindViewHolder(holder: QuestionsListViewHolder, position: Int) {

        // This runs only for positions below getItemCount, which is zero while the list is null or
        // empty. So the first branch is the one that runs, and the list!! is non-null there.
        // Passing the holder as the item matches no branch in bind and changes nothing.
        if (list!!.size > 0) {

            holder.bind(
                context, list!![position], position)

        } else {

            holder.bind(
                context, holder, position)
        }
    }


    /**
     * The class is nested, not inner, so the holder gets the context and the shared maps through
     * its constructor rather than from the adapter.
     */
    class QuestionsListViewHolder(override val containerView: View,
                                  val context: Context,
                                  val adapterClickListener: IAdapterClickListener?,
                                  val questionMap: MutableMap<String, String>,
                                  val questionAnswered: MutableMap<String, Boolean>
    ) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        /** The text watcher of the question this row was last bound to. */
        private var commentsWatcher: TextWatcher? = null

        /**
         * The three input kinds are handled by independent if/else blocks, so a row can show at
         * most the inputs whose input value matches. If status is not "ENABLE" or input is none of
         * the three values, every input is hidden and neither map is touched.
         */
        fun bind(context: Context, item: Any, pos: Int) {
            when (item) {

                is Question -> {

                    val question = item

                    if(question.status == "ENABLE" && question.input == "TEXT") {

                        containerView.et_comments.visibility = View.VISIBLE
                        containerView.tv_comments.visibility = View.VISIBLE

                        containerView.tv_comments.text = question.question_value
                        // A reused row drops the watcher of its earlier question and shows this
                        // question's own answer before the new watcher is added.
                        containerView.et_comments.removeTextChangedListener(commentsWatcher)
                        // setText runs while no watcher is attached, so restoring the stored
                        // answer does not write to either map. A missing answer gives an empty
                        // field.
                        containerView.et_comments.setText(questionMap[question.question_key])
                        // Every text change stores the whole current text. For example, typing
                        // "ok" stores "o" and then "ok". Deleting everything stores "" and still
                        // leaves the question marked answered.
                        commentsWatcher = object : TextWatcher {

                            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                                questionMap.put(question.question_key, p0.toString())
                                questionAnswered.put(question.question_key, true)
                            }

                            override fun afterTextChanged(editable: Editable?) {}

                            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
                        }
                        containerView.et_comments.addTextChangedListener(commentsWatcher)
                        // A required question is marked with the indicator and counts as answered
                        // only once an answer is stored. An optional one counts as answered from
                        // the start.
                        if (!question.optional) {

                            containerView.iv_comments.visibility = View.VISIBLE
                            // The check is containsKey, not whether the text is empty. So a key
                            // holding "" counts as answered, and a required question with no
                            // stored key is reset to false on each bind.
                            questionAnswered.put(question.question_key, questionMap.containsKey(question.question_key))
                        } else {

                            containerView.iv_comments.visibility = View.INVISIBLE
                            questionAnswered.put(question.question_key, true)
                        }
                    }else{

                        containerView.et_comments.visibility = View.GONE
                        containerView.tv_comments.visibility = View.GONE
                        containerView.iv_comments.visibility = View.INVISIBLE
                    }

                    if(question.status == "ENABLE" && question.input == "RATING") {

                        containerView.tv_experience.visibility = View.VISIBLE
                        containerView.tv_experience.text = question.question_value
                        containerView.ratingBar.visibility = View.VISIBLE
                        // The rating is stored as the Float's string form, for example 3.5 becomes
                        // "3.5". Any change, from the user or from code, marks the question
                        // answered. A reused row first shows this question's stored rating.
                        containerView.ratingBar.setOnRatingBarChangeListener(null)
                        // The listener was removed just above, so restoring the rating writes
                        // nothing. A missing value, or one that does not parse as a Float such as
                        // "Yes", shows as 0.
                        containerView.ratingBar.rating = questionMap[question.question_key]?.toFloatOrNull() ?: 0f
                        containerView.ratingBar.setOnRatingBarChangeListener { ratingBar, rating, fromUser ->

                            questionMap.put(question.question_key, rating.toString())
                            questionAnswered.put(question.question_key, true)
                        }
                        if (!question.optional) {

                            containerView.iv_experience.visibility = View.VISIBLE
                            // This flag is true only once a rating has been stored under this key,
                            // either from an earlier change or from another input kind that shares
                            // the key.
                            questionAnswered.put(question.question_key, questionMap.containsKey(question.question_key))
                        } else {

                            containerView.iv_experience.visibility = View.INVISIBLE
                            questionAnswered.put(question.question_key, true)
                        }
                    }else{

                        containerView.tv_experience.visibility = View.GONE
                        containerView.ratingBar.visibility = View.GONE
                        containerView.iv_experience.visibility = View.INVISIBLE
                    }

                    if(question.status == "ENABLE" && question.input == "BUTTON") {

                        containerView.tv_question.visibility = View.VISIBLE
                        containerView.tv_question.text = question.question_value
                        containerView.rg_type.visibility = View.VISIBLE
                        // Only the two known buttons store an answer, "Yes" or "No". Any other id,
                        // such as -1 after the check is cleared, changes neither map. A reused row
                        // first shows this question's stored answer.
                        containerView.rg_type.setOnCheckedChangeListener(null)
                        // The group's listener has been removed, so check and clearCheck here only
                        // restore the display and store nothing. Any stored value other than "Yes"
                        // or "No" shows no selection.
                        when (questionMap[question.question_key]) {
                            "Yes" -> containerView.rg_type.check(R.id.rb_yes)
                            "No" -> containerView.rg_type.check(R.id.rb_no)
                            else -> containerView.rg_type.clearCheck()
                        }
                        // The listener is attached only after the stored answer has been restored,
                        // so only later checks, whether by the user or by code, reach the maps.
                        containerView.rg_type.setOnCheckedChangeListener { radioGroup, checkId ->

                            when(checkId){

                                R.id.rb_yes -> {

                                    questionMap.put(question.question_key, "Yes")
                                    questionAnswered.put(question.question_key, true)
                                }

                                R.id.rb_no -> {

                                    questionMap.put(question.question_key, "No")
                                    questionAnswered.put(question.question_key, true)
                                }
                            }
                        }
                        // This is the same required/optional rule as the text and rating inputs.
                        // It sets the key's answered flag again each time the row is bound.
                        if (!question.optional) {

                            containerView.iv_question.visibility = View.VISIBLE
                            questionAnswered.put(question.question_key, questionMap.containsKey(question.question_key))
                        } else {

                            containerView.iv_question.visibility = View.INVISIBLE
                            questionAnswered.put(question.question_key, true)
                        }
                    }else{

                        containerView.tv_question.visibility = View.GONE
                        containerView.rg_type.visibility = View.GONE
                        containerView.iv_question.visibility = View.INVISIBLE
                    }
                }
            }
        }
    }
}

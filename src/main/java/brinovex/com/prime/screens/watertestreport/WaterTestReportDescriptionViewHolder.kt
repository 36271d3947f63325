/*
 * Fills one row of the water test report's detail list from a question-and-answer entry. The
 * question and the answer go into two text views, and the entry's image URL and the row's image
 * view are handed to CommonUtils.setChoiceImage.
 */
package brinovex.com.prime.screens.watertestreport

import android.annotation.SuppressLint
import android.content.Context
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import kotlinx.android.extensions.LayoutContainer

import brinovex.com.prime.R
import brinovex.com.prime.common.BaseViewholder
import brinovex.com.prime.interfaces.IAdapterClickListener
import brinovex.com.prime.models.input.CustomerWaterTestReportRes
import brinovex.com.prime.utils.CommonUtils

class WaterTestReportDescriptionViewHolder(override val containerView: View, var context: Context?, var adapterClickListener: IAdapterClickListener?) : BaseViewholder(containerView), LayoutContainer {

    @SuppressLint("SetTextI18n")
    override fun bind(item: Any, context: Context, position: Int) {
        // Only QuestionAnswer items are bound; an item of any other type leaves the row's views as
        // they were.
        when (item) {
            is CustomerWaterTestReportRes.Body.TestParameter.ParameterDetails.QuestionAnswer -> {



                containerView.findViewById<AppCompatTextView>(R.id.tv_question).text = item.question
                containerView.findViewById<AppCompatTextView>(R.id.tv_answer).text = item.answer
                CommonUtils.setChoiceImage(context, containerView.findViewById<AppCompatImageView>(R.id.iv_info_image), item.imageUrl)
            }
        }

    }
}

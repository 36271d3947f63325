/*
 * Holds one profile question and its options; selectedText alone is mutable and nullable, and
 * starts as an empty string.
 */
package brinovex.com.prime.models

import java.util.ArrayList

data class ProfileQuestionsBody(
    val id: String,
    val isActive: Boolean,
    val options: ArrayList<Option>,
    val questionText: String,
    val type: String,
    var selectedText:String? ="",
)

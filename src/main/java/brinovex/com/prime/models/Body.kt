/*
 * Wraps a list of Question objects in a single data holder.
 */
package brinovex.com.prime.models

data class Body(
    val questions: ArrayList<Question>
)

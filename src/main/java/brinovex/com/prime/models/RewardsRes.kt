/*
 * Models a rewards response as a success flag, a message, a fail code and a list of reward
 * entries.
 */
package brinovex.com.prime.models

data class RewardsRes(
    val body: List<Body>,
    val failCode: Any,
    val message: Any,
    val success: Boolean
) {
    /**
     * A reward entry whose status defaults to an empty string when the constructor omits it, and
     * may also be null.
     */
    data class Body(
        val actionButtons: List<ActionButton>,
        val content: String,
        val id: Int,
        val imageURL: String,
        val reward: String,
        val screenShotURL: Any,
        val status: String? = "",
        val title: String
    ) {
        data class ActionButton(
            val code: String,
            val description: String,
            val id: Int,
            val url: String,
            val text: String,
            val mediaURL: String,

            )
    }
}

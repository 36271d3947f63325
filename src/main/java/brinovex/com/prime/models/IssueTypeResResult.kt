/*
 * Carries the list of IssueType entries together with a status string.
 */
package brinovex.com.prime.models

data class IssueTypeResResult(
    val issueTypes: List<IssueType>,
    val status: String
)

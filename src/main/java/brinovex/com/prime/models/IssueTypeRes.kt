/*
 * Top-level wrapper whose only content is the result holding the issue types and their status.
 */
package brinovex.com.prime.models

data class IssueTypeRes(
    val result: IssueTypeResResult
)

/*
 * toString yields only desc, so text-based displays of an IssueType show its description.
 */
package brinovex.com.prime.models

data class IssueType(
    val desc: String,
    val id: String
){
    override fun toString(): String {
        return desc
    }
}

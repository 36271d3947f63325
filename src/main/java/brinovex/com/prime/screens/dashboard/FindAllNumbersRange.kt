package brinovex.com.prime.screens.dashboard

import kotlin.ranges.IntRange
import kotlin.text.MatchResult

// Maps a regex match to the character range it covers.
internal object FindAllNumbersRange : (MatchResult) -> IntRange {
    override fun invoke(it: MatchResult): IntRange {
        // Inclusive index range; an empty match gives an empty range at its position.
        return it.range
    }
}

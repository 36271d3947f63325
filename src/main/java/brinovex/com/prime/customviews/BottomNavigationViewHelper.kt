package brinovex.com.prime.customviews

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomnavigation.LabelVisibilityMode

object BottomNavigationViewHelper {
    /**
     * Keeps every item the same width with its label shown, instead of shifting the selected one.
     */
    @JvmStatic
    fun removeShiftMode(view: BottomNavigationView?) {
        view?.labelVisibilityMode = LabelVisibilityMode.LABEL_VISIBILITY_LABELED
    }
}

package brinovex.com.prime.utils

import android.util.Patterns

/**
 * Provides services to Validate Data
 */
class Validation {

    companion object {

        /**
         * @param value: Value to check
         * @return True: If value is not null and not blank
         * Otherwise, return false
         */
        fun isValidString(value: String?): Boolean {
            // Whitespace-only strings count as invalid.
            return value != null && value.trim().length > 0
        }

        /**
         * @param value: Value to check
         * @return True: If value is not null and its trimmed length is between 3 and 10
         * Otherwise, return false
         */
        fun isValidPassword(value: String?): Boolean {
            // Length is measured after trimming, so surrounding spaces don't count toward 3 to 10.
            return value != null && value.trim().length >= 3 && value.trim().length <= 10
        }

        /**
         * @param value: Value to check
         * @return True: If value is not null or empty and its trimmed length is 10
         * Otherwise, return false
         */
        fun isValidNumber(value: String?): Boolean {
            // Only the trimmed length is checked; any ten characters pass, digits aren't required.
            return value != null && value.isNotEmpty() && value.trim().length == 10
        }

        fun isValidEmail(email: String): Boolean {
            var matcher = true
            // An empty string skips the pattern and counts as valid.
            if (email.length > 0)
                matcher = Patterns.EMAIL_ADDRESS.matcher(email).matches()
            return matcher
        }

        fun isValidName(name: String): Boolean {
            // Accepts ASCII letters, digits and spaces only, including names made entirely of
            // spaces.
            return "^[a-zA-Z0-9 ]+$".toRegex().matches(name) && name.length != 0

        }

        fun isNameValid(name:String): Boolean {
            // matches needs the whole string to fit, so any digit or symbol fails.
            return "[a-zA-Z ]+".toRegex().matches(name) && name.length != 0

        }
    }
}

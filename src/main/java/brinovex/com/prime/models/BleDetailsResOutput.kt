/*
 * Carries one response record of device and account details as plain values with no logic.
 * Kotlin's data class derives equals, hashCode, toString, copy and componentN from the constructor
 * properties, so two records are equal only when all twenty-seven fields match.
 */
package brinovex.com.prime.models

/**
 * Every property is a non-null val, so callers must supply all of them. The show-style flags mix
 * Int and Boolean types, so each must be read with the check that matches its type.
 */
data class BleDetailsResOutput(val balance: Int,
                               val botver: String,
                               val color: String,
                               val current: String,
                               val devicecondition: String,
                               val flowlimit: String,
                               val lastsync: String,
                               val owner: String,
                               val popupimage: String,
                               val popuplink: String,
                               val popuplinktext: String,
                               val popuptext: String,
                               val showbookservice: Int,
                               val showpopup: Int,
                               val showtopup: Int,
                               val showrecharge: Int,
                               val status: String,
                               val validity: String,
                               val message: String,
                               val choiceimage: String,
                               val choicetext: String,
                               val surveylink: String,
                               val surveyText: String,
                               val surveyButtonText: String,
                               val surveyno: String,
                               val isunltd: Boolean,
                               val showRechargePage: Boolean)

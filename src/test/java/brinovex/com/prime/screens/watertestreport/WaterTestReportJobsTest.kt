/*
 * Opens WaterTestReportActivity with Robolectric and no extras for the LinkedCustomer purifier. It
 * checks the address, the test-date line built from the purifier's installedOn, the TDS and pH
 * rows, and the details bottom sheet opened from the TDS row. The second test recreates the
 * activity while the sheet is open, and one sheet with the same title must be there afterwards.
 */
package brinovex.com.prime.screens.watertestreport

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.format.DateTimeFormatter
import java.util.Locale

import brinovex.com.prime.R
import brinovex.com.prime.screens.LinkedCustomer

/** The water test report, opened from the dashboard (no extras), and one parameter's details sheet. */
@RunWith(RobolectricTestRunner::class)
class WaterTestReportJobsTest : LinkedCustomer() {
    @Test
    fun theReportShowsRatedParametersAndOnesDetails() {
        val screen = Robolectric.buildActivity(WaterTestReportActivity::class.java).setup().get()
        val rows = screen.rows(R.id.rv_report)
        val installed = stub.purifiers.getValue("PRM000001").installedOn
        assertEquals("Bengaluru", screen.text(R.id.tv_address))
        // The pattern puts a literal "th" after every day, so an install on 3 March reads "03th
        // Mar"; the English locale fixes the month names.
        assertEquals("after ClearFlow configuration on " + installed.format(DateTimeFormatter.ofPattern("dd'th' MMM", Locale.ENGLISH)),
            screen.text(R.id.tv_test_date))
        val tds = rows.getChildAt(0)
        fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
        // Each row pairs a reading with a rating for input and output, and only the input side
        // carries the unit.
        assertEquals(listOf("TDS", "420", "ppm", "Poor", "60", "Good"), listOf(R.id.tv_parameter_name, R.id.tv_input, R.id.tv_input_value,
            R.id.tv_input_rating, R.id.tv_output, R.id.tv_output_rating).map { tds.text(it) })
        assertEquals("pH", rows.getChildAt(1).text(R.id.tv_parameter_name))

        tds.findViewById<View>(R.id.iv_details).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = screen.supportFragmentManager.fragments.filterIsInstance<WaterReportDetailsBottomSheetFragment>().single().requireView()
        assertEquals("TDS", sheet.text(R.id.tv_title))
        assertEquals("Total TDS ppm -", sheet.text(R.id.tvData))
        // The sheet shows the output value, 60, not the input 420.
        assertEquals("60 ppm*", sheet.text(R.id.tvDataValue))
        // The sheet's list is measured and laid out by hand so its first row exists as a child.
        val answers = sheet.findViewById<RecyclerView>(R.id.rv_water_report_desc).apply { measure(0, 0); layout(0, 0, 1080, 1920) }
        assertEquals("What is TDS?", answers.getChildAt(0).text(R.id.tv_question))
    }

    @Test
    fun anOpenDetailsSheetSurvivesARotation() {
        val report = Robolectric.buildActivity(WaterTestReportActivity::class.java).setup()
        report.get().rows(R.id.rv_report).getChildAt(0).findViewById<View>(R.id.iv_details).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // recreate() destroys and rebuilds the activity as a configuration change does; afterwards
        // exactly one sheet must exist, so restoring it must not add a second.
        report.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = report.get().supportFragmentManager.fragments.filterIsInstance<WaterReportDetailsBottomSheetFragment>().single()
        assertEquals("TDS", sheet.requireView().findViewById<TextView>(R.id.tv_title).text.toString())
    }
}

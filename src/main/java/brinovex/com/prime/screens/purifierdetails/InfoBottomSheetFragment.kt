/*
 * Base for the purifier connection info sheets. Each subclass passes a layout id, which
 * onCreateView inflates, and the dialog takes BottomSheetDialogTheme over a transparent window.
 * onViewCreated then wires the layout's close icon and OK button to dismiss, so every layout
 * passed in needs views with ids iv_close and btnOk.
 */
package brinovex.com.prime.screens.purifierdetails

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import brinovex.com.prime.R

/**
 * An information sheet about the purifier's connection. Callers make it not cancelable, so its
 * close icon and button dismiss it.
 */
abstract class InfoBottomSheetFragment(private val layout: Int) : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layout, container, false)

    override fun getTheme(): Int = R.style.BottomSheetDialogTheme

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val d: Dialog = super.onCreateDialog(savedInstanceState)
        // A transparent window leaves only the inflated layout's own background visible behind the
        // sheet.
        d.window?.setBackgroundDrawableResource(android.R.color.transparent)
        return d
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A layout without these ids makes findViewById return null here and the click setup
        // throw.
        view.findViewById<AppCompatImageView>(R.id.iv_close).setOnClickListener { dismiss() }
        view.findViewById<AppCompatButton>(R.id.btnOk).setOnClickListener { dismiss() }
    }
}

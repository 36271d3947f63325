/*
 * Adds Android helpers for inflating layouts, showing toasts, setting a single TextView drawable,
 * striking through text, converting dp to pixels and resolving colors; the last two read resources
 * from AppController.mInstance, which must be set first.
 */
package brinovex.com.prime.utils

import android.content.res.Resources
import android.graphics.Paint
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

fun ViewGroup.inflate(layoutRes: Int): View {
    // Passing the parent with attachToRoot false applies its layout params without adding the
    // view; the caller must add it.
    return LayoutInflater.from(context).inflate(layoutRes, this, false)
}

fun FragmentActivity.toast(text: String, duration: Int = Toast.LENGTH_SHORT){

    // Messages containing "lateinit" are dropped without showing anything.
    if(text.contains("lateinit")){
        return
    }
    Toast.makeText(this,text,duration).show()
}

fun Fragment.toast(text: String, duration: Int = Toast.LENGTH_SHORT){
    if(text.contains("lateinit")){
        return
    }
    Toast.makeText(this.activity,text,duration).show()
}

fun TextView.setDrawableLeft(left:Int){
    // Replaces all four compound drawables, so any top, right or bottom drawable is cleared.
    this.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context,left),null,null,null)
}

fun TextView.setDrawableRight(right:Int){
    this.setCompoundDrawablesWithIntrinsicBounds(null,null,AppCompatResources.getDrawable(context,right),null)
}


fun TextView.strikeThr(){
    // OR keeps the existing flags; calling it twice changes nothing.
    this.paintFlags = this.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
}

fun Float.dpToPx(): Int {
    return this.dpToPx(AppController.mInstance.resources)
}

private fun Float.dpToPx(resources: Resources): Int {
    // Example: 8f dp at density 2.0 gives 16 px; toInt truncates, so 1.3f at 1.5 gives 1.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, resources.displayMetrics).toInt()
}

fun getColorCompat(resId: Int): Int
        = ContextCompat.getColor(AppController.mInstance, resId)

/**
 * Runs func only for a non-null collection with at least one element.
 */
inline fun <E, T : Collection<E>> T?.withNotNullNorEmpty(func: (T) -> Unit) { this?.let { if (!it.isEmpty()) func(it) } }

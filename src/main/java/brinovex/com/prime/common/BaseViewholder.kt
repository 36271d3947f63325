package brinovex.com.prime.common

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Row holder for the shared adapters; each subclass binds the item types it knows and leaves the
 * row as it was for any other.
 */
abstract class BaseViewholder(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bind(item: Any, context: Context, position: Int)
}

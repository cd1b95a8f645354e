/*
 * Generic RecyclerView adapter that keeps its own copy of a list and builds each row from a
 * ViewBinding made by the supplied inflate function. Subclasses implement bindItem to fill a
 * binding from one item. setItems replaces the whole list and triggers a full refresh. A data
 * observer registered at construction then passes the current list to onItemsChanged.
 */
package app.mediapicker.ui

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

@SuppressLint("NotifyDataSetChanged")
abstract class BaseBindingAdapter<T, B : ViewBinding>(
    private val inflate: (LayoutInflater, ViewGroup, Boolean) -> B
) : RecyclerView.Adapter<BindingViewHolder<B>>() {
    private val items: MutableList<T> = mutableListOf()

    private var layoutInflater: LayoutInflater? = null

    init {
        // Only full-refresh notifications reach onChanged, so onItemsChanged runs after setItems
        // but would not run for range notifications such as notifyItemInserted.
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                onItemsChanged(items)
            }
        })
    }

    override fun getItemCount(): Int {
        return items.size
    }

    open fun onItemsChanged(newItems: List<T>) {
        // empty
    }

    fun setItems(list: List<T>?) {
        items.clear()
        if (list != null) {
            items.addAll(list)
        }
        notifyDataSetChanged()
    }

    private fun getItem(position: Int): T {
        return items[position]
    }

    abstract fun bindItem(binding: B, item: T)

    override fun onBindViewHolder(holder: BindingViewHolder<B>, position: Int) {
        bindItem(holder.binding, getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<B> {
        // The inflater is created once from the first parent's context and reused for every later
        // row.
        layoutInflater = layoutInflater ?: LayoutInflater.from(parent.context)
        val binding = inflate.invoke(layoutInflater!!, parent, false)
        return BindingViewHolder(binding)
    }
}

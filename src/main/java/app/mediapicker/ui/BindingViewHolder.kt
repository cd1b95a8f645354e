/*
 * Holds a ViewBinding so the generic adapter can reach the row's views.
 */
package app.mediapicker.ui

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

class BindingViewHolder<B : ViewBinding>(val binding: B) : RecyclerView.ViewHolder(binding.root)

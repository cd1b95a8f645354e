/*
 * Holds an inflated empty view that fills an ad slot in MediaAdapter's rows.
 */
package app.mediapicker.ui

import app.databinding.ViewEmptyBinding

class AdViewHolder(itemAdViewBinding: ViewEmptyBinding) :
    BaseViewHolder(itemAdViewBinding.root)

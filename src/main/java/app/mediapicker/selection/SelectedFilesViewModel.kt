/*
 * Holds the list of selected media items as LiveData and lets callers add, replace, remove or
 * clear entries. Each change first makes sure the stored list is not null. It then copies the list
 * inside a viewModelScope coroutine, edits the copy and publishes it as a new list, so observers
 * never see the list change in place. Bulk changes run with Dispatchers.IO and publish with
 * postValue, while single-item changes run with Dispatchers.Main.immediate and assign value
 * directly. Observers read the list through getSelectedItems.
 */
package app.mediapicker.selection

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.util.MediaStorageHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import evbetix.MediaModel

class SelectedFilesViewModel : ViewModel() {
    private val selectedItems = MutableLiveData<List<MediaModel>>(mutableListOf())

    init {
        selectedItems.value = mutableListOf()
    }

    fun addAllToSelection(items: List<MediaModel>) {
        // Makes sure the !! in the coroutine below finds a list.
        if (this.selectedItems.value == null)
            this.selectedItems.value = mutableListOf()

        // postValue is used below because value may only be set from the main thread.
        viewModelScope.launch(MediaStorageHelper.instance().withDispatcher(Dispatchers.IO)) {
            val currentList = this@SelectedFilesViewModel.selectedItems.value!!.toMutableList()
            currentList.addAll(items)
            // Drop duplicates so an item is only selected once
            this@SelectedFilesViewModel.selectedItems.postValue(currentList.distinct())
        }
    }

    fun addToSelection(mediaModel: MediaModel, selectionMode: Boolean) {
        if (this.selectedItems.value == null)
            this.selectedItems.value = mutableListOf()

        viewModelScope.launch(MediaStorageHelper.instance().withDispatcher(Dispatchers.Main.immediate)) {
            val currentList = this@SelectedFilesViewModel.selectedItems.value!!.toMutableList()
            // Without selectionMode the new item replaces the selection, so [A, B] plus C gives
            // [C]; with selectionMode, [A, B] plus B gives [A, B] after distinct.
            if (!selectionMode) {
                currentList.clear()
            }
            currentList.add(mediaModel)
            // Drop duplicates so an item is only selected once
            this@SelectedFilesViewModel.selectedItems.value = currentList.distinct()
        }
    }

    fun clearSelection() {
        this.selectedItems.value = mutableListOf()
    }

    fun getSelectedItems(): LiveData<List<MediaModel>> = this.selectedItems

    fun removeAllFromSelection(items: List<MediaModel>) {
        if (this.selectedItems.value == null)
            this.selectedItems.value = mutableListOf()

        viewModelScope.launch(MediaStorageHelper.instance().withDispatcher(Dispatchers.IO)) {
            val currentList = this@SelectedFilesViewModel.getSelectedItems().value!!.toMutableList()
            // removeAll drops every element equal to any entry of items.
            currentList.removeAll(items)
            this@SelectedFilesViewModel.selectedItems.postValue(currentList)
        }
    }

    fun removeFromSelection(mediaModel: MediaModel) {
        if (this.selectedItems.value == null)
            this.selectedItems.value = mutableListOf()

        viewModelScope.launch(MediaStorageHelper.instance().withDispatcher(Dispatchers.Main.immediate)) {
            val currentList = this@SelectedFilesViewModel.selectedItems.value!!.toMutableList()
            // remove drops only the first element equal to mediaModel.
            currentList.remove(mediaModel)
            this@SelectedFilesViewModel.selectedItems.value = currentList
        }
    }
}

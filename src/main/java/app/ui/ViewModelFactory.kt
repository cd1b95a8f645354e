/*
 * Creates the app's view models by testing the requested class against each known type in turn.
 * Each view model is wired with use cases built on data sources made from the stored context. The
 * first match is returned, and a class with no branch throws, so every new view model needs its
 * own branch here.
 */
package app.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.mediapicker.selection.SelectedFilesViewModel
import app.mediapicker.presentation.MediaListViewModel
import app.mediaquery.MediaPickerRepository
import app.mediaquery.MediaQueryDataSource
import app.mediaquery.MediaStoreDataSource
import app.outputmedia.OutputMediaViewModel
import folderlist.FolderListViewModel
import browse.BrowseMediaViewModel
import usecase.browse.GetBrowseUseCase
import usecase.localaudio.LocalAudioListUseCase
import usecase.localmedia.LocalMediaUseCase
import usecase.localmediauri.LocalMediaListUseCase
import usecase.localvideo.LocalVideoListUseCase
import usecase.outputmedia.OutputMediaByParamsUseCase
import usecase.outputmedia.OutputMediaDeleteUseCase
import usecase.outputmedia.OutputMediaSearchUseCase

class ViewModelFactory(private val appContext: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom is true when modelClass is this type or one of its supertypes. A broad
        // request, such as ViewModel itself, therefore matches this first branch.
        if (modelClass.isAssignableFrom(MediaListViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return MediaListViewModel(
              LocalAudioListUseCase(MediaQueryDataSource(appContext)),
              LocalMediaListUseCase(MediaQueryDataSource(appContext)),
              LocalVideoListUseCase(MediaQueryDataSource(appContext))
            )
              as T
        }
        // Each use case gets its own new MediaStoreDataSource instance. No instance is shared
        // between them.
        if (modelClass.isAssignableFrom(OutputMediaViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return OutputMediaViewModel(
              OutputMediaByParamsUseCase(MediaStoreDataSource(appContext)),
              OutputMediaSearchUseCase(MediaStoreDataSource(appContext)),
              OutputMediaDeleteUseCase(MediaStoreDataSource(appContext))
            )
              as T
        }
        if (modelClass.isAssignableFrom(FolderListViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return FolderListViewModel(LocalMediaUseCase(MediaQueryDataSource(appContext)))
              as T
        }
        if (modelClass.isAssignableFrom(BrowseMediaViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return BrowseMediaViewModel(GetBrowseUseCase(MediaPickerRepository(appContext)))
              as T
        }
        // This view model takes no dependencies, so it is created directly.
        if (modelClass.isAssignableFrom(SelectedFilesViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return SelectedFilesViewModel()
              as T
        }

        // Reached only when none of the branches above matched the requested class.
        throw IllegalArgumentException("Unknown viewmodel type!!")
    }
}

/*
 * Empty interface; JniWrapper.initJniObserver takes an implementation of it.
 */
package com.draranor.noice_reducer.newAppV1V3.data.repositories

interface JniWrapperObserver {
}

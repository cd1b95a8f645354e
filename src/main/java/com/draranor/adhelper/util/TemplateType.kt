/*
 * Lists native ad view templates; each constant supplies its own integer value.
 */
package com.draranor.adhelper.util

enum class TemplateType {
    NATIVE_AD_VIEW {
        override val value: Int = 1
    };

    abstract val value: Int
}

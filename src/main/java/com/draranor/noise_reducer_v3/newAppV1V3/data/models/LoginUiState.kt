/*
 * Immutable snapshot of login-related UI state: navigation and dialog flags, feedback text,
 * loading and error status, sign-in flags and optional user details; all defaults describe an
 * idle, signed-out state with no error.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.data.models

data class LoginUiState(
    val navigateToAbout : Boolean = false ,
    val showBalanceDialog: Boolean = false,
    val showFeedbackDialog: Boolean = false,
    val gotoPlayStoreRating :Boolean = false,
    val playStore :Boolean = false,
    val balance: Int? = null,
    val gotoDummyPlayStoreRating :Boolean = false,
    val feedbackText: String = "",
    val error: String? = null,
    val isLoading: Boolean = false,
    val isLoggedIn: Boolean = false,
    val isGoogleLoggedIn: Boolean = false,
    val userName: String? = null,
    val userEmail: String? = null,
)

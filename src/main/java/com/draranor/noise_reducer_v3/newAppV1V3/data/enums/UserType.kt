package com.draranor.noise_reducer_v3.newAppV1V3.data.enums

/**
 * Represents different types of users in the application by subscription status.
 *
 * - [FREE]: A user without a subscription.
 *
 * - [SUBSCRIBED]: A user with a subscription.
 *
 * - [SUBSCRIBED_MINUTES]: A user with a minute-based subscription.
 *
 * - [SUBSCRIBED_UNLIMITED]: A user with an unlimited subscription.
 *
 * - [LIFE_TIME]: A user with lifetime access.
 *
 * - [LIFE_TIME_MINUTE]: A user with minute-based lifetime access.
 */
enum class UserType {
    /**
     * These entries carry no stored value, so reordering them changes the ordinals any code
     * depends on.
     */
    FREE,
    SUBSCRIBED,
    SUBSCRIBED_MINUTES,
    SUBSCRIBED_UNLIMITED,
    LIFE_TIME,
    LIFE_TIME_MINUTE,
}

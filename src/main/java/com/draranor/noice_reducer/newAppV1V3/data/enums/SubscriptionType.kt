/*
 * Five subscription plans: free, weekly, monthly, yearly and lifetime.
 */
package com.draranor.noice_reducer.newAppV1V3.data.enums

enum class SubscriptionType {
    FREE,
    WEEKLY,
    MONTHLY,
    YEARLY,
    LIFE_TIME,
}

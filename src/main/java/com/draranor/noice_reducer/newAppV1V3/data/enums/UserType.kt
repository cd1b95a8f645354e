/*
 * Four user kinds: free, subscribed and two lifetime variants.
 */
package com.draranor.noice_reducer.newAppV1V3.data.enums

enum class UserType {
    FREE,
    SUBSCRIBED,
    LIFE_TIME,
    LIFE_TIME_MINUTE
}

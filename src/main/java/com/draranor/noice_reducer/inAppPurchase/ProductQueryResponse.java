/*
 * Four outcomes of a product lookup: fetched locally, from the server, offline, or not fetched.
 */
package com.draranor.noice_reducer.inAppPurchase;

public enum ProductQueryResponse {

    FETCHED_FROM_LOCAL, FETCHED_FROM_SERVER, NO_INTERNET_CONNECTION, NOT_FETCHED

}

/*
 * Contract for supplying product ids, subscription ids and a plan label.
 */
package billing

interface SkuCatalog {
    fun getProductIds(): List<String>
    fun getSubscriptionIds(): List<String>
    fun getPlanLabel(): String
}

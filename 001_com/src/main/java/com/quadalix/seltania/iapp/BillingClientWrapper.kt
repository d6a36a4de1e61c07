package com.quadalix.seltania.iapp

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.quadalix.seltania.v2.utils.Log

/**
 * Provides purchase functionality using native in-app billing API
 *
 *
 * Create an instance, set [.listener] property and call method to query in-app products purchasing.
 *
 */
@Suppress("DEPRECATION")
class BillingClientWrapper(context: Context) : PurchasesUpdatedListener {

    private val billingClient = BillingClient.newBuilder(context).enablePendingPurchases()
            .setListener(this).build()
    var listener: OnPurchaseListener? = null
    var skuDetails = ArrayList<SkuDetails>()

    class PurchasedSKU(val purchase: Purchase, val skusList: List<SkuDetails>)

    /**
     * After the purchase finished, the information is supplied by means of this listener.
     */
    interface OnPurchaseListener {

        /**
         * Called when purchase was finished successfully
         *
         * @param purchase               Data about the purchase
         * @param previouslyAcknowledged Whether the purchase had already been acknowledged before
         */
        fun onPurchaseUpdated(purchase: Purchase?, previouslyAcknowledged: Boolean)

        /**
         * Called when some error occurred
         *
         * @param error Information about the error
         */
        fun onError(error: Error)
    }

    /**
     * Listener for querying available products for purchasing
     */
    interface OnQueryProductsListener {

        /**
         * Called when querying was successful, product details are supplied
         *
         * @param products List of SkuDetails objects
         */
        fun onProductsLoaded(products: List<SkuDetails>)

        /**
         * Called when some error occurred
         *
         * @param error Information about the error
         */
        fun onError(error: Error)
    }

    /**
     * Listener for querying purchases that are in the history
     */
    interface OnQueryPurchaseHistoryListener {
        /**
         * Called when querying was successful, purchase history is supplied
         *
         * @param purchaseHistoryList List of PurchaseHistoryRecord objects
         */
        fun onPurchaseHistoryLoaded(purchaseHistoryList: List<PurchaseHistoryRecord>)

        /**
         * Called when some error occurred
         *
         * @param error Information about the error
         */
        fun onError(error: Error)
    }

    /**
     * Listener for querying active purchases
     */
    interface OnQueryActivePurchasesListener {
        /**
         * Called when querying was successful, active purchases are supplied
         *
         * @param activePurchases List of PurchasedSKU objects
         */
        fun onActivePurchasesLoaded(activePurchases: List<PurchasedSKU>, allSkuDetails: List<SkuDetails>)

        /**
         * Called when some error occurred
         *
         * @param error Information about the error
         */
        fun onError(error: Error)
    }

    /**
     * Information about an error occurred during purchasing
     */
    class Error(val responseCode: Int,
                val debugMessage: String)

    override fun onPurchasesUpdated(billingResult: BillingResult, purchaseList: MutableList<Purchase>?) {
        Log.debug("PURCHASE", "Purchase updated with code: ${billingResult.responseCode}, purchase count: ${purchaseList?.size ?: 0}")
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            if (purchaseList == null) {
                listener?.onPurchaseUpdated(null, false)
            } else {
                for (purchase in purchaseList) {
                    handlePurchase(purchase)
                }
            }
        } else {
            listener?.onError(Error(billingResult.responseCode,
                    billingResult.debugMessage))
        }
    }

    private fun handlePurchase(purchase: Purchase) {
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged) {
                Log.debug("PURCHASE", "ACK purchase(s): ${purchase.skus}")
                acknowledgePurchase(purchase, AcknowledgePurchaseResponseListener { billingResult ->
                    if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                        Log.error("PURCHASE", "ACK failed: ${billingResult.debugMessage}")
                        listener?.onError(Error(billingResult.responseCode, billingResult.debugMessage))
                    } else {
                        Log.debug("PURCHASE", "ACK success")
                        listener?.onPurchaseUpdated(purchase, false)
                    }
                })
            } else {
                listener?.onPurchaseUpdated(purchase, true)
            }
        }
    }

    /**
     * Query for products available for purchasing.
     *
     * @param listener      Notified when querying finished or error occurred
     * @param ignoringCache Query the products again even if they were loaded before
     */
    private fun queryProducts(listener: OnQueryProductsListener,
                              ignoringCache: Boolean=false) {
        val products = listOf("2do_premium",
                "2do_premium_33", "2do_premium_15", "2do_premium_50",
                "2do_premium_caldav", "2do_premium_15_caldav","2do_premium_33_caldav","2do_premium_50_caldav")

        if (ignoringCache || skuDetails.isEmpty()) {
            skuDetails.clear()
            queryProductsForType(products, BillingClient.SkuType.INAPP,
                    SkuDetailsResponseListener { billingResult, productList ->
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            val newList = productList ?: listOf()
                            Log.debug("PURCHASE", "Querying complete, found: ${newList.size}")
                            skuDetails.addAll(newList)
                            listener.onProductsLoaded(newList)
                        } else {
                            Log.error("PURCHASE", "Querying for SKUs failed: ${billingResult.debugMessage}")
                            listener.onError(Error(billingResult.responseCode,
                                    billingResult.debugMessage))
                        }
                    })
        } else {
              listener.onProductsLoaded(skuDetails)
        }
    }

    private fun onConnected(block: () -> Unit) {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                block()
            }
            override fun onBillingServiceDisconnected() {}
        })
    }

    private fun queryPurchaseHistory(listener: OnQueryPurchaseHistoryListener) {
        Log.debug("PURCHASE", "Querying purchase history")
        queryPurchasesHistoryForType(BillingClient.SkuType.INAPP, PurchaseHistoryResponseListener { billingResult, purchaseHistoryList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                Log.debug("PURCHASE", "Found ${purchaseHistoryList?.size ?: 0} items in history")
                listener.onPurchaseHistoryLoaded(purchaseHistoryList ?: listOf())
            } else {
                Log.error("PURCHASE", "Querying history failed: ${billingResult.debugMessage}")
                listener.onError(Error(billingResult.responseCode,
                        billingResult.debugMessage))
            }
        })
    }

    // Loads the purchase history first, then reports the active purchases
    private fun queryHistoryAndActivePurchases(listener: OnQueryActivePurchasesListener) {
        queryPurchaseHistory(object: OnQueryPurchaseHistoryListener {
            override fun onPurchaseHistoryLoaded(purchaseHistoryList: List<PurchaseHistoryRecord>) {
                queryActivePurchases(listener)
            }
            override fun onError(error: Error) { listener.onError(error) }
        })
    }

    private fun queryActivePurchases(listener: OnQueryActivePurchasesListener) {
        Log.debug("PURCHASE", "Querying active purchases")

        queryActivePurchasesForType(BillingClient.SkuType.INAPP, PurchasesResponseListener { billingResult, nonConsumableProductsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // Process active purchases
                Log.debug("PURCHASE", "Found ${nonConsumableProductsList.size} active purchases")
                for (purch in nonConsumableProductsList) {
                    handlePurchase(purch)
                }
                // Create new list with purchases and SKU details
                val list = ArrayList<PurchasedSKU>(nonConsumableProductsList.size)

                for (purchase in nonConsumableProductsList) {
                    list.add(PurchasedSKU(purchase, purchase.skus.mapNotNull { sku -> skuDetails.firstOrNull { d -> d.sku == sku} }))
                }

                // Notify listeners
                listener.onActivePurchasesLoaded(list, skuDetails)
            } else {
                listener.onError(Error(billingResult.responseCode, billingResult.debugMessage))
            }
        })
    }

    fun refreshActivePurchases(listener: OnQueryActivePurchasesListener) {
        Log.debug("PURCHASE", "Refresh history")

        queryProducts(object: OnQueryProductsListener {
            override fun onProductsLoaded(products: List<SkuDetails>) {
                queryHistoryAndActivePurchases(listener);
            }
            override fun onError(error: Error) { listener.onError(error) }
        })
    }

    /**
     * Starts billing flow for particular product. Result is notified via [.listener]
     * in [.onPurchasesUpdated].
     *
     * @param product product to be purchased
     */
    fun purchase(activity: Activity, product: SkuDetails) {
        onConnected {
            activity.runOnUiThread {
                billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(product).build())
            }
        }
    }

    //// B I L L I N G    C L I E N T    E X T E N S I O N   F U N C T I O N S ////

    private fun queryProductsForType(skuList: List<String>,
                                     type: String,
                                     listener: SkuDetailsResponseListener) {
        return onConnected {
            billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().let { params ->
                params.setSkusList(skuList).setType(type)
                params.build()
            }, listener)
        }
    }

    private fun acknowledgePurchase(purchase: Purchase, listener: AcknowledgePurchaseResponseListener) {
        return onConnected {
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().let{
                it.setPurchaseToken(purchase.purchaseToken)
                it.build()
            }, listener)
        }
    }

    private fun queryPurchasesHistoryForType(skuType: String,
                                    listener: PurchaseHistoryResponseListener) {
        return onConnected {
            billingClient.queryPurchaseHistoryAsync(skuType, listener)
        }
    }

    private fun queryActivePurchasesForType(skuType: String,
                                    listener: PurchasesResponseListener) {
        return onConnected {
            billingClient.queryPurchasesAsync(skuType, listener)
        }
    }
}

/*
 * Bridges Google Play Billing to native code. It connects a BillingClient, looks up the requested
 * product IDs first as in-app items and then as subscriptions, launches purchase flows, and
 * finishes purchases by acknowledging or consuming them. Results go back to native code through
 * the private On...Native callbacks, mostly from billing-library callbacks rather than as return
 * values. Initialize must run first because Purchase, AcknowledgePurchase, ConsumePurchase and
 * RestorePurchases all use the billingClient it creates, and Disable ends that connection and
 * clears it. The product ID of the flow in progress is kept in one field so the shared purchase
 * listener can name it on cancel or failure.
 */
package com.torverel.ivorysdk.core;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GooglePlayStoreModuleBridgeHelper {
    /**
     * Set only when a billing flow launches with an OK result, and cleared to null after every
     * purchase update, so cancel and failure reports name the product whose flow was started.
     */
    private String currentPurchaseProductId = null;
    /**
     * Created by Initialize and set to null by Disable; the reconnect retry checks it for null
     * before using it.
     */
    private BillingClient billingClient;

    /**
     * Returns true as soon as the connection is requested, not when setup has finished; false
     * means there was no live activity and nothing was started. Setup success or failure is
     * reported later through OnStoreModuleBridgeInitializedNative or
     * OnStoreModuleBridgeInitializeFailedNative.
     */
    private boolean Initialize(String[] ids) {
        Activity currentActivity = PlatformHelper.Instance.GetActivity();
        final String[] productIds = ids;

        if (currentActivity != null && !currentActivity.isFinishing()) {
            // Every purchase result, including those from flows started by Purchase, goes to the
            // shared purchasesUpdatedListener; enablePendingPurchases lets PENDING purchases reach
            // it, where they are reported as deferred.
            billingClient = BillingClient.newBuilder(currentActivity)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();

            billingClient.startConnection(new BillingClientStateListener() {
                // The same listener object is passed to startConnection again on reconnect, so
                // this flag stops a later successful setup from fetching products, registering
                // another lifecycle listener and reporting initialization a second time. It is set
                // only after both product queries have returned.
                private boolean hasInitialized = false;

                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    if (hasInitialized) {
                        return;
                    }

                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Copied into an ArrayList because the list from Arrays.asList is
                        // fixed-size, and the remove calls below would throw
                        // UnsupportedOperationException on it.
                        List<String> newIds = new ArrayList<>(Arrays.asList(productIds));

                        SkuDetailsParams.Builder builderINAPP = SkuDetailsParams.newBuilder();
                        builderINAPP.setSkusList(newIds).setType(BillingClient.SkuType.INAPP);
                        // In-app items are queried first; each one found is reported and removed,
                        // so the subscription query below asks only for IDs that were not in-app
                        // items.
                        billingClient.querySkuDetailsAsync(builderINAPP.build(), (billingResult12, INAPPSkuDetailsList) -> {
                            if (INAPPSkuDetailsList != null) {
                                for (SkuDetails skuDetails : INAPPSkuDetailsList) {
                                    String id = skuDetails.getSku();
                                    newIds.remove(id);
                                    OnProductFetchedNative(id, skuDetails, skuDetails.getPrice());
                                }
                            }

                            // Example: for IDs a, b and c, where a is an in-app item and b a
                            // subscription, this query is sent with b and c, b is reported, and c
                            // is left for the failure loop.
                            SkuDetailsParams.Builder builderSUBS = SkuDetailsParams.newBuilder();
                            builderSUBS.setSkusList(newIds).setType(BillingClient.SkuType.SUBS);
                            billingClient.querySkuDetailsAsync(builderSUBS.build(), (billingResult1, SUBSSkuDetailsList) -> {
                                if (SUBSSkuDetailsList != null) {
                                    for (SkuDetails skuDetails : SUBSSkuDetailsList) {
                                        String id = skuDetails.getSku();
                                        newIds.remove(id);
                                        OnProductFetchedNative(id, skuDetails, skuDetails.getPrice());
                                    }
                                }

                                // Whatever remains matched neither type and is reported as a
                                // failed fetch, one callback per ID.
                                for (String id: newIds) {
                                    OnProductFetchFailedNative(id);
                                }

                                hasInitialized = true;
                                // Registered once per successful setup; it rechecks owned
                                // purchases each time an activity resumes.
                                PlatformHelper.Instance.AddIvoryActivityLifecycleListener(new PlatformHelper.IvoryActivityLifecycleListener() {
                                    @Override
                                    public void OnActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) { }

                                    @Override
                                    public void OnActivityStarted(@NonNull Activity activity) { }

                                    @Override
                                    public void OnActivityResumed(@NonNull Activity activity) {
                                        {
                                            // Only PURCHASED items that are not yet acknowledged
                                            // are sent again as successful, so the native side
                                            // gets another chance to acknowledge or consume them;
                                            // pending purchases and failed queries are skipped
                                            // without any report.
                                            Purchase.PurchasesResult results = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                                            List<Purchase> purchases = results.getPurchasesList();
                                            if (results.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                if (purchases != null) {
                                                    for (Purchase purchase : purchases) {
                                                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                                            if (!purchase.isAcknowledged()) {
                                                                OnPurchaseSuccessfulNative(purchase.getSku(), purchase);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        {
                                            // Same check for subscriptions.
                                            Purchase.PurchasesResult results = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                                            List<Purchase> purchases = results.getPurchasesList();
                                            if (results.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                if (purchases != null) {
                                                    for (Purchase purchase : purchases) {
                                                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                                            if (!purchase.isAcknowledged()) {
                                                                OnPurchaseSuccessfulNative(purchase.getSku(), purchase);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void OnActivityPaused(@NonNull Activity activity) { }

                                    @Override
                                    public void OnActivityStopped(@NonNull Activity activity) { }

                                    @Override
                                    public void OnActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) { }

                                    @Override
                                    public void OnActivityDestroyed(@NonNull Activity activity) { }
                                });

                                // Reported last, after the product callbacks and the listener
                                // registration, so native code already has every product result
                                // when it learns that setup succeeded.
                                OnStoreModuleBridgeInitializedNative();
                            });
                        });
                    } else {
                        // hasInitialized stays false here, so if this listener later receives a
                        // successful setup the products are still fetched.
                        OnStoreModuleBridgeInitializeFailedNative(billingResult.getDebugMessage());
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Retries after 5000 ms on the main thread and reuses this listener, so
                    // hasInitialized is kept. The retry is skipped if Disable has cleared the
                    // client or the client is already ready again.
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(() -> {
                        if (billingClient != null && !billingClient.isReady()) {
                            billingClient.startConnection(this);
                        }
                    }, 5000);
                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * skuDetails is the type handed out by OnProductFetchedNative. Nothing is reported when there
     * is no live activity or the launch result is not OK; otherwise the outcome arrives later in
     * purchasesUpdatedListener.
     */
    private void Purchase(@NonNull SkuDetails skuDetails, @NonNull String productCode) {
        Activity currentActivity = PlatformHelper.Instance.GetActivity();
        if (currentActivity != null && !currentActivity.isFinishing()) {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            BillingResult billingResult = billingClient.launchBillingFlow(currentActivity, billingFlowParams);

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // Remembered so that a later cancel or failure in purchasesUpdatedListener can be
                // reported against this product.
                currentPurchaseProductId = skuDetails.getSku();
                OnPurchaseStartedNative(skuDetails.getSku());
            }
        }
    }

    /**
     * An already acknowledged purchase is reported completed at once. A PURCHASED one is
     * acknowledged asynchronously and reported from the listener. Any other state, such as
     * pending, is reported as a completion failure without calling the billing service.
     */
    private void AcknowledgePurchase(@NonNull Purchase purchase) {
        if (purchase.isAcknowledged()) {
            OnPurchaseCompletedNative(purchase.getSku());
        } else {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                AcknowledgePurchaseParams acknowledgeParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                AcknowledgePurchaseResponseListener acknowledgeResponseListener = billingResult -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        OnPurchaseCompletedNative(purchase.getSku());
                    } else {
                        OnPurchaseCompleteFailedNative(purchase.getSku(), billingResult.getDebugMessage());
                    }
                };

                billingClient.acknowledgePurchase(acknowledgeParams, acknowledgeResponseListener);
            } else {
                OnPurchaseCompleteFailedNative(purchase.getSku(), "ProductState is not PURCHASED.");
            }
        }
    }

    /**
     * Same flow as AcknowledgePurchase, but it consumes the purchase token, which lets the item be
     * bought again; an already acknowledged purchase is reported completed without a consume call.
     */
    private void ConsumePurchase(@NonNull Purchase purchase) {
        if (purchase.isAcknowledged()) {
            OnPurchaseCompletedNative(purchase.getSku());
        } else {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

                // The second argument is the consumed purchase token and is not used here; the SKU
                // comes from the captured purchase.
                ConsumeResponseListener consumeResponseListener = (billingResult, s) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        OnPurchaseCompletedNative(purchase.getSku());
                    } else {
                        OnPurchaseCompleteFailedNative(purchase.getSku(), billingResult.getDebugMessage());
                    }
                };

                billingClient.consumeAsync(consumeParams, consumeResponseListener);
            } else {
                OnPurchaseCompleteFailedNative(purchase.getSku(), "ProductState is not PURCHASED.");
            }
        }
    }

    /**
     * Reads owned purchases for both product types synchronously and sorts each into one of three
     * reports. Acknowledged ones are reported as restored. PURCHASED but unacknowledged ones are
     * reported as successful, because they still need AcknowledgePurchase or ConsumePurchase. All
     * others, such as pending ones, are reported as deferred. A non-OK query result skips only
     * that product type. Requires Initialize to have created billingClient.
     */
    private void RestorePurchases() {
        Purchase.PurchasesResult results = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        List<Purchase> purchases = results.getPurchasesList();
        if (results.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (purchases != null) {
                for (Purchase purchase: purchases) {
                    if (purchase.isAcknowledged()) {
                        OnPurchaseRestoredNative(purchase.getSku(), purchase);
                    }
                    else if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        OnPurchaseSuccessfulNative(purchase.getSku(), purchase);
                    }
                    else {
                        OnPurchaseDeferredNative(purchase.getSku());
                    }
                }
            }
        }

        // Same sorting for subscriptions, reusing the two locals.
        results = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        purchases = results.getPurchasesList();
        if (results.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (purchases != null) {
                for (Purchase purchase: purchases) {
                    if (purchase.isAcknowledged()) {
                        OnPurchaseRestoredNative(purchase.getSku(), purchase);
                    }
                    else if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        OnPurchaseSuccessfulNative(purchase.getSku(), purchase);
                    }
                    else {
                        OnPurchaseDeferredNative(purchase.getSku());
                    }
                }
            }
        }
    }

    /**
     * Does nothing when no client exists. Afterwards the reconnect retry stops, and the purchase
     * methods have no client until Initialize runs again.
     */
    private void Disable() {
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * Maps a billing response code to a fixed English description; any code not listed gets the
     * fallback text below.
     */
    private String GetBillingResponseMessage(int code) {
        switch (code) {
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                return "The request has reached the maximum timeout before Google Play responds.";

            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return "Requested feature is not supported by Play Store on the current device.";

            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                return "Play Store service is not connected now - potentially transient state.";

            case BillingClient.BillingResponseCode.OK:
                return "Success.";

            case BillingClient.BillingResponseCode.USER_CANCELED:
                return "User pressed back or canceled a dialog.";

            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                return "Network connection is down.";

            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                return "Billing API version is not supported for the type requested.";

            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return "Requested product is not available for purchase.";

            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                return "Invalid arguments provided to the API.";

            case BillingClient.BillingResponseCode.ERROR:
                return "Fatal error during the API action.";

            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return "Failure to purchase since item is already owned.";

            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                return "Failure to consume since item is not owned.";
        }

        return "Invalid BillingResponseCode.";
    }

    /**
     * Receives the result of every purchase flow. With OK and a list, each purchase is reported
     * successful if it is PURCHASED and deferred otherwise. USER_CANCELED and every other code are
     * reported against currentPurchaseProductId, which is cleared afterwards in every branch.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase: purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    OnPurchaseSuccessfulNative(purchase.getSku(), purchase);
                }
                else {
                    OnPurchaseDeferredNative(purchase.getSku());
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            OnPurchaseCancelledNative(currentPurchaseProductId);
        } else {
            // Example: code 5 with the debug text "Bad args" gives "Error Code: 5. Debug Message:
            // Bad args"; an empty debug text leaves just "Error Code: 5".
            String failureMessage = ("Error Code: " + billingResult.getResponseCode());
            if (!billingResult.getDebugMessage().isEmpty()) {
                failureMessage += (". Debug Message: " + billingResult.getDebugMessage());
            }

            OnPurchaseFailedNative(currentPurchaseProductId, failureMessage);
        }

        currentPurchaseProductId = null;
    };

    /* EXTERNAL EVENTS */

    private native void OnStoreModuleBridgeInitializedNative();

    private native void OnStoreModuleBridgeInitializeFailedNative(@NonNull String failureReason);

    /**
     * productInfo is the SkuDetails object that Purchase takes, and localizedPrice is its
     * formatted price string.
     */
    private native void OnProductFetchedNative(@NonNull String productId, @NonNull SkuDetails productInfo, @NonNull String localizedPrice);

    private native void OnProductFetchFailedNative(@NonNull String productId);

    private native void OnPurchaseCancelledNative(@NonNull String productId);

    private native void OnPurchaseCompletedNative(@NonNull String productId);

    private native void OnPurchaseCompleteFailedNative(@NonNull String productId, @NonNull String failureReason);

    private native void OnPurchaseDeferredNative(@NonNull String productId);

    private native void OnPurchaseFailedNative(@NonNull String productId, @NonNull String failureReason);

    /**
     * The Purchase passed here and in OnPurchaseSuccessfulNative is the argument type
     * AcknowledgePurchase and ConsumePurchase take.
     */
    private native void OnPurchaseRestoredNative(@NonNull String productId, @NonNull Purchase purchase);

    private native void OnPurchaseStartedNative(@NonNull String productId);

    private native void OnPurchaseSuccessfulNative(@NonNull String productId, @NonNull Purchase purchase);
}

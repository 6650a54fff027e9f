// Stand-in for the Google Play billing helper IabHelper (the store's billing service can't be had here).
package com.pribevan.mars.GoogleIAB.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers as a store where nothing is paid: setup succeeds, the inventory holds no purchase and a
 * purchase flow ends as cancelled by the user, at once, since no store screen can be shown. Only a
 * test's own call (setPaidPurchase) makes one purchase flow pay; that purchase is then owned until
 * consumed. Product details come from registerSkuDetails.
 */
public class IabHelper
{
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    private static final String TAG = "IabHelper";

    private static Purchase sPaidPurchase = null;
    private static final Map<String, Purchase> sOwned = new LinkedHashMap<String, Purchase>();
    private static final Map<String, SkuDetails> sSkuDetails = new HashMap<String, SkuDetails>();

    private boolean mDisposed = false;

    public interface OnIabSetupFinishedListener
    {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener
    {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener
    {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener
    {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener
    {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    /** A test's call: the next purchase flow for this purchase's sku pays with it (null: none). */
    public static synchronized void setPaidPurchase(Purchase purchase)
    {
        sPaidPurchase = purchase;
    }

    /** A test's call: the store lists this product's details. */
    public static synchronized void registerSkuDetails(SkuDetails details)
    {
        sSkuDetails.put(details.getSku(), details);
    }

    public IabHelper(Context ctx, String base64PublicKey)
    {
        Log.d(TAG, "IAB helper created.");
    }

    public void startSetup(OnIabSetupFinishedListener listener)
    {
        checkNotDisposed();
        // The listener is called at once on the caller's thread, while the real helper binds the
        // billing service and reports later.
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void dispose()
    {
        Log.d(TAG, "Disposing.");
        mDisposed = true;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
    {
        checkNotDisposed();
        Purchase paid = null;
        synchronized (IabHelper.class)
        {
            if (sPaidPurchase != null && sPaidPurchase.getSku().equals(sku))
            {
                paid = sPaidPurchase;
                sPaidPurchase = null;
                sOwned.put(sku, paid);
            }
        }

        if (paid != null)
        {
            Log.d(TAG, "Purchase successful: " + sku);
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), paid);
        }
        else
        {
            Log.d(TAG, "Purchase canceled: " + sku);
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        }
    }

    /**
     * Flows end without a store screen, so no activity result belongs to this helper.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Always false, while the real helper returns true for its own request code and then calls
        // the purchase listener.
        return false;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener)
    {
        queryInventoryAsync(true, null, listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener)
    {
        checkNotDisposed();
        Inventory inv = new Inventory();
        synchronized (IabHelper.class)
        {
            for (Purchase p : sOwned.values())
            {
                inv.addPurchase(p);
            }
            if (querySkuDetails && moreSkus != null)
            {
                for (String sku : moreSkus)
                {
                    if (sSkuDetails.containsKey(sku))
                        inv.addSkuDetails(sSkuDetails.get(sku));
                }
            }
        }
        // Answers on the calling thread, while the real helper queries on a background thread and
        // posts the result to the UI thread.
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener)
    {
        checkNotDisposed();
        listener.onConsumeFinished(purchase, consume(purchase));
    }

    public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener)
    {
        checkNotDisposed();
        List<Purchase> consumed = new ArrayList<Purchase>(purchases);
        List<IabResult> results = new ArrayList<IabResult>();
        for (Purchase p : consumed)
        {
            results.add(consume(p));
        }
        listener.onConsumeMultiFinished(consumed, results);
    }

    private static synchronized IabResult consume(Purchase purchase)
    {
        if (sOwned.remove(purchase.getSku()) == null)
            return new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming sku " + purchase.getSku());
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
    }

    private void checkNotDisposed()
    {
        if (mDisposed)
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
    }
}

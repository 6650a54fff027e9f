// Stand-in for the Google Play billing helper's Purchase (the store's billing service can't be had here).
package com.pribevan.mars.GoogleIAB.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: its original JSON ("productId", "developerPayload") and
 * signature.
 */
public class Purchase
{
    private String mSku;
    private String mDeveloperPayload;
    private String mOriginalJson;
    private String mSignature;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException
    {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        // Only these two fields are read, unlike the real class.
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
    }

    public String getSku()
    {
        return mSku;
    }

    public String getDeveloperPayload()
    {
        return mDeveloperPayload;
    }

    public String getOriginalJson()
    {
        return mOriginalJson;
    }

    public String getSignature()
    {
        return mSignature;
    }

    @Override
    public String toString()
    {
        return "PurchaseInfo:" + mOriginalJson;
    }
}

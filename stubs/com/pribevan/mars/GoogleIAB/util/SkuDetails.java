// Stand-in for the Google Play billing helper's SkuDetails (the store's billing service can't be had here).
package com.pribevan.mars.GoogleIAB.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's store listing, read from its JSON ("productId", "price", "price_currency_code").
 */
public class SkuDetails
{
    private String mSku;
    private String mPrice;
    private String mJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException
    {
        JSONObject o = new JSONObject(jsonSkuDetails);
        mJson = jsonSkuDetails;
        mSku = o.optString("productId");
        // Unlike the real class, title and description are not read.
        mPrice = o.optString("price");
    }

    public String getSku()
    {
        return mSku;
    }

    public String getPrice()
    {
        return mPrice;
    }

    @Override
    public String toString()
    {
        return "SkuDetails:" + mJson;
    }
}

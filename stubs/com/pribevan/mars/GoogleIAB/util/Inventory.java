// Stand-in for the Google Play billing helper's Inventory (the store's billing service can't be had here).
package com.pribevan.mars.GoogleIAB.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answer of an inventory query: the details of the asked products and the purchases owned.
 */
public class Inventory
{
    private Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    private Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    Inventory()
    {
    }

    public SkuDetails getSkuDetails(String sku)
    {
        return mSkuMap.get(sku);
    }

    public boolean hasDetails(String sku)
    {
        return mSkuMap.containsKey(sku);
    }

    public List<Purchase> getAllPurchases()
    {
        return new ArrayList<Purchase>(mPurchaseMap.values());
    }

    void addSkuDetails(SkuDetails d)
    {
        mSkuMap.put(d.getSku(), d);
    }

    void addPurchase(Purchase p)
    {
        mPurchaseMap.put(p.getSku(), p);
    }
}

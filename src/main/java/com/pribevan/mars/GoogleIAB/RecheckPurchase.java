package com.pribevan.mars.GoogleIAB;

import com.pribevan.mars.GoogleIAB.util.Purchase;
import com.pribevan.mars.core.common.utils.UjLog;

/**
 * A purchase whose server verification failed, with the number of failures so far; it may be
 * verified again until MAX_VERIFY_FAIL failures.
 */
public class RecheckPurchase
{
    public static final int MAX_VERIFY_FAIL = 3;

    private Purchase _purchase;
    private int _failCount = 0;

    public RecheckPurchase(Purchase purchase)
    {
        _purchase = purchase;
    }

    public void RecordVerifyFail(String reason)
    {
        // The count never goes down. Each failure counts toward the limit.
        _failCount++;
        UjLog.LogWarn("[GoogleIAB]verify fail " + _failCount + "/" + MAX_VERIFY_FAIL + ", sku = " + _purchase.getSku() + ", reason = " + reason);
    }

    public boolean CanTryAgain()
    {
        // With MAX_VERIFY_FAIL 3: true after 0, 1 or 2 failures, false from the third failure on.
        return _failCount < MAX_VERIFY_FAIL;
    }

    public Purchase GetPurchase()
    {
        return _purchase;
    }
}

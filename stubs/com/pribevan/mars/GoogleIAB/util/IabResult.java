// Stand-in for the Google Play billing helper's IabResult (the store's billing service can't be had here).
package com.pribevan.mars.GoogleIAB.util;

/**
 * Outcome of a billing operation: a response code (0 is success) and a message.
 */
public class IabResult
{
    private int mResponse;
    private String mMessage;

    public IabResult(int response, String message)
    {
        mResponse = response;
        // Appends the raw code, while the real class appends the code's description.
        mMessage = message + " (response: " + response + ")";
    }

    public int getResponse()
    {
        return mResponse;
    }

    public boolean isSuccess()
    {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure()
    {
        return !isSuccess();
    }

    @Override
    public String toString()
    {
        return "IabResult: " + mMessage;
    }
}

package com.pribevan.mars.GoogleIAB;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

/**
 * Starts the purchase flow for the "sku" extra (payload "token") and hands the store's result to
 * the billing plugin, then finishes.
 */
public class GoogleIABProxyActivity extends Activity
{
    /**
     * Becomes true only when the purchase flow opens the store screen through this activity's
     * startIntentSenderForResult.
     */
    private boolean _waitingResult = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Missing extras reach the plugin as null sku or token.
        GoogleIABPlugin.Instance().launchPurchaseFlow(this, getIntent().getStringExtra("sku"), getIntent().getStringExtra("token"));

        // When no store screen was started the flow has already ended, and no result will come.
        if (!_waitingResult)
        {
            finish();
        }
    }

    @Override
    public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException
    {
        // Set before the call is passed on, so onCreate reads true once launchPurchaseFlow
        // returns.
        _waitingResult = true;
        super.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags, options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (!GoogleIABPlugin.Instance().handleActivityResult(requestCode, resultCode, data))
        {
            super.onActivityResult(requestCode, resultCode, data);
        }

        // Finishes whether or not the plugin took the result. Each instance serves one purchase.
        finish();
    }
}

/*
 * Drives Google Play in-app billing for a logged-in player. Init builds an IabHelper, and
 * RequestUJOrder asks the game server for an order through NetMgr command 10. DoPurchase opens a
 * proxy activity to buy, and each bought or still-owned purchase is sent for verification with
 * command 11 and consumed through doConsumeAsync. Owned purchases are found by querying the
 * inventory in batches of at most ten SKUs, then queued in _purchaseList and verified one at a
 * time, because _waitingVerifyPurchase holds the single purchase in flight. Purchases that fail
 * verification are kept per SKU in _recheckPurchaseList and queued again by DoRecheck, and
 * outcomes go out through SendMessage with GooglePlatform message IDs.
 */
package com.pribevan.mars.GoogleIAB;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.pribevan.mars.GoogleIAB.util.IabHelper;
import com.pribevan.mars.GoogleIAB.util.IabResult;
import com.pribevan.mars.GoogleIAB.util.Inventory;
import com.pribevan.mars.GoogleIAB.util.Purchase;
import com.pribevan.mars.GoogleIAB.util.SkuDetails;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.facebook.FacebookPlugin;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.GooglePlatform;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers reach the state through the lazily created Instance(); a separately constructed object
 * has its own uninitialised helper and queues.
 */
public class GoogleIABPlugin extends GoogleIABPluginBase
{
    private static GoogleIABPlugin _instance = null;

    /**
     * Null until Init creates it, and set back to null when setup fails or DoDispose runs;
     * DoPurchase, launchPurchaseFlow and handleActivityResult return early while it is null.
     */
    private IabHelper _helper = null;

    private Boolean _isInited = false;
    /**
     * Set only by SendRSAKeyNotMatchEvent and never cleared here; while true, RequestUJOrder and
     * RecheckProductList refuse to run.
     */
    private Boolean _isRSAKeyNotMatch = false;

    /**
     * The one purchase whose server verification or consumption is pending; doPurchaseVerify does
     * nothing while it is set, so verifications never overlap. It is cleared by the consume
     * listener, RecordVerifyFailAndContinue and ConsumeAll.
     */
    private Purchase _waitingVerifyPurchase = null;
    /**
     * SKU of the latest DoPurchase, reported in the analytics event sent when the user cancels.
     */
    private String _logSku = "";

    /**
     * Queue of purchases still to verify, taken from the front with remove(0) each time the
     * verification slot frees up.
     */
    private List<Purchase> _purchaseList = new ArrayList<Purchase>();

    /**
     * Kept so that a repeated Init can resend the key with command 13 without rebuilding the
     * helper.
     */
    private String _googleRSAKey = "";

    /** 內含1~N的商品id */
    private List<String> _skuList = new ArrayList<String>();

    /** 記錄後端回傳的商品id for 購買未完成的檢查 */
    private List<String> _recheckSkuList = new ArrayList<String>();

    /**
     * Upper bound on SKUs per inventory query; for example 23 SKUs become queries of 10, 10 and 3.
     */
    private final int MaxConsumeNumber = 10;
    /**
     * True while an inventory query is outstanding; consumeItems returns at once while it is set,
     * so a new request cannot overwrite _tempSkuList mid-query.
     */
    private Boolean _isWaitingInventory = false;

    /** 紀錄詢問receiveInventory時回傳的詳細商品內容 */
    private Map<String, SkuDetails> _skuDetailList = new HashMap<String, SkuDetails>();

    /** 最多10筆的商品id列表給receiveInventory用 */
    private List<String> _tempSkuList = new ArrayList<String>();

    /** 是否在進行交易 */
    private Boolean _isTryToPurchase = false;

    /** 是否正在檢查未完成的購買 */
    private Boolean _isRequestRecheckProductList = false;

    /** 購買未完成的初次檢查結果 */
    private Map<String, RecheckPurchase> _recheckPurchaseList = new HashMap<String, RecheckPurchase>();

    /** 實作InApp Billing的callback函式與操作 */
    IabHelper.OnIabPurchaseFinishedListener _purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
    {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            // On success the purchase goes to verification and _isTryToPurchase stays true until
            // DoRecheck clears it; on failure it is cleared here so a new order can be requested.
            if (result.isSuccess())
            {
                doPurchaseVerify(purchase);
            }
            else
            {
                _isTryToPurchase = false;

                if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED)
                {
                    // 使用者中斷交易
                    WaitProgress.Instance().SetWarningMessage(UjTools.GetStringResource("PurchaseCancel"));
                    WaitProgress.Instance().HideProgress();
                    WaitProgress.Instance().DelayDismissProgress(3000);

                    // Cancellation is logged as an initiated checkout with one item, payment info
                    // flagged 0 and a fixed TWD currency.
                    Bundle parameters = new Bundle();
                    parameters.putString("fb_content_type", "product");
                    parameters.putString("fb_content_id", _logSku);
                    parameters.putInt("fb_num_items", 1);
                    parameters.putInt("fb_payment_info_available", 0);
                    parameters.putString("fb_currency", "TWD");

                    FacebookPlugin.Instance().LogEvent("fb_mobile_initiated_checkout", parameters);

                    SendMessage(GooglePlatform.GOOGLE_PLATFORM_CANCEL_PURCHASE_MSG, new String[]{"" + result.getResponse()});
                }
                else
                {
                    WaitProgress.Instance().DismissProgress();

                    // 商品已購買的event處理
                    if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED)
                    {
                        if (Callback != null)
                        {
                            Callback.doEventItemAlreadyOwned();
                        }
                    }

                    // 購買失敗
                    UjLog.LogErr("[GoogleIAB]google purchase fail" + ",result = " + result.toString(), true);
                    UjTools.SafeToast(UjTools.GetStringResource("PurchaseFail") + result.getResponse());

                    SendMessage(GooglePlatform.GOOGLE_PLATFORM_PURCHASE_FAIL_MSG, new String[]{"" + result.getResponse()});
                }
            }
        }
    };

    /** 查詢回傳處理，在這繼續查詢(AsyncTask)或進行後端確認(doPurchaseVerify) */
    IabHelper.QueryInventoryFinishedListener _receivedInventoryListener = new IabHelper.QueryInventoryFinishedListener()
    {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
        {
            // Cleared first; the success path sets it again if another batch is queried.
            _isWaitingInventory = false;

            if (result.isSuccess())
            {
                /* 受理所有成功的詢問結果，並記錄 */
                for (String sku : _tempSkuList)
                {
                    if (inventory.hasDetails(sku))
                    {
                        _skuDetailList.put(sku, inventory.getSkuDetails(sku));
                    }
                }

                // Remaining SKUs are queried in further batches before any purchase is handled.
                // Trace for 23 SKUs: consumeItems sends 10 and leaves 13, this branch sends 10 and
                // leaves 3, then sends the last 3; only the inventory from that final answer
                // supplies the purchases.
                if (!_skuList.isEmpty())
                {
                    if (_skuList.size() > MaxConsumeNumber)
                    {
                        _tempSkuList.clear();

                        for (int i = 0; i < MaxConsumeNumber; i++)
                        {
                            _tempSkuList.add(_skuList.remove(0));
                        }

                        _isWaitingInventory = true;
                        _helper.queryInventoryAsync(true, _tempSkuList, _receivedInventoryListener);
                    }
                    else
                    {
                        _tempSkuList.clear();

                        _tempSkuList.addAll(_skuList);
                        _skuList.clear();

                        _isWaitingInventory = true;
                        _helper.queryInventoryAsync(true, _tempSkuList, _receivedInventoryListener);
                    }
                }
                else
                {
                    // Every owned purchase is appended to the queue and the first one is verified;
                    // the rest are pulled later by the consume or verify-fail paths.
                    if (!inventory.getAllPurchases().isEmpty())
                    {
                        if (_isRequestRecheckProductList)
                        {
                            _isRequestRecheckProductList = false;
                        }

                        Purchase purchase;

                        _purchaseList.addAll(inventory.getAllPurchases());
                        purchase = _purchaseList.remove(0);

                        doPurchaseVerify(purchase);
                    }
                    else
                    {
                        // Nothing owned, so the progress ends; during a recheck the user is told
                        // the unfinished order was not found.
                        WaitProgress.Instance().DismissProgress();

                        if (_isRequestRecheckProductList)
                        {
                            _isRequestRecheckProductList = false;
                            UjTools.SafeToast(UjTools.GetStringResource("LookingForUnfinishOrderLost"));
                        }
                    }
                }
            }
            else
            {
                // Query failed: progress is dismissed, and a pending recheck is ended with a
                // failure toast.
                WaitProgress.Instance().DismissProgress();

                if (_isRequestRecheckProductList)
                {
                    _isRequestRecheckProductList = false;
                    UjTools.SafeToast(UjTools.GetStringResource("LookingForUnfinishOrderFail"));
                }

                UjLog.LogErr("[GoogleIAB]check goods failed, info=" + result.toString(), true);
            }
        }
    };

    /** 商品消耗完成後的處理，不論成功與否都繼續下一筆確認 */
    IabHelper.OnConsumeFinishedListener _consumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
    {
        // Both branches do the same bookkeeping, differing only in the "1"/"0" message and the
        // error log. They drop the SKU of _waitingVerifyPurchase (not of the purchase argument)
        // from the recheck list, free the slot, and verify the next queued purchase or run
        // DoRecheck.
        public void onConsumeFinished(Purchase purchase, IabResult result)
        {
            if (result.isSuccess())
            {
                if (_recheckPurchaseList.size() > 0)
                {
                    if (_recheckPurchaseList.containsKey(_waitingVerifyPurchase.getSku()))
                    {
                        _recheckPurchaseList.remove(_waitingVerifyPurchase.getSku());
                    }
                }

                _waitingVerifyPurchase = null;

                if (!_purchaseList.isEmpty())
                {
                    doPurchaseVerify(_purchaseList.remove(0));
                }
                else
                {
                    DoRecheck();
                }

                // The finished message goes out after the next verification has already been
                // started.
                SendMessage(GooglePlatform.GOOGLE_PLATFORM_PURCHASE_FINISHED_MSG, new String[]{"1"});
            }
            else
            {
                if (_recheckPurchaseList.size() > 0)
                {
                    if (_recheckPurchaseList.containsKey(_waitingVerifyPurchase.getSku()))
                    {
                        _recheckPurchaseList.remove(_waitingVerifyPurchase.getSku());
                    }
                }

                _waitingVerifyPurchase = null;

                if (!_purchaseList.isEmpty())
                {
                    doPurchaseVerify(_purchaseList.remove(0));
                }
                else
                {
                    DoRecheck();
                }

                SendMessage(GooglePlatform.GOOGLE_PLATFORM_PURCHASE_FINISHED_MSG, new String[]{"0"});
                UjLog.LogErr("[GoogleIAB]google consume order fail" + ",result = " + result.toString(), true);
            }
        }
    };

    IabHelper.OnConsumeMultiFinishedListener _consumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener()
    {
        @Override
        public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results)
        {
            // Results are paired with purchases by index and keyed by developer payload, so two
            // purchases with the same payload leave only the later outcome; the summary is only
            // logged.
            JSONObject finishedResult = new JSONObject();

            try
            {
                for (int i = 0; i < purchases.size(); i++)
                {
                    Purchase purchase = purchases.get(i);
                    IabResult result = results.get(i);

                    if (purchase != null && result != null)
                    {
                        String message = "consume success";

                        if (result.isFailure())
                        {
                            message = "consume fail";
                        }

                        finishedResult.put(purchase.getDeveloperPayload(), message);
                    }
                }

                UjLog.LogErr("[GoogleIAB]consume all result:" + finishedResult.toString(), true);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    };

    public GoogleIABPlugin()
    {
        super();
    }

    /**
     * Created lazily on first call; every later call returns the same object.
     */
    public static GoogleIABPlugin Instance()
    {
        if (_instance == null)
        {
            _instance = new GoogleIABPlugin();
        }

        return _instance;
    }

    //------------------------------------------------------------------------------------
    public void Init(String rsaKey)
    {
        // A second Init re-reports success and resends the stored key with command 13 without
        // touching the helper or queues; the passed rsaKey is ignored then.
        if (_isInited)
        {
            SendMessage(GooglePlatform.GOOGLE_PLATFORM_INIT_FINISHED_MSG, new String[]{"1"});
            NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 13, new String[]{_googleRSAKey});
            return;
        }

        // Without login or network the call returns with no init message; IsLoginStatus already
        // shows the reason.
        if (!IsLoginStatus())
        {
            return;
        }

        if (!UjTools.CheckNetworkConnection())
        {
            return;
        }

        UjLog.LogInfo("start init google IAB");

        _googleRSAKey = rsaKey;

        _helper = new IabHelper(GetActivity(), rsaKey);
        // Queues and recheck state are reset before setup, so purchases pending from an earlier
        // helper are forgotten.
        _purchaseList = new ArrayList<Purchase>();
        _skuList = new ArrayList<String>();
        _recheckSkuList.clear();
        _recheckPurchaseList.clear();

        _helper.startSetup(new IabHelper.OnIabSetupFinishedListener()
        {
            public void onIabSetupFinished(IabResult result)
            {
                // On failure the helper is dropped so later calls see the plugin as uninitialised;
                // unavailable billing is reported as a missing Google account, and init finished
                // "0" follows in every failure case.
                if (!result.isSuccess())
                {
                    _helper = null;
                    _isInited = false;

                    if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE)
                    {
                        UjTools.SafeToast(UjTools.GetStringResource("NoAccountFound"));
                        SendMessage(GooglePlatform.GOOGLE_PLATFORM_MISS_GOOGLE_ACCOUNT_MSG, new String[]{"0"});
                    }
                    else
                    {
                        UjTools.SafeToast(UjTools.GetStringResource("InitializeIAPFail"));
                    }

                    SendMessage(GooglePlatform.GOOGLE_PLATFORM_INIT_FINISHED_MSG, new String[]{"0"});
                }
                else
                {
                    UjLog.LogInfo("init done, request all product id");

                    // The log line calls the command 13 sent here a request for all product ids.
                    _isInited = true;
                    SendMessage(GooglePlatform.GOOGLE_PLATFORM_INIT_FINISHED_MSG, new String[]{"1"});

                    NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 13, new String[]{_googleRSAKey});
                }
            }
        });
    }

    public Boolean IsInited()
    {
        return _isInited;
    }

    public int GetPurchaseListCount()
    {
        return _purchaseList.size();
    }

    /**
     * Lets outside code reset the guard that blocks a second order while one is in progress.
     */
    public void SetTryToPurchase(Boolean b)
    {
        _isTryToPurchase = b;
    }

    //------------------------------------------------------------------------------------
    public void DoDispose()
    {
        // Marks the plugin uninitialised but keeps queues and flags, so the next Init clears them.
        if (_helper != null)
        {
            _helper.dispose();
        }

        _isInited = false;
        _helper = null;
    }

    public void RequestUJOrder(String productID, String roleID, String serverID, String characterName, String extraInfo)
    {
        // Checks run in this order: login, key mismatch, initialisation, order already in
        // progress, then character info.
        if (!IsLoginStatus())
        {
            return;
        }

        if(_isRSAKeyNotMatch)
        {
            UjTools.SafeToast(UjTools.GetStringResource("GoogleRSAKeyNotMatch"));
            return;
        }

        if (!_isInited || _helper == null)
        {
            UjLog.LogWarn(UjTools.GetStringResource("InitializeIAPBlock"));
            return;
        }

        //避免重複交易
        if (_isTryToPurchase)
        {
            return;
        }

        // 角色資訊只帶了一部分
        if (!((roleID.equals("") && serverID.equals("") && characterName.equals(""))
                || !(roleID.equals("") || serverID.equals("") || characterName.equals(""))))
        {
            UjLog.LogWarn("miss some character info");
            return;
        }

        // The guard is set before sending and cleared again if TransmitCmd returns -1, so a failed
        // send does not block later orders.
        _isTryToPurchase = true;

        if (NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 10, new String[]{productID, roleID, serverID, characterName, extraInfo}) == -1)
        {
            _isTryToPurchase = false;
            WaitProgress.Instance().DismissProgress();
        }
    }

    public void DoPurchase(String sku, String url)
    {
        if (_helper == null)
        {
            return;
        }

        UjLog.LogInfo("start google billing");

        // The SKU is remembered for the cancel analytics, and the url travels to the proxy
        // activity as its "token" extra.
        _logSku = sku;
        WaitProgress.Instance().HideProgress();
        new GoogleActionTask(sku, url).execute();
    }

    public void RequestUJOrderList(String roleID, String serverID, String characterName)
    {
        if (!IsLoginStatus())
        {
            return;
        }

        // 角色資訊全部未帶或全部都有
        if ((roleID.equals("") && serverID.equals("") && characterName.equals(""))
                || !(roleID.equals("") || serverID.equals("") || characterName.equals("")))
        {
            NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 12, new String[]{roleID, serverID, characterName});
        }
        else
        {
            UjLog.LogWarn("miss some character info");
        }
    }

    public void launchPurchaseFlow(Activity act, String sku, String urlbase)
    {
        if (_helper == null)
        {
            return;
        }

        // Uses request code 10001; the activity result must be routed back through
        // handleActivityResult for the purchase listener to fire.
        _helper.launchPurchaseFlow(act, sku, 10001, _purchaseFinishedListener, urlbase);
    }

    //------------------------------------------------------------------------------------
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Returns false when no helper exists, so the caller can treat the result as not
        // billing's.
        return _helper != null && _helper.handleActivityResult(requestCode, resultCode, data);
    }

    public void consumeItem()
    {
        // Queries owned purchases without SKU details; when _skuList is empty the listener goes
        // straight to verifying them.
        _helper.queryInventoryAsync(_receivedInventoryListener);
    }

    //------------------------------------------------------------------------------------
    public void consumeItems(List<String> skuList)
    {
        // Clears the previous batch state and recorded details. When more than ten SKUs are given,
        // the caller's list loses its first ten and the rest of that same list becomes _skuList;
        // RecheckProductList passes a copy, which leaves _recheckSkuList intact.
        if (_isWaitingInventory)
        {
            return;
        }

        _skuList.clear();
        _purchaseList.clear();
        _skuDetailList.clear();

        if (skuList.size() > MaxConsumeNumber)
        {
            _tempSkuList.clear();

            for (int i = 0; i < MaxConsumeNumber; i++)
            {
                _tempSkuList.add(skuList.remove(0));
            }

            _skuList = skuList;
            _isWaitingInventory = true;
            _helper.queryInventoryAsync(true, _tempSkuList, _receivedInventoryListener);
        }
        else
        {
            _tempSkuList.clear();

            _tempSkuList.addAll(skuList);

            _isWaitingInventory = true;
            _helper.queryInventoryAsync(true, _tempSkuList, _receivedInventoryListener);
        }
    }

    public void doConsumeAsync()
    {
        // Consumes the purchase held for verification; with none pending it does nothing, and the
        // slot is freed in the consume listener.
        if (_waitingVerifyPurchase == null)
        {
            return;
        }

        UjLog.LogInfo("consume item...");
        _helper.consumeAsync(_waitingVerifyPurchase, _consumeFinishedListener);
    }

    public void doPurchaseVerify(Purchase purchase)
    {
        // While a purchase is pending the call returns without storing the new one, so callers
        // hand a purchase in only after the slot is cleared.
        if (_waitingVerifyPurchase != null)
        {
            return;
        }

        UjLog.LogInfo("start purchase verify");

        _waitingVerifyPurchase = purchase;

        // Command 11 carries the signature and original JSON. If the send returns -1, the guard
        // and progress are reset but the purchase remains in _waitingVerifyPurchase.
        if (NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent,
                11, new String[]{purchase.getSignature(), purchase.getOriginalJson()}) == -1)
        {
            _isTryToPurchase = false;
            WaitProgress.Instance().DismissProgress();
        }
    }

    public void SendRSAKeyNotMatchEvent()
    {
        _isRSAKeyNotMatch = true;
        SendMessage(GooglePlatform.GOOGLE_PLATFORM_GOOGLE_RSA_KEY_NOT_MATCH, new String[]{"0"});
    }

    //------------------------------------------------------------------------------------
    public String GetSkuPrice(String sku)
    {
        // Details exist only for SKUs answered by consumeItems queries; any other SKU yields "-1".
        if (_skuDetailList.containsKey(sku))
        {
            UjLog.LogInfo(_skuDetailList.get(sku).toString());
            return _skuDetailList.get(sku).getPrice();
        }

        return "-1";
    }

    public String GetSkuCurrency(String sku)
    {
        if (!_skuDetailList.containsKey(sku))
        {
            return "-1";
        }

        String currencyID = "-1";

        JSONObject detail;
        try
        {
            // substring(11) skips a fixed 11-character prefix of the details' toString() to reach
            // the JSON; a JSON error leaves the result "-1".
            detail = new JSONObject(_skuDetailList.get(sku).toString().substring(11));
            currencyID = detail.getString("price_currency_code");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return currencyID;
    }

    public String GetSkuFormatPrice(String sku)
    {
        if (!_skuDetailList.containsKey(sku))
        {
            return "-1";
        }

        String formatPriceStr = "-1";

        JSONObject detail;
        try
        {
            detail = new JSONObject(_skuDetailList.get(sku).toString().substring(11));

            String currencyID = detail.getString("price_currency_code");

            // The price is re-rendered with the device locale's currency format but the SKU's own
            // currency code.
            NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
            Currency currency = Currency.getInstance(currencyID);

            format.setCurrency(currency);

            String price = _skuDetailList.get(sku).getPrice();

            // Non-digits are stripped on each side of the dot, so "1,000.50" becomes 1000.50,
            // while a price with two dots such as "1.000.50" splits into three parts and gives
            // "-1". Without a dot, "NT$1,000" becomes the integer 1000.
            if (price.contains("."))
            {
                String[] priceStrArray = price.split("\\.");

                if (priceStrArray.length == 2)
                {
                    String priceStr = priceStrArray[0].replaceAll("\\D", "") + "." + priceStrArray[1].replaceAll("\\D", "");
                    formatPriceStr = format.format(Float.parseFloat(priceStr));
                }
                else
                {
                    formatPriceStr = "-1";
                }
            }
            else
            {
                formatPriceStr = format.format(Integer.parseInt(price.replaceAll("\\D", "")));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return formatPriceStr;
    }

    /** 消除所有等消耗的商品，但不回復登錄 */
    public void ConsumeAll()
    {
        // The pending purchase is moved back into the queue so it is consumed too.
        if (_waitingVerifyPurchase != null)
        {
            _purchaseList.add(_waitingVerifyPurchase);
            _waitingVerifyPurchase = null;
        }

        if (_purchaseList.isEmpty())
        {
            return;
        }

        // The whole queue is consumed at once on the UI thread with no server verification;
        // outcomes are only logged by the multi-consume listener.
        GetActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                _helper.consumeAsync(_purchaseList, _consumeMultiFinishedListener);
            }
        });
    }

    public void SetRecheckSkuList(ArrayList<String> skuList)
    {
        // Stores a copy, so later changes to the caller's list do not affect rechecks.
        _recheckSkuList = new ArrayList<String>(skuList);
    }

    public void RecheckProductList()
    {
        // Same gates as RequestUJOrder apart from the in-progress guard; the recheck flag is
        // cleared by the inventory listener.
        if (!IsLoginStatus())
        {
            return;
        }

        if(_isRSAKeyNotMatch)
        {
            UjTools.SafeToast(UjTools.GetStringResource("GoogleRSAKeyNotMatch"));
            return;
        }

        if (!_isInited)
        {
            UjLog.LogWarn(UjTools.GetStringResource("InitializeIAPBlock2"));
            return;
        }

        if (_isRequestRecheckProductList)
        {
            return;
        }

        _isRequestRecheckProductList = true;
        WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("LookingForUnfinishOrder"));
        WaitProgress.Instance().ShowProgress();
        // Passes a copy so consumeItems can consume it in batches without emptying
        // _recheckSkuList.
        consumeItems(new ArrayList<String>(_recheckSkuList));
    }

    public void RecordVerifyFailAndContinue(String reason)
    {
        // Called when verification fails; with nothing pending it does nothing.
        if (_waitingVerifyPurchase != null)
        {
            String sku = _waitingVerifyPurchase.getSku();

            // Entries are keyed by SKU, so a later failed purchase of the same SKU adds its reason
            // to the existing entry and keeps the first Purchase object.
            if (_recheckPurchaseList.containsKey(sku))
            {
                _recheckPurchaseList.get(sku).RecordVerifyFail(reason);
            }
            else
            {
                RecheckPurchase recheckPurchase = new RecheckPurchase(_waitingVerifyPurchase);
                recheckPurchase.RecordVerifyFail(reason);
                _recheckPurchaseList.put(sku, recheckPurchase);
            }

            _waitingVerifyPurchase = null;

            if (_purchaseList.size() > 0)
            {
                doPurchaseVerify(_purchaseList.remove(0));
            }
            else
            {
                DoRecheck();
            }
        }
    }

    private void DoRecheck()
    {
        // Runs once the queue drains. Every entry whose CanTryAgain is true goes back into the
        // queue for another verification round; the cycle ends when no entry allows another try or
        // consumption removes them.
        if (_recheckPurchaseList.size() > 0)
        {
            for (String sku : _recheckPurchaseList.keySet())
            {
                RecheckPurchase recheckPurchase = _recheckPurchaseList.get(sku);

                if (recheckPurchase.CanTryAgain())
                {
                    _purchaseList.add(recheckPurchase.GetPurchase());
                }
            }

            if (_purchaseList.size() > 0)
            {
                UjTools.SafeToast(UjTools.GetStringResource("VerifyOrderTryAgain"));
                doPurchaseVerify(_purchaseList.remove(0));
            }
            else
            {
                // A purchase in progress clears its guard and dismisses the progress after a
                // 2-second delay; otherwise the progress is dismissed at once.
                if (_isTryToPurchase)
                {
                    _isTryToPurchase = false;

                    // Daemon timer, so DismissProgressTask runs on the timer's thread.
                    Timer timer = new Timer(true);
                    timer.schedule(new DismissProgressTask(), 2000);
                }
                else
                {
                    WaitProgress.Instance().DismissProgress();
                }
            }
        }
        else
        {
            if (_isTryToPurchase)
            {
                _isTryToPurchase = false;

                Timer timer = new Timer(true);
                timer.schedule(new DismissProgressTask(), 2000);
            }
            else
            {
                WaitProgress.Instance().DismissProgress();
            }
        }
    }

    //------------------------------------------------------------------------------------
    private boolean IsLoginStatus()
    {
        // The three rejected states each show their own toast; LOGIN_SUCCESS and any other state
        // pass.
        switch(LoginMgr.Instance().GetLoginState())
        {
            case NOT_LOGIN:
                UjTools.SafeToast(UjTools.GetStringResource("PleaseLoginFirst"));
                return false;

            case DUPLICATE:
                UjTools.SafeToast(UjTools.GetStringResource("IllegalSession"));
                return false;

            case DIRTY:
                UjTools.SafeToast(UjTools.GetStringResource("IllegalPasskey"));
                return false;

            case LOGIN_SUCCESS:
                return true;

            default:
                return true;
        }
    }

    //------------------------------------------------------------------------------------
    private class GoogleActionTask extends AsyncTask<Void, Void, Integer>
    {
        String _sku;
        String _token;

        private GoogleActionTask(String sku, String token)
        {
            super();
            _sku = sku;
            _token = token;
        }

        @Override
        protected void onPreExecute()
        {
            UjLog.LogInfo("GoogleActionTask onPreExecute]");
        }

        @Override
        protected Integer doInBackground(Void... s)
        {
            UjLog.LogInfo("GoogleActionTask doInBackground]");

            GetActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The proxy activity receives the SKU and the url from DoPurchase as the "sku"
                    // and "token" extras.
                    Intent intent = new Intent(GetActivity(), GoogleIABProxyActivity.class);

                    intent.putExtra("sku", _sku);
                    intent.putExtra("token", _token);

                    GetActivity().startActivity(intent);
                }
            });

            return 1;
        }

        @Override
        protected void onPostExecute(Integer i)
        {
            UjLog.LogInfo("GoogleActionTask onPostExecute]");
        }
    }

    /**
     * Ends the progress dialog when the 2-second timer from DoRecheck fires.
     */
    private class DismissProgressTask extends TimerTask
    {
        @Override
        public void run()
        {
            WaitProgress.Instance().DismissProgress();
        }
    }

    //-----------------------------------------------------------------------------------
    public static interface MessageProcess
    {
        public void doEventItemAlreadyOwned();
    }

    /**
     * Optional and shared by all instances; while null, an already-owned result gets only the
     * generic failure handling.
     */
    public static MessageProcess Callback = null;
}

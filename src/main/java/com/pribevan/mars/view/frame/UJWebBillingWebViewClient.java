/*
 * A WebViewClient for the billing page that maps URL markers to handlers through AddLoadingProcess
 * in the base class. Creating it publishes the instance in the static webClient field and shows a
 * "PageLoading" progress dialog. The close marker sends view-manager message 0, and the browser
 * marker's handler does nothing. The final-URL marker and the five site-section markers share one
 * handler, which hides the exit button and dismisses that progress dialog.
 */
package com.pribevan.mars.view.frame;

import android.view.View;
import android.widget.ImageButton;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.view.UJWebViewClientBase;
import com.pribevan.mars.view.ViewMgr;

import java.util.Map;

public class UJWebBillingWebViewClient extends UJWebViewClientBase {
    public final static String ACTION_BROWSER = "browser://";
    public final static String ACTION_FINAL_URL = "m_PointBuy";
    public final static String ACTION_CLOSE = "close://";
    public final static String ACTION_NEWLIST_URL = "news_list";
    public final static String ACTION_GAMELIST_URL = "games_list";
    public final static String ACTION_MAIN_URL = "main";
    public final static String ACTION_ACCOUNT_URL = "account_main";
    public final static String ACTION_SUPPORT_URL = "support";
    public static UJWebBillingWebViewClient webClient = null;
    /**
     * Assigned by UJWebBillingFrameView after construction; until then the final-URL handler has
     * no button to hide.
     */
    public ImageButton EXitButton = null;

    public static final int FILECHOOSER_RESULTCODE = 1;
    public static final int REQUEST_SELECT_FILE = 100;

    /**
     * The handler fields are already assigned when this body runs, because instance initializers
     * execute right after the superclass constructor returns.
     */
    public UJWebBillingWebViewClient() {
        webClient = this;
        WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("PageLoading"));
        WaitProgress.Instance().ShowProgress();

        AddLoadingProcess(ACTION_CLOSE, webActClose);
        AddLoadingProcess(ACTION_BROWSER, webActBrowser);
        AddLoadingProcess(ACTION_FINAL_URL, webActFinalURL);
        // Six markers share webActFinalURL, so reaching any of these pages counts as the page
        // having finished loading.
        AddLoadingProcess(ACTION_SUPPORT_URL, webActFinalURL);
        AddLoadingProcess(ACTION_NEWLIST_URL, webActFinalURL);
        AddLoadingProcess(ACTION_GAMELIST_URL, webActFinalURL);
        AddLoadingProcess(ACTION_MAIN_URL, webActFinalURL);
        AddLoadingProcess(ACTION_ACCOUNT_URL, webActFinalURL);
    }

    public UrlLoadingProcesser webActClose = new UrlLoadingProcesser() {
        @Override
        public void DoProcess(Map<String, String> params) {
            ViewMgr.Instance().SendMessageToViewMgr(0, null);
        }
    };

    public UrlLoadingProcesser webActBrowser = new UrlLoadingProcesser() {
        @Override
        public void DoProcess(Map<String, String> params) {
        }
    };

    public UrlLoadingProcesser webActFinalURL = new UrlLoadingProcesser() {
        @Override
        public void DoProcess(Map<String, String> params) {
            UjLog.LogErr("!!!!! ACTION_FINAL_URL");
            // Hides the button only if it is currently visible; with no button assigned, the
            // handler still dismisses the progress dialog.
            if (null != EXitButton) {
                if (EXitButton.getVisibility() == View.VISIBLE)
                    EXitButton.setVisibility(View.GONE);
            }
            WaitProgress.Instance().DismissProgress();
        }
    };
}

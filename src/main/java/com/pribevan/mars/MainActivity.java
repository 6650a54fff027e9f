/*
 * Runs a demo screen for the SDK. onCreate sets the debug threshold and shows a full-screen
 * background that switches drawable with orientation. It then creates an AndroidPlugin around this
 * activity, installs handler objects into the static Callback field of several platform classes,
 * and only after that calls OpenDemo, so the handlers are in place before the demo starts. Most
 * handlers just log their args, while the Mars error and network-error handlers also open a login
 * panel or start a hash-account relogin through LoginMgr. Pressing back asks for confirmation and
 * then ends the whole process.
 */
package com.pribevan.mars;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.pribevan.mars.AndroidJava.AndroidPlugin;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetworkDefineBase;
import com.pribevan.mars.facebook.GraphApi.FacebookFriendList;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.platform.InstagramPlatform;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.MobileMailPlatform;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;
import com.pribevan.mars.platform.TwitterPlatform;

import java.util.Arrays;
import java.util.List;

public class MainActivity extends Activity {
    /**
     * Static, so one reference is shared across instances. Each onCreate overwrites it with a
     * plugin bound to the newest activity, and nothing here clears it.
     */
    public static AndroidPlugin _androidPlugin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set first so it is in place before any setup step below logs. Log.VERBOSE is the lowest
        // Android log priority.
        MarsDefine.Debug_Threadhold = Log.VERBOSE;

        InitDemoScene();

        _androidPlugin = new AndroidPlugin(this);

        // Runs before OpenDemo so each platform's static Callback field already holds this
        // activity's handler when the demo opens.
        RegistCallbacks();

        _androidPlugin.OpenDemo();

        // MarsDefine.VERSION is read from the MarsVersion string resource when MarsDefine is first
        // initialized.
        UjLog.LogInfo("VERSION : " + MarsDefine.VERSION);
    }

    /**
     * Uses a bare ImageView as the whole content view and leaves the choice of drawable to a
     * layout listener rather than choosing it once, so a rotation swaps the background.
     */
    public void InitDemoScene() {
        ImageView bgView = new ImageView(this);

        // Must come before setContentView below, because Android rejects window feature requests
        // once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Fires on each layout pass of the view, including the one after a rotation, and looks the
        // drawable up by name with getIdentifier. For example, turning the device to landscape
        // lays the view out again and sets marsdemo_background_landscape. If a name is missing,
        // getIdentifier returns 0 and setBackgroundResource(0) clears the background.
        bgView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    v.setBackgroundResource(getResources().getIdentifier("marsdemo_background_landscape", "drawable", getPackageName()));
                else {
                    v.setBackgroundResource(getResources().getIdentifier("marsdemo_background_portrait", "drawable", getPackageName()));
                }
            }
        });

        setContentView(bgView);
    }

    /**
     * Each Regist method assigns a static Callback field, so calling this again replaces the
     * earlier handlers rather than adding to them.
     */
    public void RegistCallbacks() {
        RegistMarsCallbacks();
        RegistFacebookCallbacks();
        RegistIABCallbacks();
        RegistTwitterCallbacks();
        RegistInstagramCallbacks();
        RegistMobileMailCallback();
    }

    /**
     * Handlers receive their data as a String array whose layout depends on the event. The indexes
     * read below assume the array is long enough, and a shorter one throws
     * ArrayIndexOutOfBoundsException.
     */
    public void RegistMarsCallbacks() {
        MarsPlatform.Callback = new MarsPlatform.MessageProcess() {

            @Override
            public void doMsgProcessDelegateTest(String[] args)
            {
                UjLog.LogInfo("[AndroidPlugin MarsPlatform] doMsgProcessDelegateTest : " + Arrays.toString(args));
            }

            @Override
            public void doMsgProcessDelegateSuccess(String[] args) {
                UjLog.LogInfo("[AndroidPlugin MarsPlatform] doMsgProcessDelegateSuccess : " + Arrays.toString(args));
                // Builds one line per argument. For example, args {"a","b"} give
                // "arg[0]:a\narg[1]:b\n", and an empty array leaves the result empty.
                String strResult = "";
                for (int i = 0; i < args.length; ++i) {
                    strResult += "arg[" + i + "]:" + args[i] + "\n";
                }
                UjLog.LogInfo("[doMsgProcessDelegateSuccess] result:\n" + strResult);

                // 登入後修改 nickname
                LoginMgr.Instance().CheckRequestSetNickname(LoginMgr.Instance().GetPlayerID(), LoginMgr.Nickname);
            }

            // args[0] holds the error code and selects one branch. Only 41004 reads args[1], only
            // 17 and 19 do more than log, and codes not listed here produce just the first log
            // line.
            @Override
            public void doMsgProcessDelegateError(String[] args) {
                UjLog.LogInfo("[AndroidPlugin MarsPlatform] doMsgProcessDelegateError : " + Arrays.toString(args));
                if (args[0].equals("41004")) {
                    UjLog.LogInfo("STATUS_GET_PLATFORM_MGR_EXCEPTION, ErrorCode: " + args[1]);
                    // Stays empty for sub-codes other than 1 to 4. For example, args {"41004","5"}
                    // log only ", Code : 5".
                    String strErrorCode = "";
                    if (args[1].equals("1")) {
                        strErrorCode = "帳號不存在";
                    } else if (args[1].equals("2")) {
                        strErrorCode = "帳號或密碼錯誤";
                    } else if (args[1].equals("3")) {
                        strErrorCode = "號已暫時鎖定，請稍後再試";
                    } else if (args[1].equals("4")) {
                        strErrorCode = "參數格式錯誤";
                    }
                    UjLog.LogErr(strErrorCode + ", Code : " + args[1]);
                } else if (args[0].equals("36001")) {
                    UjLog.LogErr("綁定資料錯誤");
                } else if (args[0].equals("36003")) {
                    UjLog.LogErr("此社群帳號已有綁定記錄");
                } else if (args[0].equals("36007")) {
                    UjLog.LogErr("已綁定其他社群帳號");
                } else if (args[0].equals("1")) {
                    UjLog.LogErr("尚未登入");
                } else if (args[0].equals("16")) {
                    UjLog.LogErr("登入session過期");
                } else if (args[0].equals("17")) {
                    UjLog.LogErr("登入session錯誤");
                    // A session error is the only case that reopens the account login panel.
                    MarsPlatform.OpenLoginAccountPanel();
                } else if (args[0].equals("19")) {
                    UjLog.LogErr("passkey錯誤");
                    // A passkey error retries login through LoginByHashAccountId instead of
                    // showing a panel.
                    LoginMgr.Instance().LoginByHashAccountId();
                } else if (args[0].equals("29")) {
                    UjLog.LogErr("帳號暫時鎖定");
                } else if (args[0].equals("30")) {
                    UjLog.LogErr("SDK版本不符");
                }
            }

            // args[0] tells an exception report from an error code, and the two tests are separate
            // ifs rather than else-if. The exception branch reads up to args[4] and the code
            // branch up to args[3].
            @Override
            public void doMsgProcessDelegateNetError(String[] args) {
                if (args[0].equals(NetworkDefineBase.NETWORK_ERROR_EXCEPTION)) {
                    // The relogin runs for every exception sub-code and before any logging, so it
                    // has already started even if a later index read throws.
                    LoginMgr.Instance().LoginByHashAccountId();
                    // The two branches differ only in the first message, which adds the
                    // host-connection text. The second message is identical in both.
                    if (args[1].equals(NetworkDefineBase.NETWORK_CONNECT_HOST_FAIL)) {
                        UjLog.LogErr("[doMsgProcessDelegateNetError] Code = " + args[1]
                                + " ,couldn't connect to host. "
                                + " ,NetError Exception : "
                                + args[2]);
                        UjLog.LogErr("Code = " + args[1] + " ,NetError Exception : " + args[2] + ", " + args[3] + " , " + args[4]);
                    } else {
                        UjLog.LogErr("[doMsgProcessDelegateNetError] Code = " + args[1]
                                + " ,NetError Exception : "
                                + args[2]);
                        UjLog.LogErr("Code = " + args[1] + " ,NetError Exception : " + args[2] + ", " + args[3] + " , " + args[4]);
                    }
                }
                // Checked independently of the exception branch. NETWORK_NOT_FOUND gets its own
                // message, and every other code gets the generic one.
                if (args[0].equals(NetworkDefineBase.NETWORK_ERROR_CODE)) {
                    if (args[1].equals(NetworkDefineBase.NETWORK_NOT_FOUND)) {
                        UjLog.LogErr("Network not found , code : " + args[1] + ", " + args[2] + ", " + args[3]);
                    } else {
                        UjLog.LogErr("Network error , code : " + args[1] + ", " + args[2] + ", " + args[3]);
                    }
                }
            }

            @Override
            public void doMsgProcessPasswordHadBeenModified(String[] args) {
                UjLog.LogInfo("[AndroidPlugin MarsPlatform] doMsgProcessPasswordHadBeenModified : " + Arrays.toString(args));
            }

            @Override
            public void doMsgProcessDelegateBindSuccess(String[] args) {
                UjLog.LogInfo("[AndroidPlugin MarsPlatform] doMsgProcessDelegateBindSuccess : " + Arrays.toString(args));
            }

            @Override
            public void doMsgProcessPasswordModified(String[] args) {
                UjLog.LogInfo("[AndroidPlugin MarsPlatform] doMsgProcessPasswordModified : " + Arrays.toString(args));
            }

            @Override
            public void doMsgProcessDelegateAdditionalProtocol(String[] args) {
                UjLog.LogInfo("[AndroidPlugin MarsPlatform] doMsgProcessDelegateAdditionalProtocol : " + Arrays.toString(args));
            }

            @Override
            public void doMsgProcessClearUserInfo(String[] args) {
                // Logs fixed text and ignores args, as do the other handlers that print "none
                // args".
                UjLog.LogInfo("[AndroidPlugin MarsPlatform] doMsgProcessClearUserInfo (none args)");
            }

            @Override
            public void doMsgProcessVoiceUploadSuccess(String[] args) {
                UjLog.LogInfo("[AndroidPlugin MarsPlatform] doMsgProcessVoiceUploadSuccess, downloadkey : " + args[0]);

            }

            @Override
            public void doMsgProcessVoicePlayComplete(String[] args) {
                UjLog.LogInfo("[AndroidPlugin MarsPlatform] doMsgProcessVoicePlayComplete, downloadkey : " + args[0]);

            }

            @Override
            public void doMsgProcessVoicePlayError(String[] args) {
                // Needs at least three args: the download key, then the what and extra values.
                UjLog.LogInfo("[AndroidPlugin MarsPlatform] doMsgProcessVoicePlayError, downloadkey : " + args[0] + ", what = " + args[1] + ", exstra = " + args[2]);

            }

            @Override
            public void doMsgProcessLoginViewClose(String[] args) {
                UjLog.LogInfo("[AndroidPlugin MarsPlatform] doMsgProcessLoginViewClose (none args)");
            }

            @Override
            public void doMsgProcessUserCancelVoicePermission(String[] args) {
                UjLog.LogInfo("[AndroidPlugin MarsPlatform] doMsgProcessUserCancelVoicePermission (none args)");
            }

            @Override
            public void doMsgProcessVoicePermissionDeny(String[] args) {
                UjLog.LogInfo("[AndroidPlugin MarsPlatform] doMsgProcessVoicePermissionDeny (none args)");
            }

            @Override
            public void doMsgProcessImagePersonalUploadSuccess(String[] args) {
                UjLog.LogInfo("[AndroidPlugin MarsPlatform] doMsgProcessImagePersonalUploadSuccess");
            }

            @Override
            public void doMsgProcessImagePersonalUploadFail(String[] args) {
                UjLog.LogInfo("[AndroidPlugin MarsPlatform] doMsgProcessImagePersonalUploadFail");
            }

            @Override
            public void doMsgProcessImageMessageUploadSuccess(String[] args) {
                UjLog.LogInfo("[AndroidPlugin MarsPlatform] doMsgProcessImageMessageUploadSuccess");
            }

            @Override
            public void doMsgProcessImageMessageUploadFail(String[] args) {
                UjLog.LogInfo("[AndroidPlugin MarsPlatform] doMsgProcessImageMessageUploadFail");
            }

            @Override
            public void doMsgProcessUserRuleNeedUpdate(String[] args) {
                UjLog.LogInfo("[AndroidPlugin MarsPlatform] doMsgProcessUserRuleNeedUpdate");
            }

            @Override
            public void doMsgProcessGetUJWebURL(String[] args) {
                UjLog.LogInfo("[AndroidPlugin MarsPlatform] doMsgProcessGetUJWebURL, URL = " + args[0]);
            }
        };
    }

    /**
     * args[0] names the API that succeeded. A login result carries the uid in args[1], while for
     * the friend list the handler reads FacebookFriendList rather than args.
     */
    public void RegistFacebookCallbacks() {
        FacebookPlatform.Callback = new FacebookPlatform.MessageProcess() {
            @Override
            public void doFacebookCallbackOnSuccess(String[] args) {
                UjLog.LogInfo("[AndroidPlugin FacebookPlatform] doMsgProcessCallbackOnSuccess : " + Arrays.toString(args));
                if (args[0].equals(FacebookPlatform.LOGIN_API)) {
                    UjLog.LogInfo("Facebook Login Success, Do something");
                    UjLog.LogInfo("Facebook Uid = " + args[1]);
                } else if (args[0].equals(FacebookPlatform.FRIENDLIST_API)) {
                    String strFBFriendList = "";
                    List<String> fbFriendList = FacebookFriendList.GetFriendList();
                    for (String uid : fbFriendList) {
                        // Appends one "[name:uid]" line per friend. For example, uid 42 named A
                        // gives "[A:42]\n", and an empty list logs "FriendList =" with nothing
                        // after it.
                        strFBFriendList += "[" + FacebookFriendList.GetFriendName(uid) + ":" + uid + "]\n";
                    }
                    UjLog.LogInfo("FriendList =" + strFBFriendList);
                }
            }

            @Override
            public void doFacebookCallbackOnCancel(String[] args) {
                UjLog.LogInfo("[AndroidPlugin FacebookPlatform] doMsgProcessCallbackOnCancel : " + Arrays.toString(args));
            }

            @Override
            public void doFacebookCallbackOnError(String[] args) {
                UjLog.LogInfo("[AndroidPlugin FacebookPlatform] doMsgProcessCallbackOnError : " + Arrays.toString(args));
            }
        };
    }

    public void RegistIABCallbacks() {
        // Every IAB handler only logs a fixed message and ignores its args.
        GooglePlatform.Callback = new GooglePlatform.MessageProcess() {

            @Override
            public void doEventInitSucceeded(String[] args) {
                UjLog.LogInfo("IAB Init Succeeded");
            }

            @Override
            public void doEventInitFailed(String[] args) {
                UjLog.LogInfo("IAB Init failed");
            }

            @Override
            public void doEventPurchaseSucceeded(String[] args) {
                UjLog.LogInfo("IAB purchase Successed");
            }

            @Override
            public void doEventUserCanceled(String[] args) {
                UjLog.LogInfo("IAB user canceled");
            }

            @Override
            public void doEventPurchaseFailed(String[] args) {
                UjLog.LogInfo("IAB purchase faild");
            }

            @Override
            public void doEventRequestGold(String[] args) {
                UjLog.LogInfo("IAB Request Gold");
            }

            @Override
            public void doEventDeviceNotSupportGooglePlayService(String[] args) {
                UjLog.LogInfo("IAB Device Not Support GooglePlay Service");
            }

            @Override
            public void doEventMissGoogleAccount(String[] args) {
                UjLog.LogInfo("IAB Miss Google Account");
            }

            @Override
            public void doEventRSAKeyNotMatch(String[] args) {
                UjLog.LogInfo("IAB RSA Key Not Match");
            }

            @Override
            public void doEventVerifyFail(String[] args) {
                UjLog.LogInfo("IAB Verify Fail");
            }

            @Override
            public void doEventGooglePlayApiConnected(String[] args) {
                UjLog.LogInfo("IAB GooglePlay Api Connected");
            }

            @Override
            public void doEventGooglePlayApiConnectionSuspended(String[] args) {
                UjLog.LogInfo("IAB GooglePlay Api Connection Suspended");
            }
        };
    }

    public void RegistTelephoneVerifyCallbacks() {
        TelephoneVerifyPlatform.Callback = new TelephoneVerifyPlatform.MessageProcess() {

            @Override
            public void doEventBindFailLock() {
            }

            @Override
            public void doEventBindFailed() {
            }

            @Override
            public void doEventBindSucceeded() {
            }

            @Override
            public void doEventHasBinded() {
            }

            @Override
            public void doEventRequestPassFailed() {
            }

            @Override
            public void doEventRequestPassSucceeded() {
            }

            @Override
            public void doEventTelephoneNumberRepeat() {
            }

            @Override
            public void doEventVerifyCodeReady() {
            }

            @Override
            public void doEventVerifyCodeTimeout() {
            }
        };
    }

    public void RegistTwitterCallbacks() {
        TwitterPlatform.Callback = new TwitterPlatform.MessageProcess() {
            @Override
            public void doTwitterCallbackOnSuccess(String[] args) {
                UjLog.LogInfo("[AndroidPlugin TwitterPlatform] doMsgProcessCallbackOnSuccess : " + Arrays.toString(args));
                // Success branches on args[0]. The login API also logs args[1], the compose API
                // logs a post message, and any other value stops after the first log.
                if (args[0].equals(TwitterPlatform.LOGIN_API)) {
                    UjLog.LogInfo("Facebook Login Success, Do something");
                    UjLog.LogInfo("Facebook Uid = " + args[1]);
                } else if (args[0].equals(TwitterPlatform.COMPOSE_API)) {
                    UjLog.LogInfo("PostMessage Success, Do something");
                }
            }

            @Override
            public void doTwitterCallbackOnCancel(String[] args) {
                UjLog.LogInfo("[AndroidPlugin TwitterPlatform] doMsgProcessCallbackOnCancel : " + Arrays.toString(args));
            }

            @Override
            public void doTwitterCallbackOnError(String[] args) {
                UjLog.LogInfo("[AndroidPlugin TwitterPlatform] doMsgProcessCallbackOnError : " + Arrays.toString(args));
            }
        };
    }

    public void RegistInstagramCallbacks() {
        // Success matches args[0] against TwitterPlatform.LOGIN_API and COMPOSE_API, while cancel
        // and error only log their args.
        InstagramPlatform.Callback = new InstagramPlatform.MessageProcess() {
            @Override
            public void doInstagramCallbackOnSuccess(String[] args) {
                UjLog.LogInfo("[AndroidPlugin Instagram] doMsgProcessCallbackOnSuccess : " + Arrays.toString(args));
                if (args[0].equals(TwitterPlatform.LOGIN_API)) {
                    UjLog.LogInfo("Facebook Login Success, Do something");
                    UjLog.LogInfo("Facebook Uid = " + args[1]);
                } else if (args[0].equals(TwitterPlatform.COMPOSE_API)) {
                    UjLog.LogInfo("PostMessage Success, Do something");
                }
            }

            @Override
            public void doInstagramCallbackOnCancel(String[] args) {
                UjLog.LogInfo("[AndroidPlugin Instagram] doMsgProcessCallbackOnCancel : " + Arrays.toString(args));
            }

            @Override
            public void doInstagramCallbackOnError(String[] args) {
                UjLog.LogInfo("[AndroidPlugin Instagram] doMsgProcessCallbackOnError : " + Arrays.toString(args));
            }
        };
    }

    public void RegistMobileMailCallback() {
        // Success reads args[0] and args[1] as API and code, and error also reads args[2] as the
        // message.
        MobileMailPlatform.Callback = new MobileMailPlatform.MessageProcess() {

            @Override
            public void doMobileMailCallbackOnSuccess(String[] args) {
                UjLog.LogInfo("[MobileMailCallback] OnSuccess "
                        + " API:" + args[0]
                        + " , code:" + args[1]);
            }

            @Override
            public void doMobileMailCallbackOnError(String[] args) {
                UjLog.LogInfo("[MobileMailCallback] OnError "
                        + " API:" + args[0]
                        + " , code:" + args[1]
                        + " , message:" + args[2]);
            }

        };
    }

    /**
     * Does not call super, so back no longer finishes the activity. The dialog is built on the
     * context MarsMain holds rather than on this activity.
     */
    @Override
    public void onBackPressed() {

        Context context = MarsMain.Instance().GetContext();
        doQuit(context);
    }

    public void doQuit(Context context) {

        // The builder uses the passed context, which must be able to host a dialog, such as an
        // activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("火星");

        // Non-cancelable, so back presses and outside touches do not dismiss it, and only the two
        // buttons close it.
        builder.setCancelable(false);

        builder.setMessage("確定要離開 ?");

        // A null listener makes this button only dismiss the dialog.
        builder.setNegativeButton("取消", null);

        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Ends the whole process with status 0 without going through finish or the
                // remaining lifecycle callbacks.
                System.exit(0);
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}

/*
 * Runs real-name verification: onLogin asks a server for the user's age on a worker thread, and
 * when no positive age comes back, the Handler built in initSDK opens an entry dialog. The
 * dialog's ID number and name are posted to the same server, and the age is then queried again.
 * One instance from getInstance holds all shared state: base URL, project id, user and channel
 * ids, last known age and the caller's listener. initSDK must run first, since it creates the
 * dialogs, the JuvenileRestriction helper and the Handler that later steps use. Other calls fetch
 * the age with extra query text or ask the server's checkPay endpoint about a payment.
 */
package com.zalbefen.sdk.realnamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

public class RealNameSdk {
    private static RealNameSdk instance = null;
    public static String LOG_TAG = "RealNameSdk";
    /**
     * Static, so the Activity from the latest initSDK is the one used for dialogs built later on
     * worker threads in postRealNameInfo and checkPay.
     */
    private static Activity mContext = null;
    private RealNameView mRealNameView;
    private RealNameSimpleView mRealNameSimpleView;
    private PremissionsView mPremissionsView;
    private JuvenileRestriction mJuvenileRestriction;
    private Handler handler;
    /**
     * Message codes handled by the Handler from initSDK: 1 opens the entry dialog, 2 closes it and
     * re-queries the age, 9 reports failure to the listener.
     */
    private int mMsgID_CheckRealNameError = 1;
    private int mMsgID_PostRealNameInfoOK = 2;
    private int mMsgID_RealNameFailed = 9;
    /**
     * -1 means no age is known yet; queries store only positive ages, setUserInfo stores any
     * value, and initSDK resets it to -1.
     */
    private int mAge = -1;
    private String mRealNameUrl = "";
    private String mProjectId;
    public interface OnRealNameCallBack {
        void OnSuccess(int age);

        void OnFail(int erorr_code);
    }
    /**
     * Only onLogin sets this, so later success and message 9 both report to the listener of the
     * latest login.
     */
    private OnRealNameCallBack mRealNameListener = null;
    private String mChannelId="";
    private String mOpenId="";
    private RealNameSdk() {

    }

    public static RealNameSdk getInstance() {
        if (instance == null) {
            instance = new RealNameSdk();
        }
        return instance;
    }

    /**
     * Defaults to the full dialog with TextInputLayout fields.
     */
    public void initSDK(Activity context, String realNameUrl, String projectId){
        initSDK(context,realNameUrl,projectId,false);
    }

    public void initSDK(Activity context, String realNameUrl, String projectId,boolean isUseSimpleView){
        // realNameUrl must not be null, as equals is called on it; an empty URL is only logged and
        // setup continues.
        if(realNameUrl.equals(""))
        {
            Log.e(LOG_TAG,"realNameUrl is null");
        }
        mProjectId = projectId;
        mRealNameUrl = realNameUrl;
        mContext = context;
        mRealNameView = new RealNameView(mContext);
        mRealNameSimpleView = new RealNameSimpleView(mContext);

        mPremissionsView = new PremissionsView(mContext);
        // A repeated initSDK replaces every helper, dropping the previous dialogs and
        // JuvenileRestriction object.
        mJuvenileRestriction = new JuvenileRestriction(mContext,mRealNameUrl,mProjectId);
        mAge =-1;
        // The no-argument Handler binds to the Looper of the thread running initSDK, so that
        // thread needs a Looper, such as the main thread; messages sent from worker threads are
        // handled there.
        handler =  new Handler(){
            public void handleMessage(Message msg) {   //handle message
                int what = msg.what;
                Log.i("handler", "已经收到消息，消息what：" + what  + ",id:" + Thread.currentThread().getId());
                if(what == mMsgID_CheckRealNameError) {
                    Log.i("handler已接受到消息", "" + what);
                    // isUseSimpleView is captured here, so the dialog kind chosen at init applies
                    // to every later message.
                    if(isUseSimpleView) {
                        ShowRealNameSimpleView();
                    }else{
                        ShowRealNameView();
                    }
                }
                if(what == mMsgID_PostRealNameInfoOK){
                    Log.i("handler已接受到消息", "" + what);
                    if(isUseSimpleView) {
                        mRealNameSimpleView.dismiss();
                    }else{
                        mRealNameView.dismiss();
                    }

                    // After a successful post the age is queried again; if it is still not
                    // positive, message 1 reopens the dialog, so entry and query alternate until a
                    // positive age comes back or the post throws.
                    queryAge(mOpenId, mChannelId, new OnRealNameCallBack() {

                        @Override
                        public void OnSuccess(int age) {

                            Log.e(LOG_TAG, "queryAge2 OnSuccess");
                            // Runs on queryAge's worker thread, so the listener is called off the
                            // Handler's thread.
                            mRealNameListener.OnSuccess(age);
                        }

                        @Override
                        public void OnFail(int erorr_code) {
                            Log.e(LOG_TAG, "queryAge2 onFail");
                            Message msg = new Message();
                            msg.what = mMsgID_CheckRealNameError;
                            handler.sendMessage(msg);
                        }
                    });


                }
                if(what == mMsgID_RealNameFailed){
                    Log.i("handler已接受到消息", "" + what);
                    mRealNameListener.OnFail(-1);
                }
            }
        };
    }

    /**
     * Only the dialog's success is acted on: the entered pair goes straight to postRealNameInfo,
     * and the dialog stays open until message 2 dismisses it.
     */
    public void ShowRealNameView(){

            mRealNameView.ShowRealNameView(new RealNameView.OnRealNameViewCallBack() {
                @Override
                public void OnSuccess(String IDCardNumber, String RealName) {
                    postRealNameInfo(IDCardNumber,RealName);

                }

                @Override
                public void OnFail(int erorr_code) {

                }
            });
    }

    public void ShowRealNameSimpleView(){

        mRealNameSimpleView.ShowRealNameView(new RealNameSimpleView.OnRealNameViewCallBack() {
            @Override
            public void OnSuccess(String IDCardNumber, String RealName) {
                postRealNameInfo(IDCardNumber,RealName);

            }

            @Override
            public void OnFail(int erorr_code) {

            }
        });
    }


    public void ShowPremissionsView()
    {
        mPremissionsView.ShowPremissionsView();
    }

    /**
     * Starts the timer only for a known age from 0 to 17: age 17 starts it, while 18 or the
     * unknown -1 does nothing.
     */
    public void StartTimer() {
        if (mAge >= 0&& mAge < 18)
            mJuvenileRestriction.StartTimer();

    }

    public void StopTimer()
    {
        mJuvenileRestriction.StopTimer();
    }

    /**
     * Needs initSDK first, since mJuvenileRestriction is created there; the ids are also kept here
     * for the query and post requests.
     */
    public void SetUserId(String userId, String channelId)
    {
        mChannelId = channelId;
        mOpenId = userId;
        mJuvenileRestriction.SetUserId(userId,channelId);
    }

    /**
     * Returns the id held by the helper, which SetUserId and setUserInfo set; onLogin does not
     * pass its id there.
     */
    public String GetUserId()
    {
        return mJuvenileRestriction.GetUserId();
    }


    /**
     * Stores the listener and ids, then queries the age. A positive age goes to the listener at
     * once, while any failure sends message 1 to open the entry dialog on the Handler's thread.
     */
    public void onLogin(String userId, String channelId, OnRealNameCallBack realNameListener) {
        if(mRealNameUrl == null)
        {
            Log.e(LOG_TAG,"Please call initSDK first!");
            return;
        }
        mRealNameListener = realNameListener;
        mChannelId = channelId;
        mOpenId = userId;

        queryAge(userId, channelId, new OnRealNameCallBack() {

            @Override
            public void OnSuccess(int age) {

                Log.e(LOG_TAG, "queryAge OnSuccess");
                mRealNameListener.OnSuccess(age);
            }

            @Override
            public void OnFail(int erorr_code) {
                Log.e(LOG_TAG, "queryAge onFail");
                Message msg = new Message();
                msg.what = mMsgID_CheckRealNameError;
                handler.sendMessage(msg);
            }


        });
    }

    /**
     * Sends a GET to base?channelId=c&openId=u on a new thread, and callbacks run on that thread.
     * With state "0" and a data object, age 16 stores mAge=16 and calls OnSuccess(16). A missing
     * age counts as 0 and, like any value of 0 or less, is passed to OnFail. Missing data, another
     * state, bad JSON or a failed request gives OnFail(-1).
     */
    private void queryAge(final String userId, final String channelId, final OnRealNameCallBack _listener) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String getUrl = String.format("%s?channelId=%s&openId=%s",mRealNameUrl,channelId,userId);
                    String result = HttpClient.doGet(getUrl);
                    try {
                        JSONObject json = new JSONObject(result);
                        if (json.has("state")
                                && json.getString("state").equals("0")) {
                            if (json.has("data")) {
                                JSONObject data = json.getJSONObject("data");
                                int age = 0;
                                if (data.has("age")) {
                                    age = data.getInt("age");
                                }

                                if (age <=0) {
                                    _listener.OnFail(age);
                                } else {
                                    mAge = age;
                                    _listener.OnSuccess(age);
                                }

                            } else {
                                _listener.OnFail(-1);
                            }
                        } else {

                            _listener.OnFail(-1);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        _listener.OnFail(-1);
                    }

                    Log.e(LOG_TAG, "Get:"+result);
                } catch (Exception e) {
                    e.printStackTrace();
                    _listener.OnFail(-1);
                }
            }
        });
        thread.start();
    }

    /**
     * Posts the entered data on a new thread. State "0" sends message 2, which closes the dialog
     * and re-queries. Any other state shows an error dialog whose button sends message 1 to reopen
     * entry. Exceptions, including a reply that is not JSON, send message 9, which reports the
     * failure to the listener.
     */
    public void postRealNameInfo(String IDCardNumber, String RealName) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                // values are quoted and escaped so user input cannot break the JSON
                String postJsonStr = String.format("{\n" +
                        "\"channelId\":%s,\n" +
                        "\"openId\":%s,\n" +
                        "\"name\":%s,\n" +
                        "\"IDCard\":%s\n" +
                        "}",JSONObject.quote(mChannelId),JSONObject.quote(mOpenId),JSONObject.quote(RealName),JSONObject.quote(IDCardNumber));

                // mChannelId and mOpenId are read when this thread runs, as last set by onLogin,
                // SetUserId or setUserInfo.
                String postResultStr = HttpClient.doPost(mRealNameUrl,postJsonStr);
                try
                {
                    JSONObject json = new JSONObject(postResultStr);
                    if (json.has("state")
                            && json.getString("state").equals("0") ) {
                        Log.e(LOG_TAG, "queryAge onFail");
                        Message msg = new Message();
                        msg.what = mMsgID_PostRealNameInfoOK;
                        handler.sendMessage(msg);
                    } else
                    {
                        Log.e(LOG_TAG, "sendToServer error:"+json.toString());
                        // The dialog is built on this worker thread, which needs its own Looper.
                        // Looper.loop() then blocks this thread to dispatch the dialog's events
                        // until the button closes the dialog and ends the loop.
                        Looper.prepare();
                        new AlertDialog.Builder(mContext)
                                .setTitle("错误")
                                .setMessage("实名制过程发生错误，请正确填写信息")
                                .setCancelable(false)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Looper.myLooper().quit();
                                        Message msg = new Message();
                                        msg.what =  mMsgID_CheckRealNameError;
                                        // handler is bound to initSDK's thread, so the entry
                                        // dialog reopens there, not on this worker thread.
                                        handler.sendMessage(msg);
                                    }
                                })
                                .show();
                        Looper.loop();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = mMsgID_RealNameFailed;
                    handler.sendMessage(msg);
                }
            }
        });
        thread.start();

    }

    /**
     * Sets ids and age without a server call and needs initSDK first; for example, age 15 lets
     * StartTimer start the timer, and checkPay sends 15.
     */
    public void  setUserInfo(String userId, String channelId,int age)
    {
        SetUserId(userId,channelId);
        mAge = age;
    }

    /**
     * Forwards to the helper, which exists only after initSDK.
     */
    public void onPause() {
        mJuvenileRestriction.onPause();
    }

    public void onResume() {
        mJuvenileRestriction.onResume();
    }


    /**
     * The GET URL is base/channel/project?openId=user followed by args as given, so extra
     * parameters need a leading "&": user u1 and args "&a=1" give ...?openId=u1&a=1. Reply
     * handling matches queryAge, and cb runs on this worker thread.
     */
    public void getRealNameInfoFromServer(final OnRealNameCallBack cb,final String args) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String getUrl = String.format("%s/%s/%s?openId=%s%s",mRealNameUrl,mChannelId,mProjectId,mOpenId,args);
                String result = HttpClient.doGet(getUrl);
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.has("state")
                            && json.getString("state").equals("0")) {
                        if (json.has("data")) {
                            JSONObject data = json.getJSONObject("data");
                            int age = 0;
                            if (data.has("age")) {
                                age = data.getInt("age");
                            }

                            if (age <=0) {
                                cb.OnFail(age);
                            } else {
                                mAge = age;
                                cb.OnSuccess(age);
                            }

                        } else {
                            cb.OnFail(-1);
                        }
                    } else {
                        cb.OnFail(-1);
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                    cb.OnFail(-1);
                }
            }
        });
        thread.start();

    }

    /**
     * Sends mAge, possibly -1, to base/checkPay, with projectName rather than mProjectId as
     * projectId. State "0" with data gives OnSuccess(mAge). Otherwise a notice shows the server's
     * data text with OnFail(-1), or a fixed retry text with OnFail(-2) if data is missing. An
     * unparseable reply gives the fixed text and OnFail(-3). cb runs on this worker thread.
     */
    public void checkPay(final String projectName, final String openId, final int price, final String productId,final OnRealNameCallBack cb) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String url = mRealNameUrl+"/checkPay";
                url += String.format("?projectId=%s&userId=%s&age=%s&money=%s&productionId=%s",projectName,openId,mAge,price,productId);
                Log.d(LOG_TAG,"checkPayForRealName begin:"+url);
                String result = HttpClient.doGet(url);
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.has("state")
                            && json.getString("state").equals("0") && json.has("data")) {
                        cb.OnSuccess(mAge);
                    } else if(json.has("data")) {
                        String msg = json.getString("data");
                        Util.NotifacationDialog(mContext,"提示",msg,"确定");
                        cb.OnFail(-1);
                    } else {
                        String msg = "查询可购买余额失败，请重新再试。";
                        Util.NotifacationDialog(mContext,"提示",msg,"确定");
                        cb.OnFail(-2);
                    }
                }catch (Exception e)
                {
                    String msg = "查询可购买余额失败，请重新再试。";
                    Util.NotifacationDialog(mContext,"提示",msg,"确定");
                    e.printStackTrace();
                    cb.OnFail(-3);
                }
            }
        });
        thread.start();

    }
}

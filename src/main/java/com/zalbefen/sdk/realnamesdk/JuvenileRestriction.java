/*
 * Tracks one player's daily play time, keyed by user and channel id, and enforces a daily limit
 * and a night curfew. StartTimer fetches today's played seconds from the server, then runs a
 * fixed-rate timer that adds elapsed wall-clock seconds to mTimer and posts the count back about
 * every two minutes. When the limit is passed, the time is between 22:00 and 8:00, or the server
 * returns an error message, a blocking dialog stops the timer and kills the process when
 * confirmed. onPause and onResume use isPaused and lastTime so time spent in the background is not
 * counted. SetUserId must be called before StartTimer, or StartTimer only logs and returns. A
 * local cache in SharedPreferences or an external file holds a JSON array of "timestamp-seconds"
 * entries per user.
 */
package com.zalbefen.sdk.realnamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class JuvenileRestriction {
    private String userId = "";
    private String channelId = "";
    private String LOG_TAG = "JuvenileRestriction";
    private SharedPreferences mPref = null;
    private String mRealNameUrl = "";
    private String mPlayTimeUrl = "/playTime";
    private String mProjectId = "";
    /**
     * Volatile because lifecycle callbacks write it while the timer thread reads it on every tick.
     */
    private volatile boolean isPaused = false;
    /**
     * lastTime is the millisecond instant up to which play has been counted; lastUpdateTimer is
     * the mTimer value, in seconds, at the last upload.
     */
    private long lastTime = 0, lastUpdateTimer = 0; //时间戳
    public interface OnRealNameTimeCallBack {
        void OnSuccess(int time);
        void OnFail(int errorcode);
    }

    private Activity mContext;

    /**
     * Seconds computed from the local cache entry, reset to zero when the cached day is not today.
     */
    private long mCurrentDurationOfGame;
    /**
     * Daily allowance in seconds, compared against mTimer on each tick.
     */
    private int mDurationOfGameToday;
    /**
     * Seconds played today: seeded from the server, then grown by addTimer.
     */
    private int mTimer;
    private boolean isTimerStart, isAddCacheTime;
    private Timer timer;

    public JuvenileRestriction(Activity context, String url, String projectId) {
        mContext = context;
        mCurrentDurationOfGame = 0;
        mTimer = 0;
        isTimerStart = false;
        isAddCacheTime = false;
        InitDurationOfGameToday();
        userId = "";
        channelId = "";
        timer = null;
        mRealNameUrl = url;
        mProjectId = projectId;
    }

    /**
     * Switching from a set id to a different one stops the running timer first, while the old ids
     * still pass StopTimer's guard. Setting the same id, or the first id, leaves any timer
     * running.
     */
    public void SetUserId(String user_id, String channelid) {
        if(!userId.equals("") && !userId.equals(user_id)){
            StopTimer();
        }
        userId = user_id;
        channelId = channelid;
        isPaused = false;
    }

    public String GetUserId(){
        return userId;
    }

    private void InitDurationOfGameToday() {
        mDurationOfGameToday = 5400;// 1.5h = 5400
    }

    /**
     * Requires both ids. Counting begins only after the server read succeeds, because the timer is
     * created inside the callback on the network thread.
     */
    public void StartTimer() {

        if (userId.equals("") || channelId.equals("")){
            Log.e(LOG_TAG,"userid or channelId is null");
            return;
        }

        Log.d(LOG_TAG, "Start timer");

        readFromServer(new OnRealNameTimeCallBack() {
            @Override
            public void OnSuccess(int t) {
                mTimer = t;
                isTimerStart = true;
                // Counting starts from now, so the first tick adds only the time since the server
                // answered.
                lastTime = System.currentTimeMillis();
                // Marks the fetched value as already uploaded, so the next upload waits for more
                // than 120 new seconds.
                lastUpdateTimer = mTimer;
                sendToServer(mTimer);
                timer = new Timer();
                // First tick runs 2 seconds after scheduling, then every 30 seconds.
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        if (isTimerStart && !isPaused) {
                            addTimer();
                            // Each 30-second tick adds about 31 seconds, because addTimer rounds
                            // up. Four ticks give roughly 124 seconds, which exceeds 120 and
                            // triggers an upload about every two minutes.
                            if(mTimer-lastUpdateTimer>120){
                                lastUpdateTimer = mTimer;
                                sendToServer(mTimer);
                            }
                            Log.e("计时:", String.valueOf(mTimer));
                            // While under the limit, only the curfew window is checked. Past the
                            // limit, the final count is uploaded before the dialog blocks this
                            // thread.
                            if (mTimer <= mDurationOfGameToday) {
                                if (Util.isCurrentInTimeScope(22, 0, 8, 0))
                                    NotifacationDialog("确认", "由于您属于未成年，为了您的健康，在每天22:00-8:00我们将不向您提供任何游戏服务，请在其它时间段进行游戏!", "确定");
                            } else {
                                sendToServer(mTimer);
                                NotifacationDialog("确认", "您的游戏时长已达到限制，为了您的健康，我们将强制您退出游戏，新的游戏时长将在每天24:00之后重置!", "确定");
                            }
                        }
                    }
                }, 2000, 30 * 1000);

            }

            @Override
            public void OnFail(int erorr_code) {
                // Any read failure ends the session through the same kill-on-confirm dialog.
                NotifacationDialog("确认", "查询游戏时间失败，请重新启动游戏", "确定");
                Log.e(LOG_TAG, "readFromServer:" + erorr_code);
            }
        });
    }

    /**
     * Does nothing unless both ids are set and a timer is running; clearing isTimerStart also
     * makes an already queued tick skip its work.
     */
    public void StopTimer() {
        if (userId.equals("") || channelId.equals("")){
            Log.e(LOG_TAG,"userid or channelId is null");
            return;
        }
        if(isTimerStart) {
            Log.d(LOG_TAG, "stop timer");
            isTimerStart = false;
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Setting isAddCacheTime makes the duration calculation add the seconds elapsed since the
     * cached timestamp. It then reads the cache, creating a default entry if empty, and writes the
     * updated entry back.
     */
    private void SaveCurrentDurationOfGame() {
        isAddCacheTime = true;
        String cacheData = ReadFromPreferences();
        SaveToPreferences(Util.UpdateCacheData(cacheData, CaculationGameDuration(Util.GetDataFromCacheJson(cacheData, "date", userId, channelId)), userId, channelId));
    }

    /**
     * Stops the timer and prepares a Looper on the calling thread, so the dialog can be shown from
     * the timer or network thread. Looper.loop then blocks that thread, and confirming kills the
     * whole process.
     */
    private void NotifacationDialog(String title, String content, String okName) {
        StopTimer();
        Looper.prepare();
        new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(content)
                .setCancelable(false)
                .setPositiveButton(okName, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                        dialog.dismiss();
                    }
                })
                .show();
        Looper.loop();
    }

    private String CaculationGameDuration(String date) {
        // The cache entry reads "yyyy-MM-dd HH:mm:ss-seconds": the first 19 characters are the
        // timestamp and everything from index 20 is the played seconds. A stored day other than
        // today restarts at zero.
        String durationOfGame = "", currentDate = Util.GetCurrentDate(), cacheDurationOfGame = date.substring(20), cacheDate = date.substring(0, 19);
        // Only the yyyy-MM-dd prefix is compared, so any entry from an earlier day yields
        // "<now>-0".
        if (!currentDate.substring(0, 10).equals(cacheDate.substring(0, 10))) {
            mCurrentDurationOfGame = 0;
            durationOfGame = currentDate + "-0";
        } else
            durationOfGame = currentDate + "-" + CaculationGameDurationFromCache(currentDate, cacheDate, cacheDurationOfGame);
        return durationOfGame;
    }

    /**
     * With isAddCacheTime false, the cached seconds are returned unchanged. With it true, the
     * elapsed time is added: for example, 300 cached seconds written 60 seconds ago gives 360. A
     * parse failure leaves the result at 0, and that 0 is also stored in mCurrentDurationOfGame.
     */
    private String CaculationGameDurationFromCache(String currentDate, String cacheDate, String cacheDurationOfGame){
        Long currentDurationOfGame = 0L;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date currentDateTime = df.parse(currentDate);
            Date cacheDateTime = df.parse(cacheDate);
            Long elapsed = currentDateTime.getTime() - cacheDateTime.getTime();
            if (!isAddCacheTime)
                currentDurationOfGame = Long.parseLong(cacheDurationOfGame);
            else
                currentDurationOfGame = elapsed / 1000 + Long.parseLong(cacheDurationOfGame);
        } catch (Exception e) {
            Log.e("CaculationGameDurationFromCache", "CaculationGameDurationFromCache faild!");
        }
        mCurrentDurationOfGame = currentDurationOfGame;
        return String.valueOf(currentDurationOfGame);
    }

    /**
     * Needs mounted external storage; otherwise only a toast is shown and nothing is written. The
     * file lives in the app's external Pictures directory.
     */
    private void SaveToFile(String value) {
        BufferedWriter out = null;
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(mContext, "请检查SD卡", Toast.LENGTH_SHORT).show();
        } else {
            File dirPath = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File cacheFile = new File(dirPath.getPath() + "/readMsg.txt");
            Log.e("cacheFile", dirPath.getPath());
            try {
                // An existing file is truncated and rewritten. The other branch creates a new file
                // through a buffered stream that the finally block closes.
                if (cacheFile.exists()) {
                    FileWriter willWriteFile = new FileWriter(cacheFile, false);
                    willWriteFile.write(value);
                    willWriteFile.close();
                    Log.e("SaveToFile:", "写入缓存文件：" + cacheFile.getPath());
                    return;
                }else
                    Log.e("SaveToFile:", "创建缓存文件：" + cacheFile.getPath());
                out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(cacheFile.getPath(), false)));
                out.write(value);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (out != null)
                        out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Lines are concatenated without separators. Unmounted storage shows a toast and returns an
     * empty string.
     */
    private String ReadFromFile() {
        StringBuilder sbd = new StringBuilder();
        BufferedReader reader = null;
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(mContext, "SD卡未就绪", Toast.LENGTH_SHORT).show();
        } else {
            File basePath = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            try {
                FileInputStream fis = new FileInputStream(basePath + "/readMsg.txt");
                reader = new BufferedReader(new InputStreamReader(fis));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    sbd.append(line);
                }
            } catch (FileNotFoundException e) {
                // no cache file yet: create one with zero play time for the current user
                String date = Util.GetCurrentDate();
                // The default entry records the current timestamp with zero seconds, is written to
                // disk, and is returned directly.
                String value = "[{date:\"" + date + "-0\",userId:\"" + userId + "\",channelId:\"" + channelId + "\"}]";
                SaveToFile(value);
                return value;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return sbd.toString();
    }

    /**
     * Re-fetches the "realname" preferences on every call. An empty "info" value is replaced with
     * a zero-second entry for the current ids and committed synchronously before returning.
     */
    private String ReadFromPreferences() {
        String value = "";
        mPref = mContext.getSharedPreferences("realname", Context.MODE_PRIVATE);
        if (mPref == null) {
            Log.e(LOG_TAG,"mPref is null");
            return value;
        }
        value = mPref.getString("info", "");
        if ("".equals(value)) {
            String date = Util.GetCurrentDate();
            value = "[{date:\"" + date + "-0\",userId:\"" + userId + "\",channelId:\"" + channelId + "\"}]";
            SharedPreferences.Editor editor = mPref.edit();
            editor.putString("info", value);
            editor.commit();
        }
        return value;
    }

    /**
     * Overwrites the whole "info" array with the given string.
     */
    private void SaveToPreferences(String value) {
        mPref = mContext.getSharedPreferences("realname", Context.MODE_PRIVATE);
        if (mPref == null) {
            Log.e(LOG_TAG,"mPref is null");
            return;
        }
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString("info",value);
        editor.commit();
    }

    /**
     * Runs the GET request on a new thread, so the callback also runs there, not on the UI thread.
     */
    private void readFromServer(final OnRealNameTimeCallBack cb) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Query targets the base url plus "/playTime", passing the user id as openId.
                    String getUrl = String.format("%s?projectId=%s&channelId=%s&openId=%s", mRealNameUrl + mPlayTimeUrl, mProjectId, channelId, userId);
                    String re = HttpClient.doGet(getUrl);

                    try {
                        JSONObject objData = new JSONObject(re);
                        Log.d(LOG_TAG, "readfromserver:" + objData.toString());
                        // State "0" with data yields the server count. State "-1" is treated as a
                        // player with no time yet, so 0 is passed to OnSuccess. Any other state or
                        // any exception reports -1 through OnFail.
                        if (objData.has("state") && objData.getString("state").equals("0") && objData.has("data")) {
                            int playTime = -1;
                            String update_at = "";
                            JSONObject objDataItem = objData.getJSONObject("data");
                            if (objDataItem.has("playTime"))
                                playTime = objDataItem.getInt("playTime");
                            if (objDataItem.has("update_at"))
                                update_at = objDataItem.getString("update_at");
                            // With no update_at, or one from an earlier day, the server count is
                            // ignored and play starts at zero; with today's update_at but no
                            // playTime the value stays -1.
                            if(update_at.equals(""))
                                playTime = 0;
                            else {
                                // The first ten characters of update_at are compared with today's
                                // year-month-day string.
                                String updateDay = update_at.substring(0, 10);
                                String today = Util.GetYearMonthDay();
                                Log.e(LOG_TAG, "date:" + updateDay + "::" + today);

                                if (!updateDay.equals(today)) {
                                    Log.e(LOG_TAG, "date is change");
                                    playTime = 0;
                                }
                            }

                            Log.d(LOG_TAG, "playTime:" +  playTime);
                            cb.OnSuccess(playTime);
                        } else if (objData.has("state") && objData.getString("state").equals("-1")) {
                            cb.OnSuccess(0);
                        } else {
                            cb.OnFail(-1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        cb.OnFail(-1);
                    }

                    Log.e(LOG_TAG, "Get:" + re);
                } catch (Exception e) {
                    e.printStackTrace();
                    cb.OnFail(-1);
                }

            }
        });
        thread.start();
    }

    /**
     * Posts the count as JSON on a new thread. A non-"0" state with a non-empty data message shows
     * that message in the kill-on-confirm dialog, which blocks this network thread.
     */
    private void sendToServer(final int playtime) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "start sendtoserver:playtime:" + playtime);
                String json = String.format("{\"projectId\":\"%s\",\"channelId\":\"%s\",\"openId\":\"%s\",\"playTime\":%d}", mProjectId, channelId, userId, playtime);
                String re = HttpClient.doPost(mRealNameUrl + mPlayTimeUrl, json);

                try {
                    JSONObject objData = new JSONObject(re);
                    if (objData.has("state") && objData.getString("state").equals("0")) {
                        Log.d(LOG_TAG, "sendToServer ok:" + objData.toString());
                    } else {
                        if(objData.has("data") && !objData.getString("data").equals("")) {
                            NotifacationDialog("确认",objData.getString("data"),"确定");
                        }
                        Log.e(LOG_TAG, "sendToServer error:" + objData.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        thread.start();
    }

    /**
     * Banks the time played up to the pause, so lastTime ends at the pause moment.
     */
    public void onPause(){
        isPaused=true;
        addTimer();
    }
    /**
     * Moving lastTime to now drops the paused span from the count. If lastTime falls on an earlier
     * day, the timer is restarted so the server count is read again; the server reports 0 when its
     * update_at is from an earlier day.
     */
    public synchronized void onResume(){
        isPaused=false;
        long t = System.currentTimeMillis();
        if (Util.isDifferenceDay(t, lastTime)) {
            Log.e(LOG_TAG, "addTimer date change" + t);
            StopTimer();
            StartTimer();
        }else
            lastTime=System.currentTimeMillis();
    }
    /**
     * Synchronized with onResume because it is called from both the timer thread and lifecycle
     * callbacks.
     */
    public synchronized void addTimer(){

        long t = System.currentTimeMillis();
        long temp = t - lastTime;
        // A backwards clock jump is not counted; the mark is moved to now and nothing is added.
        if (temp<0) {
            Log.e(LOG_TAG, "addTimer diff" + temp);
            lastTime = t;
            return;
        }
        // Rounds up with an extra second: 30000 ms adds 31 seconds, and 0 ms still adds 1.
        temp = temp/ 1000 + 1;
        // A day change restarts the timer instead of adding, so the elapsed span across midnight
        // is not added to mTimer.
        if (Util.isDifferenceDay(t, lastTime)) {
            Log.e(LOG_TAG, "addTimer date change" + t);
            StopTimer();
            StartTimer();
        } else {
            mTimer += (int)temp;
            lastTime = t;
            Log.d(LOG_TAG, "now time:" + Util.GetCurrentDate());
            Log.d(LOG_TAG, "add timer:" + mTimer);
        }
    }
}

/*
 * Exercises the real-name library directly against StubServer at URL. It covers the registration
 * dialogs and their input checks, age lookup, pay limits for minors, play-time counting with pause
 * and resume, and the Util helpers. Callbacks land in the age and failure counters, and private
 * state is read by reflection through field.
 */
package com.zalbefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.zalbefen.sdk.realnamesdk.HttpClient;
import com.zalbefen.sdk.realnamesdk.R;
import com.zalbefen.sdk.realnamesdk.RealNameSdk;
import com.zalbefen.sdk.realnamesdk.RealNameSimpleView;
import com.zalbefen.sdk.realnamesdk.RealNameView;
import com.zalbefen.sdk.realnamesdk.Util;
import com.zalbefen.sdk.stub.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class RealNameTest extends SdkTestBase {
    /**
     * Holds the last age given to OnSuccess; it is atomic because callbacks may arrive on other
     * threads.
     */
    private final AtomicInteger age = new AtomicInteger();
    /**
     * Holds the last code given to OnFail; the tests expect -1 both for a refusal and for a failed
     * request.
     */
    private final AtomicInteger failure = new AtomicInteger();
    private final RealNameSdk.OnRealNameCallBack listener = new RealNameSdk.OnRealNameCallBack() {
        @Override
        public void OnSuccess(int a) {
            age.set(a);
        }

        @Override
        public void OnFail(int code) {
            failure.set(code);
        }
    };

    /**
     * Checks only the newest alert, so an earlier message is no longer found once another alert
     * opens.
     */
    private static boolean alertSays(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && String.valueOf(shadowOf(dialog).getMessage()).contains(text);
    }

    /** The play-time restriction, once its timer has started. */
    private static Object startedRestriction() throws Exception {
        // StartTimer fills the restriction's timer field later, so await polls for it, and a
        // reflection error counts as not yet set.
        Object restriction = field(RealNameSdk.getInstance(), "mJuvenileRestriction");
        await("timer", () -> {
            try {
                return field(restriction, "timer") != null;
            } catch (Exception e) {
                return false;
            }
        });
        return restriction;
    }

    @Test
    public void onLoginGivesTheAgeOfARegisteredUser() throws Exception {
        register("rn1", ADULT_ID);
        RealNameSdk.getInstance().onLogin("rn1", "mi", listener);
        await("age", () -> age.get() == 36);
    }

    @Test
    public void simpleEntryDialogChecksRegistersAndCloses() throws Exception {
        RealNameSdk.getInstance().onLogin("rn2", "mi", listener);
        await("entry dialog", () -> latestDialog() instanceof RealNameSimpleView && latestDialog().isShowing());
        Dialog dialog = latestDialog();
        EditText id = dialog.findViewById(R.id.til_idCardNum);
        EditText name = dialog.findViewById(R.id.til_name);
        // The date is valid but the check character is wrong (the sum of 190 needs '9'), so the
        // field shows the format error.
        id.setText("110105199003071238");
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("输入的身份证号格式不正确", String.valueOf(id.getError()));
        // With a valid ID in place, a one-character name is the next rule the dialog enforces.
        id.setText(ADULT_ID);
        name.setText("王");
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("输入的姓名长度不得少于两位", String.valueOf(name.getError()));
        name.setText("王五");
        dialog.findViewById(R.id.ok).performClick();
        await("age", () -> age.get() == 36);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void textInputEntryDialogChecksRegistersAndCloses() throws Exception {
        // After the three-argument initSDK, the test expects onLogin to open RealNameView rather
        // than RealNameSimpleView.
        RealNameSdk.getInstance().initSDK(activity, URL, "security");
        RealNameSdk.getInstance().onLogin("rn3", "mi", listener);
        await("entry dialog", () -> latestDialog() instanceof RealNameView && latestDialog().isShowing());
        Dialog dialog = latestDialog();
        TextInputLayout id = dialog.findViewById(R.id.til_idCardNum);
        TextInputLayout name = dialog.findViewById(R.id.til_name);
        // This form checks the length while typing: ten characters already raise the 18-character
        // error, before OK is pressed.
        id.getEditText().setText("1101051990");
        assertEquals("请输入长度为18位的身份证号", String.valueOf(id.getError()));
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("输入的身份证号格式不正确", String.valueOf(id.getError()));
        id.getEditText().setText(MINOR_ID);
        name.getEditText().setText("赵");
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("输入的姓名长度不得少于两位", String.valueOf(name.getError()));
        name.getEditText().setText("赵六");
        dialog.findViewById(R.id.ok).performClick();
        await("age", () -> age.get() == 11);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void refusedOrUnsentRegistrationIsReported() throws Exception {
        RealNameSdk.getInstance().onLogin("rn4", "mi", listener);
        // An invalid ID number sent straight to postRealNameInfo, without the dialog, ends in the
        // error alert.
        RealNameSdk.getInstance().postRealNameInfo("123", "钱七");
        await("error dialog", () -> alertSays("实名制过程发生错误"));
        // Points the library at an address where the test expects the request to fail, so even a
        // valid ID ends in OnFail with -1.
        RealNameSdk.getInstance().initSDK(activity, "http://127.0.0.1:1/realname", "security", true);
        RealNameSdk.getInstance().postRealNameInfo(ADULT_ID, "钱七");
        await("failure", () -> failure.get() == -1);
    }

    @Test
    public void permissionsViewAsksForStorage() {
        RealNameSdk.getInstance().ShowPremissionsView();
        latestDialog().findViewById(R.id.ok).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void realNameInfoFromServerByChannelAndProject() throws Exception {
        register("rn5", ADULT_ID);
        RealNameSdk.getInstance().SetUserId("rn5", "mi");
        // rn5 is registered and gets age 36; rn6 is not, so the second lookup ends in OnFail with
        // -1.
        RealNameSdk.getInstance().getRealNameInfoFromServer(listener, "&from=test");
        await("age", () -> age.get() == 36);
        RealNameSdk.getInstance().SetUserId("rn6", "mi");
        RealNameSdk.getInstance().getRealNameInfoFromServer(listener, "");
        await("failure", () -> failure.get() == -1);
    }

    @Test
    public void checkPayAllowsAdultsAndRefusesAMinorPastTheLimit() throws Exception {
        // At age 30 even 64800 is allowed, and success reports the age back.
        RealNameSdk.getInstance().setUserInfo("rn7", "mi", 30);
        RealNameSdk.getInstance().checkPay("security", "rn7", 64800, "p1", listener);
        await("allowed", () -> age.get() == 30);
        RealNameSdk.getInstance().setUserInfo("rn7", "mi", 12);
        // At age 12 the same path refuses 6000, with OnFail -1 and the limit alert.
        RealNameSdk.getInstance().checkPay("security", "rn7", 6000, "p1", listener);
        await("refused", () -> failure.get() == -1 && alertSays("不得超过50元"));
    }

    @Test
    public void playTimeOfAMinorIsReadCountedUploadedAndEndsAtTheLimit() throws Exception {
        // Seeds a play time of 5400 for rn8, so the limit is reached right after StartTimer; the
        // upload that follows must exceed the seed.
        HttpClient.doPost(URL + "/playTime", "{\"projectId\":\"security\",\"channelId\":\"mi\",\"openId\":\"rn8\",\"playTime\":5400}");
        RealNameSdk.getInstance().setUserInfo("rn8", "mi", 12);
        RealNameSdk.getInstance().StartTimer();
        await("limit dialog", () -> alertSays("您的游戏时长已达到限制"));
        await("upload", () -> playTime("rn8") > 5400);
    }

    @Test
    public void pauseCountsPlayUntilNowAndResumeGoesOn() throws Exception {
        HttpClient.doPost(URL + "/playTime", "{\"projectId\":\"security\",\"channelId\":\"mi\",\"openId\":\"rn9\",\"playTime\":100}");
        RealNameSdk.getInstance().setUserInfo("rn9", "mi", 12);
        RealNameSdk.getInstance().StartTimer();
        Object restriction = startedRestriction();
        RealNameSdk.getInstance().onPause();
        // Pausing adds the time played since the start to the loaded 100, so mTimer ends up past
        // it.
        assertTrue((int) field(restriction, "mTimer") > 100);
        assertEquals(true, field(restriction, "isPaused"));
        RealNameSdk.getInstance().onResume();
        assertEquals(false, field(restriction, "isPaused"));
        RealNameSdk.getInstance().StopTimer();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void playTimeFromAnEarlierDayIsNotCountedToday() throws Exception {
        // Writes a record straight into StubServer's play-time map: 6000, stamped on an earlier
        // day and keyed by project, channel and user.
        Field records = StubServer.class.getDeclaredField("playTimes");
        records.setAccessible(true);
        ((Map<String, String[]>) records.get(null)).put("security/mi/rn10", new String[]{"6000", "2000-01-01 10:00:00"});
        RealNameSdk.getInstance().setUserInfo("rn10", "mi", 12);
        RealNameSdk.getInstance().StartTimer();
        Object restriction = startedRestriction();
        // The old record is ignored, so today's count stays below 5400 even though the stored 6000
        // is above it.
        assertTrue((int) field(restriction, "mTimer") < 5400);
        RealNameSdk.getInstance().StopTimer();
    }

    @Test
    public void idNumberNeedsARealBirthDateAndTheRightCheckCharacter() {
        // The lowercase-x ID passes because its weighted sum of 167 leaves 2, whose check
        // character is X.
        assertTrue(Util.isIDNumber(ADULT_ID));
        assertTrue(Util.isIDNumber("11010519491231002x"));
        assertFalse(Util.isIDNumber("110105199003071238"));
        // This and the next two fail in turn on an impossible day, on a length of 17 and on a
        // birth year in the future.
        assertFalse(Util.isIDNumber("110105199002301234"));
        assertFalse(Util.isIDNumber("11010519900307123"));
        assertFalse(Util.isIDNumber("110105209903071230"));
    }

    @Test
    public void timeScopeMayCrossMidnight() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The scope from this hour to the next contains now. At hour 23 the % 24 makes the end 0,
        // so the scope crosses midnight and still holds.
        assertTrue(Util.isCurrentInTimeScope(hour, 0, (hour + 1) % 24, 0));
        // Starting two hours ahead and ending one hour ahead crosses midnight and covers all but
        // the next hour, so now is inside.
        assertTrue(Util.isCurrentInTimeScope((hour + 2) % 24, 0, (hour + 1) % 24, 0));
        // Starting one hour ahead and ending at this hour covers everything except this hour.
        assertFalse(Util.isCurrentInTimeScope((hour + 1) % 24, 0, hour, 0));
        // Times one day apart always land on different days, while one second after a whole minute
        // cannot cross local midnight.
        assertTrue(Util.isDifferenceDay(0L, 86400000L));
        assertFalse(Util.isDifferenceDay(86400000L, 86400000L + 1000));
    }

    @Test
    public void cacheEntriesAreFoundAndUpdatedPerUserAndChannel() {
        String cache = "[{date:\"2026-12-01 10:00:00-60\",userId:\"u1\",channelId:\"mi\"}]";
        assertEquals("2026-12-01 10:00:00-60", Util.GetDataFromCacheJson(cache, "date", "u1", "mi"));
        assertEquals("", Util.GetDataFromCacheJson(cache, "date", "u1", "other"));
        // Updates u1's entry in place, and the next call appends a new entry for u2.
        cache = Util.UpdateCacheData(cache, "2026-12-01 11:00:00-120", "u1", "mi");
        cache = Util.UpdateCacheData(cache, "2026-12-01 11:00:00-0", "u2", "mi");
        assertEquals("2026-12-01 11:00:00-120", Util.GetDataFromCacheJson(cache, "date", "u1", "mi"));
        assertEquals("2026-12-01 11:00:00-0", Util.GetDataFromCacheJson(cache, "date", "u2", "mi"));
    }
}

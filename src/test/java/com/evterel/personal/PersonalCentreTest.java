/*
 * Drives the signed-in passenger's personal-centre screens through real clicks, starting from
 * HomeActivity's left icon. It checks both what the screens show and the requests the harness
 * server records. openMineCenter feeds openPersonalData and openSettings, and each waits for its
 * screen's first load (nickname, upload token, real-name field) so later clicks do not race the
 * network. Photos go through openPicker, which taps a popup row and captures the picker start, and
 * answerPicker, which returns a camera bitmap or a gallery file. pickPhoto then hands the picker's
 * result back to the screen. Uploaded names are checked as files under PersonalApi.bucket().
 */
package com.evterel.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evterel.common.activity.HomeActivity;
import com.evterel.common.activity.LoginActivity;
import com.evterel.common.mvp.SplashActivity;
import com.evterel.component.activity.WebActivity;
import com.evterel.component.app.XApp;
import com.evterel.personal.activity.ContactActivity;
import com.evterel.personal.activity.DestinationActivity;
import com.evterel.personal.activity.ExtensionActivity;
import com.evterel.personal.activity.LicenseNumActivity;
import com.evterel.personal.activity.MineCenterActivity;
import com.evterel.personal.activity.MyNoticeMessageActivity;
import com.evterel.personal.activity.NameActivity;
import com.evterel.personal.activity.SettingActivity;
import com.evterel.personal.activity.ThePersonalDataActivity;
import com.evterel.personal.activity.TrueNameConfirmActivity;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.config.PictureConfig;
import com.melnolix.trip.client.pack.AppHarness;
import com.melnolix.trip.client.pack.IndexActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.PersonalApi;
import server.Req;

/**
 * The personal centre, reached signed in from the home screen's user-centre icon.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest {

    /**
     * Built and signed in for each test, and closed after it.
     */
    private AppHarness host;

    @Before
    public void setUp() {
        host = new AppHarness();
        host.signedIn();
    }

    @After
    public void tearDown() {
        host.close();
    }

    private MineCenterActivity openMineCenter() {
        // The centre is reached the way a user reaches it: by tapping the home screen's left icon.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.left_icon).performClick();
        // follow returns the MineCenterActivity that the click started.
        MineCenterActivity centre = host.follow(MineCenterActivity.class);
        TextView nickname = centre.findViewById(R.id.nickname_tv);
        // A non-empty nickname means the passenger info request has been answered.
        AppHarness.waitFor("passenger info", () -> nickname.length() > 0);
        return centre;
    }

    private ThePersonalDataActivity openPersonalData() {
        // The head image on the centre leads to the personal data screen.
        openMineCenter().findViewById(R.id.my_head_iv).performClick();
        ThePersonalDataActivity data = host.follow(ThePersonalDataActivity.class);
        TextView name = data.findViewById(R.id.pd_name);
        AppHarness.waitFor("passenger info", () -> name.length() > 0);
        // qiNiuToken is read by reflection. Photos are picked only after it is set, because a
        // failed token request makes the upload fail (see
        // aPhotoWhoseUploadFailsIsReportedAndNotSent).
        AppHarness.waitFor("upload token", () -> ReflectionHelpers.getField(data, "qiNiuToken") != null);
        return data;
    }

    private SettingActivity openSettings() {
        openMineCenter().findViewById(R.id.more_tv).performClick();
        SettingActivity settings = host.follow(SettingActivity.class);
        // A non-null confirmYorN means the real-name status has loaded; after verification it
        // reads "isConfirm".
        AppHarness.waitFor("real-name status", () -> ReflectionHelpers.getField(settings, "confirmYorN") != null);
        return settings;
    }

    /**
     * Polls every request recorded so far for the path and predicate, so it also matches requests
     * made before the call.
     */
    private void waitForRequest(String path, Predicate<Req> match) {
        AppHarness.waitFor(path, () -> host.server.requests().stream()
                .anyMatch(r -> r.path.equals(path) && match.test(r)));
    }

    /** Opens the photo popup with the view and answers its camera or gallery row as the user would. */
    private void pickPhoto(Activity screen, int opener, boolean camera) throws Exception {
        // The result goes back for the intent the screen originally started, the way the system
        // routes a result to its requester.
        ShadowActivity.IntentForResult toSelector = openPicker(screen, opener, camera);
        AppHarness.returnResult(answerPicker(toSelector, camera), toSelector.intent, screen);
    }

    /** Opens the photo popup with the view and taps its camera or gallery row. */
    private ShadowActivity.IntentForResult openPicker(Activity screen, int opener, boolean camera) {
        // Tapping the opener shows a PopupWindow. Its content holds the camera row (take_photo)
        // and the gallery row (choose_photo).
        screen.findViewById(opener).performClick();
        View popup = shadowOf(host.app).getLatestPopupWindow().getContentView();
        popup.findViewById(camera ? R.id.take_photo : R.id.choose_photo).performClick();
        // The picker start is captured here but not run; answerPicker runs it.
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    /** The picker the screen started, finished with a photo as the user would. */
    private PictureSelectorActivity answerPicker(ShadowActivity.IntentForResult toSelector, boolean camera) throws Exception {
        // Built from the screen's own intent, the selector runs with the screen's picker settings.
        // On setup it starts the camera or gallery for a result, which the assertions below check
        // by action.
        PictureSelectorActivity selector =
                Robolectric.buildActivity(PictureSelectorActivity.class, toSelector.intent).setup().get();
        ShadowActivity.IntentForResult ask = shadowOf(selector).getNextStartedActivityForResult();
        // An 80x60 bitmap stands for the photo in both paths.
        Bitmap photo = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        Intent answer;
        if (camera) {
            assertEquals("android.media.action.IMAGE_CAPTURE", ask.intent.getAction());
            // A camera answer carries the bitmap as the "data" extra.
            answer = new Intent().putExtra("data", photo);
        } else {
            assertEquals(Intent.ACTION_GET_CONTENT, ask.intent.getAction());
            // A gallery answer is a real file: the bitmap is written as PNG to a temp file and
            // returned as a file Uri.
            File file = File.createTempFile("gallery", ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            answer = new Intent().setData(Uri.fromFile(file));
        }
        // Once the result is delivered, the selector sets its own result and finishes. That result
        // is what the screen later receives.
        shadowOf(selector).receiveResult(ask.intent, Activity.RESULT_OK, answer);
        assertTrue(selector.isFinishing());
        return selector;
    }

    @Test
    public void mineCentreShowsNicknameAndUnreadBadge() {
        MineCenterActivity centre = openMineCenter();

        // The nickname and the unread count of 3 come from the harness's seeded passenger.
        assertEquals("测试乘客", ((TextView) centre.findViewById(R.id.nickname_tv)).getText().toString());
        TextView badge = centre.findViewById(R.id.message_number_tv);
        // The badge fills in after its own request returns, so the test waits for it to become
        // visible before reading the count.
        AppHarness.waitFor("badge", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("3", badge.getText().toString());
    }

    @Test
    public void messagesAreListedNewestFirstAndPaged() {
        openMineCenter().findViewById(R.id.my_message_ll).performClick();
        MyNoticeMessageActivity messages = host.follow(MyNoticeMessageActivity.class);
        // The view with id recyclerView is a container; its first child holds the real
        // RecyclerView among its children. The loop keeps the last match, and leaves null if there
        // is none.
        ViewGroup refresh = (ViewGroup) ((ViewGroup) messages.findViewById(R.id.recyclerView)).getChildAt(0);
        RecyclerView list = null;
        for (int i = 0; i < refresh.getChildCount(); i++) {
            if (refresh.getChildAt(i) instanceof RecyclerView) {
                list = (RecyclerView) refresh.getChildAt(i);
            }
        }
        RecyclerView rows = list;
        // The first page holds 10 messages.
        AppHarness.waitFor("first page", () -> rows.getAdapter().getItemCount() == 10);
        AppHarness.waitFor("rows", () -> AppHarness.findText(rows, "新功能上线") != null);

        // Scrolling far past the end triggers a load-more; the 12 rows expected after it are 10
        // plus the 2 on page 2.
        rows.scrollBy(0, 10000);
        AppHarness.waitFor("second page", () -> rows.getAdapter().getItemCount() == 12);
        assertEquals("2", host.lastRequest("/api/v1/public/notice/passenger/notices").params.get("page"));
    }

    @Test
    public void avatarIsPickedUploadedAndSaved() throws Exception {
        ThePersonalDataActivity data = openPersonalData();

        // The avatar goes through the gallery path.
        pickPhoto(data, R.id.imv_head, false);

        waitForRequest("/api/v1/public/app/passenger", r -> r.params.containsKey("avatar"));
        Req save = host.lastRequest("/api/v1/public/app/passenger");
        // The saved avatar is the uploaded name, beginning with "icon_". The version sent is the
        // profile version the screen loaded (3).
        assertTrue(save.params.get("avatar").startsWith("icon_"));
        assertEquals("3", save.params.get("version"));
        // The named file exists in the bucket, so the upload finished before the profile save was
        // sent.
        assertTrue(new File(PersonalApi.bucket(), save.params.get("avatar")).isFile());
        // The screen reloads the profile, now at version 4.
        AppHarness.waitFor("reload", () -> ReflectionHelpers.<Integer>getField(data, "version") == 4);
    }

    @Test
    public void nameAndGenderAreChanged() {
        openPersonalData().findViewById(R.id.change_name_ly).performClick();
        NameActivity name = host.follow(NameActivity.class);
        ((EditText) name.findViewById(R.id.et_name)).setText("李雷");
        // The rb_madam option is sent as sex "2".
        name.findViewById(R.id.rb_madam).performClick();
        name.findViewById(R.id.toolbar_right_text).performClick();

        // The screen finishes only after the save response is handled, so the request is already
        // recorded when the test reads it.
        AppHarness.waitFor("saved", name::isFinishing);
        Req save = host.lastRequest("/api/v1/public/app/passenger");
        assertEquals("李雷", save.params.get("name"));
        assertEquals("2", save.params.get("sex"));
        assertEquals("3", save.params.get("version"));
        assertEquals("更新成功!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emergencyContactIsChanged() {
        // The emergency contact row on personal data leads to ContactActivity.
        openPersonalData().findViewById(R.id.change_urgency_contract_ly).performClick();
        ContactActivity contact = host.follow(ContactActivity.class);
        ((EditText) contact.findViewById(R.id.et_urgent_name)).setText("韩梅梅");
        ((EditText) contact.findViewById(R.id.et_urgent_phone)).setText("13900139000");
        // The toolbar's right text is the save action here, as on the name screen.
        contact.findViewById(R.id.toolbar_right_text).performClick();

        AppHarness.waitFor("saved", contact::isFinishing);
        Req save = host.lastRequest("/api/v1/public/app/passenger");
        assertEquals("韩梅梅", save.params.get("urgentName"));
        assertEquals("13900139000", save.params.get("urgentPhone"));
        // Every profile save checked here sends the loaded version 3 alongside the changed fields.
        assertEquals("3", save.params.get("version"));
    }

    @Test
    public void licenceDestinationAndExtensionScreensOpen() {
        MineCenterActivity centre = openMineCenter();
        centre.findViewById(R.id.suggest_tv).performClick();
        ExtensionActivity extension = host.follow(ExtensionActivity.class);
        // The extension screen's icon finishes it.
        extension.findViewById(R.id.icon_iv).performClick();
        assertTrue(extension.isFinishing());

        // The centre instance is still alive, so it can be clicked again to open personal data.
        centre.findViewById(R.id.my_head_iv).performClick();
        ThePersonalDataActivity data = host.follow(ThePersonalDataActivity.class);
        // Two rows of the same personal data screen are tapped in turn; each follow takes the next
        // screen that was started.
        data.findViewById(R.id.change_car_number_ly).performClick();
        LicenseNumActivity licence = host.follow(LicenseNumActivity.class);
        assertEquals("车牌号", ((TextView) licence.findViewById(R.id.toolbar_tv)).getText().toString());
        data.findViewById(R.id.destination_common_ly).performClick();
        DestinationActivity destination = host.follow(DestinationActivity.class);
        assertEquals("常用目的地", ((TextView) destination.findViewById(R.id.toolbar_tv)).getText().toString());
    }

    @Test
    public void settingsOpenPagesCallServiceAndLogOut() {
        SettingActivity settings = openSettings();

        settings.findViewById(R.id.about_us_ly).performClick();
        // The about page is a WebActivity, opened with a title and a URL naming the article.
        Intent about = shadowOf(host.app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("关于我们", about.getStringExtra("title"));
        assertTrue(about.getStringExtra("url").contains("articleName=passengerAboutUs"));

        // Calling service starts a dial intent and does not place the call.
        settings.findViewById(R.id.service_call_ly).performClick();
        Intent call = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:0731-88886666", call.getDataString());

        settings.findViewById(R.id.login_out).performClick();
        // Logging out takes a confirming tap on the dialog; afterwards the stored isLogin flag
        // reads false.
        AppHarness.answerDialog(AppHarness.latestDialog(), "确定");
        assertFalse(XApp.getMyPreferences().getBoolean("isLogin", true));
        // With start permissions granted, the app's restart runs IndexActivity, then
        // SplashActivity, then HomeActivity.
        host.grantStartPermissions();
        host.follow(IndexActivity.class);
        host.follow(SplashActivity.class);
        HomeActivity home = host.follow(HomeActivity.class);
        // Logged out, the same left icon now leads to LoginActivity instead of the centre.
        home.findViewById(R.id.left_icon).performClick();
        host.follow(LoginActivity.class);
    }

    @Test
    public void realNameIsVerifiedWithBothPhotos() throws Exception {
        openSettings().findViewById(R.id.confirm_ly).performClick();
        TrueNameConfirmActivity confirm = host.follow(TrueNameConfirmActivity.class);
        // The token has to be set before the photos are picked, or their uploads fail.
        AppHarness.waitFor("upload token", () -> ReflectionHelpers.getField(confirm, "qiNiuToken") != null);
        ((EditText) confirm.findViewById(R.id.name)).setText("李雷");
        ((EditText) confirm.findViewById(R.id.id_card_number)).setText("430102199001011234");
        // Both photos are taken within one second.
        long second = System.currentTimeMillis() / 1000;
        // Spinning until the wall-clock second rolls over starts both picks at the beginning of a
        // fresh second, so they fall in the same second. The distinct-names check at the end
        // therefore covers that case.
        while (System.currentTimeMillis() / 1000 == second) {
            Thread.sleep(1);
        }
        // The front photo comes from the camera, the back from the gallery.
        pickPhoto(confirm, R.id.front_ly, true);
        pickPhoto(confirm, R.id.back_ly, false);
        // Both path fields take the uploaded names once uploads finish. String.valueOf turns a
        // still-null field into "null", which fails the check.
        AppHarness.waitFor("uploads", () -> String.valueOf(ReflectionHelpers.<Object>getField(confirm, "idPathFront")).startsWith("icon_")
                && String.valueOf(ReflectionHelpers.<Object>getField(confirm, "idPathBack")).startsWith("icon_"));

        confirm.findViewById(R.id.confirm).performClick();
        AppHarness.waitFor("verified", confirm::isFinishing);
        Req save = host.lastRequest("/api/v1/public/passenger_authentication/save");
        assertEquals("李雷", save.params.get("name"));
        assertEquals("430102199001011234", save.params.get("idCard"));
        // Both names sent under idCardFont and idCardBack exist as files in the bucket.
        assertTrue(new File(PersonalApi.bucket(), save.params.get("idCardFont")).isFile());
        assertTrue(new File(PersonalApi.bucket(), save.params.get("idCardBack")).isFile());
        assertNotEquals(save.params.get("idCardFont"), save.params.get("idCardBack"));
        // The screen returns a result whose extra, keyed by RQ_NEED_REAL_NAME_CONFIRM, reads
        // verified.
        assertEquals("已认证", shadowOf(confirm).getResultIntent()
                .getStringExtra(TrueNameConfirmActivity.RQ_NEED_REAL_NAME_CONFIRM));

        // Back in the settings, the profile now says verified.
        SettingActivity settings = openSettings();
        // A freshly opened settings screen reads the verified state from the server.
        assertEquals("isConfirm", ReflectionHelpers.getField(settings, "confirmYorN"));
        settings.findViewById(R.id.confirm_ly).performClick();
        host.follow(TrueNameConfirmActivity.class);
        // Opening the real-name screen after verification fetches the saved record for passenger
        // 10086.
        waitForRequest("/api/v1/public/passenger_authentication/get/10086", r -> true);
    }

    @Test
    public void aPhotoWhoseUploadFailsIsReportedAndNotSent() throws Exception {
        // One failure is enough: with the screen's token request failed, both photo uploads fail.
        host.server.failNext("qny_token", 500, "服务器繁忙");
        openSettings().findViewById(R.id.confirm_ly).performClick();
        TrueNameConfirmActivity confirm = host.follow(TrueNameConfirmActivity.class);
        ((EditText) confirm.findViewById(R.id.name)).setText("李雷");
        ((EditText) confirm.findViewById(R.id.id_card_number)).setText("430102199001011234");
        pickPhoto(confirm, R.id.front_ly, true);
        // After a failed upload the front slot is shown again for a new pick, with a failure
        // toast.
        AppHarness.waitFor("front offered again", () -> confirm.findViewById(R.id.front_ly).getVisibility() == View.VISIBLE);
        assertEquals("身份证正面上传失败", ShadowToast.getTextOfLatestToast());
        pickPhoto(confirm, R.id.back_ly, false);
        AppHarness.waitFor("back offered again", () -> confirm.findViewById(R.id.back_ly).getVisibility() == View.VISIBLE);
        assertEquals("身份证反面上传失败", ShadowToast.getTextOfLatestToast());
        // No photo was recorded, so confirming is still refused.
        refusedWithoutFrontPhoto(confirm);

        // The personal data screen makes its own token request, so it gets its own queued failure.
        host.server.failNext("qny_token", 500, "服务器繁忙");
        openMineCenter().findViewById(R.id.my_head_iv).performClick();
        ThePersonalDataActivity data = host.follow(ThePersonalDataActivity.class);
        pickPhoto(data, R.id.imv_head, false);
        AppHarness.waitFor("failure", () -> "上传头像失败".equals(ShadowToast.getTextOfLatestToast()));
        // A failed avatar upload leads to no profile save at all.
        assertTrue(host.requests("/api/v1/public/app/passenger").isEmpty());
    }

    @Test
    public void aPhotoConfirmedAfterTheScreenWasRecreatedDoesNotStopIt() throws Exception {
        ActivityController<ThePersonalDataActivity> data = Robolectric.buildActivity(ThePersonalDataActivity.class,
                new Intent(host.app, ThePersonalDataActivity.class).putExtra("version", 3)).setup();
        PictureSelectorActivity selector = answerPicker(openPicker(data.get(), R.id.imv_head, false), false);
        // Recreating the screen between the pick and the result is what happens when Android
        // destroys an activity that sits behind the picker.
        data.recreate();
        AppHarness.waitFor("upload token", () -> ReflectionHelpers.getField(data.get(), "qiNiuToken") != null);
        // The result is delivered to the new instance under CHOOSE_REQUEST, the picker's request
        // code.
        shadowOf(data.get()).callOnActivityResult(PictureConfig.CHOOSE_REQUEST, Activity.RESULT_OK,
                shadowOf(selector).getResultIntent());
        // The new avatar screen still uploads and saves the photo.
        waitForRequest("/api/v1/public/app/passenger", r -> r.params.containsKey("avatar"));

        // The real-name screen cannot tell which side the photo was for: it is dropped.
        ActivityController<TrueNameConfirmActivity> confirm = Robolectric.buildActivity(TrueNameConfirmActivity.class).setup();
        selector = answerPicker(openPicker(confirm.get(), R.id.front_ly, true), true);
        confirm.recreate();
        shadowOf(confirm.get()).callOnActivityResult(PictureConfig.CHOOSE_REQUEST, Activity.RESULT_OK,
                shadowOf(selector).getResultIntent());
        // The new real-name instance keeps its front slot open and stores no front path.
        assertEquals(View.VISIBLE, confirm.get().findViewById(R.id.front_ly).getVisibility());
        assertNull(ReflectionHelpers.getField(confirm.get(), "idPathFront"));
    }

    @Test
    public void realNameRefusesAnEmptyNameAndAMissingPhoto() {
        openSettings().findViewById(R.id.confirm_ly).performClick();
        TrueNameConfirmActivity confirm = host.follow(TrueNameConfirmActivity.class);

        confirm.findViewById(R.id.confirm).performClick();
        // An empty name is refused before the photos are checked.
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) confirm.findViewById(R.id.name)).setText("李雷");
        ((EditText) confirm.findViewById(R.id.id_card_number)).setText("430102199001011234");
        refusedWithoutFrontPhoto(confirm);
    }

    /** Confirm asks for the front photo, stays open and sends nothing. */
    private void refusedWithoutFrontPhoto(TrueNameConfirmActivity confirm) {
        confirm.findViewById(R.id.confirm).performClick();
        assertEquals("请上传身份证正面", ShadowToast.getTextOfLatestToast());
        // Idling after the click lets any request the click scheduled be recorded, so noneMatch is
        // not checking too early.
        AppHarness.idle();
        assertFalse(confirm.isFinishing());
        assertTrue(host.server.requests().stream()
                .noneMatch(r -> r.path.endsWith("passenger_authentication/save")));
    }
}

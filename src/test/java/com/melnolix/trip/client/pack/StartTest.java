/*
 * Drives app start-up under Robolectric, from the entry screen through the splash to home, and
 * checks what each path leaves behind: the home service grid, the company stored through EmUtil,
 * how many company requests went out, and which screens were started. Each test gets a new
 * AppHarness in setUp and closes it in tearDown, so failures queued on host.server and recorded
 * requests stay within one test. launchToHome is the shared success path: build IndexActivity,
 * follow the splash, then follow home. Tests that expect to reach home grant the start permissions
 * first. The refusal test grants none and answers the permission request itself.
 */
package com.melnolix.trip.client.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evterel.common.activity.HomeActivity;
import com.evterel.common.entity.HomeInfo;
import com.evterel.common.mvp.SplashActivity;
import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.network.ErrCode;
import com.evterel.component.utils.EmUtil;
import com.melnolix.trip.client.pack.config.MainConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Gives the tests the application, host.server and its request log that the assertions read.
     */
    private AppHarness host;

    @Before
    public void setUp() {
        host = new AppHarness();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * The order matters: the splash is followed before home because IndexActivity opens the
     * splash, and the splash opens home.
     */
    private HomeActivity launchToHome() {
        Robolectric.buildActivity(IndexActivity.class).setup();
        SplashActivity splash = host.follow(SplashActivity.class);
        HomeActivity home = host.follow(HomeActivity.class);
        // Checked only after home has been followed: the splash must have finished once it handed
        // over.
        assertTrue(splash.isFinishing());
        return home;
    }

    @Test
    public void startReachesHomeWithTheServersServices() {
        host.grantStartPermissions();
        HomeActivity home = launchToHome();

        RecyclerView grid = home.findViewById(R.id.business_recycler);
        // The services arrive asynchronously, so the adapter is polled until it holds items
        // instead of being read right after launch.
        AppHarness.waitFor("services", () -> grid.getAdapter().getItemCount() > 0);
        List<String> labels = new ArrayList<>();
        // getData is the adapter's backing list; each entry is cast to HomeInfo to read the label
        // the grid shows.
        for (Object o : ((BaseQuickAdapter<?, ?>) grid.getAdapter()).getData()) {
            labels.add(((HomeInfo) o).getLabel());
        }
        assertEquals("专车", labels.get(0));
        assertEquals(9, labels.size());
        // Company 12 and its name come from the company/enclosure answer, which the splash stores
        // through EmUtil before home opens.
        assertEquals(12, EmUtil.getCompanyId());
        assertEquals("星城出行", EmUtil.getCompanyInfo().companyName);
    }

    @Test
    public void unopenedBusinessStoresTheDefaultCompanyAndStillReachesHome() {
        host.grantStartPermissions();
        // Only the next company/enclosure call fails, with the unopened-business code; the app
        // still reaches home and stores company 1 with the default name instead.
        host.server.failNext("company/enclosure", ErrCode.UNOPENED_BUSINESS_ERR.getCode(), "未开通");
        launchToHome();

        assertEquals(1, EmUtil.getCompanyId());
        assertEquals("默认公司", EmUtil.getCompanyInfo().companyName);
    }

    @Test
    public void cachedLocationAndFirstFixAskForTheCompanyOnce() {
        host.grantStartPermissions();
        // A saved "last_loc" gives the app a position before any live fix, so both the cached
        // location and the first fix can trigger the company request.
        XApp.getPreferencesEditor().putString("last_loc", "{\"latitude\":30.5728,\"longitude\":104.0668,"
                + "\"poiName\":\"天府广场\",\"adCode\":\"510100\",\"cityCode\":\"028\"}").apply();
        // The stand-in answers under its own lock: held, it keeps the answers back as a slow
        // network would, until the next live fix has come in.
        synchronized (host.server) {
            Robolectric.buildActivity(IndexActivity.class).setup();
            host.follow(SplashActivity.class);
            // Five seconds of looper time pass while host.server holds back its answers, which
            // lets the live fix arrive before either request is answered.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
        HomeActivity home = host.follow(HomeActivity.class);

        RecyclerView grid = home.findViewById(R.id.business_recycler);
        AppHarness.waitFor("services", () -> grid.getAdapter().getItemCount() > 0);
        // Exactly one company request must go out, even though both the cached location and the
        // fix arrived.
        assertEquals(1, host.requests("/api/v1/public/system/company/enclosure").size());
        android.content.Intent started;
        // Drains the intents still queued on the application; none may start HomeActivity, so home
        // was started no more than the once that was followed.
        while ((started = shadowOf(host.app).getNextStartedActivity()) != null) {
            assertTrue(started.getComponent() == null
                    || !HomeActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }

    @Test
    public void failedCompanyRequestIsAskedAgainOnTheNextFix() {
        host.grantStartPermissions();
        // A 500 carrying a message: the app shows the message as a toast, and because failNext
        // covers only one call, the next attempt succeeds.
        host.server.failNext("company/enclosure", 500, "服务器繁忙");
        Robolectric.buildActivity(IndexActivity.class).setup();
        SplashActivity splash = host.follow(SplashActivity.class);
        AppHarness.waitFor("the failure", () -> "服务器繁忙".equals(ShadowToast.getTextOfLatestToast()));

        // Advancing the looper brings the next location fix, and that fix triggers the second
        // company request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        host.follow(HomeActivity.class);
        assertTrue(splash.isFinishing());
        assertEquals(12, EmUtil.getCompanyId());
    }

    @Test
    public void configWithoutBusinessesLeavesThemOff() {
        // Overriding asset reading makes the constructor parse this JSON. Building the object is
        // enough to set the static Config fields checked below.
        new MainConfig(host.app) {
            @Override
            public String getFromAssets(Context context, String fileName) {
                return "{\"APP_KEY\":\"k\",\"BUSINESS\":\"none\"}";
            }
        };

        assertEquals("k", Config.APP_KEY);
        // BUSINESS names no known business, so both business flags stay false.
        assertFalse(Config.KT_ZHUANCHE);
        assertFalse(Config.KT_PINCHE);
    }

    @Test
    public void refusedPermissionClosesTheSplash() {
        Robolectric.buildActivity(IndexActivity.class).setup();
        SplashActivity splash = host.follow(SplashActivity.class);
        // Confirming the explanation dialog leads to the permission request, which
        // answerPermissions then refuses.
        AppHarness.answerDialog(AppHarness.latestDialog(), "确定");
        host.answerPermissions(splash, false);

        assertTrue(splash.isFinishing());
        assertEquals("未能获得必要权限，即将退出", ShadowToast.getTextOfLatestToast());
        // No company is stored, because the flow ended before the company request.
        assertNull(EmUtil.getCompanyInfo());
        android.content.Intent started;
        while ((started = shadowOf(host.app).getNextStartedActivity()) != null) {
            assertTrue(started.getComponent() == null
                    || !HomeActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }
}

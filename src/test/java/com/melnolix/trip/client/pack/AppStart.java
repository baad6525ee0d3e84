package com.melnolix.trip.client.pack;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.evterel.common.activity.HomeActivity;
import com.evterel.common.mvp.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app under Robolectric (its host here) from the launcher to the home screen,
 * against the server stand-in, printing what each screen shows and saving a PNG of it under
 * target/screens/. Run it with the command the README gives.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    private AppHarness host;

    @Before
    public void setUp() throws Exception {
        host = new AppHarness();
        host.grantStartPermissions();
        host.pushes();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void start() throws Exception {
        show(Robolectric.buildActivity(IndexActivity.class).setup().get(), "1-index");
        show(host.follow(SplashActivity.class), "2-splash");
        HomeActivity home = host.follow(HomeActivity.class);
        RecyclerView grid = home.findViewById(R.id.business_recycler);
        AppHarness.waitFor("home services", () -> grid.getAdapter().getItemCount() > 0);
        AppHarness.waitFor("banner", () -> ((android.view.ViewGroup) home.findViewById(R.id.frame_layout)).getChildCount() > 0);
        show(home, "3-home");
    }

    private static void show(Activity activity, String name) throws Exception {
        AppHarness.idle();
        System.out.println("== " + activity.getClass().getSimpleName() + ": "
                + AppHarness.texts(activity.getWindow().getDecorView()));
        System.out.println("   screenshot " + AppHarness.screenshot(activity, name));
    }
}

/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not served by the registry):
 * the container view that hosts a page navigator. Only the members the app calls
 * (HomeActivity: constructor, setNavigator, onPageSelected).
 */
package net.lucode.hackware.magicindicator;

import android.content.Context;
import android.widget.FrameLayout;

import net.lucode.hackware.magicindicator.buildins.circlenavigator.CircleNavigator;

public class MagicIndicator extends FrameLayout {

    private CircleNavigator mNavigator;

    public MagicIndicator(Context context) {
        super(context);
    }

    /**
     * Replaces the shown navigator with the given one.
     */
    public void setNavigator(CircleNavigator navigator) {
        if (mNavigator == navigator) {
            return;
        }
        removeAllViews();
        mNavigator = navigator;
        if (navigator != null) {
            addView(navigator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void onPageSelected(int position) {
        if (mNavigator != null) {
            mNavigator.onPageSelected(position);
        }
    }
}

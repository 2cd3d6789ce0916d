package com.dorlebex.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RelativeLayout;

import com.dorlebex.SdkTestCase;
import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.ui_views.dorlebex_banner.DorlebexBannerListener;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.dorlebex.sdk.api.ui_views.new_dorlebex_banner.BANNER_POSITION;
import com.dorlebex.sdk.api.ui_views.new_dorlebex_banner.DorlebexBannerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

public class DorlebexBannerTest extends SdkTestCase {

    /**
     * Events in the order the listener received them; assertions compare the whole list so order
     * and repeats both count.
     */
    private final List<String> mEvents = new ArrayList<>();

    private DorlebexBannerView newBanner() {
        DorlebexBannerView banner = DorlebexSDK.getDorlebexBanner(mActivity);
        banner.setDorlebexBannerListener(new DorlebexBannerListener() {
            @Override public void onBannerViewAdded() { mEvents.add("added"); }
            @Override public void onBannerReady() { mEvents.add("ready"); }
            @Override public void onBannerError(String msg) { mEvents.add("error"); }
            @Override public void onBannerClose() { mEvents.add("close"); }
            @Override public void onBannerNoOffers() { mEvents.add("noOffers"); }
        });
        return banner;
    }

    // initializes, loads and shows a banner; returns its wrapper
    private HtmlViewWrapper showLoadedBanner(DorlebexBannerView banner) {
        initSdk();
        banner.load();
        // Readiness arrives asynchronously, so the main looper is run until "ready" is seen before
        // showing.
        waitFor(() -> mEvents.contains("ready"));
        banner.show();
        // The shown banner's first child is taken as its HTML wrapper; the checks on the page and
        // the layout params go through it.
        return (HtmlViewWrapper) banner.getChildAt(0);
    }

    @Test
    public void loadedBannerShowsOverActivityHidesAndClosesFromPage() {
        DorlebexBannerView banner = newBanner();
        banner.setBannerPosition(BANNER_POSITION.BOTTOM);
        HtmlViewWrapper wrapper = showLoadedBanner(banner);

        // "added" comes from show, after "ready" from load.
        assertEquals(Arrays.asList("ready", "added"), mEvents);
        // A banner placed by the SDK hangs directly under the activity's content view.
        assertSame(mActivity.findViewById(android.R.id.content), banner.getParent());
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(wrapper.getWebView()).getLastLoadDataWithBaseURL();
        assertTrue(page.data.contains("Stand-in banner ad"));
        assertTrue(page.baseUrl, page.baseUrl.contains("ads/banner?publisher_id=") && page.baseUrl.contains("widget=banner"));
        // BOTTOM puts ALIGN_PARENT_BOTTOM on the wrapper's params.
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) wrapper.getLayoutParams())
                .getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));

        banner.hide();
        // Hiding detaches the banner from the content view.
        assertNull(banner.getParent());

        // shown again without a new load, then closed by the page itself
        banner.show();
        ((HtmlViewWrapper.DorlebexJSInterface) shadowOf(wrapper.getWebView()).getJavascriptInterface("DorlebexJS")).close();
        // The page's close is delivered through the main looper, so it is run before the events
        // are checked.
        idle();
        // The second "added" shows that a hidden banner can be shown again from the earlier load.
        assertEquals(Arrays.asList("ready", "added", "added", "close"), mEvents);
        assertNull(banner.getParent());
    }

    @Test
    public void bannerPositionSetsOnlyItsOwnRules() {
        DorlebexBannerView banner = newBanner();
        HtmlViewWrapper wrapper = showLoadedBanner(banner);
        // Each case's string has one digit per rule in this order, '1' when the rule is set:
        // TOP_CENTER "100001" means ALIGN_PARENT_TOP and CENTER_HORIZONTAL only.
        int[] rules = {RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_VERTICAL,
                RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.CENTER_HORIZONTAL};
        // expected rules per position, in the order of the array above
        Object[][] cases = {
                {BANNER_POSITION.TOP_LEFT, "100101"},
                {BANNER_POSITION.BOTTOM_RIGHT, "010011"},
                {BANNER_POSITION.CENTER, "001001"},
                {BANNER_POSITION.TOP_CENTER, "100001"},
        };
        // The same wrapper is reused across cases, so each position must also clear the rules of
        // the one before, for example TOP going to 0 after TOP_LEFT.
        for (Object[] c : cases) {
            banner.setBannerPosition((BANNER_POSITION) c[0]);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) wrapper.getLayoutParams();
            StringBuilder set = new StringBuilder();
            for (int rule : rules) {
                set.append(lp.getRule(rule) == RelativeLayout.TRUE ? '1' : '0');
            }
            // The position's name is the failure message, so a failing case names itself.
            assertEquals(c[0].toString(), c[1], set.toString());
        }
    }

    @Test
    public void appPlacedBannerStaysOutOfTheActivityAndSmartBannerFillsTheWidth() {
        DorlebexBannerView banner = newBanner();
        // With this layout mode set before loading, showing does not attach the banner to the
        // activity, yet "added" is still reported.
        banner.setLayoutWithoutShowing();
        HtmlViewWrapper wrapper = showLoadedBanner(banner);
        assertNull(banner.getParent());
        assertEquals(Arrays.asList("ready", "added"), mEvents);
        // The plain banner width is 320 dp converted to pixels.
        assertEquals((int) ScreenUtils.convertDpToPixel(320), wrapper.getLayoutParams().width);

        banner.setSmartBanner(true);
        banner.setBannerPosition(BANNER_POSITION.TOP);
        // After smart mode and a position change, the width equals the screen width.
        assertEquals(Utils.getScreenSizeTemp(mActivity, true).x, wrapper.getLayoutParams().width);
    }

    @Test
    public void errorsAndNoOffersReachTheListener() {
        DorlebexBannerView banner = newBanner();
        // Loading before the SDK is initialized reports an error straight away, with no wait.
        banner.load();
        assertEquals(Arrays.asList("error"), mEvents);

        initSdk();
        // Showing with nothing loaded is a second error.
        banner.show();
        assertEquals(Arrays.asList("error", "error"), mEvents);

        // a loaded banner asks the server again on its next load
        banner.load();
        waitFor(() -> mEvents.contains("ready"));
        // With the server out of banners, the next load ends in "noOffers" and leaves the banner
        // unattached.
        mServer.setAdAvailable("banner", false);
        banner.load();
        waitFor(() -> mEvents.contains("noOffers"));
        assertEquals(Arrays.asList("error", "error", "ready", "noOffers"), mEvents);
        assertNull(banner.getParent());
    }
}

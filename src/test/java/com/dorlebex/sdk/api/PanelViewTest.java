/*
 * Robolectric tests drive a PanelView, its inner FamilyPanelView, the new panel wrapper and shape,
 * the panel handle, the pager adapter and the parental-lock dialogs. They work through the views
 * themselves, the main looper's clock and the test server. Most tests start from buildPanel, which
 * records listener callbacks into mEvents in arrival order and waits for "ready". Later assertions
 * compare the whole event list, so any extra or missing callback fails a test. The tree-walking
 * helpers collect shown text, find a WebView, and solve the lock dialog's sum so a numbered button
 * can be clicked.
 */
package com.dorlebex.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlebex.SdkTestCase;
import com.dorlebex.sdk.api.dialogs.AboutDorlebexDialog;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.general.utils.SharedPreferencesUtils;
import com.dorlebex.sdk.api.interfaces.DorlebexPlayerListener;
import com.dorlebex.sdk.api.interfaces.IOnPanelViewEventListener;
import com.dorlebex.sdk.api.players.web_player.DorlebexWebView;
import com.dorlebex.sdk.api.players.web_player.WebPlayerDialog;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.custom_drawables.DefaultPanelDrawable;
import com.dorlebex.sdk.api.ui_views.custom_drawables.DorlebexLogoDrawable;
import com.dorlebex.sdk.api.ui_views.new_panel_view.PanelShape;
import com.dorlebex.sdk.api.ui_views.new_panel_view.PanelViewWrapper;
import com.dorlebex.sdk.api.ui_views.one_item_view.ItemViewPagerAdapter;
import com.dorlebex.sdk.api.ui_views.panel_view.FamilyPanelView;
import com.dorlebex.sdk.api.ui_views.panel_view.HANDLE_POSITION;
import com.dorlebex.sdk.api.ui_views.panel_view.LocalAssetHelper;
import com.dorlebex.sdk.api.ui_views.panel_view.PANEL_TYPE;
import com.dorlebex.sdk.api.ui_views.panel_view.PanelHandle;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PanelViewTest extends SdkTestCase {

    /**
     * Matches the whole prompt only; groups 1 and 2 are the addends, so "12 + 5 = ?" gives a sum
     * of 17.
     */
    private static final Pattern SUM = Pattern.compile("(\\d+) \\+ (\\d+) = \\?");
    /**
     * Appended to by the listeners set in buildPanel and compared as a full ordered list, so each
     * test relies on it starting empty.
     */
    private final List<String> mEvents = new ArrayList<>();
    /**
     * Set by buildPanel so tests can call the public PanelView API while inspecting the inner
     * FamilyPanelView.
     */
    private PanelView mPanel;

    // a panel made before init, as an app's layout does; returns it once its items are paged
    private FamilyPanelView buildPanel() {
        mPanel = new PanelView(mActivity);
        mPanel.setOnPanelViewEventListener(new IOnPanelViewEventListener() {
            @Override public void onPanelViewCollapsed() { mEvents.add("collapsed"); }
            @Override public void onPanelViewExpanded() { mEvents.add("expanded"); }
            @Override public void onPanelReady() { mEvents.add("ready"); }
        });
        mPanel.setDorlebexPlayerListener(new DorlebexPlayerListener() {
            @Override public void onPlayerOpen() { mEvents.add("open"); }
            @Override public void onPlayerClose() { mEvents.add("close"); }
        });
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        content.addView(mPanel);
        // the app moves the panel before the SDK is initialized
        content.removeView(mPanel);
        content.addView(mPanel);
        // Init comes after the add, remove and re-add, so the panel must build itself once the SDK
        // is ready rather than when it is attached.
        initSdk();
        waitFor(() -> mEvents.contains("ready"));
        // The cast assumes the built panel is the PanelView's first child; it fails if that child
        // is something else.
        return (FamilyPanelView) mPanel.getChildAt(0);
    }

    /**
     * Advances the paused main looper's clock by ms and runs the tasks that fall due, so
     * animations and delayed dismissals finish.
     */
    private static void run(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Jumps without smooth scrolling, idles so the pager builds the page, then finds it by the tag
     * the adapter sets to the raw position; returns null if no page carries that tag.
     */
    private static View page(FamilyPanelView panel, int position) {
        panel.mOneItemFamilyView.mViewPager.setCurrentItem(position, false);
        idle();
        return panel.mOneItemFamilyView.mViewPager.findViewWithTag(position);
    }

    private static void clickItem(FamilyPanelView panel, int position) {
        page(panel, position).performClick();
        // Leaves 500 ms for the work the click schedules before the caller asserts on it.
        run(500);
    }

    /**
     * Depth-first, parent before children, keeping only shown views; Button extends TextView, so
     * buttons are collected too, which answer depends on.
     */
    private static List<TextView> texts(View view, List<TextView> found) {
        if (view instanceof TextView && view.isShown()) {
            found.add((TextView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /**
     * Children are searched before the view itself, so the first WebView found in depth-first
     * order wins; returns null when there is none.
     */
    private static WebView webView(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof WebView ? (WebView) view : null;
    }

    private static List<TextView> texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView(), new ArrayList<>());
    }

    /**
     * Each text is followed by '|', so the result always ends with a bar, as in "Parental
     * Lock|Wrong selection...|TRY AGAIN|".
     */
    private static String shownText(Dialog dialog) {
        StringBuilder text = new StringBuilder();
        for (TextView view : texts(dialog)) {
            text.append(view.getText()).append('|');
        }
        return text.toString();
    }

    // solves the shown sum through the dialog's own views, then picks the right or a wrong button
    private static void answer(Dialog dialog, boolean right) {
        List<TextView> views = texts(dialog);
        // Stays -1 if no prompt matches; then a right answer finds no button and throws, while a
        // wrong one clicks the first numbered button.
        int sum = -1;
        for (TextView view : views) {
            Matcher matcher = SUM.matcher(view.getText());
            if (matcher.matches()) {
                sum = Integer.parseInt(matcher.group(1)) + Integer.parseInt(matcher.group(2));
            }
        }
        // Non-numeric labels such as "TRY AGAIN" are skipped; with prompt "3 + 4 = ?" and buttons
        // 6, 7, 9, a right answer clicks 7 and a wrong one clicks 6.
        for (TextView view : views) {
            if (view instanceof Button && view.getText().toString().matches("\\d+")
                    && (Integer.parseInt(view.getText().toString()) == sum) == right) {
                view.performClick();
                idle();
                return;
            }
        }
        // The shown text goes into the failure message so the dialog's state can be read from the
        // test output.
        throw new AssertionError("no answer button in " + shownText(dialog));
    }

    @Test
    public void panelMadeBeforeInitShowsItemsPagesTogglesAndOpensAbout() {
        FamilyPanelView panel = buildPanel();
        assertTrue(panel.mPanelHandle.isShown());
        ViewGroup first = (ViewGroup) page(panel, 0);
        // Child 1 of an item page is its title text and child 0 its thumbnail.
        assertEquals("Puzzle Garden", ((TextView) first.getChildAt(1)).getText().toString());
        // the thumbnail is fetched from the server on a worker thread and shown afterwards
        waitFor(() -> ((ImageView) first.getChildAt(0)).getDrawable() instanceof BitmapDrawable);

        // Expanding through the API, collapsing through the API and then tapping the handle must
        // each report exactly one event.
        mPanel.expandPanelView();
        run(1000);
        assertTrue(mPanel.getIsPanelViewExpanded());
        mPanel.collapsePanelView();
        run(1000);
        panel.mPanelHandle.performClick();
        run(1000);
        assertEquals(Arrays.asList("ready", "expanded", "collapsed", "expanded"), mEvents);
        assertTrue(mPanel.getIsPanelViewExpanded());

        // Starting from page 0, the next button moves the pager to item 1.
        panel.mNextButton.performClick();
        assertEquals(1, panel.mOneItemFamilyView.mViewPager.getCurrentItem());

        panel.mAboutDorlebexButton.performClick();
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about instanceof AboutDorlebexDialog && about.isShowing());
        // a mail link on the policy page, with no mail app on the device, leaves the dialog up
        shadowOf(mActivity.getApplication()).checkActivities(true);
        WebView policy = webView(about.getWindow().getDecorView());
        // A true return means the WebView does not load the mail link itself.
        assertTrue(shadowOf(policy).getWebViewClient().shouldOverrideUrlLoading(policy, "mailto:privacy@example.com"));
        // root > card > the space over the close button, which taps it
        ViewGroup root = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(0)).getChildAt(1).performClick();
        // Gives the dialog's dismissal time to complete.
        run(1000);
        assertFalse(about.isShowing());

        // Visibility set on the outer PanelView reaches the built panel, since isShown checks
        // every ancestor.
        mPanel.setVisibility(View.INVISIBLE);
        assertFalse(panel.isShown());
        mPanel.setVisibility(View.VISIBLE);
        assertTrue(panel.isShown());
        // A LEFT panel type is refused with a RuntimeException.
        assertThrows(RuntimeException.class, () -> mPanel.setPanelConfiguration(PANEL_TYPE.LEFT, HANDLE_POSITION.START));
    }

    @Test
    public void panelMadeAfterInitIsBuiltHiddenAsAskedAndTheNewShapeShowsAtTheBottom() {
        initSdk();
        PanelView panel = new PanelView(mActivity);
        // Set before the panel is attached; the panel it builds later must keep it, as checked
        // below.
        panel.setVisibility(View.INVISIBLE);
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        content.addView(panel);
        // moved while its style is parsed, it is still built once
        content.removeView(panel);
        content.addView(panel);
        waitFor(() -> panel.getChildCount() == 1);
        // After another second there is still one child, so the remove and re-add did not start a
        // second build.
        run(1000);
        assertEquals(1, panel.getChildCount());
        assertEquals(View.INVISIBLE, panel.getChildAt(0).getVisibility());

        PanelViewWrapper shape = new PanelViewWrapper(mActivity);
        shape.show(mActivity);
        // Lets the wrapper be laid out, which is when its shape and footer are created.
        run(100);
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) shape.getLayoutParams()).gravity);
        // the shape and the footer are built once the wrapper has a size; the footer starts with the logo
        assertEquals(2, shape.getChildCount());
        assertTrue(((ImageView) ((ViewGroup) shape.getChildAt(1)).getChildAt(0)).getDrawable() instanceof DorlebexLogoDrawable);

        // drawn twice, the inner region is erased and then bordered; a new color holds through a relayout
        PanelShape panelShape = (PanelShape) ((ViewGroup) shape.getChildAt(0)).getChildAt(0);
        List<String> paths = new ArrayList<>();
        // Logs each path drawn as its paint's color in hex and its style, adding " erase" when the
        // paint has a transfer mode set.
        Canvas recorder = new Canvas() {
            @Override
            public void drawPath(Path path, Paint paint) {
                paths.add(Integer.toHexString(paint.getColor()) + " " + paint.getStyle()
                        + (paint.getXfermode() != null ? " erase" : ""));
            }
        };
        panelShape.draw(recorder);
        // A second draw must log the same three paths, so drawing leaves no state behind that
        // changes the next draw.
        panelShape.draw(recorder);
        panelShape.setPanelColor(0xff00ff00);
        panelShape.requestLayout();
        run(100);
        panelShape.draw(recorder);
        String draw = "ffaaaadd FILL, 10000000 FILL erase, bccaffca STROKE, ";
        // The method calls bind only to the last copy, so the expected list is two plain draws
        // followed by one with the new fill color and a closing "]".
        assertEquals("[" + draw + draw + draw.replace("ffaaaadd", "ff00ff00").replaceAll(", $", "]"), paths.toString());
    }

    @Test
    public void appItemIsRecordedAndOpenedVideoItemPlaysWhilePanelIsPaused() {
        FamilyPanelView panel = buildPanel();
        clickItem(panel, 0);
        // Opening an app item records an event under the item's package name.
        assertNotNull(DatabaseManager.getInstance(mActivity).getIsEventTable().getRecord("com.example.puzzlegarden"));
        Intent opened = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The app item opens a view intent on the item's link from the test server.
        assertEquals(mServer.getBaseUrl() + "app?id=101", opened.getDataString());

        clickItem(panel, 2);
        Dialog player = ShadowDialog.getLatestDialog();
        assertTrue(player instanceof WebPlayerDialog);
        // The content's first child holds the player: child 0 is the web view and child 1 closes
        // the player.
        ViewGroup playerViews = (ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(mServer.getBaseUrl() + "video?id=103",
                shadowOf((DorlebexWebView) playerViews.getChildAt(0)).getLastLoadedUrl());
        // The pager is blocked while the player is up and unblocked once it closes.
        assertTrue(panel.mOneItemFamilyView.mViewPager.mIsBlocked);

        playerViews.getChildAt(1).performClick();
        idle();
        assertFalse(player.isShowing());
        assertFalse(panel.mOneItemFamilyView.mViewPager.mIsBlocked);
        assertEquals(Arrays.asList("ready", "open", "close"), mEvents);
        // The app item's intent was already taken at the first getNextStartedActivity, so null
        // shows the video item started no activity.
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }

    @Test
    public void expandAndCollapseHearOnlyRealChangesAndFollowTheConfiguration() {
        FamilyPanelView panel = buildPanel();
        View strip = panel.getChildAt(0);
        // Collapsed, the strip sits pushed down by a positive offset; the TOP check below expects
        // the mirrored value.
        float collapsedOffset = strip.getTranslationY();
        assertTrue(collapsedOffset > 0);
        // the handle's shadow, behind it in its row, shows only behind the closed handle
        View shadow = ((ViewGroup) panel.mPanelHandle.getParent()).getChildAt(0);
        assertEquals(View.VISIBLE, shadow.getVisibility());

        // already collapsed; then a second request while the first animation runs is dropped
        mPanel.collapsePanelView();
        mPanel.expandPanelView();
        mPanel.collapsePanelView();
        run(1000);
        // The panel is expanded by now, so this request adds no event either.
        mPanel.expandPanelView();
        run(1000);
        assertEquals(Arrays.asList("ready", "expanded"), mEvents);
        assertEquals(0f, strip.getTranslationY(), 0f);
        assertEquals(View.INVISIBLE, shadow.getVisibility());

        mPanel.collapsePanelView();
        run(1000);
        assertEquals(View.VISIBLE, shadow.getVisibility());
        // Changing to TOP while collapsed flips the offset's sign at once, with no run, and END
        // aligns the handle to the parent's right.
        mPanel.setPanelConfiguration(PANEL_TYPE.TOP, HANDLE_POSITION.END);
        assertEquals(-collapsedOffset, strip.getTranslationY(), 0f);
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) panel.mPanelHandle.getLayoutParams())
                .getRule(RelativeLayout.ALIGN_PARENT_RIGHT));
        // NONE hides the handle.
        mPanel.setPanelConfiguration(PANEL_TYPE.BOTTOM, HANDLE_POSITION.NONE);
        assertFalse(panel.mPanelHandle.isShown());
    }

    @Test
    public void handleShowsTheLayersOfItsStateForBothAssetKinds() throws Exception {
        // no asset files are stored, so each layer falls back to the drawn default
        for (String style : new String[]{"{}", "{\"openBtnAssetBg\":\"https://cdn.example/bg.png\"}"}) {
            LocalAssetHelper assets = new LocalAssetHelper(mActivity, new JSONObject(style));
            // Built as a bottom handle; each pass gets a fresh handle so the two styles do not
            // share state.
            PanelHandle handle = new PanelHandle(mActivity, PANEL_TYPE.BOTTOM, 100, null);
            handle.loadAssets(assets, null);
            // layers in drawing order: close background, close foreground, open background, open foreground
            handle.setPanelButtonState(PanelHandle.PANEL_HANDLE_VIEW_STATE.CLOSED);
            // 4 is View.INVISIBLE and 0 is View.VISIBLE; the style string is the failure message
            // so the failing pass can be told apart.
            assertEquals(style, "4 4 0 0 ", visibilities(handle));
            assertTrue(((ImageView) handle.getChildAt(2)).getDrawable() instanceof DefaultPanelDrawable);
            handle.setPanelButtonState(PanelHandle.PANEL_HANDLE_VIEW_STATE.OPENED);
            // The expected opened state depends on whether the helper treats the style as legacy:
            // legacy hides the close background, otherwise both close layers show.
            assertEquals(style, assets.isLegacyParams() ? "4 0 4 4 " : "0 0 4 4 ", visibilities(handle));
        }
    }

    /**
     * Each child's visibility followed by a space, so children VISIBLE, VISIBLE, INVISIBLE,
     * INVISIBLE read "0 0 4 4 ".
     */
    private static String visibilities(ViewGroup group) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            result.append(group.getChildAt(i).getVisibility()).append(' ');
        }
        return result.toString();
    }

    @Test
    public void adapterLoopsOverSeveralItemsAndWrapsPositions() throws Exception {
        ItemViewPagerAdapter adapter = new ItemViewPagerAdapter(new JSONObject(), 100, 100);
        // With no content the adapter has no pages.
        assertEquals(0, adapter.getCount());
        ArrayList<ContentItem> items = new ArrayList<>();
        for (String name : new String[]{"a", "b", "c"}) {
            items.add(new ContentItem(new JSONObject().put("name", name).put("type", "app")));
            // The same growing list is set each time; one item gives one page, and two or more
            // give 100 pages so the pager can loop.
            adapter.setContent(items);
            assertEquals(items.size() == 1 ? 1 : 100, adapter.getCount());
        }
        // Position 7 over three items wraps to index 1, so the page shows "b".
        View page = (View) adapter.instantiateItem(new RelativeLayout(mActivity), 7);
        assertEquals("b", ((TextView) ((ViewGroup) page).getChildAt(1)).getText().toString());
        // The tag keeps the raw position, not the wrapped index, which page relies on.
        assertEquals(7, page.getTag());
        // getContentItem does not wrap, so index 3 past the three items gives null.
        assertNull(adapter.getContentItem(3));
    }

    // ----- parental lock -----

    @Test
    public void lockButtonAsksASumAndFlipsTheLockBothWays() {
        FamilyPanelView panel = buildPanel();
        // Kept to check that locking changes the button's look and unlocking restores it.
        CharSequence unlockedLook = panel.mParentalLockButton.getText();

        panel.mParentalLockButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(shownText(dialog).startsWith("Activate\nParental Lock?|To block external links"));
        answer(dialog, true);
        assertTrue(shownText(dialog).startsWith("LOCK ACTIVATED|"));
        // The lock state is stored as the string "true" or "false".
        assertEquals("true", SharedPreferencesUtils.loadSharedPreferencesData(mActivity, "PARENTAL_LOCK"));
        assertFalse(unlockedLook.equals(panel.mParentalLockButton.getText()));
        // The result dialog closes by itself within two seconds.
        run(2000);
        assertFalse(dialog.isShowing());

        panel.mParentalLockButton.performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(shownText(dialog).startsWith("Deactivate\nParental Lock?|To enable external links"));
        answer(dialog, true);
        assertTrue(shownText(dialog).startsWith("LOCK DEACTIVATED|"));
        assertEquals("false", SharedPreferencesUtils.loadSharedPreferencesData(mActivity, "PARENTAL_LOCK"));
        assertEquals(unlockedLook, panel.mParentalLockButton.getText());
    }

    @Test
    public void lockedItemOpensOnlyAfterTheGateIsPassedAndWrongAnswersAskAgain() {
        // Stored before the panel is built so the first item click already meets the gate.
        SharedPreferencesUtils.saveSharedPreferencesData(mActivity, "PARENTAL_LOCK", "true");
        FamilyPanelView panel = buildPanel();
        clickItem(panel, 1);
        Dialog gate = ShadowDialog.getLatestDialog();
        assertTrue(shownText(gate).startsWith("Parental Lock|Solve the equation"));

        answer(gate, false);
        // A wrong answer replaces the prompt with a retry view and opens nothing.
        assertEquals("Parental Lock|Wrong selection...|TRY AGAIN|", shownText(gate));
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        // Clicking "TRY AGAIN" brings back a new sum prompt in the same dialog.
        for (TextView view : texts(gate)) {
            if (view.getText().toString().equals("TRY AGAIN")) {
                view.performClick();
            }
        }
        assertTrue(shownText(gate).startsWith("Parental Lock|Solve the equation"));

        answer(gate, true);
        assertFalse(gate.isShowing());
        // Only a right answer opens the item's link and records its event.
        assertEquals(mServer.getBaseUrl() + "app?id=102", shadowOf(mActivity).getNextStartedActivity().getDataString());
        assertNotNull(DatabaseManager.getInstance(mActivity).getIsEventTable().getRecord("com.example.starracer"));
    }
}

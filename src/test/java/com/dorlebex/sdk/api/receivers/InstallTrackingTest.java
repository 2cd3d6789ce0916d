package com.dorlebex.sdk.api.receivers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.dorlebex.SdkTestCase;
import com.dorlebex.sdk.api.PanelView;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.general.database.IsEventTable;
import com.dorlebex.sdk.api.structure.IsEventRecord;
import com.dorlebex.sdk.api.ui_views.panel_view.FamilyPanelView;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import adserver.AdServer;

public class InstallTrackingTest extends SdkTestCase {

    private void sendPackageAdded(String packageName) {
        mActivity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
        idle();
    }

    @Test
    public void installAfterClickIsReportedOnce() throws Exception {
        ActivityController<Activity> main = Robolectric.buildActivity(Activity.class).setup();
        mActivity = main.get();
        PanelView panel = new PanelView(mActivity);
        ((ViewGroup) mActivity.findViewById(android.R.id.content)).addView(panel);
        initSdk();
        // the manifest declares the receiver, so initialize asks for nothing
        assertTrue(ShadowLog.getLogsForTag("DORLEBEX SDK").isEmpty());

        // the user taps the panel's first item, an app
        waitFor(() -> panel.getChildCount() == 1);
        ViewPager pager = ((FamilyPanelView) panel.getChildAt(0)).mOneItemFamilyView.mViewPager;
        waitFor(() -> pager.findViewWithTag(0) != null);
        pager.findViewWithTag(0).performClick();
        idle();
        IsEventTable table = DatabaseManager.getInstance(mActivity).getIsEventTable();
        assertNotNull(table.getRecord("com.example.puzzlegarden"));
        // another screen of the app closing leaves the tracking on
        Robolectric.buildActivity(Activity.class).setup().destroy();

        sendPackageAdded("com.other.app");
        sendPackageAdded("com.example.puzzlegarden");
        waitFor(() -> String.join("", mServer.getEventBodies()).contains("Install"));
        List<String> installs = mServer.getEventBodies().stream().filter(body -> body.contains("Install"))
                .collect(Collectors.toList());
        assertEquals(1, installs.size());
        String install = installs.get(0);
        assertTrue(install.contains("com.example.puzzlegarden") && install.contains("\"label\":\"" + AdServer.PUBLISHER_ID + "\""));
        assertFalse(install.contains("com.other.app"));
        assertNull(table.getRecord("com.example.puzzlegarden"));

        // destroying the activity the SDK was initialized with takes the registration away
        int registered = shadowOf(mActivity.getApplication()).getRegisteredReceivers().size();
        main.destroy();
        assertEquals(registered - 1, shadowOf(mActivity.getApplication()).getRegisteredReceivers().size());
    }

    @Test
    public void isEventTableRules() {
        IsEventTable table = DatabaseManager.getInstance(mActivity).getIsEventTable();
        table.insertRecord(null);
        assertNull(table.getRecord(null));
        table.insertRecord(new IsEventRecord("{\"package_name\":\"a\",\"item_id\":\"1\"}"));
        // a second record for a package replaces the first
        table.insertRecord(new IsEventRecord("{\"package_name\":\"a\",\"item_id\":\"2\"}"));
        table.insertRecord(new IsEventRecord("{\"package_name\":\"b\"}"));
        assertEquals("{\"package_name\":\"a\",\"item_id\":\"2\"}", table.getRecord("a").getStringParams());
        table.deleteRecord("a");
        assertNull(table.getRecord("a"));
        assertEquals("b", table.getRecord("b").getPackageName());
        // null deletes every record
        table.deleteRecord(null);
        assertNull(table.getRecord(null));
    }
}

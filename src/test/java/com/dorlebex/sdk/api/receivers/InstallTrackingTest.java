package com.dorlebex.sdk.api.receivers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dorlebex.SdkTestCase;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.general.database.IsEventTable;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.structure.IsEventRecord;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import adserver.AdServer;

public class InstallTrackingTest extends SdkTestCase {

    private void sendPackageAdded(String packageName) {
        mActivity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
        idle();
    }

    @Test
    public void installAfterClickIsReportedOnce() throws Exception {
        initSdk();
        // the manifest declares the receiver, so initialize asks for nothing
        assertTrue(ShadowLog.getLogsForTag("DORLEBEX SDK").isEmpty());

        IsEventTable table = DatabaseManager.getInstance(mActivity).getIsEventTable();
        ContentItem item = new ContentItem(new JSONObject("{\"id\":\"11\",\"type\":\"app\",\"package_name\":\"com.game.one\"}"));
        table.insertRecord(new IsEventRecord(item, "panel"));

        sendPackageAdded("com.other.app");
        sendPackageAdded("com.game.one");
        waitFor(() -> String.join("", mServer.getEventBodies()).contains("Install"));
        String install = mServer.getEventBodies().stream().filter(body -> body.contains("Install"))
                .reduce("", String::concat);
        assertTrue(install.contains("com.game.one") && install.contains("\"label\":\"" + AdServer.PUBLISHER_ID + "\""));
        assertFalse(install.contains("com.other.app"));
        assertNull(table.getRecord("com.game.one"));

        // a destroyed activity takes the registration away
        int registered = shadowOf(mActivity.getApplication()).getRegisteredReceivers().size();
        Robolectric.buildActivity(Activity.class).setup().destroy();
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

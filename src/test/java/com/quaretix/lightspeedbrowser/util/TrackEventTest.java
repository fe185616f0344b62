/*
 * Robolectric tests for the event and search tracking in BrowserUtils, which send GET requests to
 * the URL in the key_stats_url preference. Before each test, a StatsServer is started on a free
 * loopback port and its URL is stored there; after each test, the server is stopped. Each test
 * triggers tracking and reads the decoded query parameters of the next request from the server's
 * queue. Where the setting is absent, the test checks the logged URL instead.
 */
package com.quaretix.lightspeedbrowser.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.quaretix.lightspeedbrowser.activity.BrowserApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubs.StatsServer;

@RunWith(RobolectricTestRunner.class)
public class TrackEventTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The tracking code reads key_stats_url from these default preferences and keeps key_uuid
     * there.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    private StatsServer server;

    @Before
    public void pointTheEventsAtTheStandIn() throws Exception {
        // Port 0 lets the system pick a free port, which url() then reports.
        server = new StatsServer(0);
        // commit writes synchronously, so the URL is in place before the test starts tracking.
        preferences.edit().putString("key_stats_url", server.url()).commit();
    }

    @After
    public void stopTheStandIn() {
        server.stop();
    }

    private Map<String, String> nextEvent() throws InterruptedException {
        // A request that never arrives makes poll return null after 20 seconds, and the assertion
        // turns that into a failure instead of a hang.
        final Map<String, String> event = server.events.poll(20, TimeUnit.SECONDS);
        assertNotNull("no event reached the stand-in", event);
        return event;
    }

    @Test
    public void firstEventStoresAUuidAndTheNextSendsTheFullQuery() throws Exception {
        assertTrue(app instanceof BrowserApp);
        // No key_uuid is stored yet, so this first event creates one and sends only uuid, event
        // and src.
        BrowserUtils.trackEvent("AppOpen", app);
        final String uuid = preferences.getString("key_uuid", null);
        assertEquals(Map.of("uuid", uuid, "event", "AppOpen", "src", "LightningBrowser"), nextEvent());

        // Later events reuse the stored uuid and add appversion and OS_API_Level, but plain
        // trackEvent leaves out currentbrowser.
        BrowserUtils.trackEvent("NewTab", app);
        final Map<String, String> next = nextEvent();
        assertEquals(uuid, next.get("uuid"));
        assertEquals("NewTab", next.get("event"));
        assertEquals("2.0", next.get("appversion"));
        assertEquals("35", next.get("OS_API_Level"));
        assertFalse(next.containsKey("currentbrowser"));
    }

    @Test
    public void fullEventNamesTheDefaultBrowserTheSourceAndTheExtras() throws Exception {
        // A stored uuid skips the first-event path, so the full query is sent at once.
        preferences.edit().putString("key_uuid", "stored").commit();
        BrowserUtils.trackEventFull("Open", app, "menu", Collections.singletonMap("tab", "new tab"), true);
        final Map<String, String> event = nextEvent();
        // No browser is registered yet, so the lookup finds no default and the parameter reads
        // none. The extras map adds its own key, tab.
        assertEquals("none", event.get("currentbrowser"));
        assertEquals("menu", event.get("eventsource"));
        assertEquals("new tab", event.get("tab"));

        final ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.nonLocalizedLabel = "Example Browser";
        // Registering a match for the same bare http intent gives the lookup a default browser,
        // which is reported by its label and not by its package name.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), browser);
        BrowserUtils.trackEventWithSource("Open", app, "menu", true);
        assertEquals("Example Browser", nextEvent().get("currentbrowser"));
    }

    @Test
    public void searchSendsTheTermItsTypeAndTheLocalIp() throws Exception {
        BrowserUtils.trackSearch("fast browser", "suggestion", app);
        final Map<String, String> first = nextEvent();
        assertEquals(preferences.getString("key_uuid", null), first.get("uuid"));
        assertEquals("Search", first.get("event"));
        assertEquals("fast browser", first.get("searchTerm"));
        assertEquals("suggestion", first.get("searchType"));
        // remoteIp is the device's own address from getLocalIpAddress, and it is checked to be
        // dotted IPv4.
        assertEquals(BrowserUtils.getLocalIpAddress(), first.get("remoteIp"));
        assertTrue(first.get("remoteIp").matches("\\d{1,3}(\\.\\d{1,3}){3}"));

        // The ampersand in the term survives because it is encoded in the query, which the server
        // splits on unencoded ampersands. A null search type leaves searchType out.
        BrowserUtils.trackSearch("salt & pepper", null, app);
        final Map<String, String> next = nextEvent();
        assertEquals(first.get("uuid"), next.get("uuid"));
        assertEquals("salt & pepper", next.get("searchTerm"));
        assertFalse(next.containsKey("searchType"));
    }

    @Test
    public void withoutASettingEventsAndSearchesGoOverHttps() {
        // With key_stats_url removed, the default https address is used. Only the URL logged under
        // each tag is checked, not whether a request succeeds.
        preferences.edit().remove("key_stats_url").putString("key_uuid", "stored").commit();
        BrowserUtils.trackEvent("Open", app);
        BrowserUtils.trackSearch("fast browser", null, app);
        assertTrue(ShadowLog.getLogsForTag("trackevent").get(0).msg.startsWith("https://stats.example/appevent?"));
        assertTrue(ShadowLog.getLogsForTag("searchurltrack").get(0).msg.startsWith("https://stats.example/appevent?"));
    }
}

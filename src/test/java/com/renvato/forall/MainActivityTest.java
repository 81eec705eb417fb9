/*
 * Starts MainActivity under Robolectric against the StandIn backend and follows its start-up
 * chain: the config request yields serverUrl and serverKey, the api.php request with the key as
 * User-Agent fills AppInfo, and then either the update dialog appears or the playlists are listed
 * with covers, ads set up and push initialised. Tests that change one setting do so before
 * building the activity and note the log length first, so their checks only see requests from
 * their own start.
 */
package com.renvato.forall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.onesignal.OneSignal;
import com.renvato.forAll.time2021.rfdscdz.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        StandIn.setUp();
        // The first test waits for allData to become non-null, so an earlier value must not
        // satisfy that wait before this start has loaded it.
        AppInfo.allData = null;
    }

    @Test
    public void startUpChainLoadsConfigAndSettings() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(a.findViewById(R.id.show_pl), a.recyclerView);
        // Right after setup the wait dialog is already up, before any answer has come.
        assertTrue(a.loadingDialog.isShowing());

        assertTrue(StandIn.idleUntil(() -> AppInfo.allData != null, 10000));
        assertEquals(StandIn.base(), MainActivity.serverUrl);
        assertEquals("App15Key-7f3a", MainActivity.serverKey);
        assertTrue(StandIn.log().contains("GET /Apps/App15/api.php User-Agent=App15Key-7f3a -> 200"));
        // pl, inOut, upd and updInStOrSer joined with spaces, as the shipped backend settings give
        // them.
        assertEquals("1 in false store", AppInfo.pl + " " + AppInfo.inOut + " " + AppInfo.upd + " " + AppInfo.updInStOrSer);
        assertEquals("market://details?id=com.renvato.forAll.time2021.rfdscdz", AppInfo.link);
        assertEquals("00000000-0000-0000-0000-000000000015", AppInfo.one);
        assertEquals("{\"interstitial_1\":{\"network\":\"standin\",\"unit\":\"interstitial_1\"}}", AppInfo.allData);
    }

    private MainActivity startAndWaitForList() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        // Covers too: Robolectric clears Picasso's dispatcher queue between tests, so a test that
        // ended mid-load would leave the next test's request for that cover waiting for ever.
        assertTrue(StandIn.idleUntil(() -> a.recyclerView.getChildCount() == 3
                && cover(a, 0).getDrawable() != null && cover(a, 2).getDrawable() != null, 10000));
        return a;
    }

    private static ImageView cover(MainActivity a, int row) {
        return a.recyclerView.getChildAt(row).findViewById(R.id.pl_cov);
    }

    private static String lastAdCall() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AdsStandIn");
        // Throws when nothing has been logged under the tag yet.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void updateGateShowsUpdateDialogInsteadOfPlaylists() throws Exception {
        StandIn.setting("upd", "true");
        // The log length before the start marks where this start's requests begin.
        int before = StandIn.log().length();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog, 10000));
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertFalse(a.loadingDialog.isShowing());
        assertEquals(a.getString(R.string.updateMessage), ((TextView) update.findViewById(R.id.update_message)).getText());
        update.findViewById(R.id.btn_update).performClick();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(AppInfo.link, store.getDataString());
        StandIn.idleUntil(() -> false, 500);
        // With the update gate set, the playlist query is never sent.
        assertFalse(StandIn.log().substring(before).contains("classes/Playlist"));
    }

    @Test
    public void settingsMissingAKeyLeaveTheWaitDialogUp() throws Exception {
        // Removing the One setting leaves the settings answer without one of the keys the app
        // reads.
        StandIn.setting("One", null);
        int before = StandIn.log().length();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // indexOf from before finds this start's api.php request; the extra second lets anything
        // that would follow it run.
        assertTrue(StandIn.idleUntil(() -> StandIn.log().indexOf("api.php", before) > 0, 10000));
        StandIn.idleUntil(() -> false, 1000);
        assertTrue(a.loadingDialog.isShowing());
        // No adapter: the start never got past loading.
        assertNull(a.adapter);
        assertFalse(StandIn.log().substring(before).contains("classes/Playlist"));
    }

    @Test
    public void listsPlaylistsNewestFirstWithTheirCovers() throws Exception {
        MainActivity a = startAndWaitForList();
        assertFalse(a.loadingDialog.isShowing());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            names.add(((TextView) a.recyclerView.getChildAt(i).findViewById(R.id.pl_txt)).getText().toString());
        }
        // Newest first puts Movies, News, Sports in that order for the backend's data.
        assertEquals(List.of("Movies", "News", "Sports"), names);
        assertNull(cover(a, 1).getDrawable());
    }

    @Test
    public void adsLoadWhenReadyAndShowOnPlaylistTapAndReturn() throws Exception {
        MainActivity a = startAndWaitForList();
        List<ShadowLog.LogItem> calls = ShadowLog.getLogsForTag("AdsStandIn");
        // The ad stub reports ready inside init, so loadAd follows straight away.
        assertTrue(calls.get(0).msg.startsWith("init {\"interstitial_1\""));
        assertEquals("loadAd interstitial_1", calls.get(1).msg);
        a.recyclerView.getChildAt(1).performClick();
        assertEquals(PlayerActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("News", CurrentPlaylist.getInstance().getPlaylist().getName());
        assertEquals("showAd interstitial_1", lastAdCall());
        // Stopping and restarting the activity requests a new interstitial after the one shown on
        // the tap.
        controller.pause().stop().restart();
        assertEquals("loadAd interstitial_1", lastAdCall());
    }

    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void pushIsInitialisedWithTheSettingsAppId() throws Exception {
        // Offline, OneSignal keeps the context and app id it was given until its remote params arrive.
        Field delayed = OneSignal.class.getDeclaredField("delayedInitParams");
        delayed.setAccessible(true);
        // Cleared first so only this start's initialisation can fill it.
        delayed.set(null, null);
        startAndWaitForList();
        Object params = delayed.get(null);
        assertEquals("00000000-0000-0000-0000-000000000015", field(params.getClass(), params, "appId"));
        assertSame(RuntimeEnvironment.getApplication(), field(params.getClass(), params, "context"));
        // Logcat gets VERBOSE while on-screen alerts get NONE.
        assertEquals(OneSignal.LOG_LEVEL.VERBOSE, field(OneSignal.class, null, "logCatLevel"));
        assertEquals(OneSignal.LOG_LEVEL.NONE, field(OneSignal.class, null, "visualLogLevel"));
    }
}

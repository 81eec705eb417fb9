/*
 * Drives PlayerActivity as a user reaches it, by tapping Sports in MainActivity's list against the
 * StandIn backend, whose sports.m3u yields four channels. Tests cover the channel list, row
 * expansion, rate and share, playback with each channel's user agent and headers, hand-off to an
 * outside player, the track and fullscreen dialogs, time labels, search, and state kept over stop
 * and recreation. ExoPlayer loads on its own playback thread, so helpers poll with
 * StandIn.idleUntil after each tap, and tearDown releases the player so its thread ends with the
 * test.
 */
package com.renvato.forall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.renvato.forAll.time2021.rfdscdz.R;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PlayerActivityTest {
    private ActivityController<PlayerActivity> controller;
    private PlayerActivity activity;

    @Before
    public void setUp() throws Exception {
        StandIn.setUp();
        // baseUrl is static and one test sets it to switch on hand-off, so each test puts back
        // in-app playback.
        AppInfo.baseUrl = "";
    }

    @After
    public void tearDown() {
        // activity stays null when a start failed before it was built, and player may not exist
        // yet, so both are checked.
        if (activity != null && activity.player != null) {
            activity.player.release();
        }
    }

    /**
     * Opens the stand-in's Sports playlist from MainActivity's list, as a user would.
     */
    private void startSports() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(StandIn.idleUntil(() -> main.recyclerView.getChildCount() == 3, 10000));
        // Row 2 is Sports in the list's order Movies, News, Sports.
        main.recyclerView.getChildAt(2).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("Sports", CurrentPlaylist.getInstance().getPlaylist().getName());
        // The intent MainActivity started is reused so PlayerActivity gets the same extras as on a
        // device; the playlist itself travels through CurrentPlaylist.
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        activity = controller.get();
    }

    /**
     * Opens the Sports playlist and waits for its channels.
     */
    private void openSports() throws Exception {
        startSports();
        assertTrue(StandIn.idleUntil(() -> activity.show_tvs.getChildCount() == 4, 10000));
    }

    private View row(int i) {
        return activity.show_tvs.getChildAt(i);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < activity.show_tvs.getChildCount(); i++) {
            names.add(((TextView) row(i).findViewById(R.id.txt_name)).getText().toString());
        }
        return names;
    }

    /**
     * Taps Link1 of row i, opening the row first when it is closed.
     */
    private void link(int i) throws Exception {
        // Link1 sits inside sub_item, which stays gone until its row is tapped.
        if (row(i).findViewById(R.id.sub_item).getVisibility() != View.VISIBLE) {
            row(i).performClick();
            assertTrue(StandIn.idleUntil(() -> row(i).findViewById(R.id.sub_item).getVisibility() == View.VISIBLE, 2000));
        }
        row(i).findViewById(R.id.Link1).performClick();
    }

    private void play(int i) throws Exception {
        link(i);
        // ENDED counts too: the backend's tone lasts about two seconds and may be over before the
        // check.
        assertTrue(StandIn.idleUntil(() -> activity.player.getPlaybackState() == Player.STATE_READY
                || activity.player.getPlaybackState() == Player.STATE_ENDED, 10000));
    }

    @Test
    public void opensPlaylistAndListsItsChannels() throws Exception {
        openSports();
        assertEquals(List.of("Sport One", "Sport Two", "Sport Three", "Sport Four"), names());
        String description = shadowOf((WebView) activity.findViewById(R.id.post_description)).getLastLoadData().data;
        // Any of three words passes, whichever of them the loaded description carries.
        assertTrue(description.contains("Newcastle") || description.contains("Fati") || description.contains("Augsburg"));
        assertTrue(StandIn.log().contains("GET /files/sports.m3u"));
    }

    @Test
    public void failedPlaylistDownloadEndsTheWaitWithNoChannels() throws Exception {
        // The data copy is shared by every test in the JVM, so the deleted playlist is written
        // back in finally even when an assertion fails.
        Path m3u = StandIn.data().resolve("files/sports.m3u");
        byte[] saved = Files.readAllBytes(m3u);
        Files.delete(m3u);
        try {
            startSports();
            // Taken right after start, the latest dialog is the wait dialog for the playlist
            // download.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(StandIn.idleUntil(() -> !loading.isShowing(), 10000));
            assertEquals(0, activity.show_tvs.getChildCount());
        } finally {
            Files.write(m3u, saved);
        }
    }

    @Test
    public void rowTapShowsAndHidesSubItem() throws Exception {
        openSports();
        View sub = row(1).findViewById(R.id.sub_item);
        // Rows start closed.
        assertEquals(View.GONE, sub.getVisibility());
        row(1).performClick();
        assertTrue(StandIn.idleUntil(() -> row(1).findViewById(R.id.sub_item).getVisibility() == View.VISIBLE, 2000));
        row(1).performClick();
        assertTrue(StandIn.idleUntil(() -> row(1).findViewById(R.id.sub_item).getVisibility() == View.GONE, 2000));
    }

    @Test
    public void rateAndShareButtons() throws Exception {
        openSports();
        row(0).findViewById(R.id.btn_rate).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rating opens the market page of this app's own id; sharing appends that id to
        // shareMessage.
        assertEquals("market://details?id=com.renvato.forAll.time2021.rfdscdz", rate.getDataString());
        row(0).findViewById(R.id.btn_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(activity.getString(R.string.shareMessage) + "com.renvato.forAll.time2021.rfdscdz",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void playsChannelWithItsUserAgentAndHeaders() throws Exception {
        openSports();
        play(1);
        // Sport Two sends its user agent, Origin and Referer on the media request, as the backend
        // logs it.
        assertTrue(StandIn.log().contains("GET /media/tone.wav?ch=sport2 User-Agent=SportAgent/2.0"
                + " Origin=http://origin.test Referer=http://referer.test/page"));
        // A new channel gets a new player: the first player's playback thread ends within two
        // seconds of switching.
        Thread first = activity.player.getPlaybackLooper().getThread();
        play(2);
        first.join(2000);
        assertFalse(first.isAlive());
        // Sport Three has empty Origin and Referer and two extra headers, both sent.
        assertTrue(StandIn.log().contains("GET /media/tone.wav?ch=sport3 User-Agent=SportAgent/3.0 Origin= Referer="
                + " X-extra=http://five.test X-token=abc123"));
        // Sport Four's third header has no colon, so it is not sent.
        play(3);
        // Commas in the link and in the user agent come through untouched.
        assertTrue(StandIn.log().contains("GET /media/tone.wav?ch=a,b User-Agent=Agent,Four Origin= Referer= -> 200"));
    }

    @Test
    public void handsOffToInstalledPlayerOrOffersItsInstall() throws Exception {
        // Any non-empty baseUrl switches to hand-off: the description is hidden and the data view
        // shown.
        AppInfo.baseUrl = "handoff";
        openSports();
        assertEquals(View.GONE, activity.findViewById(R.id.post_description).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.data).getVisibility());
        PackageInfo player = new PackageInfo();
        player.packageName = AppInfo.packageName;
        // Registering a package under AppInfo.packageName makes the outside player count as
        // installed.
        shadowOf(activity.getPackageManager()).installPackage(player);
        link(2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppInfo.packageName + ".PlayerActivity2", intent.getComponent().getClassName());
        assertEquals(4, intent.getIntExtra("typestreaming", 0));
        assertEquals(StandIn.base() + "/media/tone.wav?ch=sport3", intent.getStringExtra("url"));
        StringBuilder extras = new StringBuilder();
        // A missing extra would append "null", so the empty fields show extras present but empty;
        // Sport Three's two headers land in e1 and e5.
        for (String key : new String[] {"useragent", "origin", "referer", "e1", "e2", "e3", "e4", "e5"}) {
            extras.append(intent.getStringExtra(key)).append('|');
        }
        assertEquals("SportAgent/3.0|||X-Token:abc123||||X-Extra:http://five.test|", extras.toString());

        shadowOf(activity.getPackageManager()).removePackage(AppInfo.packageName);
        link(2);
        // With the player removed, Link1 opens an install dialog instead.
        AlertDialog install = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(install.isShowing());
        install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StandIn.idleUntil(() -> !install.isShowing(), 2000));
        // The market intent is started on the application, not the activity, so it is read from
        // there.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=" + AppInfo.packageName, store.getDataString());
        link(2);
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(StandIn.idleUntil(() -> !again.isShowing(), 2000));
        // Declining starts nothing.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null);
    }

    @Test
    public void settingsButtonOpensTrackDialogOnceTracksAreKnown() throws Exception {
        openSports();
        // The first tap comes before any tracks are known; only the tap after playback is checked
        // for the dialog.
        activity.findViewById(R.id.img_setting).performClick();
        play(0);
        activity.findViewById(R.id.img_setting).performClick();
        Dialog tracks = ShadowDialog.getLatestDialog();
        assertTrue(tracks.isShowing());
        assertEquals("Select Video Resolution", ((TextView) tracks.findViewById(androidx.appcompat.R.id.alertTitle)).getText());
    }

    @Test
    public void fullscreenButtonAndBackMoveThePlayerView() throws Exception {
        openSports();
        View playerView = activity.findViewById(R.id.player_view);
        View frame = activity.findViewById(R.id.frame_layout_main);
        View button = playerView.findViewById(R.id.img_full_screen_enter_exit);
        button.performClick();
        // Entering fullscreen moves the same player_view into a dialog and asks for landscape.
        Dialog fullscreen = ShadowDialog.getLatestDialog();
        assertTrue(fullscreen.isShowing());
        assertSame(playerView, fullscreen.findViewById(R.id.player_view));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // A second tap puts the view back in frame_layout_main, closes the dialog and asks for
        // portrait.
        button.performClick();
        assertSame(frame, playerView.getParent());
        assertFalse(fullscreen.isShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        button.performClick();
        // Back in the fullscreen dialog leaves it the same way.
        fullscreen.onBackPressed();
        assertSame(frame, playerView.getParent());
        assertFalse(fullscreen.isShowing());
    }

    @Test
    public void positionAndDurationLabelsFollowThePlayer() throws Exception {
        openSports();
        TextView end = activity.findViewById(R.id.tv_player_end_time);
        // Empty until a duration is known; the backend's tone gives 00:02.
        assertEquals("", end.getText().toString());
        play(0);
        assertTrue(StandIn.idleUntil(() -> "00:02".equals(end.getText().toString()), 3000));
        assertTrue(StandIn.idleUntil(() -> !"".equals(((TextView) activity.findViewById(R.id.tv_player_current_time)).getText().toString()), 3000));
    }

    @Test
    public void searchFiltersChannelsByName() throws Exception {
        openSports();
        EditText search = activity.findViewById(R.id.search_tvs);
        // Matching ignores case: "three" finds Sport Three, and row 0 of the filtered list then
        // plays sport3.
        search.setText("three");
        assertTrue(StandIn.idleUntil(() -> names().equals(List.of("Sport Three")), 3000));
        play(0);
        assertTrue(StandIn.log().contains("GET /media/tone.wav?ch=sport3 User-Agent=SportAgent/3.0"));
        search.setText("");
        assertTrue(StandIn.idleUntil(() -> names().size() == 4, 3000));
    }

    @Test
    public void recreationKeepsPlayerState() throws Exception {
        openSports();
        play(0);
        // Paused at one second before stop and restart.
        activity.player.setPlayWhenReady(false);
        activity.player.seekTo(1000);
        controller.pause().stop();
        controller.restart().resume();
        // After the play tap the position still reads 1000 ms, so stop and restart kept it.
        activity.findViewById(R.id.exo_play).performClick();
        assertEquals(1000, activity.player.getCurrentPosition());
        DefaultTrackSelector selector = (DefaultTrackSelector) activity.player.getTrackSelector();
        // A non-default selector setting, so that its survival through recreation can be seen.
        selector.setParameters(selector.buildUponParameters().setMaxVideoSizeSd());
        DefaultTrackSelector.Parameters parameters = selector.getParameters();
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        // Saved state carries the window index and content position under the keys window and
        // position.
        assertEquals(activity.player.getCurrentWindowIndex(), saved.getInt("window"));
        assertEquals(activity.player.getContentPosition(), saved.getLong("position"));

        controller.recreate();
        activity = controller.get();
        assertTrue(StandIn.idleUntil(() -> activity.show_tvs.getChildCount() == 4, 10000));
        play(0);
        // After recreate, the paused state and the track parameters come back.
        assertFalse(activity.player.getPlayWhenReady());
        assertEquals(parameters, ((DefaultTrackSelector) activity.player.getTrackSelector()).getParameters());
    }
}

/*
 * Runs the main screen: it shows a wait dialog, then makes a chain of network calls before it
 * lists playlists. loadConfig reads the server URL and key from AppInfo.configUrl. Its onFinish
 * sets up Parse and calls loadSettings, which copies one JSON settings object into AppInfo fields.
 * Unless upd is "true", loadPlaylists queries Parse and showPlaylists fills the RecyclerView and
 * closes the dialog. serverUrl and serverKey are static and set only in loadConfig, so every later
 * step depends on that response. Tapping a playlist opens PlayerActivity and records the choice in
 * CurrentPlaylist.
 */
package com.renvato.forall;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.ButterKnife;

import com.renvato.forAll.time2021.rfdscdz.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.onesignal.OneSignal;
import com.parse.FindCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

public class MainActivity extends BaseActivity {

    ViewGroup main;
    PlaylistAdapter adapter;
    RecyclerView recyclerView;

    public static d.c.a.c_2 ads;

    private LinearLayoutManager layoutManager;

    /**
     * They stay null until a loadConfig request succeeds. Being static, they can still be read
     * after the callbacks that set them.
     */
    public static String serverUrl;
    public static String serverKey;


    public WaitDialog loadingDialog;


    /**
     * Replaced by the Parse result in loadPlaylists' callback, before showPlaylists builds the
     * adapter from it.
     */
    List<Playlist> playlists = new ArrayList<>();

    private void loadPlaylists() {
        ParseQuery<Playlist> query = Playlist.query();
        // Newest playlists come first, ordered by Parse's createdAt field.
        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<Playlist>() {
            @Override
            public void done(List<Playlist> result, ParseException e) {
                // On a query error nothing happens, and the wait dialog stays open.
                if (e == null) {
                    playlists = result;
                    showPlaylists();
                }
            }
        });
    }

    private void loadConfig() {
        AsyncHttpClient client = new AsyncHttpClient(true, 80, 443);
        client.get(AppInfo.configUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // response holds the server URL and the key separated by "@@"
                String response = new String(responseBody);
                // For example, "a@@b" gives serverUrl "a" and serverKey "b". A body without "@@"
                // splits into one element, so reading index 1 throws.
                String[] tempKeys = response.split("@@");
                serverUrl = tempKeys[0];
                serverKey = tempKeys[1];
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Sends the same request again at once, with no delay and no attempt limit.
                loadConfig();
            }

            // AsyncHttpResponseHandler calls onFinish once per request after success or failure,
            // so this runs for failed attempts too.
            @Override
            public void onFinish() {
                // The subclass must be registered before Parse.initialize, so that Playlist.query
                // in loadPlaylists returns Playlist objects.
                ParseObject.registerSubclass(Playlist.class);
                Parse.Configuration.Builder builder = new Parse.Configuration.Builder(getApplicationContext());
                builder.server(serverUrl +"/Apps/App15/");
                builder.applicationId("");
                builder.clientKey("");
                Parse.initialize(builder.build());
                // loadSettings is only started here, after Parse is initialized, which
                // loadPlaylists depends on.
                loadSettings();
            }
        });
    }

    private void showPlaylists() {
        // animations
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(true);

        // The adapter keeps this same list reference, so the positions it reports index correctly
        // into playlists in onItemClick.
        adapter = new PlaylistAdapter(playlists);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        // The fall-down layout animation plays on the first layout pass after the adapter is set.
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(animation);
        loadingDialog.dismiss();
        adapter.setOnItemClickListener(new PlaylistAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                Intent intent = new Intent(MainActivity.this, PlayerActivity.class);
                startActivity(intent);
                CurrentPlaylist.getInstance().setPlaylist(playlists.get(position));
                ads.showAd("interstitial_1");
            }
        });
    }

    private void loadSettings() {
        AsyncHttpClient client = new AsyncHttpClient(true, 80, 443);
        // The fetched server key goes out as this request's User-Agent header.
        client.setUserAgent(serverKey);
        client.get(serverUrl + "/Apps/App15/api.php", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String settingsText = new String(responseBody);
                try {
                    JSONObject settings = new JSONObject(settingsText);
                    // Only the first object of the array named AppInfo.jsonArrayName is used.
                    // getString throws for a missing key, and the outer catch then skips every
                    // later step, OneSignal setup included.
                    settings = settings.getJSONArray(AppInfo.jsonArrayName).getJSONObject(0);
                    AppInfo.pl = settings.getString("Pl");
                    AppInfo.inOut = settings.getString("inout");
                    AppInfo.upd = settings.getString("upd");
                    AppInfo.updInStOrSer = settings.getString("updInStOrSer");
                    AppInfo.link = settings.getString("link");
                    AppInfo.one = settings.getString("One");
                    AppInfo.allData = settings.getString("AllData");
                    // Only the exact string "true" takes this branch: the wait dialog closes, the
                    // update dialog opens, and playlists are never fetched.
                    if (AppInfo.upd.equals("true")) {
                        loadingDialog.dismiss();
                        UpdateDialog updateDialog = new UpdateDialog(MainActivity.this, getString(R.string.updateMessage));
                        updateDialog.show();
                    } else {
                        loadPlaylists();


                       try {
                           ads.a(AppInfo.allData, getApplicationContext(), new d.c.a.c_2.b_2() {
                               @Override
                               public void a() {
                                   ads.loadAd("interstitial_1");

                                }

                               @Override
                               public void d(String message) {

                               }
                           });
                       } catch (JSONException e) {
                           e.printStackTrace();
                       }
                    }
                    // OneSignal is set up after either branch, with the app id from the "One"
                    // setting.
                    OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
                    OneSignal.initWithContext(getApplicationContext());
                    OneSignal.setAppId(AppInfo.one);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Same immediate, unlimited retry as in loadConfig.
                loadSettings();
            }

            @Override
            public void onFinish() {

            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // ButterKnife fills main and recyclerView through MainActivity_ViewBinding, so they are
        // null before this line.
        ButterKnife.bind(this);

        layoutManager = new LinearLayoutManager ( this );
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // A grid with a span count of one lays the rows out as a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));

        loadingDialog = new WaitDialog(this);
        // The dialog stays up until showPlaylists or the update branch dismisses it.
        loadingDialog.show();

        ads = d.c.a.c_2.b();

        loadConfig();
    }

    @Override
    protected void onRestart() {

        super.onRestart();
        ads.loadAd("interstitial_1");

    }


}

/*
 * Plays a channel from an M3U playlist with ExoPlayer, or hands the stream to a separate installed
 * player app. onCreate picks a random HTML description, restores or resets the resume state, and
 * starts PlaylistFetchTask, which downloads and parses the playlist off the main thread and then
 * fills the searchable channel list. A link click records channelIndex and linkIndex, reads the
 * stream URL and user agent, releases any old player and calls startPlayback, which branches on
 * whether AppInfo.baseUrl is empty. Players are released in onPause or onStop depending on SDK
 * level, after their window, position and track parameters are saved so the next startPlayback
 * resumes there.
 */
package com.renvato.forall;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.renvato.forAll.time2021.rfdscdz.R;
import com.google.android.exoplayer2.ui.PlayerView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.TrackSelectionDialogBuilder;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Formatter;
import java.util.Locale;
import java.util.Random;

/**
 * An activity that plays media using ExoPlayer.
 */
public class PlayerActivity extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener, PlaybackPreparer, PlayerControlView.VisibilityListener {

	private RelativeLayout categoryLayout;
	/**
	 * Holds one of the three HTML descriptions, picked at random in onCreate and shown only when
	 * AppInfo.baseUrl is empty.
	 */
	private String  currentDescription;

	private RelativeLayout dataLayout;

	private PlayerView playerView;

	/**
	 * Null until startPlayback builds a player and again after releasePlayer, so callbacks that
	 * touch it check for null first.
	 */
	SimpleExoPlayer player;

	private MediaSource mediaSource;
	private DefaultTrackSelector trackSelector;
	/**
	 * Track selection settings that outlive a single player: releasePlayer and onSaveInstanceState
	 * copy them from the selector, and startPlayback hands them to each new selector.
	 */
	private DefaultTrackSelector.Parameters trackSelectorParameters;
    /**
     * Response stream of the playlist request, written only by PlaylistFetchTask.
     */
    InputStream inputStream;
    /**
     * Parsed playlist. It stays null until PlaylistFetchTask succeeds, and the playback and header
     * code reads its channels by channelIndex.
     */
    ChannelHolder playlist;
    ChannelAdapter channelAdapter;
    Playlist selectedPlaylist;
	private ImageView settingsButton;


	/**
	 * autoPlay, resumeWindow and resumePosition are the resume state. saveCurrentState writes
	 * them, resetPlaybackState clears them, and onCreate restores them from the saved Bundle.
	 */
	private boolean autoPlay;
	private int resumeWindow;
	private long resumePosition;

	/**
	 * Runs the once-per-second loop that updates the time labels; startPositionUpdates replaces
	 * it.
	 */
	private Handler handler;
	/**
	 * Both are rebuilt on every formatTime call, so they carry nothing from one call to the next.
	 */
	private StringBuilder formatBuilder;
	private Formatter formatter;
	private TextView endTimeView;
	private TextView currentTimeView;
	private ImageView fullscreenButton;
	/**
	 * True while playerView sits in fullscreenDialog. onClick and the dialog's back handler use it
	 * to choose between entering and leaving fullscreen.
	 */
	private boolean isFullscreen = false;
	private Dialog fullscreenDialog;
	private AnimDialog loadingDialog;
	/**
	 * Starts at 0, becomes 2 when onRestart loads an interstitial, and becomes 1 once onResume has
	 * shown it; only the value 2 leads to an ad being shown.
	 */
	private int adState;
	/**
	 * Set to 4 in onCreate, which buildMediaSourceWithHeaders maps to a progressive media source.
	 */
	private int streamType;
	WebView descriptionView;
	private String descriptionOne;
	private String descriptionTwo;
	private String descriptionThree;
	/**
	 * Inclusive bounds for the random description pick in onCreate.
	 */
	int minDescIndex = 1;
	int maxDescIndex = 4;
	RecyclerView show_tvs;


	/**
	 * Bound by PlayerActivity_ViewBinding together with show_tvs.
	 */
	View mViewNeedOffset;

	private AdsLoader adsLoader;
	public PackageManager packageManager;
	/**
	 * Static, so the chosen channel and link stay set beyond a single instance; onLinkClick sets
	 * both.
	 */
	public static int channelIndex;
	public static int linkIndex;

	/**
	 * streamUrl and userAgent are set from the playlist in onLinkClick, and any "$$$" in them is
	 * replaced by a comma before use.
	 */
	String streamUrl;
	String playlistUrl;
	String userAgent;
	/**
	 * Per-channel request header values. They are recomputed from the playlist at channelIndex
	 * every time they are needed.
	 */
	private String origin;
	private String referer;
	private String header1;
	private String header2;
	private String header3;
	private String header4;
	private String header5;



	private void initFullscreenDialog() {
		fullscreenDialog = new Dialog(PlayerActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
			public void onBackPressed() {
				// Back in fullscreen first returns playerView to the main layout, so the view is
				// not lost when the dialog closes.
				if (isFullscreen)
					exitFullscreen();
				super.onBackPressed();
			}
		};
	}

	/**
	 * With an empty AppInfo.baseUrl, a fresh ExoPlayer is built and the current stream is
	 * prepared. Otherwise the stream and channel headers go to PlayerActivity2 in the
	 * AppInfo.packageName app, or an install dialog appears when that package is missing.
	 * streamUrl and userAgent must already be set when it is called.
	 */
	private void startPlayback() {
		if (AppInfo.baseUrl.isEmpty()) {
			AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
			DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
			trackSelector = new DefaultTrackSelector(trackSelectionFactory);
			trackSelector.setParameters(trackSelectorParameters);
			// The allocator trims on reset, and 13107200 is its individual allocation size in
			// bytes.
			DefaultAllocator allocator = new DefaultAllocator(true, 13107200);
			// Keeps a minimum buffer of 15000 ms with library defaults for the other thresholds;
			// time thresholds take priority over the byte target.
			DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setAllocator(allocator).setBufferDurationsMs(15000, DefaultLoadControl.DEFAULT_MAX_BUFFER_MS, DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_MS, DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS).setTargetBufferBytes(DefaultLoadControl.DEFAULT_TARGET_BUFFER_BYTES).setPrioritizeTimeOverSizeThresholds(true).build();
			player = new SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
			// autoPlay comes from saved state or resetPlaybackState, so a recreated activity keeps
			// the earlier play or pause choice.
			player.setPlayWhenReady(autoPlay);
			player.addAnalyticsListener(new EventLogger(trackSelector));
			playerView.setPlayer(player);
			playerView.setPlaybackPreparer(this);
			// Restarts the time-label loop so that it reads this new player.
			startPositionUpdates();

			// With an empty channel list nothing is prepared and the player stays idle. playlist
			// must be non-null here.
			if(playlist.getChannels().size() != 0) {
				// The comma replacement repeats here, so a player rebuilt through preparePlayback
				// also gets commas.
				streamUrl = streamUrl.replace("$$$", ",");
				userAgent = userAgent.replace("$$$", ",");
				mediaSource = buildMediaSource(Uri.parse(streamUrl), streamType);
				// A player rebuilt after releasePlayer resumes at the saved window and position;
				// onLinkClick clears the window, so a chosen channel starts from its beginning.
				boolean haveResumePosition = resumeWindow != C.INDEX_UNSET;
				if (haveResumePosition)
					player.seekTo(resumeWindow, resumePosition);
				// resetPosition is true only when there is no saved position, so the seek made
				// just above is kept.
				player.prepare(mediaSource, !haveResumePosition, false);
				disableUnusedRenderers();
			}

		} else {
			// A missing package leads to the install dialog instead of a handoff.
			if (isPackageInstalled(AppInfo.packageName, packageManager)) {
				streamUrl = streamUrl.replace("$$$", ",");
				userAgent = userAgent.replace("$$$", ",");
				// Each marker is removed wherever it occurs in the field; these are the same
				// channel fields, at channelIndex, that buildMediaSourceWithHeaders turns into
				// request headers.
				origin = playlist.getChannels().get(channelIndex).getOrigin().replace("toto", "");
				referer = playlist.getChannels().get(channelIndex).getReferer().replace("titi", "");
				header1 = playlist.getChannels().get(channelIndex).getHeader1().replace("no1", "");
				header2 = playlist.getChannels().get(channelIndex).getHeader2().replace("no2", "");
				header3 = playlist.getChannels().get(channelIndex).getHeader3().replace("no3", "");
				header4 = playlist.getChannels().get(channelIndex).getHeader4().replace("no4", "");
				header5 = playlist.getChannels().get(channelIndex).getHeader5().replace("no5", "");

				// The explicit component targets PlayerActivity2 inside the other app;
				// "typestreaming" carries the same 4 used as streamType here.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setComponent(new ComponentName(AppInfo.packageName, AppInfo.packageName + ".PlayerActivity2"));
				intent.putExtra("typestreaming", 4);
				intent.putExtra("url", streamUrl);
				intent.putExtra("useragent", userAgent);
				intent.putExtra("origin", origin);
				intent.putExtra("referer", referer);
				intent.putExtra("e1", header1);
				intent.putExtra("e2", header2);
				intent.putExtra("e3", header3);
				intent.putExtra("e4", header4);
				intent.putExtra("e5", header5);
				startActivity(intent);
			}
			else
				showInstallDialog();
		}

	}

	/**
	 * Runs on the main thread from onPostExecute once playlist is non-null. It binds the adapter,
	 * wires the search filter, ends the loading dialog and makes each link click start playback.
	 */
	private void setupPlaylist() {
		channelAdapter = new ChannelAdapter(playlist, this);
		show_tvs.setAdapter(channelAdapter);
		show_tvs.setLayoutManager(new LinearLayoutManager(PlayerActivity.this));
		// This second layout manager replaces the first one, leaving a vertical list that is not
		// reversed.
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		show_tvs.setLayoutManager(mLayoutManager);
		// The search field filters the list by channel name; an empty field shows all again.
		((EditText) findViewById(R.id.search_tvs)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				channelAdapter.getFilter().filter(s);
			}
			@Override
			public void afterTextChanged(Editable s) { }
		});
		// Playback does not start here; it waits for a link click.
		loadingDialog.dismiss();
		channelAdapter.setOnItemClickListener(new ChannelAdapter.ChannelClickListener() {
			@Override
			public void onItemClick(int position) {
			}
			@Override
			public void onLinkClick(int position, int item) {
				// Both indices are stored statically, and buildMediaSourceWithHeaders later reads
				// the headers of the channel at this channelIndex.
				channelIndex = position; linkIndex = item;
				resumeWindow = C.INDEX_UNSET;

				// The first element of the chosen link entry is the URL that is played.
				streamUrl = playlist.getChannels().get(channelIndex).getLinks().get(linkIndex).get(0);
				streamUrl = streamUrl.replace("$$$", ",");
				userAgent = playlist.getChannels().get(channelIndex).getUserAgent();
				userAgent = userAgent.replace("$$$", ",");

				// The old player is stopped and released before startPlayback assigns a new one to
				// the same field.
				if(player != null) {
					player.stop();
					player.release();
				}

				startPlayback();
			}
		});

	}

	/**
	 * Moves playerView from its parent into the fullscreen dialog and locks landscape;
	 * exitFullscreen reverses each step. The view must be detached first because a view can have
	 * only one parent.
	 */
	private void enterFullscreen() {
		((ViewGroup) playerView.getParent()).removeView(playerView);
		fullscreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		isFullscreen = true;
		fullscreenDialog.show();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	@Override
	public void onVisibilityChange(int visibility) { }



	// Activity Lifecycle

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player2);
		// Keeps the screen on while this activity is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		categoryLayout = findViewById(R.id.allcat);
		categoryLayout.setVisibility(View.VISIBLE);
		playerView = findViewById(R.id.player_view);
		playerView.setControllerVisibilityListener(this);
		playerView.requestFocus();
		currentTimeView = findViewById(R.id.tv_player_current_time);
		endTimeView = findViewById(R.id.tv_player_end_time);
		settingsButton = findViewById(R.id.img_setting);
		// The fullscreen button is looked up inside playerView's own layout, not the activity's.
		fullscreenButton =  playerView.findViewById(R.id.img_full_screen_enter_exit);
		fullscreenButton.setOnClickListener(this);
		dataLayout = findViewById(R.id.data);
		descriptionOne = "<p>Callum Wilson&apos;s double helped Newcastle United to a thumping 4-2 win away to Leicester City on Friday which all but secured their Premier League survival and left the hosts looking over their shoulders in the race for a top-four finish.</p>\n" +
				"<p><br></p>\n" +
				"<p>A dreadful night for third-placed Leicester began when an error by Caglar Soyuncu allowed Joe Willock to put Newcastle in front after 22 minutes with his fourth goal in four games.</p>\n" +
				"<p><br></p>\n" +
				"<p>Martin Dubravka made some crucial saves for Steve Bruce&apos;s side before Paul Dummett doubled their lead with a powerful header after 34 minutes.</p>\n" +
				"<p>Leicester, who will play in next weekend&apos;s FA Cup final against Chelsea, never really got going and there was no way back when Wilson made it 3-0 on the counter-attack in the 64th minute and stabbed home his side&apos;s fourth 10 minutes later.<br><br>Marc Albrighton and Kelechi Iheanacho scored late goals and Dubravka made a sensational save from Ayoze Perez as Leicester threatened an unlikely comeback. However, it was too late to prevent an eighth home league defeat to open the door for the teams below them.<br><br>Leicester have 63 points with three games remaining, two more than Chelsea and five more than West Ham United.<br><br>Newcastle climbed to 13th place with 39 points from 35 games and are 12 points clear of third-from bottom Fulham who have four games left.</p>\n" +
				"<p><br></p>";
		descriptionTwo = "<p>Ansu Fati&apos;s injury comeback has hit another setback, with Barcelona confirming the Spain forward has had to undergo another knee operation.<br><br>Fati suffered a serious meniscus injury in November, having scored five goals across 10 appearances for Barca across all competitions.<br><br>He had initially been forecast to return in March, though the 18-year-old hinted in a social media post at the end of that month he may be facing a longer spell on the sidelines.<br><br>Having failed to return to training throughout April, Fati has now gone under the knife yet again, this time for a revision arthroscopy in his left knee.<br><br>Barca confirmed in a statement on the club&apos;s official website that the operation had been undertaken by Dr. Jose Carlos Noronha in Porto.<br><br>The Blaugrana have offered no update on a timescale for Fati&apos;s return, though it will certainly rule the youngster out of Euro 2020, albeit his chances of making the rearranged tournament already seemed extremely remote.</p>";
		descriptionThree = "<p>Coach Markus Weinzierl made his Augsburg comeback with a 2-1 defeat at VfB Stuttgart on Friday, coming under increasing pressure in the Bundesliga relegation battle.<br><br>The hosts had the better start and capitalized on it with the lead inside 11 minutes. Philipp Foerster was nicely lined-up to slot home an assist by Sasa Kalajdzic.<br><br>Augsburg could have levelled things up before the break, but Marco Richter wasted a good chance as he fired the ball straight at keeper Fabian Bredlow on a one-on-one situation.<br><br>The visitors got the equalizer after the break when Florian Niederlechner found the net after a rebound from Richter header.<br><br>But Stuttgart got back in front after Kalajdzic beat two opponents to head the ball into the goal.<br><br>&quot;I&apos;m very proud of the team, we showed a strong mentality,&quot; Kalajdzic told broadcasters DAZN Weinzierl made his comeback to Augsburg, where he had a successful stint in 2012-2016, replacing coach Heiko Herrlich.<br><br>&quot;We&apos;ve been through this [relegation] situation already. We created a lot of chances, but wasted them. We need to score goals,&quot; midfielder Andre Hahn said.<br><br>Stuttgart moved up to a comfortable ninth place, but can&apos;t reach a Europa League spot anymore.<br><br>Augsburg remain dangerously close to the relegation zone in 13th, just three points off Arminia Bielefeld, the first team in the drop zone and sitting in the play-off spot.<br><br>Bayern Munich can secure a record-extending ninth straight Bundesliga title when they welcome Borussia Moenchengladbach on Saturday evening, but could celebrate a few hours before if Borussia Dortmund beat second-placed RB Leipzig in the afternoon game.<br>&nbsp;</p>";
		descriptionView = findViewById(R.id.post_description);
		// The loading dialog stays up until PlaylistFetchTask ends, closed by setupPlaylist on
		// success or directly on failure.
		loadingDialog = new AnimDialog(this);
		loadingDialog.show();
		// nextInt(4) + 1 gives 1 to 4. The values 1 and 2 pick the first two texts, while both 3
		// and 4 fall to descriptionThree, so it appears about half the time.
		int randIndex = new Random().nextInt((maxDescIndex - minDescIndex) + 1) + minDescIndex;
		currentDescription = randIndex == 1 ? descriptionOne : (randIndex == 2 ? descriptionTwo : descriptionThree);


		// The description appears only in the in-app branch; otherwise dataLayout takes its place.
		if(AppInfo.baseUrl.isEmpty()) {
			descriptionView.loadData(currentDescription, "text/html; charset=UTF-8", null);
		}
		else {
			descriptionView.setVisibility(View.GONE);
			dataLayout.setVisibility(View.VISIBLE);
		}

		settingsButton.setOnClickListener(this);
		packageManager = getApplicationContext().getPackageManager();
		streamType = 4;
		// A recreated activity restores the track settings and resume state written by
		// onSaveInstanceState; a fresh start resets them.
		if (savedInstanceState != null) {
			trackSelectorParameters = savedInstanceState.getParcelable("track_selector_parameters");
			autoPlay = savedInstanceState.getBoolean("auto_play");
			resumeWindow = savedInstanceState.getInt("window");
			resumePosition = savedInstanceState.getLong("position");
		}
		else {
			trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder().build();
			resetPlaybackState();
		}
		ButterKnife.bind(this);
		// permitAll lifts the thread checks, so disk and network calls on the main thread are not
		// flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		// The playlist to load comes from the CurrentPlaylist singleton and is used without a null
		// check, so one must be set before this activity starts.
		selectedPlaylist = CurrentPlaylist.getInstance().getPlaylist();

		playlistUrl = selectedPlaylist.getUrl();
		if (savedInstanceState != null) {
			isFullscreen = savedInstanceState.getBoolean("playerFullscreen");

		}
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		// The dialog must exist before the fullscreen button or its back handler can use it.
		initFullscreenDialog();
		try {
			// This only starts the task; download failures are caught inside the task, not here.
			fetchPlaylist(playlistUrl);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Downloads and parses the playlist on a background thread and reports back on the main
	 * thread. It is the only code that writes playlist and inputStream.
	 */
	private class PlaylistFetchTask extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			try
			{
				// URL of object to be parsed
				URL url = new URL(params[0]);
				// create the HttpURLConnection
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				// just want to do an HTTP GET here
				connection.setRequestMethod("GET");
				connection.setDoInput(true);
				// open the connection
				connection.connect();
				inputStream = connection.getInputStream();
				// The parser reads straight from the response stream, so parsing happens while the
				// connection is still open.
				M3uParser parser = new M3uParser();

				playlist = parser.parse(inputStream);
				// The connection is closed only after parsing has finished.
				connection.disconnect();
			}
			catch (Exception ex)
			{
				// On any failure playlist stays null and onPostExecute only ends the wait.
				ex.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread, so setupPlaylist can touch views.
			if (playlist != null)
				setupPlaylist();
			else
				loadingDialog.dismiss();
		}
	}


	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Let the player view handle the event first, then fall back to the activity.
		return playerView.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
	}

	// OnClickListener methods

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.img_setting) {
			MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector == null ? null : trackSelector.getCurrentMappedTrackInfo();
			// Nothing opens until a player is built and its track selector has track info for the
			// current media.
			if (mappedTrackInfo != null) {
				// Lists the tracks of renderer 0 and applies the choice straight to trackSelector.
				// With the disable option and adaptive selection hidden, one fixed track is
				// chosen.
				new TrackSelectionDialogBuilder(this, "Select Video Resolution", trackSelector, 0)
						.setShowDisableOption(false)
						.setAllowAdaptiveSelections(false)
						.build().show();
			}
		}
		else if (view.getId()  == R.id.img_full_screen_enter_exit) {
			// Toggles fullscreen according to the current isFullscreen value.
			if (!isFullscreen) {
				enterFullscreen();
			} else {
				exitFullscreen();
			}
		}

	}

	/**
	 * Any installed package counts: getPackageInfo succeeding returns true, and
	 * NameNotFoundException returns false.
	 */
	private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
		try {
			packageManager.getPackageInfo(packagename, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void openInPlayStore(String packageName) {
		try {
			// Tries the market scheme first and falls back to the store web page when no app
			// handles it. NEW_TASK is needed because both are started from the application
			// context.
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageName));
			marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplicationContext().startActivity(marketIntent);
		}
		catch (ActivityNotFoundException anfe) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+packageName));
			browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplicationContext().startActivity(browserIntent);
		}
	}

	private void showInstallDialog() {
		LayoutInflater inflater = LayoutInflater.from(PlayerActivity.this);
		View dialogView = inflater.inflate(R.layout.dialog_addpl, null);
		AlertDialog.Builder installDialogBuilder = new AlertDialog.Builder(PlayerActivity.this);
		installDialogBuilder.setView(dialogView);
		// Not cancelable, so the user must press a button: the positive one opens the store page
		// for AppInfo.packageName, and the negative one only closes the dialog.
		installDialogBuilder.setCancelable(false);
		installDialogBuilder.setPositiveButton(getString(R.string.DownS), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogBox, int id) {
				openInPlayStore(AppInfo.packageName);
			}
		})
				.setNegativeButton(getString(R.string.Cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogBox, int id) {
								dialogBox.cancel();
							}
						});

		AlertDialog installDialog = installDialogBuilder.create();
		installDialog.show();
	}

	private void disableUnusedRenderers() {
		if (player == null) {
			return;
		}
		MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
		if (mappedTrackInfo == null) {
			return;
		}
		for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
			if (mappedTrackInfo.getTrackGroups(i).length == 0) {
				continue;
			}
			player.getRendererType(i);
		}
	}

	@Override
	public void preparePlayback() {
		// The player view calls this when playback must be prepared again, such as play pressed
		// after an error, and it leads to a full startPlayback.
		startPlayback();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Leaving through back stops and releases the current player.
		if(player != null) {
			player.stop();
			player.release();
		}

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Shows the interstitial loaded in onRestart, once for each restart.
		if (adState == 2) {
			MainActivity.ads.showAd("interstitial_1");
			adState =1;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// MainActivity.ads is a static shared instance. Loading starts here so the ad can be ready
		// by onResume.
		MainActivity.ads.loadAd("interstitial_1");
		adState =2;
	}
	@Override
	public void onPause() {
		super.onPause();
		// Release happens in onPause up to Build.VERSION_CODES.M and in onStop after it, so exactly
		// one of the two paths runs for any value.
		if (Util.SDK_INT <= Build.VERSION_CODES.M) {
			if (playerView != null) {
				playerView.onPause();
			}
			releasePlayer();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (Util.SDK_INT > Build.VERSION_CODES.M) {
			if (playerView != null) {
				playerView.onPause();
			}
			releasePlayer();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// Internal methods

	private void releasePlayer() {
		// State and track parameters are saved before release because both read the live player
		// and trackSelector. Nulling the fields afterwards tells later null checks that no player
		// exists.
		if (player != null) {
			saveTrackParameters();
			saveCurrentState();
			player.release();
			player = null;
			mediaSource = null;
			trackSelector = null;
		}
		releaseAdsLoader();
	}

	private void releaseAdsLoader() {
		if (adsLoader != null) {
			adsLoader.release();
			throw new NullPointerException();
		}
	}

	private void saveCurrentState() {
		// Without a player it does nothing, keeping the values stored earlier. The content
		// position is clamped at 0.
		if (player != null) {
			autoPlay = player.getPlayWhenReady();
			resumeWindow = player.getCurrentWindowIndex();
			resumePosition = Math.max(0, player.getContentPosition());
		}
	}

	private void saveTrackParameters() {
		// Without a selector the earlier parameters stay, so onSaveInstanceState after a release
		// still saves the last ones used.
		if (trackSelector != null) {
			trackSelectorParameters = trackSelector.getParameters();
		}
	}

	private MediaSource buildMediaSource(Uri uri, int streamType) {
		// Passes null extras; the headers always come from the channel at channelIndex.
		return buildMediaSourceWithHeaders(uri, null, streamType);
	}

	/**
	 * Origin and Referer are always sent, even when empty; the five extra headers are added only
	 * when they hold a colon after marker removal.
	 */
	private MediaSource buildMediaSourceWithHeaders(Uri uri, String extras, int type) {
		// Reads userAgent at this moment; the final true allows redirects that switch between http
		// and https.
		HttpDataSource.Factory httpDataSourceFactory =
				new DefaultHttpDataSourceFactory(userAgent, null,
						DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS, DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, true);
		origin = playlist.getChannels().get(channelIndex).getOrigin().replace("toto", "");
		referer = playlist.getChannels().get(channelIndex).getReferer().replace("titi", "");
		// Default request properties go on every request made by sources built from this factory.
		httpDataSourceFactory.getDefaultRequestProperties().set("Origin", origin);
		httpDataSourceFactory.getDefaultRequestProperties().set("Referer", referer);
		header1 = playlist.getChannels().get(channelIndex).getHeader1().replace("no1", "");
		// A header is "name:value", split at its first colon, so "a:b:c" sends "b:c"; text
		// without a colon is not sent.
		if(header1.contains(":")) {
			String[] header1Array = header1.split(":", 2);
			String key1 = header1Array[0];
			String value1 = header1Array[1];
			httpDataSourceFactory.getDefaultRequestProperties().set(key1, value1);
		}

		header2 = playlist.getChannels().get(channelIndex).getHeader2().replace("no2", "");
		if(header2.contains(":")) {
			String[] header2Array = header2.split(":", 2);
			String key2 = header2Array[0];
			String value2 = header2Array[1];
			httpDataSourceFactory.getDefaultRequestProperties().set(key2, value2);
		}

		header3 = playlist.getChannels().get(channelIndex).getHeader3().replace("no3", "");
		if(header3.contains(":")) {
			String[] header3Array = header3.split(":", 2);
			String key3 = header3Array[0];
			String value3 = header3Array[1];
			httpDataSourceFactory.getDefaultRequestProperties().set(key3, value3);
		}

		header4 = playlist.getChannels().get(channelIndex).getHeader4().replace("no4", "");
		if(header4.contains(":")) {
			String[] header4Array = header4.split(":", 2);
			String key4 = header4Array[0];
			String value4 = header4Array[1];
			httpDataSourceFactory.getDefaultRequestProperties().set(key4, value4);
		}

		header5 = playlist.getChannels().get(channelIndex).getHeader5().replace("no5", "");
		if(header5.contains(":")) {
			String[] header5Array = header5.split(":", 2);
			String key5 = header5Array[0];
			String value5 = header5Array[1];
			httpDataSourceFactory.getDefaultRequestProperties().set(key5, value5);
		}

		// DefaultDataSourceFactory routes http and https URIs to the header-carrying factory and
		// handles local schemes itself.
		DefaultDataSourceFactory mediaDataSourceFactory = new DefaultDataSourceFactory(this, null, httpDataSourceFactory);
		// Type 1 is DASH, 2 SmoothStreaming, 3 HLS and 4 progressive. Any other value throws, so
		// callers must pass 1 to 4.
		switch (type) {
            case 1:
				return new DashMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
            case 2:
				return new SsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
            case 3:
				HlsMediaSource.Factory hlsFactory = new HlsMediaSource.Factory(mediaDataSourceFactory);
				// Chunkless preparation lets HLS prepare from the playlist alone when it declares
				// enough format information.
				hlsFactory.setAllowChunklessPreparation(true);
				return hlsFactory.createMediaSource(uri);

			case  4: {
				return new ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
			}

            default: {
				throw new IllegalStateException("Unsupported type:");
            }
        }
	}

	private void resetPlaybackState() {
		// A fresh start begins playing as soon as the media is ready.
		autoPlay = true;
		// no window / position to resume from
		resumeWindow = C.INDEX_UNSET;
		// saveCurrentState never stores a negative position, so C.TIME_UNSET cannot collide with a
		// real one.
		resumePosition = C.TIME_UNSET;
	}

	private void exitFullscreen() {
		((ViewGroup) playerView.getParent()).removeView(playerView);
		((FrameLayout) findViewById(R.id.frame_layout_main)).addView(playerView);
		isFullscreen = false;
		fullscreenDialog.dismiss();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The old player is released and the resume state cleared, so the next startPlayback
		// starts from the beginning; playback does not start here.
		releasePlayer();
		resetPlaybackState();
		setIntent(intent);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving first means the Bundle holds the live player's values when a player exists. The
		// keys match those read in onCreate.
		saveTrackParameters();
		saveCurrentState();
		outState.putParcelable("track_selector_parameters", trackSelectorParameters);
		outState.putBoolean("auto_play", autoPlay);
		outState.putInt("window", resumeWindow);
		outState.putLong("position", resumePosition);
	}

	private void fetchPlaylist(String urlString) throws IOException {
		// Returns at once; the parsed result arrives later in onPostExecute.
		new PlaylistFetchTask().execute(urlString);
	}



	/**
	 * Started by startPlayback for each new player, replacing the previous loop; reposts itself
	 * every 1000 ms only while player is non-null, and a run that finds it null ends the loop.
	 */
	private void startPositionUpdates() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (player != null) {
					// Both labels read the player again on every tick, so a seek shows up within a
					// second.
					currentTimeView.setText(formatTime((int)player.getCurrentPosition()));
					endTimeView.setText(formatTime((int)player.getDuration()));
					handler.postDelayed(this, 1000);
				}
			}
		});
	}

	/**
	 * For example, 3725000 ms gives 3725 s, which is 1 hour, 2 minutes and 5 seconds, shown as
	 * "1:02:05"; 125000 ms gives "02:05" with no hour part.
	 */
	private String formatTime(int milliseconds) {
		formatBuilder = new StringBuilder();
		formatter = new Formatter(formatBuilder, Locale.getDefault());
		int seconds = milliseconds / 1000;
		int second = seconds % 60;
		int minute = (seconds / 60) % 60;
		int hour = (seconds / 3600);
		formatBuilder.setLength(0);
		return hour > 0 ? formatter.format("%d:%02d:%02d", hour, minute, second).toString() : formatter.format("%02d:%02d", minute, second).toString();
	}

}

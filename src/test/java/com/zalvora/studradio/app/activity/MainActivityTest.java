/*
 * Drives MainActivity under Robolectric through the WebView's JavaScript bridge, connectivity
 * broadcasts, audio focus and back presses, and checks what reaches the page, the player service
 * and the system. Started services are not run on their own, so each test that expects a command
 * takes the next started-service intent and feeds it to a PlayerService built once per test.
 * Broadcasts and prepared callbacks are delivered only when the main looper idles, so each bridge
 * call is followed by idle(). launch() resets the static stream URL and registers the player hooks
 * before any test plays.
 */
package com.zalvora.studradio.app.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvora.studradio.app.R;
import com.zalvora.studradio.app.audio.PlayerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Proxy;
import java.time.Duration;

import web.AppWebChromeClient;
import web.JavaScriptBridge;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The shadow player needs media info for any data source it is given, so launch() registers
     * info for this URL.
     */
    private static final String STREAM = "http://localhost:8000/live.mp3";

    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;
    private JavaScriptBridge bridge;
    private ServiceController<PlayerService> service;
    /**
     * Set by the create listener to the newest MediaPlayer's shadow; it stays null if
     * PlayerService never creates one.
     */
    private ShadowMediaPlayer player;
    private ConnectivityManager connectivityManager;
    /**
     * The network that is active at launch, kept so setOnline(true) can restore it after
     * setOnline(false) has cleared it.
     */
    private NetworkInfo connectedNetwork;

    @Before
    public void launch() {
        // streamUrl is static, so a value left by an earlier test would let
        // playBeforeAnyStreamUrlPlaysNothing create a player.
        MainActivity.streamUrl = null;
        connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        connectedNetwork = connectivityManager.getActiveNetworkInfo();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.mainView);
        // The same object the page reaches as window.Android, so the tests call exactly what the
        // page would.
        bridge = (JavaScriptBridge) shadowOf(webView).getJavascriptInterface("Android");
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
        // MediaInfo(60000, 0) gives a 60 s duration and no preparation delay, so prepareAsync
        // completes on the next idle and start() runs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    private void setOnline(boolean online) {
        // NetworkChecker reads a null active network as offline.
        shadowOf(connectivityManager).setActiveNetworkInfo(online ? connectedNetwork : null);
    }

    /** Runs the next service command that the activity sent, as Android would, and returns its action. */
    private String runNextServiceCommand() {
        Intent intent = shadowOf(app).getNextStartedService();
        // Fails the test if the activity started anything other than PlayerService.
        assertEquals(PlayerService.class.getName(), intent.getComponent().getClassName());
        // The service is created lazily, so tests that send no command never create it, and later
        // commands reach the same instance and its player.
        if (service == null) {
            service = Robolectric.buildService(PlayerService.class).create();
        }
        // PlayerService ignores flags and startId, so 0 and 1 are arbitrary.
        service.get().onStartCommand(intent, 0, 1);
        // Idling finishes prepareAsync and delivers any broadcast the command sent.
        idle();
        return intent.getStringExtra(app.getString(R.string.EXTRA_ACTION));
    }

    private void play() {
        // Both broadcasts are queued and then delivered by the one idle below, with setStreamUrl
        // first so play finds the URL set.
        bridge.setStreamUrl(STREAM);
        bridge.play();
        idle();
        // The raw extra is compared with the literal text, so this relies on the resource holding
        // its own name.
        assertEquals("ACTION_PLAY", runNextServiceCommand());
    }

    @Test
    public void launchLoadsThePageAndShowsItAfterTheLoader() {
        System.out.println("Loaded: " + lastUrl());
        // The query carries the platform and a version, and the match is exact.
        assertEquals("http://localhost:8080/?client_platform=android&v=1", lastUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertFalse(webView.getSettings().getDomStorageEnabled());
        assertFalse(webView.getSettings().getAllowFileAccess());
        assertTrue(shadowOf(webView).getWebChromeClient() instanceof AppWebChromeClient);
        View loader = activity.findViewById(R.id.loader);
        assertEquals(View.VISIBLE, loader.getVisibility());

        // After the page finishes, the loader is expected to hide after exactly 1500 ms: it is
        // still visible at 1499 ms and gone at 1500 ms.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, lastUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1499));
        assertEquals(View.VISIBLE, loader.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(View.GONE, loader.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void pageSetsTheStreamAndPlaysIt() {
        play();
        assertEquals(STREAM, MainActivity.streamUrl);
        assertEquals(DataSource.toDataSource(STREAM), player.getDataSource());
        // STARTED shows that focus was granted and the prepared listener ran.
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertNotNull(shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest());
    }

    @Test
    public void playOfflineStartsNoServiceAndAlerts() {
        setOnline(false);
        bridge.play();
        idle();
        // Offline, the activity is expected to refuse the play without starting the service and to
        // show its alert through the last loaded URL.
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(lastUrl().contains("Нет соединения!"));
    }

    @Test
    public void playBeforeAnyStreamUrlPlaysNothing() {
        bridge.play();
        idle();
        // The command still reaches the service; only the null streamUrl check in play() keeps the
        // player null.
        assertEquals("ACTION_PLAY", runNextServiceCommand());
        assertNull(player);
    }

    @Test
    public void pageStopsThePlayer() {
        play();
        bridge.stop();
        idle();
        assertEquals("ACTION_STOP", runNextServiceCommand());
        // END is the state release() leaves, which shows the player was released and not merely
        // paused.
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void lostConnectionStopsAndAlertsOncePerOutage() {
        play();
        setOnline(false);
        // setOnline only changes what the manager reports, so the connectivity broadcast is sent
        // by hand.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("ACTION_STOP", runNextServiceCommand());
        assertTrue(lastUrl().contains("Соединение прервано!"));

        // about:blank marks the last URL so that a second alert would show; a repeated outage is
        // expected to stop the service again without alerting.
        webView.loadUrl("about:blank");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("ACTION_STOP", runNextServiceCommand());
        assertEquals("about:blank", lastUrl());

        // A new play() resets the once-per-outage state, so the next loss alerts again.
        setOnline(true);
        play();
        setOnline(false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(lastUrl().contains("Соединение прервано!"));
    }

    @Test
    public void lostAudioFocusStopsPlaybackAndResetsThePage() {
        play();
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Calls the listener that PlayerService registered, as the system would; the service
        // reports to the activity, which sends ACTION_STOP back.
        shadowOf(audioManager).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        idle();
        assertEquals("ACTION_STOP", runNextServiceCommand());
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        // The page is told to reset its playback UI through a javascript: URL.
        assertEquals("javascript:doPlaybackStopUIthings()", lastUrl());
    }

    @Test
    public void linksOpenOutsideOrInTheWebView() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Each of these is expected to go to another app through ACTION_VIEW, including a link on
        // the page's own host and port whose query names another host.
        for (String url : new String[] {"https://vk.com/radio", "mailto:radio@localhost", "tel:+70000000000",
                "geo:0,0", "https://example.org/", "http://localhost:8080/?go=instagram.com"}) {
            assertTrue(url, client.shouldOverrideUrlLoading(webView, url));
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(url, intent.getDataString());
        }

        // A different port with an upper-case scheme and host stays inside the app: the client
        // returns false, yet the URL shows as loaded, so the client loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, "HTTP://LOCALHOST:9090/news"));
        assertEquals("HTTP://LOCALHOST:9090/news", lastUrl());
        assertNull(shadowOf(app).getNextStartedActivity());

        // checkActivities(true) makes startActivity throw ActivityNotFoundException when nothing
        // handles the intent; the link is still consumed and the WebView does not move.
        shadowOf(app).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://wa.me/1"));
        assertEquals("HTTP://LOCALHOST:9090/news", lastUrl());
    }

    @Test
    public void loadErrorFinishesOnlyWhenOffline() {
        // Every boolean method of this request, isForMainFrame() among them, reports false.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> false);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // While online, an error is expected to be ignored: no toast and no finish.
        client.onReceivedError(webView, request, null);
        assertFalse(activity.isFinishing());
        assertNull(ShadowToast.getLatestToast());

        setOnline(false);
        client.onReceivedError(webView, request, null);
        assertEquals(activity.getString(R.string.NO_INTERNET_CONNECTION_APP_WILL_EXIT), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        // The first press only warns. After 2000 ms the window has closed, so the next press warns
        // again, and only the press right after it finishes the activity.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.PRESS_BACK_AGAIN_TO_EXIT), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closingUnregistersStopsTheServiceAndDropsCallbacks() {
        shadowOf(webView).getWebViewClient().onPageFinished(webView, lastUrl());
        View loader = activity.findViewById(R.id.loader);
        // Runs the pause, stop and destroy callbacks in Android's order; afterwards the receivers
        // must be gone and PlayerService stopped.
        controller.pause().stop().destroy();
        // Idles past the 1500 ms loader delay; a loader still VISIBLE shows the posted hide was
        // dropped on destroy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(View.VISIBLE, loader.getVisibility());
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
        assertEquals(PlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}

/*
 * Hosts the app's web front end in a WebView and drives audio playback through PlayerService.
 * onCreate configures the WebView, loads the endpoint page with platform and version query
 * parameters, then registers a playback receiver and a connectivity receiver; onDestroy
 * unregisters them in reverse order and stops the service. Commands arriving as broadcasts, keyed
 * by an action extra, start or stop the service, store the stream URL, or report connection and
 * audio-focus loss. The page is told about stops by running its own JavaScript functions, and a
 * bridge named Android lets page scripts call back into the activity.
 */
package com.zalvora.studradio.app.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.agrawalsuneet.dotsloader.loaders.LazyLoader;
import com.zalvora.studradio.app.R;
import com.zalvora.studradio.app.audio.PlayerService;

import network.NetworkChecker;
import receiver.ConnectivityReceiver;
import web.AppWebChromeClient;
import web.JavaScriptBridge;

public class MainActivity extends AppCompatActivity {

    private WebView            webView;

    private NetworkChecker     networkChecker;

    private Handler            handler;

    private LazyLoader loader;

    private PlaybackReceiver   playbackReceiver;

    private ConnectivityReceiver connectivityReceiver;


    /**
     * Last stream URL received through the set-stream-URL broadcast; being static, it is shared by
     * all instances and not cleared when the activity is destroyed.
     */
    public static String streamUrl;

    /**
     * Set by the first back press and cleared 2000 ms later; a second press while it is set exits.
     */
    private boolean exitPending               = false;
    /**
     * Keeps the connection-lost dialog from appearing on every report; it is reset only when
     * playback is requested while connected.
     */
    private boolean connectionErrorShown      = false;

    public class PlaybackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action is tested by its own if rather than else-if, so the extra is compared
            // against every known action; an unmatched action does nothing.
            if(intent.getStringExtra(getString(R.string.EXTRA_ACTION)).equals(getString(R.string.ACTION_PLAY))) {
                startPlayback();
            }

            if(intent.getStringExtra(getString(R.string.EXTRA_ACTION)).equals(getString(R.string.ACTION_STOP))) {
                stopPlayback();
            }

            if(intent.getStringExtra(getString(R.string.EXTRA_ACTION)).equals(getString(R.string.ACTION_SET_STREAM_URL))) {
                streamUrl = intent.getStringExtra(getString(R.string.EXTRA_STREAM_URL));
            }

            if(intent.getStringExtra(getString(R.string.EXTRA_ACTION)).equals(getString(R.string.ACTION_INT_NO_NETWORK_CONNECTION))) {
                showNoConnectionError();
            }

            if(intent.getStringExtra(getString(R.string.EXTRA_ACTION)).equals(getString(R.string.ACTION_LOST_AUDIO_FOCUS))) {
                onAudioFocusLost();
            }
        }
    }

    private void stopPlaybackService() {
        stopService(new Intent(getApplicationContext(), PlayerService.class));
    }

    private void onAudioFocusLost() {
        stopPlayback();
        // After the stop command, the page's stop handler resets its player controls.
        webView.loadUrl("javascript:doPlaybackStopUIthings()");
    }

    private void destroyWebView() {
        try {
            // Loading an empty URL before destroy clears the current page; any exception is only
            // logged, so the field is still set to null.
            webView.loadUrl("");
            webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        webView = null;
    }

    private void showNoConnectionError() {
        // Playback is stopped on every call, but the dialog appears only once until startPlayback
        // clears the flag.
        stopPlayback();
        if(!connectionErrorShown) {
            webView.loadUrl("javascript:doPlaybackStopUIthings();Swal.fire('Ошибка!','Соединение прервано!','error')");
            connectionErrorShown = true;
        }
    }

    private void startPlayback() {
        // When offline the service is not started; instead the page's controls are reset and an
        // error dialog reporting no connection is shown.
        if(networkChecker.isConnected()) {
            // Start streaming service
            Intent intent = new Intent(this, PlayerService.class);
            intent.putExtra(getString(R.string.EXTRA_ACTION), getString(R.string.ACTION_PLAY));
            startService(intent);

            connectionErrorShown = false;
        } else {
            webView.loadUrl("javascript:doPlaybackStopUIthings();Swal.fire('Ошибка!','Нет соединения!','error')");
        }
    }

    private void stopPlayback() {
        Intent intent = new Intent(this, PlayerService.class);
        intent.putExtra(getString(R.string.EXTRA_ACTION), getString(R.string.ACTION_STOP));
        // Stopping goes through startService with a stop action rather than stopService, so the
        // running service receives the command.
        startService(intent);
    }

    private void clearExitPending() {
        exitPending = false;
    }

    private boolean isEndpointUrl(String url) {
        Uri endpoint = Uri.parse(getString(R.string.WEB_ENDPOINT));
        Uri target = Uri.parse(url);
        // Only scheme and host are compared, case-insensitively; port, path and query are ignored,
        // so any page on the endpoint host counts as internal. If the endpoint has no scheme or
        // host, every URL is treated as external.
        return endpoint.getScheme() != null && endpoint.getScheme().equalsIgnoreCase(target.getScheme())
                && endpoint.getHost() != null && endpoint.getHost().equalsIgnoreCase(target.getHost());
    }

    private void registerConnectivityReceiver() {
        IntentFilter filter = new IntentFilter();
        // Listens for the system connectivity-change broadcast; the receiver is kept in a field so
        // onDestroy unregisters the same instance.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        connectivityReceiver = new ConnectivityReceiver();
        registerReceiver(connectivityReceiver, filter);
    }

    private void unregisterConnectivityReceiver() {
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    public void onBackPressed() {
        if (exitPending) {
            super.onBackPressed();
            return;
        }

        this.exitPending = true;
        Toast.makeText(this, getString(R.string.PRESS_BACK_AGAIN_TO_EXIT), Toast.LENGTH_SHORT).show();
        // Example: presses at 0 ms and 1500 ms exit; a second press at 2500 ms only shows the
        // toast again.
        handler.postDelayed(this::clearExitPending, 2000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Initialization
        handler = new Handler();
        networkChecker = new NetworkChecker(this);
        webView = findViewById(R.id.mainView);
        loader = findViewById(R.id.loader);

        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(false);

        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowFileAccess(false);

        webView.setWebChromeClient(new AppWebChromeClient());
        // Exposes JavaScriptBridge to page scripts under the global name Android.
        webView.addJavascriptInterface(new JavaScriptBridge(this), "Android");

        webView.setWebViewClient(new WebViewClient() {
            private void showPage(WebView view) {
                loader.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
                // Hides the last link in the page's contacts list with jQuery once the page is
                // shown.
                view.loadUrl("javascript:$('#contacts .contacts-item a').last().hide()");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The reveal is delayed 1500 ms; each finished load schedules its own callback,
                // and onDestroy removes pending ones before the WebView is destroyed.
                handler.postDelayed(() -> showPage(view), 1500);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                // Load errors while still connected are ignored; only when the device is offline
                // does the activity close, after a long toast.
                if(!networkChecker.isConnected()) {
                    Toast.makeText(MainActivity.this,
                            getString(R.string.NO_INTERNET_CONNECTION_APP_WILL_EXIT),
                            Toast.LENGTH_LONG)
                            .show();
                    finish();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Listed social and messaging hosts, mailto, tel and geo links, and any URL off
                // the endpoint's scheme and host are handed to another app via ACTION_VIEW. If no
                // app can open one, the failure is only logged, and returning true keeps the
                // WebView from loading it.
                if (url.contains("ok.ru") || url.contains("vk.com") || url.contains("wa.me") || url.contains("instagram.com")   ||
                    url.contains("mailto:") || url.contains("tel:") || url.contains("geo:") || !isEndpointUrl(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                view.loadUrl(url);
                return false;
            }
        });
        webView.loadUrl(getString(R.string.WEB_ENDPOINT) + "/?client_platform=android&v=" + getString(R.string.OAPP_API_VERSION));

        // Receive playback commands
        playbackReceiver = new PlaybackReceiver();
        IntentFilter playbackIntentFilter = new IntentFilter();
        playbackIntentFilter.addAction(getString(R.string.PLAYBACK_RECEIVER_INTENT_FILTER));
        // Registered as not exported, so broadcasts from other apps are not delivered to this
        // receiver.
        ContextCompat.registerReceiver(this, playbackReceiver, playbackIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        registerConnectivityReceiver();
    }

    @Override
    protected void onDestroy() {
        try {
            // Drops the pending exit-reset and page-reveal callbacks so none runs against the
            // destroyed WebView.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        unregisterConnectivityReceiver();
        unregisterReceiver(playbackReceiver);
        // Here the service is stopped outright instead of being sent a stop command.
        stopPlaybackService();

        destroyWebView();

        super.onDestroy();
    }
}

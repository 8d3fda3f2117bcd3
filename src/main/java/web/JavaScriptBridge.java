package web;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.zalvora.studradio.app.R;

/**
 * The page's window.Android. Each call becomes the playback broadcast that
 * MainActivity.PlaybackReceiver handles.
 */
public class JavaScriptBridge {
    private final Context context;

    public JavaScriptBridge(Context context) {
        this.context = context;
    }

    /**
     * Sends the playback broadcast with EXTRA_ACTION set to the string actionResId names. It stays
     * inside this app, since the receiver is not exported.
     */
    public static void sendPlaybackAction(Context context, int actionResId, String streamUrl) {
        Intent intent = new Intent(context.getString(R.string.PLAYBACK_RECEIVER_INTENT_FILTER));
        intent.setPackage(context.getPackageName());
        intent.putExtra(context.getString(R.string.EXTRA_ACTION), context.getString(actionResId));
        intent.putExtra(context.getString(R.string.EXTRA_STREAM_URL), streamUrl);
        context.sendBroadcast(intent);
    }

    @JavascriptInterface
    public void setStreamUrl(String streamUrl) {
        sendPlaybackAction(context, R.string.ACTION_SET_STREAM_URL, streamUrl);
    }

    @JavascriptInterface
    public void play() {
        sendPlaybackAction(context, R.string.ACTION_PLAY, null);
    }

    @JavascriptInterface
    public void stop() {
        sendPlaybackAction(context, R.string.ACTION_STOP, null);
    }
}

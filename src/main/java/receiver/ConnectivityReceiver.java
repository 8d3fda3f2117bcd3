package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvora.studradio.app.R;

import network.NetworkChecker;
import web.JavaScriptBridge;

/**
 * On a connectivity change that leaves no connected network, tells MainActivity with
 * ACTION_INT_NO_NETWORK_CONNECTION.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!new NetworkChecker(context).isConnected()) {
            JavaScriptBridge.sendPlaybackAction(context, R.string.ACTION_INT_NO_NETWORK_CONNECTION, null);
        }
    }
}

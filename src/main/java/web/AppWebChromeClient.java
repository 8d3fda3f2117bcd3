package web;

import android.webkit.WebChromeClient;

/**
 * The chrome client of the app's WebView: the page's alerts and progress as WebView shows them.
 */
public class AppWebChromeClient extends WebChromeClient {
}

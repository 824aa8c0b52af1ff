/*
 * One twitter4j client serves the object's whole life. The constructor loads the stored token into
 * it, and the network steps run on new threads while the dialog is built on the main looper
 * through mHandler. mRequestToken links authorize's thread to the later verifier exchange, so
 * authorize's thread must have stored it before the page calls back. setListener must be called
 * before authorize, since every outcome goes straight to mListener.
 */
package com.brirotro.plugin.support;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Signs the player in to Twitter with OAuth and posts for them, through twitter4j. authorize()
 * gets a request token, then shows Twitter's authorization page in a dialog; when the page sends
 * the person on to CALLBACK_URL, its verifier is traded for an access token, which is kept in the
 * app's "twitter" preferences. The listener hears the outcome on a worker thread, so it may post
 * at once: onComplete with the screen name, or onError with the HTTP status (-1 when the person
 * refused or closed the page).
 */
public class TwitterApp {
    public static final String CALLBACK_URL = "twitterapp://connect";

    private final Context mContext;
    private final Twitter mTwitter;
    private final SharedPreferences mPrefs;
    /**
     * Handler on the main looper, because the WebView dialog must be built on the UI thread while
     * authorize works on its own thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TwDialogListener mListener;
    /**
     * Written by authorize's thread and read by requestAccessToken's thread once the page calls
     * back.
     */
    private RequestToken mRequestToken;

    public interface TwDialogListener {
        void onComplete(String value);
        void onError(int errorCode, String message);
    }

    public TwitterApp(Context context, String consumerKey, String consumerSecret) {
        mContext = context;
        mPrefs = context.getSharedPreferences("twitter", Context.MODE_PRIVATE);
        mTwitter = new TwitterFactory().getInstance();
        mTwitter.setOAuthConsumer(consumerKey, consumerSecret);
        // A token saved by an earlier run is loaded, so updateStatus works without authorizing
        // again.
        if (hasAccessToken()) mTwitter.setOAuthAccessToken(getAccessToken());
    }

    public void setListener(TwDialogListener listener) {
        mListener = listener;
    }

    public boolean hasAccessToken() {
        // Only the token is checked; requestAccessToken always writes the token and its secret
        // together.
        return mPrefs.getString("access_token", null) != null;
    }

    /** The token kept, or null before the first authorization. */
    public AccessToken getAccessToken() {
        String token = mPrefs.getString("access_token", null);
        return token == null ? null : new AccessToken(token, mPrefs.getString("access_token_secret", null));
    }

    public void updateStatus(String status) throws TwitterException {
        mTwitter.updateStatus(status);
    }

    public void authorize() {
        // Getting the request token is a network call, which Android does not allow on the main
        // thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    mRequestToken = mTwitter.getOAuthRequestToken(CALLBACK_URL);
                    final String url = mRequestToken.getAuthorizationURL();
                    mHandler.post(new Runnable() {
                        public void run() {
                            showLoginDialog(url);
                        }
                    });
                } catch (TwitterException e) {
                    // On failure the listener hears the error on this worker thread and no dialog
                    // is shown.
                    mListener.onError(e.getStatusCode(), e.getMessage());
                }
            }
        }).start();
    }

    private void showLoginDialog(String url) {
        final Dialog dialog = new Dialog(mContext);
        WebView webView = new WebView(mContext);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any other address, Twitter's own pages included, loads in the WebView as usual.
                if (!url.startsWith(CALLBACK_URL)) return false;
                // dismiss() does not fire the cancel listener, so a completed callback does not
                // also report -1.
                dialog.dismiss();
                requestAccessToken(Uri.parse(url).getQueryParameter("oauth_verifier"));
                // Returning true keeps the WebView from trying to load the custom-scheme callback
                // address.
                return true;
            }
        });
        dialog.setTitle("Twitter");
        dialog.setContentView(webView);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                // Cancelling the dialog, for example with Back, ends authorization before any
                // verifier exists.
                mListener.onError(-1, "Authorization closed");
            }
        });
        webView.loadUrl(url);
        dialog.show();
    }

    /** Trades the page's verifier (null when the person refused) for the access token. */
    private void requestAccessToken(final String verifier) {
        new Thread(new Runnable() {
            public void run() {
                if (verifier == null) {
                    mListener.onError(-1, "Authorization refused");
                    return;
                }
                try {
                    AccessToken token = mTwitter.getOAuthAccessToken(mRequestToken, verifier);
                    // apply() writes in the background, but the in-memory preferences hold the
                    // token at once, so hasAccessToken is true right after.
                    mPrefs.edit().putString("access_token", token.getToken())
                            .putString("access_token_secret", token.getTokenSecret()).apply();
                    mListener.onComplete(token.getScreenName());
                } catch (TwitterException e) {
                    mListener.onError(e.getStatusCode(), e.getMessage());
                }
            }
        }).start();
    }
}

/*
 * Bridges JSON messages from native code to Twitter posting and returns each outcome as a JSON
 * string through PluginManager.nativeOnMessageResult. ReceiveMessageProcess reads CallFunction and
 * hands Message to one of two share paths. TwitterShare posts through TwitterApp, signing in first
 * when no access token is held. TwitterShare2 hands the text to an installed composer or a
 * browser. The pending text is kept in TwitMessage between the share request and the later post.
 * The three-argument init must run before TwitterShare, because it creates mTwitter.
 */
package com.brirotro.plugin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.brirotro.plugin.support.TwitterApp;
import com.brirotro.pluginmgr.PluginManager;

import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class PluginTwitter implements PluginListener {

	Context _context = null;
	Twitter twitter = null;				
	RequestToken requestToken = null;	
	AccessToken accessToken = null;		
	/**
	 * Holds the text from the latest TwitterShare until sendToTwitter posts it; a second share
	 * before sign-in completes replaces the earlier text.
	 */
	String TwitMessage = "";			

	/**
	 * Stays null until the three-argument init runs, so TwitterShare dereferences it only after
	 * that call.
	 */
	TwitterApp mTwitter = null;

	PluginTwitter plugin;
	String twitterKey;
	String twitterSecret;
	
    /**
     * Request code that onActivityResult claims; results with any other code return false and are
     * left for other handlers.
     */
    static final int TW_LOGIN_WRITE = 20001;
	
	public PluginTwitter(Context context) {
		_context = context;
		plugin = this;
	}

	@Override
	public String getSDKVersion() {
		return "";
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public void init(Context context) {
		_context = context;
		plugin = this;		
	}
	
	/**
	 * Besides storing the context, builds the TwitterApp client from key and secret and attaches
	 * the login listener, so a completed sign-in goes straight on to posting.
	 */
	public void init(Context context, String key, String secret) {
		_context = context;
		plugin = this;
		
		twitterKey = key;
		twitterSecret = secret;
		
        mTwitter = new TwitterApp(_context, twitterKey, twitterSecret);
        mTwitter.setListener(mTwLoginDialogListener);
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

    /**
     * Without a token, authorize runs on the main thread and posting waits for the listener's
     * onComplete. With a token, the post runs at once on a new thread, so the caller is not
     * blocked.
     */
    public void TwitterShare(String message) {
		TwitMessage = message;
		
        if (!mTwitter.hasAccessToken()) {
    		PluginManager.runOnMainThread(new Runnable() {
    			public void run() {    			
    				mTwitter.authorize();
    			}
    		});
        } else {
    		new Thread(new Runnable() {
    			public void run() {    			
    				sendToTwitter();
    			}
    		}).start();
        }
	}

    /**
     * Shares through an installed Twitter composer, or a browser tweet page, without logging in.
     * _context must be an Activity because of the cast below.
     */
    public void TwitterShare2(String strmessage) {
    	final String message = strmessage;
		((Activity)_context).runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				// queryIntentActivities matches on this type, so only activities that accept image
				// sends are candidates.
				shareIntent.setType("image/*");
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("http://share.example/images/twitter.jpg"));
				boolean twitterinstalled = false;
				// Look for an installed Twitter composer to send the share intent to directly
				for (final ResolveInfo app : _context.getApplicationContext().getPackageManager().queryIntentActivities(shareIntent, 0)) {
					if ("com.twitter.android.PostActivity".equals(app.activityInfo.name) || "com.twitter.applib.PostActivity".equals(app.activityInfo.name) || "com.twitter.applib.composer.TextFirstComposerActivity".equals(app.activityInfo.name)) {
						final ActivityInfo activity = app.activityInfo;
						final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
						shareIntent.addCategory("android.intent.category. LAUNCHER");
						shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION );
						// startActivity is called on the application context rather than an
						// Activity, and Android requires FLAG_ACTIVITY_NEW_TASK for that.
						shareIntent.setFlags( Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
						shareIntent.setComponent(name);
						twitterinstalled = true;
						_context.getApplicationContext().startActivity(shareIntent);
						// The first matching activity wins; the rest of the list is not checked.
						break;
					}
				}
				// No Twitter app found: fall back to the web intent
				if (!twitterinstalled) {
					// Uri.encode escapes the text, so "Hi there" becomes text=Hi%20there in the
					// query.
					String tweetUrl = "http://www.twitter.com/intent/tweet?text=" + Uri.encode(message) + "&url=http://share.example/images/twitter.jpg" ;
					Uri uri = Uri.parse(tweetUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setFlags( Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setData(uri);
					_context.getApplicationContext().startActivity(intent);
				}
		    }
		});
    }
	
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
		if (requestCode==TW_LOGIN_WRITE) {
			
			try {
				
				if(resultCode == Activity.RESULT_OK) {
					// On RESULT_OK the verifier from the result extras is exchanged for an access
					// token, the pending message is posted, and only then is TwitterLoginOK sent
					// with the token and secret.
					String oauthVerifier = resultIntent.getStringExtra("oauth_verifier");
					accessToken = twitter.getOAuthAccessToken(requestToken, oauthVerifier);

					twitter.updateStatus(TwitMessage);
					
					JSONObject jObject = new JSONObject();
					try {
						jObject.put("CallFunctionKey", "TwitterLoginOK");
						jObject.put("UserToken", accessToken.getToken());
						jObject.put("UserTokenSecret", accessToken.getTokenSecret());
						PluginManager.nativeOnMessageResult(jObject.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					JSONObject jObject = new JSONObject();
					try {
						jObject.put("CallFunctionKey", "TwitterCancel");
						PluginManager.nativeOnMessageResult(jObject.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				// Any failure, a service error or the missing client of this older login path
				// (TwitterApp signs in now), is reported as TwitterCancel, as sendToTwitter does.
				e.printStackTrace();
				JSONObject jObject = new JSONObject();
				try {
					jObject.put("CallFunctionKey", "TwitterCancel");
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
				PluginManager.nativeOnMessageResult(jObject.toString());
			}
			// Returns true for this request code whatever the outcome, marking the result as
			// handled.
			return true;
		}
		return false;
	}
	
	@Override
	public void ReceiveMessageFastProcess(byte[] message) {
		
	}
	
	@Override
	public void ReceiveMessageProcess(String message) {
		JSONObject jObject;
		try {
			jObject = new JSONObject(message);
			String callfunction;
			
			// optString gives an empty string when the key is absent, which matches neither name,
			// so nothing happens; {"CallFunction":"TwitterShare","Message":"Hi"} leads to
			// TwitterShare("Hi").
			callfunction = jObject.optString("CallFunction");
			
			if (callfunction!=null) {
				if (callfunction.equals("TwitterShare")) {
					TwitterShare(jObject.optString("Message"));
				} else if (callfunction.equals("TwitterShare2")) {
					TwitterShare2(jObject.optString("Message"));
				}
			}
		} catch (JSONException e) {
			// Malformed JSON is only logged; no result message is sent back.
			e.printStackTrace();
		}
	}
	
	/**
	 * The typed entry points ignore the message and return fixed values: 0 here, null and false
	 * below.
	 */
	@Override
	public int ReceiveMessageProcessInt(String message) {
		return 0;
	}
	
	@Override
	public String ReceiveMessageProcessString(String message) {
		return null;
	}
	
	@Override
	public boolean ReceiveMessageProcessBool(String message) {
		return false;
	}
	
	private final TwitterApp.TwDialogListener mTwLoginDialogListener =
		new TwitterApp.TwDialogListener() {
			
			@Override
			public void onComplete(String value) {
				// The value argument is ignored; the pending TwitMessage is posted with the token
				// the sign-in produced.
				sendToTwitter();
			}
			
			@Override
			public void onError(int errorCode, String message) {
				// The error code and message are not forwarded; the native side receives only
				// TwitterCancel.
				LogD("Twitter connection failed!");
				JSONObject jObject = new JSONObject();
				try {
					jObject.put("CallFunctionKey", "TwitterCancel");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				PluginManager.nativeOnMessageResult(jObject.toString());
				
			}
		};
		
		/**
		 * Any exception from the post is reported as TwitterCancel. The method runs on the
		 * caller's thread.
		 */
		private void sendToTwitter(){
			try {
				mTwitter.updateStatus(TwitMessage);
				// The token is read only after the post succeeds, so TwitterLoginOK means the
				// tweet went out.
				accessToken = mTwitter.getAccessToken();
				JSONObject jObject = new JSONObject();
				try {
					jObject.put("CallFunctionKey", "TwitterLoginOK");
					jObject.put("UserToken", accessToken.getToken());
					jObject.put("UserTokenSecret", accessToken.getTokenSecret());
					PluginManager.nativeOnMessageResult(jObject.toString());
				} catch (JSONException e) {
					// If the JSON cannot be built, the exception is logged and no result reaches
					// the native side.
					e.printStackTrace();
				}
				
			} catch (Exception e) {
				LogD("Post to Twitter failed!");
				e.printStackTrace();
				JSONObject jObject = new JSONObject();
				try {
					jObject.put("CallFunctionKey", "TwitterCancel");
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
				PluginManager.nativeOnMessageResult(jObject.toString());
			}
		}
		
	@Override
	public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		return false;
	}
		

	/**
	 * Writes nothing, so the LogD calls above have no effect unless a subclass overrides this
	 * method.
	 */
	protected void LogD(String message) {
		
	}

}

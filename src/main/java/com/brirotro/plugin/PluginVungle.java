/*
 * Connects the Vungle ad SDK to a native host, which talks to it only through JSON strings.
 * Commands come into ReceiveMessageProcess and are routed by their "CallFunction" value, and
 * results go back through PluginManager.nativeOnMessageResult. The keyed init must run first: it
 * stores the placement keys, starts the SDK and tells the host it has done so. A successful SDK
 * init preloads the interstitial placement. A later show request plays it when an ad is ready, and
 * every way that request ends sends the host a close message.
 */
package com.brirotro.plugin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RelativeLayout;

import com.evrilio.gunbird_gg.R;
import com.brirotro.pluginmgr.PluginManager;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginVungle implements PluginListener {
	private long		mAdTime						= 0;

	Context				_context					= null;
	/**
	 * When true, a successful SDK init preloads the interstitial right away. Nothing in this class
	 * assigns it, so it keeps its initial value.
	 */
	boolean				AD_VUNGLE_ENABLE_FULLSCREEN	= true;						// 플래그 값 설정


	boolean bottomViewShow =false;
	boolean bottomViewload =false;
	String interstitialkey = "";
	String middlekey= "";
	String bottomkey ="";

	RelativeLayout bottomLayout = null;

	/**
	 * This list is handed to Vungle.init. Arrays.asList gives a fixed-size list, so its entries
	 * cannot be added or removed at runtime.
	 */
	private final List<String> placement_collection = Arrays.asList("YOUR_VUNGLE_PLACEMENT_ID");

	private AdConfig adConfig = new AdConfig();

	/**
	 * Stores the context, which the SDK init and getSDKVersion both use. Either init overload
	 * replaces it.
	 */
	public PluginVungle(Context context) {
		_context = context;
	}

	@Override
	public void init(Context context) {
		_context = context;
	}

	
	/**
	 * The keys are stored under different names: key becomes middlekey, interstitial_key becomes
	 * interstitialkey and bottom_key becomes bottomkey. Only interstitialkey is read later, by the
	 * preload and show paths.
	 */
	public void init(Context context, String key, String interstitial_key, String bottom_key) {
		Log.e("PluginVungle", "PluginVungle.init()");
		init(context);
		interstitialkey = interstitial_key;
		middlekey = key;
		bottomkey = bottom_key;
		initMiddle();

		// Runs only when all three keys are non-null and non-empty, and the loop does nothing but
		// log each placement id.
		if(key != null&&!key.equalsIgnoreCase("")&&interstitial_key != null&&!interstitial_key.equalsIgnoreCase("")&&bottom_key != null&&!bottom_key.equalsIgnoreCase("")){
			for (int i = 0; i < placement_collection.size(); ++i) {
				String pc = placement_collection.get(i);
				Log.e("PluginVungle", String.format("PluginVungle.init().pc:%s",pc));
			}
		}
		// onSuccess may preload the interstitial, depending on the flag. onError and
		// onAutoCacheAdAvailable only log, so a failed init leaves nothing loaded.
		InitCallback vungleInitCallback = new InitCallback() {
			@Override
			public void onSuccess() {
				Log.e("PluginVungle", "Vungle.init.onSuccess()");
				if (AD_VUNGLE_ENABLE_FULLSCREEN) {
					preloadInterstitialAd();
				}
			}
			@Override
			public void onError(Throwable throwable) {
				Log.e("PluginVungle", "Vungle.init.onError()");
			}
			@Override
			public void onAutoCacheAdAvailable(String placementId) {
				Log.e("PluginVungle", String.format("Vungle.init.onAutoCacheAdAvailable(placementId:%s)", placementId));
			}
		};

		// Passes the application context taken from the stored context, not the stored context
		// itself.
		Vungle.init(placement_collection, "YOUR_VUNGLE_APP_ID", _context.getApplicationContext(), vungleInitCallback);
		Log.e("PluginVungle", "Init Vungle Android");
		// VungleInitAfter is sent as soon as Vungle.init returns, whether or not the success or
		// error callback has run. It does not confirm that initialization succeeded.
		JSONObject json_send = new JSONObject();
		try {
			json_send.put("CallFunctionKey", "VungleInitAfter");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		PluginManager.nativeOnMessageResult(json_send.toString());
	}

	void initMiddle() {
	}
	void initBottom() {

	}

	void initbottomAD (){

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

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public String getSDKVersion() {
		// Returns the Play services version integer resource as a string, or null when no context
		// has been set.
		return (_context != null) ? "" + _context.getResources().getInteger(R.integer.google_play_services_version) : null;
	}

	@Override
	public boolean onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		
		return false;
	}

	@Override
	public void ReceiveMessageFastProcess(byte[] data) {
	}

	@Override
	public void ReceiveMessageProcess(String strData) {
		Log.e("PluginVungle", String.format("ReceiveMessageProcess:strData:%s", strData));
		String callFunc = "";
		try {
			// If the JSON cannot be parsed, the catch below prints the error and nothing is
			// dispatched. optString returns an empty string when "CallFunction" is absent, so no
			// branch matches and the call does nothing.
			JSONObject object = new JSONObject(strData);
			callFunc = object.optString("CallFunction");
			Log.e("PluginVungle", String.format("ReceiveMessageProcess:callFunc:%s", callFunc));
			if (callFunc != null) {
				
				// The command names are distinct, so at most one of these independent checks
				// matches per message.
				if (callFunc.equals("showAd")) {
					showAd();
				}
				if (callFunc.equals("hideAd")) {
					hideAd();
				}
				if (callFunc.equals("showBottomAd")) {
					showBottomAd();
				}
				if (callFunc.equals("hideBottomAd")) {
					hideBottomAd();
				}
				if (callFunc.equals("requestAd")) {
					requestAd();
				}
				if (callFunc.equals("requestMiddleAd")) {
					requestMiddleAd();
				}
				if (callFunc.equals("preloadInterstitialAd")) {
					preloadInterstitialAd();
				}
				if (callFunc.equals("showInterstitialAd")) {
					showInterstitialAd();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean ReceiveMessageProcessBool(String strData) {
		return false;
	}

	@Override
	public String ReceiveMessageProcessString(String strData) {
		return null;
	}

	@Override
	public int ReceiveMessageProcessInt(String strData) {
		return 0;
	}

	@Override
	public String getName() {
		return "PluginVungle";
	}

	// 인터스티셜 광고 닫기 메세지 보내기
	private void CloseInterstitialAdMessage() {
		// showInterstitialAd calls this on ad end, on play error and when no ad can be played, so
		// the host hears back on each of those paths.
		JSONObject json_send = new JSONObject();
		Log.e("PluginVungle", "CloseInterstitialAdMessage");
		try {
			json_send.put("CallFunctionKey", "Vungle_Interstitial_Close");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PluginManager.nativeOnMessageResult(json_send.toString());
	}

	public void showAd() {

	}

	public void hideAd() {

	}

	public void showBottomAd() {

	}

	public void requestAd() {

	}

	public void requestMiddleAd() {

	}

	public void hideBottomAd() {

	}
	/**
	 * 인터렉션 광고 preload
	 */
	public void preloadInterstitialAd() {
		Log.e("PluginVungle",String.format("preloadInterstitialAd Vungle.loadAd.onAdLoad(Vungle.isInitialized():%s)", Vungle.isInitialized()));
		// The load is tried only once the SDK reports it is initialized. Otherwise the request is
		// logged and dropped, with no retry here.
		if (Vungle.isInitialized()) {
			Vungle.loadAd(interstitialkey, new LoadAdCallback() {
				@Override
				public void onAdLoad(String placementReferenceId) {
					Log.e("PluginVungle", String.format("preloadInterstitialAd Vungle.loadAd.onAdLoad(placementReferenceId:%s)", placementReferenceId));
				}

				@Override
				public void onError(String placementReferenceId, Throwable throwable) {
					Log.e("PluginVungle", String.format("preloadInterstitialAd Vungle.loadAd.onError(placementReferenceId:%s)", placementReferenceId));
				}
			});
		}
		else
		{
			Log.e("PluginVungle", "preloadInterstitialAd Vungle.loadAd.isInitialized false preloadInterstitialAd");
		}
	}


	public void showInterstitialAd() {

		// canPlayAd checks whether an ad is cached for the interstitial placement. The play uses a
		// new AdConfig, not the adConfig field.
		if (Vungle.canPlayAd(interstitialkey)) {
			Vungle.playAd(interstitialkey, new AdConfig(), new PlayAdCallback() {

				@Override
				public void onAdStart(String placementReferenceId) {
					Log.e("PluginVungle", String.format("showInterstitialAd Vungle.playAd.onAdStart(placementReferenceId:%s)", placementReferenceId));
				}
				@Override
				public void onAdEnd(String placementReferenceId, boolean completed, boolean isCTAClicked) {
					Log.e("PluginVungle", String.format("showInterstitialAd Vungle.playAd.onAdEnd(placementReferenceId:%s)", placementReferenceId));
					// Sent whatever the completed and isCTAClicked flags are, so an ad closed
					// early still reports a close.
					CloseInterstitialAdMessage();
				}
				@Override
				public void onError(String placementReferenceId, Throwable throwable) {
					Log.e("PluginVungle", String.format("showInterstitialAd Vungle.playAd.onError(placementReferenceId:%s)", placementReferenceId));
					CloseInterstitialAdMessage();
				}
			});
		} else {
			Log.e("PluginVungle", "mInterstitial canPlayAd is false");
			CloseInterstitialAdMessage();
		}
	}


}

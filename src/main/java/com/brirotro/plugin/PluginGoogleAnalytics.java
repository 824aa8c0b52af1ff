/*
 * Sends Google Analytics hits in response to JSON commands, using one tracker created lazily from
 * the key given to the keyed init. The keyed init stores the key, then records an app-start event
 * and a "Game Start" screen view. ReceiveMessageProcess maps "CallFunction" to a purchase report,
 * an action event or a screen view. Calls that need a tracker depend on that init having run
 * first, because getTracker returns null while no key is stored.
 */
package com.brirotro.plugin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginGoogleAnalytics implements PluginListener {
	Context _context = null;
	/**
	 * Built once by getTracker and reused for every hit.
	 */
	Tracker mTracker = null;
	/**
	 * Stays null until the keyed init; while it is null no tracker can be made.
	 */
	String mAnalyticsKey = null;

	public PluginGoogleAnalytics(Context c) {
		_context = c;
	}

	@Override
	public void init(Context c) {
		// This form stores no key, so tracker-based calls still have no tracker afterwards.
		_context = c;
		onStart();
	}

	public void init(Context c, String key)
	{
		_context = c;
		mAnalyticsKey = key;

		onStart();

		getTracker().send(
				new HitBuilders.EventBuilder().setCategory("App Event").setAction("Analytics Start").build());
		getTracker().setScreenName("Game Start");
		getTracker().send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void ReceiveMessageProcess(String json_str)
	{
		try {
			JSONObject obj = new JSONObject(json_str);
			String strFuncName = obj.optString("CallFunction");
			if(null != strFuncName){
				if(strFuncName.equals("NewTracking")){
					NewTracking(json_str);
				}
				else if(strFuncName.equals("TrackingEvent")){
					// The event action comes from the top-level "View" field, not from Param; the
					// category is fixed.
					getTracker().send(new HitBuilders.EventBuilder().setCategory("Action").setAction(obj.optString("View")).build());
				}
				else if(strFuncName.equals("TrackingView")){
					// The screen name set here persists on the tracker, so later hits from this
					// tracker carry it until it is changed again.
					getTracker().setScreenName(obj.optString("View"));
					getTracker().send(new HitBuilders.ScreenViewBuilder().build());
				}
			}



		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void ReceiveMessageFastProcess(byte[] fastMessage) {

	}

	@Override
	public boolean ReceiveMessageProcessBool(String json) {
		return false;
	}

	@Override
	public int ReceiveMessageProcessInt(String json) {
		return 0;
	}

	@Override
	public String ReceiveMessageProcessString(String json) {
		return null;
	}

	@Override
	public String getName() {
		return null;
	}

	/**
	 * Synchronized so that concurrent first calls create only one tracker.
	 */
	synchronized Tracker getTracker()
	{
		if(mTracker == null && mAnalyticsKey != null)
		{
			mTracker = GoogleAnalytics.getInstance(_context).newTracker(mAnalyticsKey);
		}
		return mTracker;
	}

	public void NewTracking(String json_str)
	{
		try {
			JSONObject obj = new JSONObject(json_str);

			// Builds a purchase from the "Param" fields; missing numbers read as NaN through
			// optDouble and a missing Quantity as 0. For Param
			// {"TransactionID":"T1","Price":1200,"Quantity":2}, the product gets id T1, price
			// 1200.0 and quantity 2.
			ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
					.setTransactionId(obj.optJSONObject("Param").optString("TransactionID"))
					.setTransactionAffiliation("In-app Store")
					.setTransactionRevenue(obj.optJSONObject("Param").optDouble("OrderRevenue"))
					.setTransactionTax(obj.optJSONObject("Param").optDouble("Tex"))
					.setTransactionShipping(obj.optJSONObject("Param").optDouble("Shipping"));

			Product product = new Product().setId(obj.optJSONObject("Param").optString("TransactionID"))
					.setName(obj.optJSONObject("Param").optString("ProductName"))
					.setCategory("Shop")
					.setBrand("Google")
					.setVariant(obj.optJSONObject("Param").optString("ProductCode"))
					.setPrice(obj.optJSONObject("Param").optDouble("Price"))
					.setQuantity(obj.optJSONObject("Param").optInt("Quantity"));

			HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
					.addProduct(product)
					.setProductAction(productAction);

			Tracker t = getTracker();

			// The hit is built before this check, so without a tracker the work is discarded and
			// nothing is sent.
			if(t == null)
			{
				return;
			}

			t.setScreenName("transaction");
			// Like the screen name, this currency setting stays on the tracker and applies to
			// later hits as well.
			t.set("&cu", "KRW");
			t.send(builder.build());
		}
		catch (JSONException ex)
		{
			ex.printStackTrace();
		}
	}

	public void TreckingItem(String json_str)
	{

	}

	public void TreckingTransaction(String json_str)
	{

	}

	@Override
	public void onStart() {

	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void onDestroy() {

	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		return false;
	}

	@Override
	public String getSDKVersion() {
		return null;
	}
}

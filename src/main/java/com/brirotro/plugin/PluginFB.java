/*
 * Connects a native host to the Facebook Android SDK. Commands arrive as JSON strings whose
 * "CallFunction" key is dispatched to login, logout, share, invite, game-request and friend-list
 * actions. Results go back as JSON objects tagged with "CallFunctionKey" through
 * PluginManager.nativeOnMessageResult. The two-argument init must run first, on an Activity
 * context, because it initializes the SDK, creates the shared CallbackManager, registers the login
 * and dialog callbacks, and starts the token and profile trackers. Activity results must then be
 * forwarded through onActivityResult so those callbacks fire. Synchronous queries go through the
 * Bool and String receivers, which read the current token and profile directly.
 */
package com.brirotro.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import bolts.AppLinks;

import com.brirotro.pluginmgr.PluginManager;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host calls the lifecycle methods here, and they start or stop the trackers and forward
 * activity results into the SDK's callback routing.
 */
public class PluginFB implements PluginListener {
    /**
     * Used to build the dialogs and to start login. Several methods cast it to Activity, so it
     * must be an Activity by the time the two-argument init or any dialog method runs.
     */
    Context 		_context				= null;
    /**
     * Shared by the login manager and all three dialogs. It is created only in init(Context,
     * String), and onActivityResult dereferences it.
     */
    CallbackManager callbackManager;
    AccessTokenTracker accessTokenTracker 	= null;
    ProfileTracker profileTracker 			= null;
    String			 m_strFaceBookId;

    GameRequestDialog requestDialog;
    AppInviteDialog appinvitedialog;
    ShareDialog     sharedialog;
    /**
     * Read permissions requested on every login. The success callback checks only
     * "user_games_activity" from this list to decide whether the login counts.
     */
    List<String> m_astrPermissionList = Arrays.asList("email", "user_friends", "public_profile",
            "user_games_activity", " publish_actions");

    /**
     * Stays null until the two-argument init, so FBPurchaseLog quietly does nothing before then.
     */
    AppEventsLogger			m_fbAppEventsLogger							= null;


    /**
     * Only stores the context; no SDK or callback setup happens here.
     */
    public PluginFB(Context context)
    {
        _context = context;
    }

    @Override
    public void init(Context context) { _context = context; }

    public void init(Context context, String strFaceBookId)
    {
        Log.e("PluginFB", String.format("facebookKey:%s", strFaceBookId ));
        _context = context;
        m_strFaceBookId = strFaceBookId;

        // The SDK is initialized before the events logger and callback manager are created, since
        // both come from the SDK.
        FacebookSdk.sdkInitialize(context);
        m_fbAppEventsLogger = AppEventsLogger.newLogger(_context, m_strFaceBookId);

        callbackManager = CallbackManager.Factory.create();

        // On success it sends "ParseFacebookLinked" only when the granted token includes
        // "user_games_activity". Otherwise it logs out and reports an error. Cancel sends
        // "ParseFacebookLoginCancel", and an SDK error becomes a "FacebookError" message.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.e("PluginFB", String.format("LoginManager.getInstance().registerCallback.onSuccess:%s", loginResult.toString()));
                // Logs every granted permission one by one, for diagnostics only.
                for( int i = 0; i < AccessToken.getCurrentAccessToken().getPermissions().toArray().length; ++i) {
                    Log.e("PluginFB", String.format("getPermissions:%s",
                            AccessToken.getCurrentAccessToken().getPermissions().toArray()[i]));
                }

                if( AccessToken.getCurrentAccessToken().getPermissions().contains("user_games_activity") ) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("CallFunctionKey", "ParseFacebookLinked");
                        obj.put("FBUserID", AccessToken.getCurrentAccessToken().getUserId());
                        obj.put("FBUserToken", AccessToken.getCurrentAccessToken().getToken());
                        obj.put("FBAppID", AccessToken.getCurrentAccessToken().getApplicationId());

                        // Name and picture are added only when a profile is already loaded, so the
                        // receiver must handle messages without these keys.
                        if (Profile.getCurrentProfile() != null) {
                            obj.put("FBUserName", Profile.getCurrentProfile().getName());
                            // Only the path part of the 100x100 picture URI is sent, without
                            // scheme or host.
                            obj.put("FBUserPic", Profile.getCurrentProfile().getProfilePictureUri(100, 100).getPath());
                        }
                        PluginManager.nativeOnMessageResult(obj.toString());
                        Log.e("PluginFB", String.format("json_send:%s", AccessToken.getCurrentAccessToken().getUserId()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Logout itself emits "FacebookUnLinked", so the host gets the unlink message
                    // first and the "FacebookError" with code -1 second.
                    Logout();
                    ErrorFB(-1, " Facebook Login Failed");
                }
            }
            @Override
            public void onCancel() {
                Log.e("PluginFB", "LoginManager.getInstance().registerCallback.onCancel");

                JSONObject object = new JSONObject();
                try {
                    object.put("CallFunctionKey", "ParseFacebookLoginCancel");
                    PluginManager.nativeOnMessageResult(object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(FacebookException error) {
                Log.e("PluginFB", String.format("LoginManager.getInstance().registerCallback.onError:%s", error.getLocalizedMessage() ));
                // If the exception has no message, ErrorFB substitutes "Unknown".
                ErrorFB(-1, error.getLocalizedMessage());
            }
        });


        // Both trackers resend FBInfo whenever a non-null token or profile appears. A single login
        // can therefore produce several FBInfo messages besides the login message, and the host
        // must tolerate repeats.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                //refresh
                if(currentAccessToken != null) {
                    FBInfo();
                }
            }
        };
        profileTracker 		= new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                //refresh
                if(currentProfile != null) {
                    FBInfo();
                }
            }
        };
        // The isTracking guards prevent a second start. onResume repeats the same check so it can
        // restart trackers stopped by onDestroy.
        if(!accessTokenTracker.isTracking()) accessTokenTracker.startTracking();
        if(!profileTracker.isTracking()) profileTracker.startTracking();


        // FB Game Requests
        requestDialog 		= new GameRequestDialog((Activity)_context);
        // Success reports the request id and the recipient ids. Cancel and error send only their
        // key, with no detail about the failure.
        requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            public void onSuccess(GameRequestDialog.Result result) {
                Log.e("PluginFB", String.format("requestDialog.onSuccess:%s", result.getRequestId().toString() ));
                JSONObject obj = new JSONObject();
                try {
                    obj.put("CallFunctionKey", "FBRequestData");
                    obj.put("RequestId", result.getRequestId() );
                    JSONArray array = new JSONArray();
                    // Copies recipients in their original order; an empty recipient list yields an
                    // empty JSON array.
                    for( int i = 0; i < result.getRequestRecipients().size(); ++i ) {
                        array.put(result.getRequestRecipients().get(i));
                    }
                    obj.put("RequestRecipients", array);

                    PluginManager.nativeOnMessageResult(obj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            public void onCancel() {
                Log.e("PluginFB", "requestDialog.onCancel");
                JSONObject object = new JSONObject();
                try {
                    object.put("CallFunctionKey", "FBRequestCancel");
                    PluginManager.nativeOnMessageResult(object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            public void onError(FacebookException error) {
                Log.e("PluginFB", String.format("requestDialog.onError:%s", error.getLocalizedMessage() ));
                JSONObject object = new JSONObject();
                try {
                    object.put("CallFunctionKey", "FBRequestError");
                    PluginManager.nativeOnMessageResult(object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // FB App invites
        appinvitedialog 	= new AppInviteDialog((Activity)_context);
        // Each invite outcome reports only its key. The success result data is written to the log
        // but not forwarded to the host.
        appinvitedialog.registerCallback(callbackManager,
                new FacebookCallback<AppInviteDialog.Result>() {
                    @Override
                    public void onSuccess(AppInviteDialog.Result result) {
                        Log.d("FB", "onSuccess result = " + result.getData().toString());
                        Log.e("PluginFB", String.format("AppInviteDialog.onSuccess:%s", result.getData().toString() ));
                        JSONObject object = new JSONObject();
                        try {
                            object.put("CallFunctionKey", "FBInviteSuccess");
                            PluginManager.nativeOnMessageResult(object.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel() {
                        Log.e("PluginFB", "AppInviteDialog.onCancel");
                        JSONObject object = new JSONObject();
                        try {
                            object.put("CallFunctionKey", "FBInviteCancel");
                            PluginManager.nativeOnMessageResult(object.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.e("PluginFB", String.format("AppInviteDialog.onError:%s", error.getLocalizedMessage() ));
                        JSONObject object = new JSONObject();
                        try {
                            object.put("CallFunctionKey", "FBInviteError");
                            PluginManager.nativeOnMessageResult(object.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });


        // FB Share - feed
        sharedialog = new ShareDialog((Activity)_context);
        // A successful share sends "FBShareSuccess" and then an FBInfo refresh, in that order. An
        // error includes the exception message under "ErrorMGR".
        sharedialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.e("PluginFB", String.format("ShareDialog.onSuccess:%s", result.toString() ));
                JSONObject object = new JSONObject();
                try {
                    object.put("CallFunctionKey", "FBShareSuccess");
                    PluginManager.nativeOnMessageResult(object.toString());
                    FBInfo();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
                Log.e("PluginFB", "ShareDialog.onCancel");
                JSONObject object = new JSONObject();
                try {
                    object.put("CallFunctionKey", "FBShareCancel");
                    PluginManager.nativeOnMessageResult(object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(FacebookException error) {
                Log.e("PluginFB", String.format("ShareDialog.onError:%s", error.getLocalizedMessage() ));
                JSONObject object = new JSONObject();
                try {
                    object.put("CallFunctionKey", "FBShareError");
                    object.put("ErrorMGR", error.getMessage());
                    PluginManager.nativeOnMessageResult(object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume() {
        // Restarts each tracker only if init created it and it is not already tracking, so calling
        // onResume before the two-argument init is harmless.
        if(accessTokenTracker != null)
        if(!accessTokenTracker.isTracking()) accessTokenTracker.startTracking();
        if(profileTracker != null)
        if(!profileTracker.isTracking()) profileTracker.startTracking();
    }

    @Override
    public void onPause() {}

    @Override
    public void onStart() {}

    @Override
    public void onStop() {}

    @Override
    public void onDestroy() {
        // Stops both trackers but keeps the references, so a later onResume on the same instance
        // can restart them.
        if(accessTokenTracker != null) accessTokenTracker.stopTracking();
        if(profileTracker != null) profileTracker.stopTracking();
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Takes no action and always returns false.
        return false;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this forwarding none of the login, request, invite or share callbacks would
        // fire. It needs callbackManager, which only the two-argument init creates. The method
        // returns false whatever the SDK does with the result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        return false;
    }

    /**
     * Reports the version string of the linked Facebook SDK.
     */
    public String getSDKVersion()     		{ return FacebookSdk.getSdkVersion(); }

    @Override
    public String getName() {
        return null;
    }


    @Override
    public void ReceiveMessageFastProcess(byte[] bytedata) 	{}

    /**
     * Dispatches on "CallFunction". For example, {"CallFunction":"FBShare","Title":"t"} calls
     * FBShare with "t" and empty strings for the missing Message, ImageURL and LinkURL. Unknown
     * commands are ignored. Malformed JSON is caught and only printed, so the host gets no reply.
     */
    public void ReceiveMessageProcess(String strmsg)
    {
        try {
            JSONObject object = new JSONObject(strmsg);
            String cmd = object.optString("CallFunction");

            // optString never returns null, so a missing "CallFunction" arrives as an empty
            // command and falls through to the last branch, which opens login.
            if( cmd != null ) {
                if( cmd.equals("FacebookLogin") )
                {
                    // "FacebookLogin", "FacebookLink" and the empty command all take the same
                    // Login path.
                    Login();
                }
                else if( cmd.equals("FacebookUnlink") )  //unlink
                {
                    Logout();
                }
                else if( cmd.equals("FacebookLink") ) // link
                {
                    Login();
                }
                else if( cmd.equals("FBInvitableFriendList") ) {
                    FBInvitableFriendList();
                }
                else if( cmd.equals("FBShare") ) {
                    FBShare(object.optString("Title"), object.optString("Message"),
                            object.optString("ImageURL"), object.optString("LinkURL"));
                } else if( cmd.equals("FBInfo") ) {
                    // Unlike the tracker-driven refreshes, an explicit FBInfo request without a
                    // valid token still gets a reply: "FacebookNotLinked".
                    if (AccessToken.getCurrentAccessToken() != null
                            && !AccessToken.getCurrentAccessToken().isExpired())
                    {
                        FBInfo();
                    } else {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("CallFunctionKey", "FacebookNotLinked");
                            PluginManager.nativeOnMessageResult(obj.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if( cmd.equals("FBGameInviteUser") ) {
                    // A missing "URL" is passed on as an empty string.
                    FBGameInviteUser(object.optString("URL"));
                } else if( cmd.equals("FBGameRequestUser") ) {
                    // The message and object id go into a SEND-type game request; missing values
                    // become empty strings.
                    FBGameRequestUser(object.optString("Message"), object.optString("ObjectID"));
                } else if( cmd.equals("") ) { //null(open login popup)
                    Login();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int ReceiveMessageProcessInt(String msg) 		{ return 0; }

    @Override
    public boolean ReceiveMessageProcessBool(String strmsg)
    {
        // Any command other than "isFacebooklink", malformed JSON, or any other exception leaves
        // this false.
        boolean  bresult = false;
        String   cmd;

        try {
            JSONObject subobj = new JSONObject(strmsg);
            cmd = subobj.optString("CallFunction");

            if( cmd != null ) {
                if( cmd.equals("isFacebooklink") ) {
                    // An expired token counts as not linked, even though it is still present.
                    if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired())
                        bresult = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bresult;
    }

    @Override
    public String ReceiveMessageProcessString(String strmsg)
    {
        // Unknown commands, a missing or expired token, a missing profile and bad JSON all return
        // this empty string.
        String	tempstring = "";
        try {
            JSONObject subobj = new JSONObject(strmsg);
            String cmd = subobj.optString("CallFunction");

            if( cmd != null ) {
                if (cmd.equals("GetAccessToken")) {
                    if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired())
                        tempstring = AccessToken.getCurrentAccessToken().getToken();
                } else if (cmd.equals("FBUserName")) {
                    if (Profile.getCurrentProfile() != null)
                        tempstring = Profile.getCurrentProfile().getName();
                } else if (cmd.equals("FBUserPicUrl")) {
                    // Returns only the path of the 100x100 picture URI, matching the FBUserPic
                    // field sent by FBInfo.
                    if (Profile.getCurrentProfile() != null)
                        tempstring = Profile.getCurrentProfile().getProfilePictureUri(100, 100).getPath();
                } else if (cmd.equals("FBUserID")) {
                    if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired())
                        tempstring = AccessToken.getCurrentAccessToken().getUserId();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tempstring;
    }

    /**
     * Starts a login only when there is no token or it has expired. With a valid token it does
     * nothing and sends no message. The outcome arrives later through the login callback
     * registered in init, after onActivityResult forwards the result.
     */
    public void Login()
    {

        // facebook login
        if(    AccessToken.getCurrentAccessToken() == null
                || AccessToken.getCurrentAccessToken().isExpired()
                )
        {
            LoginManager.getInstance().logInWithReadPermissions((Activity) _context, m_astrPermissionList);
        }
    }

    /**
     * Clears the SDK session and then always sends "FacebookUnLinked", even if nobody was logged
     * in.
     */
    public void Logout() 	{
        LoginManager.getInstance().logOut();

        JSONObject object = new JSONObject();
        try {
            object.put("CallFunctionKey", "FacebookUnLinked");
            PluginManager.nativeOnMessageResult(object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the current token data, plus name and picture path when a profile exists, under
     * "FBInfo". With no valid token it sends nothing. It is called by the trackers, by share
     * success and by the dispatcher.
     */
    public void FBInfo()
    {
        if (AccessToken.getCurrentAccessToken() != null
                && !AccessToken.getCurrentAccessToken().isExpired())
        {
            JSONObject obj = new JSONObject();
            try {
                obj.put("CallFunctionKey", "FBInfo");
                obj.put("FBUserID", AccessToken.getCurrentAccessToken().getUserId());
                obj.put("FBUserToken", AccessToken.getCurrentAccessToken().getToken());
                obj.put("FBAppID", AccessToken.getCurrentAccessToken().getApplicationId());

                if (Profile.getCurrentProfile() != null) {
                    obj.put("FBUserName", Profile.getCurrentProfile().getName());
                    obj.put("FBUserPic", Profile.getCurrentProfile().getProfilePictureUri(100, 100).getPath());
                }
                PluginManager.nativeOnMessageResult(obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs a purchase event. Currency.getInstance throws IllegalArgumentException for a code that
     * is not ISO 4217. For example, (4.99, "USD") logs 4.99 USD: BigDecimal.valueOf goes through
     * the double's shortest string, so it keeps 4.99 rather than its exact binary expansion.
     */
    void FBPurchaseLog( double dbtotalamount, String strcurrency )
    {
        if( m_fbAppEventsLogger != null )
            m_fbAppEventsLogger.logPurchase(BigDecimal.valueOf(dbtotalamount), Currency.getInstance(strcurrency));
    }


    void FBShare(String title, String message, String imageurl, String fbshareurl) {
        // facebook Feed
        boolean loggedIn = false;
        // The if branch is empty on purpose; loggedIn becomes true only when a current, unexpired
        // token exists.
        if (    AccessToken.getCurrentAccessToken() == null
                || AccessToken.getCurrentAccessToken().isExpired()
                )
        {
        }else {
            loggedIn = true;
        }

        // When logged in but the dialog cannot show link content, the fallback calls Login. With a
        // valid token Login does nothing, so no share and no message happen.
        if( loggedIn && ShareDialog.canShow(ShareLinkContent.class) )
        {
            ShareLinkContent shareContent = new ShareLinkContent.Builder()
                    .setContentTitle(title)
                    .setContentDescription(message)
                    .setContentUrl(Uri.parse(fbshareurl))
                    .setImageUrl(Uri.parse(imageurl))
                    .build();

            sharedialog.show(shareContent);
        } else {
            Login();
        }
    }

    /**
     * Shows a "Send Gift" request without checking login state. The outcome comes back through the
     * requestDialog callback registered in init.
     */
    void FBGameRequestUser(String message, String objectID)
    {
        GameRequestContent content = new GameRequestContent.Builder()
                .setTitle("Send Gift")
                .setMessage(message)
                .setObjectId(objectID)
                .setActionType(GameRequestContent.ActionType.SEND)
                .build();
        requestDialog.show(content);
    }

    void FBGameInviteUser( String url )
    {
        // The inbound App Link target is read from the activity's intent only to log it; it does
        // not affect the invite.
        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(_context, ((Activity) _context).getIntent());
        if (targetUrl != null) {
            Log.i("Activity",  "App Link Target URL: " + targetUrl.toString());
        }

        // When the invite dialog cannot show, the method returns silently and sends the host no
        // message.
        if (AppInviteDialog.canShow()) {
                AppInviteContent content = new AppInviteContent.Builder()
                        .setApplinkUrl(url)
                        .setPreviewImageUrl("http://assets.example/app/facebookimg3.jpg")
                        .build();

            appinvitedialog.show(content);
        }
    }

    /**
     * With a valid token, fetches "/me/invitable_friends" asynchronously and forwards the Graph
     * response. Otherwise it falls back to Login.
     */
    void FBInvitableFriendList()
    {
        boolean loggedIn = false;
        if (    AccessToken.getCurrentAccessToken() == null
                || AccessToken.getCurrentAccessToken().isExpired()
            )
        {
        } else {
            loggedIn = true;
        }

        if( loggedIn )
        {
            GraphRequest request = new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    "/me/invitable_friends",
                    null,
                    HttpMethod.GET,
                    new GraphRequest.Callback() {
                        public void onCompleted(GraphResponse response) {
                            JSONObject obj = response.getJSONObject();
                            try {
                                // The key is added to the response object itself, so the host
                                // receives the Graph fields and "CallFunctionKey" at the same top
                                // level.
                                obj.put("CallFunctionKey", "FBInvitableFriendList");
                                PluginManager.nativeOnMessageResult(obj.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );
            // Runs off the calling thread; the reply arrives later through onCompleted.
            request.executeAsync();
        } else {
            Login();
        }
    }


    /**
     * Builds a "FacebookError" message. For example, ErrorFB(-1, null) sends Error -1 with
     * ErrorMessage "Unknown"; a non-null text is passed through unchanged.
     */
    void ErrorFB( int nerrorcode, String strError )
    {
        JSONObject obj = new JSONObject();
        try {
            obj.put("CallFunctionKey", "FacebookError");
            obj.put("Error", nerrorcode);
            if( strError==null )
                obj.put("ErrorMessage", "Unknown");
            else
                obj.put("ErrorMessage", strError);
            PluginManager.nativeOnMessageResult(obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}

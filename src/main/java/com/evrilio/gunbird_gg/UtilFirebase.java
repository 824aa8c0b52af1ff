/*
 * Shared bridge between the game activity and Google sign-in plus Firebase services. Initialize
 * fetches the Analytics, Remote Config, Crashlytics, Realtime Database and Auth handles;
 * PrepareGoogleLogin builds the sign-in client and tries a silent sign-in, while signIn starts the
 * interactive sign-in whose result returns through onActivityResult. Both sign-in paths end in
 * firebaseAuthWithGoogle, which exchanges the Google ID token for a Firebase Auth sign-in.
 * dbReadTime pushes server-adjusted time to native code, and onDestroy releases every handle and
 * drops the shared instance.
 */
package com.evrilio.gunbird_gg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.ump.ConsentInformation;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthCredential;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

/**
 * Fields stay null until Initialize or PrepareGoogleLogin fills them; the sign-in methods return
 * early while mGoogleSignInClient is null.
 */
public class UtilFirebase {
    private static final String TAG = "UtilFirebase";


    /**
     * Passed to startActivityForResult in signIn and matched in onActivityResult, so the activity
     * must forward its results here for interactive sign-in to finish.
     */
    public static final int RC_SIGN_IN = 9001;

    private static UtilFirebase mInstance = null;


    private FirebaseAuth mFirebaseAuth;

    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private FirebaseAuth.AuthStateListener mAuthStateListener;
    private GoogleSignInClient mGoogleSignInClient;
    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseCrashlytics mFirebaseCrashlytics;
    private DatabaseReference mReference;

    private GoogleSignInAccount mSignedInAccount;
    ConsentInformation mConsentInformation;
    private FirebaseRemoteConfigSettings configSettings;
    private GoogleAuthCredential mGoogleAuthCredential;
    private GoogleApiClient mGoogleApiClient;

    /**
     * Implemented in native code; receives local milliseconds since the epoch plus the database's
     * server offset.
     */
    public static native void nativeFirebaseReadTime(double current_time);



    public static UtilFirebase getInstance() {
        if (mInstance == null) {
            mInstance = new UtilFirebase();
        }
        return mInstance;
    }

    /**
     * Must run before dbReadTime, the sign-in paths and onDestroy, which use mReference and
     * mFirebaseAuth without null checks.
     */
    public void Initialize(final AppActivity activity){

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        mFirebaseCrashlytics = FirebaseCrashlytics.getInstance();

        mReference = FirebaseDatabase.getInstance().getReference();
        mFirebaseAuth = FirebaseAuth.getInstance();

    }

   /**
    * Asks the user to install or update Play services if needed, then connects a Games API client
    * whose callbacks only log; connect returns at once and the outcome arrives in those callbacks.
    */
   public void GoogleAPISetup(Activity activity)
   {

       GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
       apiAvailability.makeGooglePlayServicesAvailable(activity);
       mGoogleApiClient = new GoogleApiClient.Builder(activity)
               .addApi(Games.API)
               .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                   @Override
                   public void onConnected(Bundle connectionHint) {
                       Log.w("GoogleApiClient","Connection success: ");
                   }

                   @Override
                   public void onConnectionSuspended(int cause) {
                       Log.w("GoogleApiClient","Connection suspended: " + cause);

                   }

               })
               .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {

                   @Override
                   public void onConnectionFailed(ConnectionResult result) {
                       //handle connection failure
                       Log.e("GoogleApiClient","Connection failed: " + result.getErrorCode());
                   }
               })
               .build();
       mGoogleApiClient.connect();


   }

  public void PrepareGoogleLogin(final AppActivity activity)
  {
      // The client is built once and reused, so later calls go straight to the silent sign-in.
      if(mGoogleSignInClient == null){

          GoogleSignInOptions gso ;
          // The games options request an ID token for the web client id so Firebase can accept the
          // account; if building them throws ClassCastException, plain default options that do not
          // request an ID token are used instead.
          try {
              gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                      .requestIdToken(activity.getString(R.string.default_web_client_id))
                      .requestEmail()
                      .build();
              Log.d("googleSign","mgoogleSignInClient Default Sign In Success");
          } catch (ClassCastException e) {
              // GoogleSignInOptions 생성 중 오류 발생 시 대체 옵션 사용
              Log.e("UtilFirebase", "GoogleSignInOptions 생성 중 오류 발생", e);
              gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                      .build();
          }

          mGoogleSignInClient = GoogleSignIn.getClient(activity,gso);

      }

      // Runs on every call, even when the client already existed.
      signInSilently(activity);

  }

    public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {

        // Other request codes are ignored; getResult throws ApiException when sign-in is cancelled
        // or fails, and that case is only logged.
        if(requestCode == RC_SIGN_IN){
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try{
                GoogleSignInAccount account = task.getResult(ApiException.class);
                Log.d(TAG, "firebaseAuthWithGoogle:" + account.getId());
                mSignedInAccount = account;
                firebaseAuthWithGoogle(activity, account.getIdToken());
            } catch (ApiException e){
                Log.w(TAG, "Google sign in failed", e);
            }
        }

    }

    public void signInSilently(final AppActivity activity){

        if(mGoogleSignInClient == null)
            return;

        mGoogleSignInClient.silentSignIn()
                .addOnCompleteListener(activity, new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        // The result is handed to activity.runOnGLThread, and
                        // firebaseAuthWithGoogle then posts back to the UI thread before calling
                        // Firebase.
                        activity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                if(task.isSuccessful()){
                                    Log.d(TAG,"signInSilently Success"+task.getResult());

                                    mSignedInAccount = task.getResult();
                                    final String idToken = mSignedInAccount.getIdToken();
                                    firebaseAuthWithGoogle(activity,idToken);

                                }
                                else
                                {
                                    Log.d(TAG,"signInSilently error"+task.getException());

                                }
                            }
                        });

                    }
                });
    }

    private void firebaseAuthWithGoogle(final Activity activity,final String idToken) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The credential carries only the Google ID token; no access token is passed.
                AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
                mFirebaseAuth.signInWithCredential(credential)
                        .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(Task<AuthResult> task) {

                            if (task.isSuccessful()) {
                                Log.d(TAG, "signInWithCredential:success"+task.getResult());
                                mFirebaseAuth.getCurrentUser();
                            } else {
                                Log.w(TAG, "signInWithCredential:failure", task.getException());
                            }


                        }
                    });

            }
        });



    }

    /**
     * Signs out of Google and forgets the cached account only; the Firebase Auth user is not
     * signed out here.
     */
    public void signOut()
    {
        Log.d(TAG,"Google Signout");
        if(mGoogleSignInClient == null)
            return;

        mGoogleSignInClient.signOut();
        mSignedInAccount = null;

    }

    /**
     * Starts interactive sign-in, whose result returns through onActivityResult with RC_SIGN_IN;
     * does nothing until PrepareGoogleLogin has built the client.
     */
    public void signIn(final AppActivity activity)
    {
        if(mGoogleSignInClient == null)
            return;

        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent,RC_SIGN_IN);

    }


    // firebase serverTimeOffset 을 더한 현재 시간을 네이티브로 전달
    public void dbReadTime(Activity activity){
        // The offset is server time minus local time in milliseconds, so a local 1000000 with
        // offset -250 sends 999750; addValueEventListener stays attached, so native code is called
        // again whenever the offset changes and each call to dbReadTime adds another listener.
        mReference.child(".info/serverTimeOffset").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                double offset = snapshot.getValue(Double.class);
                Log.d(TAG, "dbReadTime call back success now reay to call nativeFirebaseReadTime");
                nativeFirebaseReadTime(System.currentTimeMillis() + offset);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                Log.d(TAG, "Listener was cancelled");
            }
        });
    }

    /**
     * Disconnects the Games client and nulls every field so the next getInstance builds a fresh
     * object that needs Initialize again.
     */
    public void onDestroy(){

        mFirebaseAuth.removeAuthStateListener(mAuthStateListener);
        if (mGoogleApiClient != null)
            mGoogleApiClient.disconnect();
        mFirebaseAuth = null;
        mAuthStateListener = null;
        mGoogleSignInClient = null;
        mSignedInAccount = null;
        mFirebaseRemoteConfig = null;
        mFirebaseAnalytics = null;
        mFirebaseCrashlytics = null;
        mReference = null;
        mConsentInformation = null;
        mGoogleAuthCredential = null;
        configSettings = null;
        mInstance = null;

    }

}

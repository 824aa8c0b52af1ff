/*
 * Bridges a native game layer to Android services. The native side sends JSON strings whose
 * CallFunction key selects an action in the ReceiveMessageProcess family, and results go back as
 * JSON strings carrying a CallFunctionKey through PluginManager.nativeOnMessageResult, often later
 * or from another thread. init posts the app version and signing hash, detects the country code,
 * starts an NTP time query chosen by that code, and posts a device identifier. The country fields
 * are shared state: getISO3166Code writes them and AsyncUTC reads ISO3166Code. Dialog, exit and
 * launch helpers cast the stored context to Activity, so it must be one.
 */
package com.brirotro.plugin;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evrilio.gunbird_gg.R;
import com.brirotro.plugin.support.AgreedPersonInfo;
import com.brirotro.plugin.support.AgreedUseInfo;
import com.brirotro.pluginmgr.PluginManager;
import com.evvolia.util.BillLog;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginOSAPI implements PluginListener {
    Context _context = null;
    /**
     * Country code that picks the NTP region and is reported as Code; it stays "us" when neither
     * the SIM nor the network gives a two-letter code.
     */
    String ISO3166Code = "us";
    /**
     * Network-reported country, which can differ from the SIM country while roaming; it stays
     * "unknown" if the network reports none.
     */
    String RealISO3166Code = "unknown";
    /**
     * NTP client constants: port 123, mode 3 (client), version 3, a 48-byte packet, and byte 32
     * where the seconds of the server's receive timestamp start.
     */
    private static final int NTP_PORT = 123;
    private static final int NTP_MODE_CLIENT = 3;
    private static final int NTP_VERSION = 3;
    private static final int NTP_PACKET_SIZE = 48;
    private static final int RECEIVE_TIME_OFFSET = 32;
    /**
     * Request code that ties the READ_PHONE_STATE request in GameStartPermissionCheck to its
     * result in onRequestPermissionsResult.
     */
    private static final int GAMESTART_PERMISSION = 41000;
    /**
     * Static, so every instance shares one loading dialog; HideLoading resets it to null so that
     * the next ShowLoading builds a fresh one.
     */
    private static Dialog m_loadingDialog = null;

    public PluginOSAPI(Context context) {
        _context = context;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public String getSDKVersion() {
        return null;
    }

    @Override
    public void init(Context context) {
        if (_context != null)
        {
            _context = context;
        }

        // Reports the app version, SDK level and signing hash; if any lookup throws, the fields
        // put so far are still sent below.
        JSONObject JsonObject = new JSONObject();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // This second lookup requests signature data, and only the first certificate is
            // hashed.
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] s = pi.signatures;
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update(s[0].toByteArray());
            // Flag 0 is Base64.DEFAULT, so the 20-byte SHA-1 becomes 28 characters followed by a
            // line break.
            String SHABase64 = Base64.encodeToString(md.digest(), 0); // 마지막에 이게 SHA

            JsonObject.put("CallFunctionKey", "AppVersion");
            JsonObject.put("VersionName", packageInfo.versionName);
            JsonObject.put("OSVersionName", Build.VERSION.SDK_INT);
            JsonObject.put("VersionCode", packageInfo.versionCode);
            JsonObject.put("SHA1", SHABase64);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        PluginManager.nativeOnMessageResult(JsonObject.toString());

        // Order matters: AsyncUTC picks its NTP pool from ISO3166Code, which getISO3166Code fills
        // in first; otherwise the default "us" would select the north-america pool.
        getISO3166Code();
        AsyncUTC();

        String id = null;
        // getDeviceId can throw, for example without phone-state permission, or return null;
        // either way the secure Android ID is tried next, and the message is posted only when some
        // id was found.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
            id = telephonyManager.getDeviceId();
        } catch (Exception e) {}

        if (id == null) {
            try {
                id = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {

            }
        }

        if (id != null) {
            JSONObject JsonObject2 = new JSONObject();
            try {
                JsonObject2.put("CallFunctionKey", "AndroidID");
                JsonObject2.put("AndroidID", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PluginManager.nativeOnMessageResult(JsonObject2.toString());
        }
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
    public void onStart() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void ReceiveMessageProcess(String Json) {
        try {
            // optString returns an empty string for a missing CallFunction, so such a message
            // matches no branch and does nothing.
            JSONObject JsonObject = new JSONObject(Json);

            String calledFunction = JsonObject.optString("CallFunction");

            if (calledFunction != null) {
                if (calledFunction.equals("agreeInfo")) {
                    agreeInfo();
                } else if (calledFunction.equals("ForceExit")) {
                    ForceExit();
                } else if (calledFunction.equals("ShowLoading")) {
                    ShowLoading();
                } else if (calledFunction.equals("HideLoading")) {
                    HideLoading();
                } else if (calledFunction.equals("CallHome")) {
                    CallHome();
                } else if (calledFunction.equals("GetUTC")) {
                    GetUTC(JsonObject.optString("URL"));
                } else if (calledFunction.equals("AsyncUTC")) {
                    AsyncUTC();
                } else if (calledFunction.equals("OpenURL")) {
                    // The branches from here on read their arguments from a nested Param object
                    // and expect it to be present.
                    JSONObject ParamObject = JsonObject.optJSONObject("Param");
                    OpenURL(ParamObject.optString("URL"));
                } else if (calledFunction.equals("OpenBanner")) {
                    JSONObject ParamObject = JsonObject.optJSONObject("Param");
                    OpenBanner(ParamObject.optString("URL"));
                } else if (calledFunction.equals("SendBillLog")) {
                    JSONObject ParamObject = JsonObject.optJSONObject("Param");
                    // Missing numeric or boolean Param fields default to 0 or false through optInt
                    // and optBoolean.
                    SendBillLog(ParamObject.optString("DeviceID"),
                            ParamObject.optString("GameID"),
                            ParamObject.optString("Message"),
                            ParamObject.optInt("Money"),
                            ParamObject.optInt("Platform"),
                            ParamObject.optBoolean("Debug"));
                } else if (calledFunction.equals("Toast")) {
                    JSONObject ParamObject = JsonObject.optJSONObject("Param");
                    Toast.makeText(_context, ParamObject.optString("Message"), Toast.LENGTH_SHORT).show();
                } else if (calledFunction.equals("SelectDialLog")) {
                    JSONObject ParamObject = JsonObject.optJSONObject("Param");
                    SelectDialLog(ParamObject.optString("Title"),
                            ParamObject.optString("Message"),
                            ParamObject.optString("OK"),
                            ParamObject.optString("NO"));
                } else if (calledFunction.equals("RemoveAllData")) {
                    RemoveAllData();
                } else if (calledFunction.equals("Permission")) {
                    // Runtime permissions exist from API 23, so on those versions a non-cancelable
                    // explanatory dialog is shown and PermissionSelectOK is posted only after the
                    // user confirms; older versions post it at once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(_context);
                        alertBuilder.setMessage(_context.getResources().getString(R.string.permission_msg_1)).setTitle("앱 사용권한")
                                .setCancelable(false)
                                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("CallFunctionKey", "PermissionSelectOK");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        PluginManager.nativeOnMessageResult(jsonObject.toString());
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alert = alertBuilder.create();
                        alert.show();
                    } else {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("CallFunctionKey", "PermissionSelectOK");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        PluginManager.nativeOnMessageResult(jsonObject.toString());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronous boolean query: an unknown function or malformed JSON yields false.
     */
    @Override
    public boolean ReceiveMessageProcessBool(String Json) {
        try {
            JSONObject JsonObject = new JSONObject(Json);

            String calledFunction = JsonObject.optString("CallFunction");

            if (calledFunction != null) {
                if (calledFunction.equals("isOnline")) {
                    return isOnline();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Refreshes the country code before returning it. getISO3166Code also posts a CountryCode
     * message, so the caller gets both. An unknown function or bad JSON returns an empty string.
     */
    @Override
    public String ReceiveMessageProcessString(String Json) {
        try {
            JSONObject JsonObject = new JSONObject(Json);

            String calledFunction = JsonObject.optString("CallFunction");

            if (calledFunction.equals("GetCountryCode")) {
                getISO3166Code();
                return getISO3166Code1();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Returns the system uptime in seconds for GetSystemUptime, and 0 for anything else.
     */
    @Override
    public int ReceiveMessageProcessInt(String Json) {
        try {
            JSONObject JsonObject = new JSONObject(Json);

            String calledFunction = JsonObject.optString("CallFunction");

            if (calledFunction.equals("GetSystemUptime")) {
                return GetSystemUptime();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    @Override
    public void ReceiveMessageFastProcess(byte[] Params) {
    }

    /**
     * Only the GAMESTART_PERMISSION request is handled: a denial posts GameStartFailed and shows a
     * toast, while a grant sends nothing. The method always returns false.
     */
    @Override
    public boolean onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case GAMESTART_PERMISSION:
                // If request is cancelled, the result arrays are empty, which counts as a denial.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    JSONObject JsonObject2 = new JSONObject();
                    try {
                        JsonObject2.put("CallFunctionKey", "GameStartFailed");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    PluginManager.nativeOnMessageResult(JsonObject2.toString());

                    Toast.makeText(_context, "Game Start Failed", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }

        return false;
    }

    /**
     * elapsedRealtime counts milliseconds since boot, including deep sleep; dividing by 1000 gives
     * whole seconds, so 90500 ms becomes 90.
     */
    public int GetSystemUptime() {
        return (int) (SystemClock.elapsedRealtime() / 1000);
    }

    public String getISO3166Code1() {
        return ISO3166Code;
    }

    /**
     * If the store app package is installed, its own launch intent is turned into a browsable VIEW
     * of the developer page so the page opens inside that app. When the package lookup throws
     * NameNotFoundException, a plain VIEW intent lets the system pick a handler.
     */
    public void CallHome() {
        Intent marketIntent = null;

        try {
            ApplicationInfo app = _context.getPackageManager().getApplicationInfo("com.android.vending", 0);
            if (app.packageName.equals("com.android.vending")) {
                marketIntent = _context.getPackageManager().getLaunchIntentForPackage("com.android.vending");
                marketIntent.setAction(Intent.ACTION_VIEW);
                marketIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                marketIntent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
            } else {
                Uri marketUri = Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID");
                marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Uri marketUri = Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID");
            marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        }

        if (marketIntent != null)
            _context.startActivity(marketIntent);
    }

    /**
     * Starts the consent chain: agreeUserCallback runs after the first dialog and, on agreement,
     * opens the second one.
     */
    void agreeInfo() {
        if (_context != null) {
            AgreedUseInfo.openAgreedDialog((Activity) _context, agreeUserCallback);
        }
    }

    /**
     * The SIM country wins for ISO3166Code; without a two-letter SIM code, non-CDMA devices fall
     * back to the network country. Codes are lowercased, so "KR" becomes "kr".
     */
    public void getISO3166Code() {
        try {
            TelephonyManager tm = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);

            //우선 유심 카드가 있는지 없는지 확인해 봅니다.
            String iso = tm.getSimCountryIso();

            if (iso != null && iso.length() == 2) {
                ISO3166Code = iso.toLowerCase(Locale.US);

                // 로밍한 적이 있으면 유심의 국가와 네트워크 국가가 다를 수 있다.
                String networkCode = tm.getNetworkCountryIso();
                if (networkCode != null && networkCode.length() == 2) {
                    RealISO3166Code = networkCode.toLowerCase(Locale.US);
                }
            }
            //타블렛 혹은 유심이 없는 단말기에 대한 처리를 담당한다. 이 경우 통신사용 이름을 가지고 체크를 해본다. 
            else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCode = tm.getNetworkCountryIso();
                if (networkCode != null && networkCode.length() == 2) {
                    ISO3166Code = networkCode.toLowerCase(Locale.US);
                }
            }

            // Runs after every branch, so RealISO3166Code reflects the current network country
            // whenever one is reported.
            String networkCode = tm.getNetworkCountryIso();
            if (networkCode != null && networkCode.length() == 2) {
                RealISO3166Code = networkCode.toLowerCase(Locale.US);
            }
        } catch (Exception e) {

        }

        // Posted even when the telephony lookups threw, in which case the previous or default
        // values are sent.
        JSONObject countryCodeObject = new JSONObject();
        try {
            countryCodeObject.put("CallFunctionKey", "CountryCode");
            countryCodeObject.put("Code", ISO3166Code);
            countryCodeObject.put("RealCode", RealISO3166Code);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("Country", ISO3166Code);
        PluginManager.nativeOnMessageResult(countryCodeObject.toString());
    }

    public void OpenURL(final String URL) {
        Log.e("PluginOSAPI", String.format("OpenURL:%s", URL));

        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(URL));

        _context.startActivity(browserIntent);
    }

    /**
     * Looks the package up by its trimmed name; a NameNotFoundException means it is not installed.
     */
    public boolean checkInstallPackage(String strPackageName) {
        PackageManager pm = _context.getPackageManager();
        try {
            pm.getPackageInfo(strPackageName.trim(), PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The argument is a package name, although the dispatcher reads it from Param.URL. An
     * installed app is launched and this process is then killed; otherwise the store details page
     * for that package is opened.
     */
    public void OpenBanner(String strPackageName) {
        if (checkInstallPackage(strPackageName)) {
            //가능
            Intent launchIntent = _context.getPackageManager().getLaunchIntentForPackage(strPackageName);
            _context.startActivity(launchIntent);
            android.os.Process.killProcess(android.os.Process.myPid());   // 프로세스 종료.
        } else {
            OpenURL("market://details?id=" + strPackageName);
        }
    }

    /**
     * Runs on a new thread because DNS lookups and socket I/O may not run on the main thread. It
     * sends one NTP client request to url and posts ReceiveUTC when a reply arrives.
     */
    public void GetUTC(final String url) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try (DatagramSocket socket = new DatagramSocket()) {
                    // Waits up to 30 seconds for a reply; a timeout or any other failure is
                    // swallowed, so no ReceiveUTC message is sent.
                    socket.setSoTimeout(30000);

                    InetAddress serverAddress = InetAddress.getByName(url);
                    byte[] buf = new byte[NTP_PACKET_SIZE];
                    DatagramPacket packet = new DatagramPacket(buf, buf.length, serverAddress, NTP_PORT);

                    // The first byte packs the version into bits 3-5 and the mode into bits 0-2: 3
                    // | (3 << 3) = 27. The rest of the request stays zero.
                    buf[0] = NTP_MODE_CLIENT | (NTP_VERSION << 3);

                    // 패킷 전송
                    socket.send(packet);

                    // 패킷 수신
                    packet = new DatagramPacket(buf, buf.length);
                    // The same buffer receives the server reply, overwriting the request.
                    socket.receive(packet);

                    // Bytes 32-35 hold the whole seconds of the server's receive timestamp,
                    // counted from 1900 as NTP defines. The mask turns a negative int back into
                    // its unsigned value, so -402653184 becomes 3892314112.
                    long utc = read32(buf, RECEIVE_TIME_OFFSET) & 0xFFFFFFFFL;

                    Log.d("utc get", "utc : " + utc);

                    JSONObject JsonObject = new JSONObject();
                    try {
                        JsonObject.put("CallFunctionKey", "ReceiveUTC");
                        JsonObject.put("UTC", utc);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    PluginManager.nativeOnMessageResult(JsonObject.toString());
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Builds a pool.ntp.org host from a random subpool 0-2 and a continent chosen by ISO3166Code;
     * a code that is not listed gets no continent part. For "kr" with random 1 the host is
     * "1.asia.pool.ntp.org"; for an unlisted code with random 0 it is "0.pool.ntp.org".
     */
    public void AsyncUTC() {
        // Math.random() is below 1, so the cast yields 0, 1 or 2.
        String subpool = (int) (Math.random() * 3) + ".";
        String continent = "";

        // The codes are two letters, so startsWith acts as an exact match, and the first group
        // that matches wins.
        if (ISO3166Code.startsWith("tz") || ISO3166Code.startsWith("za") || ISO3166Code.startsWith("ao") || ISO3166Code.startsWith("mg") || ISO3166Code.startsWith("ug") || ISO3166Code.startsWith("eg") || ISO3166Code.startsWith("ly") || ISO3166Code.startsWith("tn") || ISO3166Code.startsWith("ma") || ISO3166Code.startsWith("bw")) {
            continent = "africa.";
        } else if (ISO3166Code.startsWith("ph") || ISO3166Code.startsWith("my") || ISO3166Code.startsWith("tr") || ISO3166Code.startsWith("sg") || ISO3166Code.startsWith("in") || ISO3166Code.startsWith("hk") || ISO3166Code.startsWith("ae") || ISO3166Code.startsWith("jp") || ISO3166Code.startsWith("bd") || ISO3166Code.startsWith("il") || ISO3166Code.startsWith("kr") || ISO3166Code.startsWith("th") || ISO3166Code.startsWith("ir") || ISO3166Code.startsWith("tw") || ISO3166Code.startsWith("cn") || ISO3166Code.startsWith("id") || ISO3166Code.startsWith("vn") || ISO3166Code.startsWith("pk") || ISO3166Code.startsWith("om") || ISO3166Code.startsWith("uz") || ISO3166Code.startsWith("lk") || ISO3166Code.startsWith("kg") || ISO3166Code.startsWith("kh") || ISO3166Code.startsWith("qa") || ISO3166Code.startsWith("sa") || ISO3166Code.startsWith("iq") || ISO3166Code.startsWith("kz") || ISO3166Code.startsWith("mv") || ISO3166Code.startsWith("kw") || ISO3166Code.startsWith("jo")) {
            continent = "asia.";
        } else if (ISO3166Code.startsWith("at") || ISO3166Code.startsWith("ch") || ISO3166Code.startsWith("de") || ISO3166Code.startsWith("dk") || ISO3166Code.startsWith("es") || ISO3166Code.startsWith("fr") || ISO3166Code.startsWith("it") || ISO3166Code.startsWith("lu") || ISO3166Code.startsWith("nl") || ISO3166Code.startsWith("no") || ISO3166Code.startsWith("pl") || ISO3166Code.startsWith("se") || ISO3166Code.startsWith("si") || ISO3166Code.startsWith("uk") || ISO3166Code.startsWith("fi") || ISO3166Code.startsWith("ie") || ISO3166Code.startsWith("ru") || ISO3166Code.startsWith("be") || ISO3166Code.startsWith("pt") || ISO3166Code.startsWith("gr") || ISO3166Code.startsWith("hu") || ISO3166Code.startsWith("bg") || ISO3166Code.startsWith("ro") || ISO3166Code.startsWith("cz") || ISO3166Code.startsWith("yu") || ISO3166Code.startsWith("ee") || ISO3166Code.startsWith("by") || ISO3166Code.startsWith("sk") || ISO3166Code.startsWith("ua") || ISO3166Code.startsWith("lt") || ISO3166Code.startsWith("mk") || ISO3166Code.startsWith("md") || ISO3166Code.startsWith("lv") || ISO3166Code.startsWith("hr") || ISO3166Code.startsWith("rs") || ISO3166Code.startsWith("ba") || ISO3166Code.startsWith("am") || ISO3166Code.startsWith("is") || ISO3166Code.startsWith("li") || ISO3166Code.startsWith("al") || ISO3166Code.startsWith("me") || ISO3166Code.startsWith("gi") || ISO3166Code.startsWith("az") || ISO3166Code.startsWith("im") || ISO3166Code.startsWith("cy")) {
            continent = "europe.";
        } else if (ISO3166Code.startsWith("ca") || ISO3166Code.startsWith("us") || ISO3166Code.startsWith("mx") || ISO3166Code.startsWith("gt") || ISO3166Code.startsWith("pa") || ISO3166Code.startsWith("bs") || ISO3166Code.startsWith("cr") || ISO3166Code.startsWith("sv") || ISO3166Code.startsWith("gu")) {
            continent = "north-america.";
        } else if (ISO3166Code.startsWith("au") || ISO3166Code.startsWith("nz") || ISO3166Code.startsWith("nc") || ISO3166Code.startsWith("vu")) {
            continent = "oceania.";
        } else if (ISO3166Code.startsWith("br") || ISO3166Code.startsWith("cl") || ISO3166Code.startsWith("ar") || ISO3166Code.startsWith("ve") || ISO3166Code.startsWith("pe") || ISO3166Code.startsWith("uy") || ISO3166Code.startsWith("co") || ISO3166Code.startsWith("ec")) {
            continent = "south-america.";
        }

        String url = subpool + continent + "pool.ntp.org";

        GetUTC(url);
    }

    /**
     * Assembles four bytes in big-endian order. Java bytes are signed, so each byte with its top
     * bit set is mapped back into 128-255: -24 (0xE8) becomes 128 + 104 = 232.
     */
    private static int read32(byte[] buf, int offset) {
        int b0 = buf[offset];
        int b1 = buf[offset + 1];
        int b2 = buf[offset + 2];
        int b3 = buf[offset + 3];

        if ((b0 & 0x80) == 0x80) b0 = 128 + (b0 & 0x7f);
        if ((b1 & 0x80) == 0x80) b1 = 128 + (b1 & 0x7f);
        if ((b2 & 0x80) == 0x80) b2 = 128 + (b2 & 0x7f);
        if ((b3 & 0x80) == 0x80) b3 = 128 + (b3 & 0x7f);

        // A first byte of 128 or more overflows into a negative int, so callers mask the result to
        // read it as unsigned.
        return (b0 << 24) + (b1 << 16) + (b2 << 8) + b3;
    }

    /**
     * Passes the billing log fields straight through, and the stored context must be an Activity.
     */
    public void SendBillLog(String DeviceID, String GameID, String Message, int Money, int Platform, boolean Debug) {
        BillLog.sendLog((Activity) _context, DeviceID, GameID, Message, Money, Platform, Debug);
    }

    /**
     * Builds the progress dialog only once and reuses it while the static field is set.
     * setCancelable(false) keeps back presses from dismissing it, so only HideLoading closes it.
     */
    void ShowLoading() {
        if (m_loadingDialog == null) {
            m_loadingDialog = new Dialog(_context, com.evrilio.gunbird_gg.R.style.TransDialog);
            ProgressBar pb = new ProgressBar(_context);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            m_loadingDialog.addContentView(pb, params);
            m_loadingDialog.setCancelable(false);
        }

        m_loadingDialog.show();
    }

    /**
     * The field is cleared in finally, so even if dismiss throws, for example for a window whose
     * activity is gone, the next ShowLoading still starts over.
     */
    void HideLoading() {
        if (m_loadingDialog != null) {
            try {
                if (m_loadingDialog.isShowing()) {
                    m_loadingDialog.dismiss();
                }
            } catch (Exception ignored) {

            } finally {
                m_loadingDialog = null;
            }
        }
    }

    /**
     * Shows a two-button dialog the user cannot cancel, so one of the buttons must be chosen. The
     * positive button posts CloseSelectDialOK and the negative one posts CloseSelectDialNo.
     */
    void SelectDialLog(String Title, String Message, String Ok, String No) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(_context);
        alertBuilder.setMessage(Message).setCancelable(false)
                .setPositiveButton(Ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("CallFunctionKey", "CloseSelectDialOK");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        PluginManager.nativeOnMessageResult(jsonObject.toString());
                        dialog.dismiss();
                    }
                })

                .setNegativeButton(No, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("CallFunctionKey", "CloseSelectDialNo");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        PluginManager.nativeOnMessageResult(jsonObject.toString());
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = alertBuilder.create();
        alert.setTitle(Title);
        alert.show();
    }

    /**
     * Second consent step: agreement posts Agreed, while refusal finishes the activity and ends
     * the process.
     */
    AgreedPersonInfo.AgreedCallback agreePersonCallback = new AgreedPersonInfo.AgreedCallback() {

        @Override
        public void callbackAgreed(boolean isAgree) {

            if (isAgree) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("CallFunctionKey", "Agreed");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PluginManager.nativeOnMessageResult(jsonObject.toString());
            } else {
                ((Activity) _context).finish();
                System.exit(0);
            }
        }
    };

    /**
     * First consent step: agreement opens the second dialog with agreePersonCallback, while
     * refusal finishes the activity and ends the process.
     */
    AgreedUseInfo.AgreedCallback agreeUserCallback = new AgreedUseInfo.AgreedCallback() {

        @Override
        public void callbackAgreed(boolean isAgree) {
            if (isAgree) {
                AgreedPersonInfo.openAgreedDialog((Activity) _context, agreePersonCallback);
            } else {
                ((Activity) _context).finish();
                System.exit(0);
            }
        }
    };

    /**
     * Deletes files recursively but leaves the directories themselves in place; a null or
     * plain-file argument returns at once.
     */
    private void clearSubCacheFiles(File curFile) {
        if (curFile == null || curFile.isFile()) {
            return;
        }

        File[] files = curFile.listFiles();
        for (File file : files) {
            if (file.isFile()) {
                if (file.exists())
                    file.delete();
            } else {
                clearSubCacheFiles(file);
            }
        }
    }

    /**
     * Clears only the app's cache directory, and returns when that directory is absent or is not a
     * directory.
     */
    private void clearCache() {
        File cacheDir = _context.getCacheDir();
        if (cacheDir == null || !cacheDir.isDirectory()) {
            return;
        }

        clearSubCacheFiles(cacheDir);
    }

    /**
     * Deletes only cache files and leaves all other app storage untouched.
     */
    public void RemoveAllData() {
        clearCache();
    }

    /**
     * Requests READ_PHONE_STATE with GAMESTART_PERMISSION only when it is not yet granted; the
     * answer arrives in onRequestPermissionsResult.
     */
    public void GameStartPermissionCheck() {
        if (ContextCompat.checkSelfPermission(_context,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {

            // Permission is not granted
            ActivityCompat.shouldShowRequestPermissionRationale((Activity) _context,
                    Manifest.permission.READ_PHONE_STATE);

            ActivityCompat.requestPermissions((Activity) _context,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    GAMESTART_PERMISSION);
        }
    }

    /**
     * True only when the active network is Wi-Fi or mobile and connected; no active network, or
     * any other network type, gives false.
     */
    private boolean isOnline() {
        ConnectivityManager con_manager = (ConnectivityManager) _context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = con_manager.getActiveNetworkInfo();
        boolean isMobile = false;
        boolean isWiFi = false;
        if (activeNetwork != null) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                isWiFi = activeNetwork.isConnected();
            }
            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                isMobile = activeNetwork.isConnected();
            }
        } else {
            // 연결이 안 된 경우
            return false;
        }
        return isWiFi || isMobile;
    }

    /**
     * Relaunches the app: an RTC alarm 10 ms ahead fires a PendingIntent that copies the current
     * activity's intent, and this process is then killed so the alarm starts the app anew.
     */
    public void ForceExit() {

            Context context = ((Activity) _context).getBaseContext();

            AlarmManager mgr = (AlarmManager)_context.getSystemService(Context.ALARM_SERVICE);
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, and
            // FLAG_IMMUTABLE supplies the mutability flag that recent Android versions require on
            // PendingIntents.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 10, PendingIntent.getActivity(context, 0, new Intent(((Activity) _context).getIntent()), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            android.os.Process.killProcess(android.os.Process.myPid());

    }
}

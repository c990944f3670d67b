/*
 * Keeps per-install user state in two SharedPreferences stores and exchanges it with a backend
 * over HTTP. The configPath store holds scalar settings such as the user id, name, coin balance,
 * default style and one-shot flags, while the configStyles store holds one boolean key per
 * unlocked style. Most network methods start a background thread and build a multipart POST
 * carrying Util.getUDID and an isandroid flag. They then write server replies back into the
 * preferences; registerUser instead runs on the caller's thread. syncCoinsStylesWithServer relies
 * on the firstsync flag to choose how its reply is parsed, and the profile picture helpers write
 * to the external cache or the internal files directory.
 */
package com.peldador.songify;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Users {

    /**
     * Name of the SharedPreferences file for scalar settings; every getter and setter that opens
     * it with mode 0 reads and writes the same store.
     */
    public static final String configPath = "songify.preferences";
    /**
     * Separate SharedPreferences file that holds only style unlock keys of the form style_<id>,
     * which lets getPurchasedStyles treat every key in it as a purchased style.
     */
    public static final String configStyles = "songify.styles";
    /**
     * Target size passed to Util.decodeSampledBitmapFromFile when an uploaded profile picture is
     * prepared.
     */
    public static final int profileWidth = 480;
    public static final int profileHeight = 800;
    /**
     * Guards showEmailPopUp against stacking a second dialog; it is set when a dialog is built and
     * cleared by the Ok handler. It is a plain static field with no synchronization, shared by
     * every caller in the process.
     */
    public static boolean popUpActive = false;
    /**
     * File name under which saveProfilePicture writes the picture and getProfilePicture looks it
     * up.
     */
    public static final String profilePicture = "profile.png";

    public static boolean getIsFirstLaunch(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
            configPath,
            0
        );
        // Defaults to true when the key was never written, so a fresh install reports a first
        // launch until setIsFirstLaunch stores false.
        return settings.getBoolean("IsFirstLaunch", true);
    }

    public static void setIsFirstLaunch(boolean firstLaunchYesOrNo,
                                        Context context) {
        SharedPreferences settings = context.getSharedPreferences(
            configPath,
            0
        );
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("IsFirstLaunch", firstLaunchYesOrNo);
        // commit writes synchronously and returns only after the preference file is stored.
        editor.commit();
    }

    public static int getUserId(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
            configPath,
            0
        );
        // A value of 0 means the install is not registered; registerUser, the picture upload and
        // the sync code all test for it before they use or send an id.
        return settings.getInt("UserId", 0);
    }

    public static void setUserId(int userId, Context context) {
        SharedPreferences settings = context.getSharedPreferences(
            configPath,
            0
        );
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("UserId", userId);
        editor.commit();
    }

    public static String getFBUID(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
            configPath,
            0
        );
        // Returns the string "0" rather than null when no social id is stored; registerUser
        // compares against that value to decide whether to send fbID.
        return settings.getString("FBUID", "0");
    }

    public static void setFBUID(String userId, Context context) {
        SharedPreferences settings = context.getSharedPreferences(
            configPath,
            0
        );
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("FBUID", userId);
        editor.commit();
    }

    public static String getUsername(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
            configPath,
            0
        );
        // Falls back to the device model name until a username is saved.
        return settings.getString("Username", Build.MODEL);
    }

    public static void setUsername(String userName, Context context) {
        SharedPreferences settings = context.getSharedPreferences(
            configPath,
            0
        );
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("Username", userName);
        editor.commit();
    }

    /**
     * Returns the stored id at once when it is non-zero, with no network I/O. Otherwise it
     * performs a POST on the caller's thread, blocks until the reply arrives, and persists any id
     * the reply carries.
     */
    public static int registerUser(final Context context) {
        int userId = getUserId(context);

        if (userId == 0) {
            String postURL = "http://songs-backend.example/user_i_reg4.php?songify=API_KEY_PLACEHOLDER";
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(postURL);

            try {

                MultipartEntity entity = new MultipartEntity();

                entity.addPart("deviceName", new StringBody(Build.DEVICE));
                entity.addPart("name", new StringBody(getUsername(context)));
                entity.addPart("udid", new StringBody(Util.getUDID(context)));
                entity.addPart("isandroid", new StringBody("1"));
                String fbuid = getFBUID(context);
                // fbID is sent only when a social id was stored, because the "0" default means
                // none.
                if (!fbuid.equals("0"))
                    entity.addPart("fbID", new StringBody(fbuid));


                httppost.setEntity(entity);
                HttpResponse response = httpclient.execute(httppost);

                HttpEntity resEntity = response.getEntity();

                if (resEntity != null) {
                    String uploadResponse = EntityUtils.toString(resEntity);
                    // The reply is expected to be the new numeric id as plain text. An empty reply
                    // or "0" leaves the stored id at 0, so the next call tries again. A
                    // non-numeric reply makes parseInt throw before userId is assigned, so the
                    // method returns 0.
                    if (Util.notEmpty(uploadResponse)) {
                        if (!uploadResponse.equals("0")) {
                            userId = Integer.parseInt(uploadResponse);
                            setUserId(userId, context);
                        }
                    }
                    System.out.println("RegisterUser: " + uploadResponse);
                }

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (Exception e) {
                // Every failure, including I/O errors and a bad number, is only printed; the
                // caller sees the id as it was before the request.
                e.printStackTrace();
            }

        }
        return userId;
    }

    public static int getUserCoins(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
            configPath,
            0
        );
        // A user with no stored balance starts with 15 coins.
        return settings.getInt("Coins", 15);
    }

    public static boolean setUserCoins(int coins, Context context) {
        SharedPreferences settings = context.getSharedPreferences(
            configPath,
            0
        );
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("Coins", coins);
        // Returns commit's result so callers can tell whether the new balance was persisted.
        return editor.commit();
    }

    public static void setDefaultStyle(int styleid, Context context) {
        SharedPreferences settings = context.getSharedPreferences(
            configPath,
            0
        );
        SharedPreferences.Editor editor = settings.edit();
        // Stored in the scalar store, not in configStyles, so it never shows up in
        // getPurchasedStyles.
        editor.putInt("DefaultStyle", styleid);
        editor.commit();
    }

    public static int getDefaultStyle(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
            configPath,
            0
        );
        // Style 3 is returned when no default has been chosen.
        return settings.getInt("DefaultStyle", 3);
    }

    public static void unlockStyle(int styleIdentifier, Context context) {
        SharedPreferences settings = context.getSharedPreferences(
            configStyles,
            0
        );
        SharedPreferences.Editor editor = settings.edit();
        // Only true is ever written to this store. Locking removes the key instead of storing
        // false, which keeps getPurchasedStyles' key scan limited to unlocked styles.
        editor.putBoolean("style_" + styleIdentifier, true);
        editor.commit();
    }

    public static void lockStyle(int styleIdentifier, Context context) {
        SharedPreferences settings = context.getSharedPreferences(
            configStyles,
            0
        );
        SharedPreferences.Editor editor = settings.edit();
        editor.remove("style_" + styleIdentifier);
        editor.commit();
    }

    public static boolean isStyleUnlocked(int styleIdentifier, Context context) {
        SharedPreferences settings = context.getSharedPreferences(
            configStyles,
            0
        );
        // A missing key means the style is locked.
        return settings.getBoolean("style_" + styleIdentifier, false);
    }

    public static ArrayList<String> getPurchasedStyles(Context context) {
        ArrayList<String> purchasedStyles = new ArrayList<String>();
        SharedPreferences settings = context.getSharedPreferences(
            configStyles,
            0
        );
        Map<String, ?> items = settings.getAll();
        // Stripping the style_ prefix turns each key back into its id as text; for example, key
        // style_7 yields "7". The list order is whatever order the map's key set gives.
        for (String s : items.keySet()) {
            purchasedStyles.add(s.replace("style_", ""));
        }
        return purchasedStyles;
    }

    public static void trackCoinStat(final int type, final float numCoins, final Context context) {
        // Passes style 0, which the four-argument overload treats as no style and omits from the
        // request.
        trackCoinStat(type, numCoins, 0, context);
    }

    /**
     * Fire-and-forget report of a coin event on a new thread; the caller gets no result and no
     * error.
     */
    public static void trackCoinStat(final int type, final float numCoins, final int style, final Context context) {
        Thread trackThread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    String postURL = "http://songs-backend.example/trackcoin.php?songify=API_KEY_PLACEHOLDER";
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(postURL);

                    MultipartEntity entity = new MultipartEntity();
                    entity.addPart("type", new StringBody(Integer.toString(type)));
                    // The int cast truncates the float toward zero, so 2.9 is sent as 2 and -1.5
                    // as -1.
                    entity.addPart("coins", new StringBody(Integer.toString((int) numCoins)));
                    entity.addPart("isandroid", new StringBody("1"));
                    if (style > 0)
                        entity.addPart("style", new StringBody(Integer.toString(style)));
                    entity.addPart("udid", new StringBody(Util.getUDID(context)));
                    // The balance is read when the thread runs, not when trackCoinStat is called,
                    // so a setUserCoins that lands in between is reflected in the report.
                    entity.addPart("balance", new StringBody(Integer.toString(Users.getUserCoins(context))));

                    httppost.setEntity(entity);
                    httpclient.execute(httppost);
                    // Releases the client's connections after the request. The response body is
                    // never read.
                    httpclient.getConnectionManager().shutdown();

                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        trackThread.start();
    }

    /**
     * Reports this install to an external installs endpoint with an HTTP GET on a background
     * thread; only the status code and body are logged.
     */
    public static void sponsorPayServerRegistration(final Context context) {

        Thread trackThread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    String appid = "SPONSORPAY_APP_ID_PLACEHOLDER";
                    // The device id comes from the telephony service and the Android id from
                    // secure settings. Both are concatenated into the query string as returned,
                    // without URL encoding.
                    String device_id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                    String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    String mac_address = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
                    String getUrl;
                    // The mac_address parameter is added only when the Wi-Fi service returns a
                    // non-null address.
                    if (mac_address != null) {
                        getUrl = "http://service.sponsorpay.com/installs?appid=" + appid + "&device_id=" + device_id
                                + "&android_id=" + android_id + "&mac_address=" + mac_address;
                    } else {
                        getUrl = "http://service.sponsorpay.com/installs?appid=" + appid + "&device_id=" + device_id
                                + "&android_id=" + android_id;
                    }
                    System.out.println(getUrl);

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpGet httpget = new HttpGet(getUrl);
                    HttpResponse response = httpclient.execute(httpget);

                    int resCode = response.getStatusLine().getStatusCode();
                    // Only status 200 is logged as success; any other status is logged with its
                    // code, and the body is printed in both cases.
                    if (resCode == 200) {
                        Log.d("SponsorPay",
                                "Sponsor Pay server registration - SUCCESS!");
                    } else {
                        Log.d("SponsorPay",
                                "SponsorPay server registration failed with HTTP code: "
                                        + Integer.toString(resCode));
                    }

                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        String result = EntityUtils.toString(resEntity);
                        System.out.println("Sponsor pay response: " + result);
                    }

                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
        trackThread.start();
    }

    /**
     * Reconciles coins and unlocked styles with the backend on a background thread. Until the
     * firstsync flag is set, the reply is merged as a coins::style list. After that, the same
     * fields are sent and the reply is treated as a bonus coin count.
     */
    public static void syncCoinsStylesWithServer(final Context context) {
        Thread trackThread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    String postURL = "http://songs-backend.example/coinsync.php?songify=API_KEY_PLACEHOLDER";
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(postURL);

                    MultipartEntity entity = new MultipartEntity();
                    entity.addPart("isandroid", new StringBody("1"));
                    entity.addPart("udid", new StringBody(Util.getUDID(context)));
                    entity.addPart("coins", new StringBody(Integer.toString(Users.getUserCoins(context))));

                    // userid is sent only once registration has stored a non-zero id.
                    if (Users.getUserId(context) != 0)
                        entity.addPart("userid", new StringBody(Integer.toString(Users.getUserId(context))));

                    // firstsync=1 marks the initial sync; getFirstSync returns false until
                    // setFirstSync has run.
                    if (!getFirstSync(context)) {
                        entity.addPart("firstsync", new StringBody("1"));
                    }


                    ArrayList<String> purchasedStyles = getPurchasedStyles(context);

                    // Purchased style ids are joined with "::", so ids 2 and 5 go out as "2::5".
                    // The field is left out when no style is unlocked.
                    if (purchasedStyles.size() > 0) {
                        String tmp = TextUtils.join("::", purchasedStyles);
                        entity.addPart("styles", new StringBody(tmp));
                    }

                    httppost.setEntity(entity);
                    HttpResponse response = httpclient.execute(httppost);

                    HttpEntity resEntity = response.getEntity();

                    if (resEntity != null) {
                        String result = EntityUtils.toString(resEntity);
                        // An empty body skips merging, but setFirstSync below still runs, so the
                        // first-sync reply format is not requested again.
                        if (result.length() > 0) {
                            if (!getFirstSync(context)) {
                                // First sync reply: "coins::styleId::styleId..."
                                String[] styles = TextUtils.split(result, "::");
                                // Splitting on "::" puts the coin count at index 0 and style ids
                                // after it; a reply of "10::2::5" adds 10 coins and unlocks styles
                                // 2 and 5.
                                int count = styles.length;
                                if (count > 0) {
                                    int coinsFromServer = Integer.parseInt(styles[0]);
                                    // Server coins are added to the local balance rather than
                                    // replacing it.
                                    int coins = Users.getUserCoins(context) + coinsFromServer;
                                    Users.setUserCoins(coins, context);

                                    if (count > 1) {
                                        // An empty second element skips the unlock loop. A
                                        // non-numeric element throws into the catch below before
                                        // setFirstSync is reached.
                                        if (Util.notEmpty(styles[1])) {
                                            for (int i = 1; i < count; i++) {
                                                int idStyle = Integer.parseInt(styles[i]);
                                                Users.unlockStyle(idStyle, context);
                                            }
                                        }

                                    }
                                }
                            } else {
                                // After the first sync the whole reply is one integer. Only a
                                // positive value changes the balance, and a non-numeric reply
                                // throws into the catch.
                                int coinsFromServer = Integer.parseInt(result);
                                System.out.println("Earn bonus coins: " + result);
                                if (coinsFromServer > 0) {
                                    int coins = Users.getUserCoins(context) + coinsFromServer;
                                    Users.setUserCoins(coins, context);
                                }
                            }

                        }
                        // Marks the first sync done whenever a response body arrived, even an
                        // empty one. A null entity or an exception leaves the flag unset, so the
                        // next call takes the first-sync path again.
                        setFirstSync(context);
                    }

                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        trackThread.start();

    }

    public static boolean getFirstSync(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
            configPath,
            0
        );
        // false means no sync has yet received a response body.
        return settings.getBoolean("firstsync", false);

    }

    public static void setFirstSync(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
            configPath,
            0
        );
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("firstsync", true);
        editor.commit();
    }

    /**
     * Looks in the external cache directory first, then in the internal files directory, and
     * returns null when neither holds the file. If getExternalCacheDir returns null, the
     * concatenated path begins with "null" and the lookup falls through to internal storage.
     */
    public static String getProfilePicture(Context context) {
        String fileName = context.getExternalCacheDir() + File.separator
                + profilePicture;
        File file = new File(fileName);
        if (!file.exists()) {
            fileName = context.getFilesDir() + File.separator
                    + profilePicture;
            file = new File(fileName);
            if (!file.exists())
                fileName = null;
        }
        return fileName;
    }

    /**
     * On a background thread, downsamples the picture, saves a temporary PNG copy, and posts it
     * with the registration fields to the same endpoint registerUser uses. A non-empty reply other
     * than "0" is parsed and stored as the user id.
     */
    public static void uploadProfilePicture(final String originalPath, final Context context) {

        Thread photoThread = new Thread(new Runnable() {
            @Override
            public void run() {

                Bitmap tmpBm;
                // When saveTmpProfilePicture fails it returns null, including for a null bitmap,
                // and the original file is uploaded instead.
                tmpBm = Util.decodeSampledBitmapFromFile(originalPath, profileWidth, profileHeight);
                String filePathTmp = saveTmpProfilePicture(tmpBm, context);

                String postURL = "http://songs-backend.example/user_i_reg4.php?songify=API_KEY_PLACEHOLDER";
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(postURL);


                File file;

                if (filePathTmp != null)
                    file = new File(filePathTmp);
                else
                    file = new File(originalPath);

                try {

                    MultipartEntity entity = new MultipartEntity();

                    entity.addPart("name", new StringBody(getUsername(context)));
                    entity.addPart("deviceName", new StringBody(Build.DEVICE));
                    entity.addPart("udid", new StringBody(Util.getUDID(context)));
                    entity.addPart("isandroid", new StringBody("1"));
                    // uid is included only when an id is already stored.
                    if (getUserId(context) != 0)
                        entity.addPart("uid", new StringBody(Integer.toString(getUserId(context))));

                    entity.addPart("file", new FileBody(file));

                    httppost.setEntity(entity);
                    HttpResponse response = httpclient.execute(httppost);


                    HttpEntity resEntity = response.getEntity();

                    if (resEntity != null) {
                        String uploadResponse = EntityUtils.toString(resEntity);
                        if (Util.notEmpty(uploadResponse)) {
                            if (!uploadResponse.equals("0")) {
                                setUserId(Integer.parseInt(uploadResponse), context);
                            }
                        }
                        System.out.println("RegisterUser: " + uploadResponse);
                    }

                    // Only the temporary copy is deleted, never the user's original file. An
                    // exception before this point leaves the temporary file on disk.
                    if (filePathTmp != null) {
                        if (file.exists())
                            file.delete();
                    }

                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
        photoThread.start();

    }


    /**
     * Writes the bitmap as profiletmp.png to the external cache when external media is mounted, or
     * to internal files otherwise. Returns that path, or null if any step throws.
     */
    public static String saveTmpProfilePicture(Bitmap bm, Context context) {
        try {
            String path;
            String filename = "profiletmp.png";
            if (DirectoryManager.IsExternalMediaMounted())
                path = context.getExternalCacheDir() + File.separator
                        + filename;
            else
                path = context.getFilesDir() + File.separator + filename;
            FileOutputStream fos = new FileOutputStream(path);
            try {
                // PNG is lossless, so the quality argument 80 does not change the output.
                bm.compress(Bitmap.CompressFormat.PNG, 80,
                        fos);
                fos.flush();
            } finally {
                // Closing in finally releases the stream even when compress or flush throws; that
                // exception still reaches the outer catch.
                fos.close();
            }
            return path;
        } catch (Exception e) {
            System.out.println("Could not save" + e.toString());
            return null;

        }
    }

    /**
     * Uses the same storage choice as saveTmpProfilePicture, but under the permanent
     * profilePicture name that getProfilePicture looks up. Failures are only printed.
     */
    public static void saveProfilePicture(Bitmap bm, Context context) {

        try {
            String path;
            if (DirectoryManager.IsExternalMediaMounted())
                path = context.getExternalCacheDir() + File.separator
                        + profilePicture;
            else
                path = context.getFilesDir() + File.separator + profilePicture;
            FileOutputStream fos = new FileOutputStream(path);
            try {
                bm.compress(Bitmap.CompressFormat.PNG, 100,
                        fos);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            System.out.println("Could not save" + e.toString());
        }
    }

    public static boolean getAdsFree(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
            configPath,
            0
        );
        // Ads are shown unless setAdsFree has stored true; no method shown here sets the flag back
        // to false.
        return settings.getBoolean("adsfree", false);

    }

    public static boolean setAdsFree(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
            configPath,
            0
        );
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("adsfree", true);
        return editor.commit();
    }

    /**
     * On a background thread, refreshes the like count of each uploaded local song with one POST
     * per song. A song is written back to the database only when the server count is positive and
     * differs from the stored one.
     */
    public static void mySongLikesSync(final Context context) {
        Thread likesThread = new Thread(new Runnable() {
            @Override
            public void run() {
                MySongDbHelper myDbHelper = new MySongDbHelper(context);
                List<Song> songs = myDbHelper.getAllSongs(true);
                System.out.println("Count songs uploaded: " + Integer.toString(songs.size()));
                for (int i = 0, count = songs.size(); i < count; ++i) {
                    // The try sits inside the loop, so a network or parse failure for one song is
                    // printed and the loop moves on to the next song.
                    try {
                        Song song = songs.get(i);
                        if (song.isUploaded()) {
                            String postURL = "http://songs-backend.example/get_score.php?songify=API_KEY_PLACEHOLDER";
                            HttpClient httpclient = new DefaultHttpClient();
                            HttpPost httppost = new HttpPost(postURL);
                            MultipartEntity entity = new MultipartEntity();
                            entity.addPart("isandroid", new StringBody("1"));
                            entity.addPart("link", new StringBody(song.getUpload()));
                            httppost.setEntity(entity);
                            HttpResponse response = httpclient.execute(httppost);
                            HttpEntity resEntity = response.getEntity();
                            if (resEntity != null) {
                                String likesStr = EntityUtils.toString(resEntity);
                                if (Util.notEmpty(likesStr)) {
                                    int likes = Integer.parseInt(likesStr);
                                    // A zero or negative count is ignored, so a server reply never
                                    // lowers a stored count to 0.
                                    if (likes > 0) {
                                        if (likes != song.getLikes()) {
                                            song.setLikes(likes);
                                            myDbHelper.updateSong(song);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        likesThread.start();

    }

    public static boolean getShowEmailPopUp(Context context) {
        SharedPreferences settings = context.getSharedPreferences(configPath, 0);
        // Defaults to true, so the email prompt is offered until setShowEmailPopUp runs after a
        // valid submission or a cancel.
        return settings.getBoolean("emailPopUp", true);
    }

    public static void setShowEmailPopUp(Context context) {
        SharedPreferences settings = context.getSharedPreferences(configPath, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("emailPopUp", false);
        editor.commit();
    }

    public static boolean isEmailValid(String email) {
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        // matches requires the whole string to fit the platform email pattern, not just a
        // substring of it.
        return pattern.matcher(email).matches();
    }

    /**
     * Shows the email subscription dialog unless one is already up. error=true pre-marks the field
     * with a validation message, which is how an invalid entry is reported when the dialog is
     * rebuilt.
     */
    public static void showEmailPopUp(final Context context, boolean error) {
        if (!popUpActive) {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            popUpActive = true;
            alert.setTitle("Subscription");
            alert.setMessage("Sign up for our email list, so you'll know when we add new free songs!");
            alert.setIcon(R.drawable.icon);

            final EditText input = new EditText(context);

            input.setHint("Please enter your email address");
            if (error)
                input.setError("Please enter a valid email address");
            // Rejects any inserted text that contains a space character
            InputFilter filter = new InputFilter() {

                @Override
                public CharSequence filter(CharSequence source, int start,
                                           int end, Spanned dest, int dstart, int dend) {
                    // Returning an empty string drops the whole inserted chunk when any character
                    // is a space, so pasting "a b" inserts nothing. Returning null accepts the
                    // input unchanged.
                    for (int i = start; i < end; i++) {
                        if (Character.isSpaceChar(source.charAt(i))) {
                            return "";
                        }
                    }
                    return null;
                }
            };

            input.setFilters(new InputFilter[]{filter});
            alert.setView(input);
            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    String email = input.getText().toString().trim();
                    // Trimmed input must be non-empty and match the email pattern. On success the
                    // address is sent in the background and the prompt is suppressed for later
                    // calls.
                    if (email.length() > 0 && isEmailValid(email)) {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                        sendEmailToServer(email, context);
                        setShowEmailPopUp(context);
                        popUpActive = false;
                    } else {
                        // The flag is cleared first because the recursive call would otherwise see
                        // popUpActive true and show nothing.
                        popUpActive = false;
                        showEmailPopUp(context, true);
                    }

                }
            });

            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    // Cancelling also suppresses future prompts, the same as a valid submission.
                    setShowEmailPopUp(context);
                    dialog.cancel();
                }
            });

            alert.show();

            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Forces the soft keyboard open when no view is currently accepting text, so the user
            // can type into the new field at once.
            if (!imm.isAcceptingText()) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }
    }

    /**
     * Posts the address with the device id on a background thread. The response is not read, and
     * failures are only printed.
     */
    public static void sendEmailToServer(final String email, final Context context) {

        Thread trackThread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    String postURL = "http://songs-backend.example/trackemail.php?songify=API_KEY_PLACEHOLDER";
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(postURL);

                    MultipartEntity entity = new MultipartEntity();
                    entity.addPart("isandroid", new StringBody("1"));
                    entity.addPart("udid", new StringBody(Util.getUDID(context)));
                    entity.addPart("email", new StringBody(email));


                    httppost.setEntity(entity);
                    httpclient.execute(httppost);

                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        trackThread.start();
    }


}

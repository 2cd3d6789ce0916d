/*
 * Keeps a cache of the parental lock dialog strings that all callers share, filled on first use
 * from a private app file named "StringsFile", with a built-in English default for each key.
 * parseStrings takes a server JSON reply, pulls out data.strings and overwrites that file, and
 * loadStringsFile reads it back as a JSONObject. The cache is rebuilt only while it is null or
 * empty, and nothing shown clears it, so a file saved after the first getLangString call is not
 * seen by later lookups.
 */
package com.dorlebex.sdk.api.general.assets_handling;

import android.content.Context;

import com.dorlebex.sdk.api.general.utils.SDKLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONObject;

public class StringAssetsUtils {

    private static final String TAG = StringAssetsUtils.class.getSimpleName();

    /**
     * Each key is both the JSON field name in the strings file and the cache key.
     */
    public final static String PLD_TITLE_ACTIVATE = "parentalLockDialogTitleActivate";
    public final static String PLD_TITLE_DEACTIVATE = "parentalLockDialogTitleDeActivate";
    public final static String PLD_TITLE_LOCK_ACTIVATION_NEW = "parentalLockDialogMessageParentalLockActivationNew";
    public final static String PLD_TITLE_LOCK_DEACTIVATION_NEW = "parentalLockDialogMessageParentalLockDeactivationNew";
    public final static String PLD_TITLE_FOR_GOOGLE_PLAY = "parentalLockDialogTitleForGooglePlay";
    public final static String PLD_TITLE_GOOGLE_PLAY_GATE_NEW = "parentalLockDialogMessageGooglePlayGateNew";
    public final static String PLD_TITLE_WRONG_SELECTION = "parentalLockDialogWrongSelection";
    public final static String PLD_TITLE_WRONG_SELECTION_TRY_AGAIN = "parentalLockDialogWrongSelectionTryAgain";
    public final static String PLD_TITLE_LOCK_ACTIVATED = "parentalLockDialogLockActivatedTitle";
    public final static String PLD_TITLE_LOCK_DEACTIVATED = "parentalLockDialogLockDeactivatedTitle";

    /**
     * Null until the first getLangString call, then holds exactly ten entries, one per constant
     * above.
     */
    private static HashMap<String, String> mLang = null;

    /**
     * Returns the localized string stored under the given key
     * @param context - Application context
     * @param stringName - the key of the string
     * @return - the string, or an empty string if the key is unknown
     */
    public static String getLangString(Context context, String stringName) {
        // initStrings leaves mLang non-null, so the lookup cannot fail; an unknown key such as
        // "foo" gives "" rather than null.
        initStrings(context);
        return mLang.containsKey(stringName) ? mLang.get(stringName) : "";
    }

    /**
     * Loads the strings from the saved file, falling back to default values
     * @param context - Application context
     */
    private static void initStrings(Context context) {
        // After one fill the map holds ten entries, so this branch runs only once in practice.
        if (mLang == null || mLang.isEmpty()) {
            mLang = new HashMap<>();
            JSONObject jsonObject = loadStringsFile(context);

            // A missing or unreadable file makes loadStringsFile return null; an empty object then
            // makes every optString below fall back to its default.
            if (jsonObject == null) {
                jsonObject = new JSONObject();
            }

            // optString returns the file's value for the key, else the default: a file of
            // {"parentalLockDialogWrongSelection":"Oops"} gives "Oops" for that key and defaults
            // for the other nine.
            mLang.put(PLD_TITLE_ACTIVATE, jsonObject.optString(PLD_TITLE_ACTIVATE, "Activate\nParental Lock?"));
            mLang.put(PLD_TITLE_DEACTIVATE, jsonObject.optString(PLD_TITLE_DEACTIVATE, "Deactivate\nParental Lock?"));
            mLang.put(PLD_TITLE_FOR_GOOGLE_PLAY, jsonObject.optString(PLD_TITLE_FOR_GOOGLE_PLAY, "Parental Lock"));
            mLang.put(PLD_TITLE_WRONG_SELECTION, jsonObject.optString(PLD_TITLE_WRONG_SELECTION, "Wrong selection..."));
            mLang.put(PLD_TITLE_WRONG_SELECTION_TRY_AGAIN, jsonObject.optString(PLD_TITLE_WRONG_SELECTION_TRY_AGAIN, "TRY AGAIN"));
            mLang.put(PLD_TITLE_LOCK_ACTIVATED, jsonObject.optString(PLD_TITLE_LOCK_ACTIVATED, "LOCK ACTIVATED"));
            mLang.put(PLD_TITLE_LOCK_DEACTIVATED, jsonObject.optString(PLD_TITLE_LOCK_DEACTIVATED, "LOCK DEACTIVATED"));
            mLang.put(PLD_TITLE_LOCK_ACTIVATION_NEW, jsonObject.optString(PLD_TITLE_LOCK_ACTIVATION_NEW, "To block external links solve the equation"));
            mLang.put(PLD_TITLE_LOCK_DEACTIVATION_NEW, jsonObject.optString(PLD_TITLE_LOCK_DEACTIVATION_NEW, "To enable external links solve the equation"));
            mLang.put(PLD_TITLE_GOOGLE_PLAY_GATE_NEW, jsonObject.optString(PLD_TITLE_GOOGLE_PLAY_GATE_NEW, "Solve the equation to access content"));
        }
    }

    /**
     * Parse strings from JSON object and save them to the strings file
     * @param context - App context
     * @param data - JSON data string
     * @return - always false
     */
    public static boolean parseStrings(Context context, String data) {
        // Nothing below sets this, so the method returns false whether or not the file was saved.
        boolean parseStatus = false;
        if (data != null) {
            try
            {
                JSONObject dataObj = new JSONObject(data);
                // The reply must look like {"data":{"strings":{...}}}; if either level is missing,
                // nothing is saved and no error is logged.
                JSONObject dataDataObj = dataObj.optJSONObject("data");
                if (dataDataObj != null) {
                    JSONObject stringsObj = dataDataObj.optJSONObject("strings");
                    if (stringsObj != null) {
                        // The whole object is stored, but initStrings reads only the ten known
                        // keys from it.
                        saveStringsFile(context, stringsObj);
                    }
                }
            } catch (Exception e) {
                SDKLogger.printErrorLog(TAG, "Error when trying to parse strings: " + e.getMessage());
            }
        }
        return parseStatus;
    }

    /**
     * Load string object from JSON file
     * @param context - App context
     * @return - string JSON representation
     */
    public static JSONObject loadStringsFile(Context context) {
        JSONObject strings = null;
        StringBuilder fileBuilder = new StringBuilder();
        String line;
        try {
            // Throws when the file does not exist yet; the catch below then logs it and the method
            // returns null.
            FileInputStream fis = context.openFileInput("StringsFile");
            InputStreamReader inputStreamReader = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            line = bufferedReader.readLine();
            while (line != null) {
                // readLine drops line breaks, so lines are joined with no separator; JSON written
                // by saveStringsFile is one line, so nothing is lost.
                fileBuilder.append(line);
                line = bufferedReader.readLine();
            }
            // Closing the reader also closes the underlying stream.
            inputStreamReader.close();
            strings = new JSONObject(fileBuilder.toString());
        } catch (Exception e) {
            SDKLogger.printErrorLog(TAG, "Error when trying to load strings file: " + e.getMessage());
        }
        return strings;
    }

    /**
     * Create new string file
     * @param context - Application context
     * @param data - String Json data
     */
    private static void saveStringsFile(Context context, JSONObject data) {
        try {

            // Remove the previous strings file
            File file = new File(context.getFilesDir(), "StringsFile");
            // The old file is removed first, so the new strings are written to a fresh file.
            if (file.exists()) {
                file.delete();
            }

            try (FileOutputStream outputStream = context.openFileOutput("StringsFile", Context.MODE_PRIVATE)) {
                // getBytes uses the platform default charset, the same one the reader in
                // loadStringsFile decodes with.
                outputStream.write(data.toString().getBytes());
            }
        } catch (Exception e) {
            SDKLogger.printErrorLog(TAG, "Error when trying to create strings file: " + e.getMessage());
        }
    }
}

/*
 * Asks the server to start password recovery for an email address, sending a fresh random hex
 * token with the request. The plain-text reply is mapped to an OnPasswordRecovered callback. The
 * static hex helper serves both token generation and the SHA-1 helper.
 */
package com.evlato.eagletracker.asyncktask;

import android.os.AsyncTask;
import android.util.Log;

import com.evlato.eagletracker.callbacks.OnPasswordRecovered;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class RecoverPasswordTask extends AsyncTask<String, Void, String> {

    private static final String TAG = "RecoverPasswordTask";
    private static final SecureRandom RANDOM = new SecureRandom();
    private OnPasswordRecovered onPasswordRecovered;

    public RecoverPasswordTask(OnPasswordRecovered onPasswordRecovered) {
        this.onPasswordRecovered = onPasswordRecovered;
    }

    /**
     * Each byte becomes two lowercase hex digits, negative bytes included, e.g. {0x0a, (byte)
     * 0xff} gives "0aff". The builder is sized for exactly two characters per byte.
     */
    public static String byteArrayToHex(byte[] a) {
        StringBuilder builder = new StringBuilder(a.length * 2);
        for (byte b : a)
            builder.append(String.format("%02x", b));
        return builder.toString();
    }

    /**
     * Returns the SHA-1 digest of the UTF-8 bytes as 40 hex characters, or null if the platform
     * has no SHA-1.
     */
    String sha1Hash(String txt) {
        MessageDigest md = null;
        String hash = null;
        try {
            md = MessageDigest.getInstance("SHA-1");
            byte[] txtBytes = txt.getBytes(StandardCharsets.UTF_8);
            md.update(txtBytes, 0, txtBytes.length);
            byte[] sha1hash = md.digest();
            hash = byteArrayToHex(sha1hash);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hash;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            // 20 random bytes give a 40-character hex token.
            byte[] tokenBytes = new byte[20];
            RANDOM.nextBytes(tokenBytes);
            String token = byteArrayToHex(tokenBytes);
            Document reply = Jsoup.connect("https://tracker-portal.example/func/fn_connect.php")
                    .data("cmd", "recover_url")
                    .data("email", strings[0])
                    .data("token", token)
                    .ignoreContentType(true)
                    .post();
            // The reply text is the task's result; null tells onPostExecute that an I/O failure
            // occurred.
            return reply.text();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (s != null) {
            Log.i(TAG, "onPostExecute: not null" + s);
            // Only exact matches count; any other non-null reply is logged and triggers no
            // callback.
            if (s.equals("ERROR_EMAIL_NOT_FOUND")) {
                Log.i(TAG, "onPostExecute: not found");
                onPasswordRecovered.onEmailNotRegistered();
            }else if (s.equals("OK")){
                Log.i(TAG, "onPostExecute: success");
                onPasswordRecovered.onRecoverySuccessful();
            }
        } else {
            Log.i(TAG, "onPostExecute: null");
            onPasswordRecovered.onDocumentNull();
        }
    }
}

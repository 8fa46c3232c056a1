/*
 * Stand-in for the e-form viewer app's content provider (content://kr.co.welnonor.clipeform.data),
 * which can't be had here. It answers every ProviderAction the toolkit sends, per session key:
 * the FOS uploaded in slices (decrypted as the toolkit encrypted it), the result data and its data
 * list, pen-drawing and viewer-action data, and the toolkit's OK/Cancel and exit requests.
 */
package kr.co.welnonor.eform;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kr.co.welnonor.eform.information.ResultData;

public class ViewerProvider extends ContentProvider {
    public static final String AUTHORITY = "kr.co.welnonor.clipeform.data";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /** What one toolkit session has handed over and what the viewer gives back. */
    public static class Session {
        final StringBuilder fosSlices = new StringBuilder();
        public String fos;
        ResultData resultData;
        final ArrayList<String> dataList = new ArrayList<>();
        /** The toolkit's last SEND_EFORM: "OK" or "Cancel", and its message. */
        public String processType;
        public String message;
    }

    public static final Map<String, Session> SESSIONS = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        String key = extras.getString("sessionKey");
        Session session = SESSIONS.get(key);
        Bundle out = new Bundle();
        switch (arg) {
            case "CREATE_SESSION":
                SESSIONS.put(key, new Session());
                break;
            case "FOS_UPLOAD_START":
                session.fosSlices.setLength(0);
                break;
            case "FOS_UPLOAD":
                session.fosSlices.append(extras.getString("fos"));
                break;
            case "FOS_UPLOAD_END":
                session.fos = decode(key, session.fosSlices.toString());
                break;
            case "GET_RESULT_DATA":
                out.putSerializable("resultData", session.resultData);
                break;
            case "GET_DATA_LIST_COUNT":
                out.putInt("dataListCount", session.dataList.size());
                break;
            case "GET_DATA_LIST_DATA":
                out.putString("data", session.dataList.get(extras.getInt("dataListIndex")));
                break;
            case "CLEAR_DATA_LIST":
                session.dataList.clear();
                break;
            case "SEND_EFORM":
                session.processType = extras.getString("processType");
                session.message = extras.getString("message");
                ViewerActivity viewer = ViewerActivity.current;
                if (viewer != null) {
                    viewer.runOnUiThread(() -> viewer.onProcess(session.processType, session.message));
                }
                break;
            case "FORCE_EXIT":
                if (ViewerActivity.current != null) ViewerActivity.current.finish();
                break;
            case "REMOVE_SESSION":
                SESSIONS.remove(key);
                break;
            case "REMOVE_ALL_SESSION":
                SESSIONS.clear();
                break;
            default:
                throw new IllegalArgumentException("unknown action " + arg);
        }
        return out;
    }

    /** Hands a result to the toolkit: keeps it with its data list and notifies the session URI. */
    public void publish(String key, ResultData resultData, String dataXml) {
        synchronized (this) {
            Session session = SESSIONS.get(key);
            session.resultData = resultData;
            session.dataList.clear();
            for (int i = 0; i < dataXml.length(); i += 1000) {
                session.dataList.add(dataXml.substring(i, Math.min(dataXml.length(), i + 1000)));
            }
            session.processType = null;
        }
        getContext().getContentResolver().notifyChange(Uri.withAppendedPath(CONTENT_URI, key), null);
    }

    /** Reverses the toolkit's encoding: "CPPUBLIC_" + Base64 of AES/CBC (key = session key, IV = 0). */
    public static String decode(String key, String data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"), new IvParameterSpec(new byte[16]));
            return new String(cipher.doFinal(Base64.decode(data.substring("CPPUBLIC_".length()), Base64.DEFAULT)), "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException("undecodable data from the toolkit", e);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

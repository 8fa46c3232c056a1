/*
 * Uploads one file to a URL as a multipart/form-data POST in the background and reports success as
 * a Boolean. doInBackground opens the connection and sets dataStream. It then calls writeFileField
 * to write the single "up_path" part, writes the closing boundary and reads the status code.
 * writeFileField relies on dataStream already being open, so it can only run inside that sequence.
 * The result is true only for HTTP 200. A missing file, any other status or any exception gives
 * false.
 */
package consent.dcmc.co.kr.httpTask;

import android.os.AsyncTask;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class HttpImageUpload extends AsyncTask<Void, Void, Boolean>
{
    private String CRLF = "\r\n";
    private String twoHyphens = "--";
    private String boundary = "";
    private String url = "";
    private File uploadFile = null;
    private String fileName = "";

    /**
     * Shared between doInBackground and writeFileField; it is open only while doInBackground runs
     * and is reset to null in its finally block.
     */
    private DataOutputStream dataStream = null;

    public HttpImageUpload(String url, File uploadFile, String fileName)
    {
        this.url = url;
        this.uploadFile = uploadFile;

        this.fileName = fileName;
        // The boundary is fixed per instance from the current time in hex, and the same string is
        // used in the Content-Type header and in every delimiter.
        boundary = "**" + Long.toHexString(System.currentTimeMillis());
    }

    @Override
    protected Boolean doInBackground(Void... voids)
    {
        // A missing file returns false before any connection is opened.
        if(!uploadFile.exists()) return false;

        boolean flag[] = {false};
        FileInputStream fileInput = null;
        try
        {
            fileInput = new FileInputStream(uploadFile);

            URL connectUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection)connectUrl.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            // The boundary here must match the one written around the part in the body, or the
            // server cannot split the parts.
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            conn.connect();

            dataStream = new DataOutputStream(conn.getOutputStream());
            // An unknown extension goes out as application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(fileName);
            if (type == null) type = "application/octet-stream";
            writeFileField("up_path", fileName, type, fileInput);
            // The closing delimiter "--" + boundary + "--" follows the part's trailing CRLF and
            // ends the multipart body.
            dataStream.writeBytes(twoHyphens + boundary + twoHyphens + CRLF);
            fileInput.close();
            dataStream.flush();

            // Only 200 counts as success; for example, 201 or 204 still returns false.
            int succCode = conn.getResponseCode();
            if(succCode == 200)
            {
                flag[0] = true;
            }
        }
        catch (Exception ex)
        {
            // This also catches the RuntimeException rethrown by writeFileField, so a failed body
            // write leaves the result false.
            Log.i("Exception info: ", ex.toString());
            ex.printStackTrace();
        }
        finally
        {
            if (fileInput != null)
            {
                try
                {
                    fileInput.close();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
            }
            if (dataStream != null)
            {
                try
                {
                    dataStream.close();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
            }
            // Clears the shared stream so a later call does not see the closed one.
            dataStream = null;
        }

        return flag[0];
    }

    /**
     * Writes one part header and the file body; an error is thrown on, so a partial body is never
     * followed by the closing boundary.
     */
    private void writeFileField(String fieldName, String fieldValue, String type, FileInputStream fis)
    {
        try
        {
            Log.e("writeFileField","fieldName : "+fieldName);
            Log.e("writeFileField","fieldValue : "+fieldValue);
            Log.e("writeFileField","type : "+type);
            dataStream.writeBytes(twoHyphens + boundary + CRLF);
            dataStream.writeBytes("Content-Disposition: form-data; name=\"" + fieldName + "\";filename=\"" + fieldValue + "\"" + CRLF);
            dataStream.writeBytes("Content-Type: " + type + CRLF);
            dataStream.writeBytes(CRLF);

            // Each chunk is at most 1024 bytes and at most what the stream reports as available. A
            // 2500-byte file reads as 1024, 1024 and then 452 bytes. When available() reaches 0,
            // the read length is 0, read returns 0 and the loop stops.
            int bytesAvailable = Math.min(fis.available(), 1024);
            byte[] buffer = new byte[bytesAvailable];

            int bytesRead = fis.read(buffer, 0, bytesAvailable);
            while (bytesRead > 0)
            {
                dataStream.write(buffer, 0, bytesRead);
                bytesAvailable = Math.min(fis.available(), 1024);
                bytesRead = fis.read(buffer, 0, bytesAvailable);
            }
            // The CRLF after the body must come before the next boundary line.
            dataStream.writeBytes(CRLF);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }
}

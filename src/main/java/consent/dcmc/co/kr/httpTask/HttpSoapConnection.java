/*
 * Builds a SOAP 1.2 request in the background from a method name and a string map under
 * ConfigConstants.NAME_SPACE. It posts the request to the soapAction URL and returns the response
 * as a SoapObject. The empty onPreExecute and onPostExecute mean callers must get the result with
 * get(). An IOException or XmlPullParserException yields null.
 */
package consent.dcmc.co.kr.httpTask;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import consent.dcmc.co.kr.util.ConfigConstants;

public class HttpSoapConnection extends AsyncTask<Void, Void, SoapObject>
{
    final private static String TAG ="HttpSoapConnection";
    private String soapAction = "";
    private String callMethod = "";
    private HashMap<String, String> mData;


    public HttpSoapConnection(String soapAction, String callMethod, HashMap<String, String> mData)
    {
        this.soapAction = soapAction;
        this.callMethod = callMethod;
        this.mData = mData;
    }

    @Override
    protected void onPreExecute()
    {

    }

    @Override
    protected SoapObject doInBackground(Void... params)
    {
        // The request is built outside the try, so an exception from building it escapes
        // doInBackground instead of returning null.
        SoapObject rqt = soapRequestParam(callMethod, mData);
        try
        {
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
            envelope.bodyOut = rqt;
            envelope.setOutputSoapObject(rqt);
            // dotNet switches ksoap2 to .NET-style encoding, and implicitTypes false keeps type
            // attributes in the request.
            envelope.dotNet = true;
            envelope.implicitTypes = false;

            // The same value is the endpoint URL and the action prefix; the timeout is CONNECT_TIMEOUT.
            HttpTransportSE transportSE = new HttpTransportSE(soapAction, ConfigConstants.CONNECT_TIMEOUT);
            // The action is soapAction with callMethod appended, so with a method "GetList" it
            // ends in "GetList".
            transportSE.call(soapAction + callMethod, envelope);

            SoapObject result = null;
            if (envelope.getResponse() instanceof SoapObject)
            {
                result = (SoapObject) envelope.getResponse();
            }
            else
            {
                // 해당 메소드는 결과값이 단일할 때 SoapPrimitive 로 넘어 옴.
                result = new SoapObject();
                // The primitive is stored under the method's name, so callers read it with
                // getProperty(callMethod).
                result.addProperty(callMethod, envelope.getResponse());
            }
            if (result != null)
            {
                return result;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }
        // Reached only after an IOException or XmlPullParserException.
        return null;
    }

    @Override
    protected void onPostExecute(SoapObject rootNode)
    {

    }


    private SoapObject soapRequestParam(String callMethod, HashMap<String, String> params)
    {
        // Each map entry becomes a string property in HashMap iteration order, which is not the
        // order the entries were inserted.
        SoapObject request = new SoapObject(ConfigConstants.NAME_SPACE, callMethod);

        Set<String> key = params.keySet();
        Iterator<String> iterator = key.iterator();
        while(iterator.hasNext())
        {
            String keyName = iterator.next();
            String value   = params.get(keyName);
            request.addProperty(keyName, value);
        }
        return request;
    }

}

/*
 * Runs a SOAP call on the calling thread by starting an HttpSoapConnection and blocking on get()
 * until it finishes, then hands the node to callBack.result. The result is null when the call
 * failed inside the task. On ExecutionException or InterruptedException, no callback method is
 * called.
 */
package consent.dcmc.co.kr.httpTask;

import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.ksoap2.serialization.SoapObject;

public class HttpRunnable implements Runnable
{
    final private static String TAG ="HttpRunnable";

    private String soapAction = "";
    private String callMethod = "";
    private HashMap<String, String> mData;
    private CallBack callBack;

    public HttpRunnable(String soapAction, String callMethod, HashMap<String, String> mData , CallBack callBack)
    {
        this.soapAction = soapAction;
        this.callMethod = callMethod;
        this.mData = mData;
        this.callBack = callBack;
    }

    @Override
    public void run()
    {
        try
        {
            // get() blocks until doInBackground completes, so run() belongs on a worker thread
            // rather than the main thread.
            SoapObject rootNode  = new HttpSoapConnection( soapAction , callMethod, mData).execute().get();
            callBack.result(rootNode);
        }
        catch (ExecutionException e)
        {
        }
        catch (InterruptedException e)
        {
        }
    }
}

/*
 * Contract for delivering a SOAP result node, an error or a stop.
 */
package consent.dcmc.co.kr.httpTask;

import org.ksoap2.serialization.SoapObject;

public interface CallBack
{
    public void result(SoapObject node);
    public void error();
    public void stop();
}

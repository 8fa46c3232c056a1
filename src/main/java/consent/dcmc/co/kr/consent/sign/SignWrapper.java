/*
 * Keeps, per user id, a certificate and its verified password in memory for signing. certificate()
 * fetches the user's key and certificate from a key server, finds that certificate among the
 * device's certificates by its DN, checks the password and stores the pair; signData signs with
 * the stored pair, and deleteAll removes each stored certificate from local storage and empties
 * the map. signData returns null until certificate() has succeeded for that user.
 */
package consent.dcmc.co.kr.consent.sign;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.ralviFen.KmiApi;
import com.selvetra.ks.KSCertificate;
import com.selvetra.ks.KSCertificateLoader;
import com.selvetra.ks.KSCertificateManager;
import com.selvetra.ks.KSException;
import com.selvetra.ks.KSSign;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import consent.dcmc.co.kr.util.ConfigConstants;

public class SignWrapper {
    private static final String TAG = "SignWrapper";

    private static SignWrapper instance;
    private KmiApi kmiApi = new KmiApi();
    private Map<String, CertificateInfo> certificateMap = new HashMap<>();

    public static SignWrapper getInstance() {
        // The single instance is created lazily on the first call, with no synchronization.
        if (instance == null)
            instance = new SignWrapper();
        return instance;
    }

    public void deleteAll() {
        String dn;
        for (String key : certificateMap.keySet()) {
            // Entries holding null are skipped; the map is cleared afterwards regardless.
            if (certificateMap.get(key) != null) {
                dn = certificateMap.get(key).getCertificate().getSubjectDn();
                kmiApi.LocalDelKeyAndCert(dn);
            }
        }
        certificateMap.clear();
    }

    public boolean isCertificate(String userId) {
        return certificateMap.containsKey(userId);
    }

    public String signData(String userId, String data) {
        CertificateInfo info = certificateMap.get(userId);

        if (info != null) {
            try {
                // Carets are removed before signing, so "a^b" is signed as "ab".
                String str = data.replaceAll("\\^", "");
                byte[] result = KSSign.koscomSign(info.getCertificate(), str, info.getPassword());

                // Flag 0 is Base64.DEFAULT, whose output wraps lines and ends with a newline.
                return new String(Base64.encode(result, 0));
            } catch (KSException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public boolean certificate(Context context, String userId, String certPassword) {
        // Null means the server connection failed or the server returned no DN.
        String certDN = downloadCertificate(userId);
        Log.e(TAG, "certDN -- > " + certDN);
        if (certDN != null) {
            try {
                Vector<KSCertificate> certificationList = KSCertificateLoader.getUserCertificateList(context);
                    // The index is applied to the list loaded just above; a negative index means
                    // no certificate with that DN was found.
                    int certIndex = KSCertificateLoader.getUserCertificate(certDN, context);

                    if (certIndex >= 0) {
                        KSCertificate certificate = certificationList.get(certIndex);
                        String mCertPwd = certPassword;

                        if (KSCertificateManager.checkPwd(certificate, mCertPwd)) {
                            CertificateInfo info = new CertificateInfo(certificate, mCertPwd);
                            // Stored only after the password check passes; replaces any earlier
                            // entry for the same user.
                            certificateMap.put(userId, info);
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } catch (KSException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
        } else {
            return false;
        }

        return false;
    }

    private String downloadCertificate(String userId) {
        String mHost = ConfigConstants.CERTIFICATE_IP;
        int mPort = ConfigConstants.CERTIFICATE_PORT;
        boolean ret = kmiApi.kmsConnect(mHost, mPort);
        String identifyNum = null;

        if (ret) {
            identifyNum = kmiApi.GetKeyAndCert(userId);
        }

        // Disconnects even when the connect call failed.
        kmiApi.kmsDisconnect();
        return identifyNum;
    }
}

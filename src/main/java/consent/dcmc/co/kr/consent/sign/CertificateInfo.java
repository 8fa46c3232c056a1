/*
 * Pairs a loaded certificate with the password SignWrapper verified for it, so signData can sign
 * later without asking again.
 */
package consent.dcmc.co.kr.consent.sign;

import com.selvetra.ks.KSCertificate;

public class CertificateInfo {
    private KSCertificate certificate;
    private String password;

    public CertificateInfo(KSCertificate certificate, String password) {
        this.certificate = certificate;
        this.password = password;
    }

    public KSCertificate getCertificate() {
        return certificate;
    }

    public String getPassword() {
        return password;
    }
}

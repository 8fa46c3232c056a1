/*
 * Keeps one process-wide phone number in a static field, set from the device line number or a
 * caller's string and read by getPhoneNumber.
 */
package com.selvetra.ks;

import android.content.Context;
import android.telephony.TelephonyManager;

class KSPhoneInfo {
    private static String phoneNumber;

    /**
     * 전화번호를 얻어옵니다.
     *
     * @param context ApplicationContext
     */
    public static void setPhoneInfo(Context context) throws KSException {
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        KSPhoneInfo.phoneNumber = telMgr.getLine1Number();

        if (phoneNumber == null || phoneNumber.equals(""))
            throw new KSException(KSException.FAIL_HSA_PUT_PHONENUM);

        // Turns the +82 prefix into 0, so +821012345678 becomes 01012345678; replace swaps every
        // occurrence, not just the leading one.
        if (phoneNumber.startsWith("+82")) {
            KSPhoneInfo.phoneNumber = phoneNumber.replace("+82", "0");
        }
    }

    public static void setPhoneInfo(String phoneNumber) {
        KSPhoneInfo.phoneNumber = phoneNumber;
    }

    public static String getPhoneNumber() {
        return phoneNumber;
    }

    public static byte getProtocolHeader() {
        return 75;
    }
}

/*
 * Stand-in for the secure-keypad vendor's ProtectedData (not served here): holds a secret masked
 * with a random pad, hands it out on getData() and wipes it on clear().
 */
package com.signkorea.securedata;

import com.selvetra.ks.KSException;

import java.security.SecureRandom;
import java.util.Arrays;

public class ProtectedData {
    private byte[] masked;
    private byte[] pad;
    private int check;

    public ProtectedData(byte[] data) {
        pad = new byte[data.length];
        new SecureRandom().nextBytes(pad);
        masked = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            masked[i] = (byte) (data[i] ^ pad[i]);
        }
        check = Arrays.hashCode(data);
    }

    public byte[] getData() throws KSException {
        if (masked == null || masked.length == 0) {
            throw new KSException(KSException.EMPTY_PROTECTED_DATA);
        }
        byte[] data = new byte[masked.length];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (masked[i] ^ pad[i]);
        }
        if (Arrays.hashCode(data) != check) {
            throw new KSException(KSException.FAILED_TO_DECRYPT_PROTECTED_DATA);
        }
        return data;
    }

    public void clear() {
        if (masked != null) {
            Arrays.fill(masked, (byte) 0);
            Arrays.fill(pad, (byte) 0);
        }
        masked = null;
        pad = null;
    }
}

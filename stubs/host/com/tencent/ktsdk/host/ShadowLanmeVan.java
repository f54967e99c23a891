package com.tencent.ktsdk.host;

import com.LanmeVan.LanmeVan;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.security.SecureRandom;

/**
 * Stands in for the natives of the ticket tool library (libtv-ticket-tool) that LanmeVan declares:
 * a secure random string, the client tickets, and opening the server's ticket into the skey
 * (format in TicketCodec).
 */
@Implements(LanmeVan.class)
public class ShadowLanmeVan {
    private static final SecureRandom RANDOM = new SecureRandom();

    @Implementation
    protected static String getSecureRandString() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        return TicketCodec.hex(b);
    }

    @Implementation
    protected static String getGuidBigTicket(String guid, String token, String strRandom, int sysTime) {
        return TicketCodec.clientTicket(guid, token, strRandom, sysTime);
    }

    @Implementation
    protected static String getBigTicket(long vuid, String vtoken, String strRandom, int sysTime) {
        return TicketCodec.clientTicket(String.valueOf(vuid), vtoken, strRandom, sysTime);
    }

    @Implementation
    protected static String decGuidSkey(String strServerTicket, String strRandom, String guid) {
        return TicketCodec.openServerTicket(strServerTicket, strRandom, guid);
    }

    @Implementation
    protected static String decServerTicket(String strServerTicket, String strRandom, long vuid) {
        return TicketCodec.openServerTicket(strServerTicket, strRandom, String.valueOf(vuid));
    }
}

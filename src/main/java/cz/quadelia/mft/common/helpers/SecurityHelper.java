package cz.quadelia.mft.common.helpers;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs position datagrams: the server recomputes the bytes with the device's key.
 */
public class SecurityHelper {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * HMAC-SHA256 (32 bytes) of "idOrg|idDevice|gpsTime" keyed with the device key. An empty key
	 * is refused by SecretKeySpec (IllegalArgumentException).
	 */
	public static byte[] GetSecurityBytes(String idOrg, int idDevice, Long gpsTime, String deviceKey) throws GeneralSecurityException {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(deviceKey.getBytes(UTF8), "HmacSHA256"));
		return mac.doFinal((idOrg + "|" + idDevice + "|" + gpsTime).getBytes(UTF8));
	}

}

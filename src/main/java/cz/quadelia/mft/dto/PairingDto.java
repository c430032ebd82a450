/*
 * Immutable record of a device pairing: the organization and device ids, a UUID security key, the
 * acceptance key, the accepted and paired flags, and the device's name and phone number.
 */
package cz.quadelia.mft.dto;

import java.util.UUID;

public class PairingDto {
    
    public PairingDto(final String idOrg, final Long idDev, final UUID securityKey,
        final String acceptanceKey, final Boolean accepted, final Boolean paired, final String deviceName,
        final Long phoneNumber) {
        this.idOrg = idOrg;
        this.idDev = idDev;
        this.securityKey = securityKey;
        this.acceptanceKey = acceptanceKey;
        this.accepted = accepted;
        this.paired = paired;
        this.deviceName = deviceName;
        this.phoneNumber = phoneNumber;
    }
	
	public final String idOrg;
	
	public final Long idDev;
	
	public final UUID securityKey;
	
	public final String acceptanceKey;
	
	public final Boolean accepted;

	public final Boolean paired;
	
	public final String deviceName;
	
	public final Long phoneNumber;
    
    @Override
    public String toString() {
    	// Prints the organization id, the device id and the security key.
    	return "idOrg: " + idOrg + "idDev: " + idDev + ", key: " + securityKey;
    }

}

/*
 * Immutable holder for an organization's identity, address, acceptance key, devices and states,
 * which Gson maps from JSON using the serialized name on each field. The constructor stores each
 * argument as given.
 */
package cz.quadelia.mft.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OrganizationDto {
	
	@SerializedName("idOrg")
	public final String idOrg;
	
	@SerializedName("rn")
	public final String rn;
	
	@SerializedName("name")
    public final String name;
    
	@SerializedName("street")
    public final String street;
    
	@SerializedName("city")
    public final String city;
    
	@SerializedName("postalCode")
    public final String postalCode;
    
	@SerializedName("region")
    public final String region;
    
	@SerializedName("country")
    public final String country;
    
	@SerializedName("acceptanceKey")
    public final String acceptanceKey;
	
	@SerializedName("devices")
	public final ArrayList<DeviceDto> devices;
	
	@SerializedName("states")
	public final ArrayList<StateDto> states;
	
	/**
	 * The devices and states lists are kept by reference, not copied. Changes made to the passed
	 * lists therefore show through this object, even though the fields are final.
	 */
	public OrganizationDto(final String idOrg, final String rn, final String name, 
			final String street, final String city, final String postalCode, final String region, 
			final String country, final String acceptanceKey, final ArrayList<DeviceDto> devices, 
			final ArrayList<StateDto> states) {
		this.idOrg = idOrg;
		this.rn = rn;
		this.name = name;
		this.street = street;
		this.city = city;
		this.postalCode = postalCode;
		this.region = region;
		this.country = country;
		this.acceptanceKey = acceptanceKey;
		this.devices = devices;
		this.states = states;
	}
	
}

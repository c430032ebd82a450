package cz.quadelia.mft.dto;

import com.google.a.a.c;

import java.util.ArrayList;

/**
 * Organization record with its devices and states. All fields are final and set only through the
 * constructor.
 */
public class OrganizationDto {
	
	@c(a="idOrg")
	public final String idOrg;
	
	@c(a="rn")
	public final String rn;
	
	@c(a="name")
    public final String name;
    
	@c(a="street")
    public final String street;
    
	@c(a="city")
    public final String city;
    
	@c(a="postalCode")
    public final String postalCode;
    
	@c(a="region")
    public final String region;
    
	@c(a="country")
    public final String country;
    
	@c(a="acceptanceKey")
    public final String acceptanceKey;
	
	@c(a="devices")
	public final ArrayList<DeviceDto> devices;
	
	@c(a="states")
	public final ArrayList<StateDto> states;
	
	/**
	 * Nine String parameters come in a row, so swapping two of them still compiles. Keep the
	 * argument order in step with the parameter order.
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

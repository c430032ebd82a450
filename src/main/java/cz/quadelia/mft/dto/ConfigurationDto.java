/*
 * Holds one organization's configuration as Gson parses it from JSON, using the serialized names
 * below, and answers lookups over its lists. Every lookup walks its list in order and returns the
 * first entry whose key matches. It returns null when the list is null or empty, or when nothing
 * matches.
 */
package cz.quadelia.mft.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * All configuration data.
 */
public class ConfigurationDto {
	
	@SerializedName("organizationName")
	public final String organizationName;
	
	@SerializedName("organizationJsonConfig")
	public final OrganizationJsonConfig organizationJsonConfig;
	
	/**
	 * All available states
	 */
	@SerializedName("states")
	public final ArrayList<StateDto> states;
	
	@SerializedName("points")
	public final ArrayList<PointDto> points;
	
	/**
	 * Information about mobile device registred in the system
	 */
	@SerializedName("device")
	public final DeviceDto device;
	
	/**
	 * All available devices (including device mentioned above) for organization
	 */
	@SerializedName("organizationDevices")
	public final ArrayList<DeviceDto> organizationDevices;
	
	@SerializedName("vehicles")
	public final ArrayList<VehicleDto> vehicles;
	
	public ConfigurationDto(
			final String organizationName,
			final OrganizationJsonConfig organizationJsonConfig,
			final ArrayList<StateDto> states,
			final ArrayList<PointDto> points,
			final DeviceDto device,
			final ArrayList<DeviceDto> organizationDevices,
			final ArrayList<VehicleDto> vehicles) {
		this.organizationName = organizationName;
		this.organizationJsonConfig = organizationJsonConfig;
		this.states = states;
		this.points = points;
		this.device = device;
		this.organizationDevices = organizationDevices;
		this.vehicles = vehicles;
	}
	
	/**
	 * A null id returns null at once. Otherwise each device's idDev is compared with equals, so a
	 * Long 7 matches an idDev of 7 by value, not by reference.
	 */
	public DeviceDto getDeviceById(final Long id) {
		if(id == null || organizationDevices == null || organizationDevices.isEmpty()) {
			return null;
		}
		
		for(final DeviceDto dto : organizationDevices) {
			if(dto.idDev.equals(id)) {
				return dto;
			}
		}
		
		return null;
	}
	
	/**
	 * Matching is exact and case-sensitive on the color string. States with a null or empty color
	 * are skipped before the comparison.
	 */
	public StateDto getStateByColor(final String color) {
		if(color == null || states == null || states.isEmpty()) {
			return null;
		}
		
		for(final StateDto dto : states) {
			if(dto.color != null && !dto.color.isEmpty()) {
				if(color.equals(dto.color)) {
					return dto;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * A null id finds nothing here, because equals against null is false for every set idSta.
	 */
	public StateDto getStateById(final Long id) {
		if(states == null || states.isEmpty()) {
			return null;
		}
		
		for(final StateDto dto : states) {
			if(dto.idSta.equals(id)) {
				return dto;
			}
		}
		
		return null;
	}
	
	/**
	 * The int argument is boxed to Integer before equals, so type 3 matches a state whose type is
	 * Integer 3.
	 */
	public StateDto getStateByType(final int type) {
		if(states == null || states.isEmpty()) {
			return null;
		}
		
		for(final StateDto dto : states) {
			if(dto.type.equals(type)) {
				return dto;
			}
		}
		
		return null;
	}
	
	public VehicleDto getVehicleById(final Long id) {		
		if(vehicles == null || vehicles.isEmpty()) {
			return null;
		}
		
		for(final VehicleDto dto : vehicles) {
			if(dto.idVeh.equals(id)) {
				return dto;
			}
		}
		return null;
	}
	
}

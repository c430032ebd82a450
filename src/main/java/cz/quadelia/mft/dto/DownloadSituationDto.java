package cz.quadelia.mft.dto;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * The constructor sets only the identifiers and GPS values. city, cityPart, stateName, stateColor
 * and deviceName are filled in separately, and addressException starts false.
 */
public class DownloadSituationDto {
	
	public String city;
	
	public String cityPart;
	
	/**
	 * Name of status
	 */
	public String stateName;
	
	/**
	 * Color of the status
	 */
	public Integer stateColor;
	
	public String deviceName;
	
	public boolean addressException = false;
    
    /**
     * idSta is the third parameter but is assigned last. Callers must match the parameter order,
     * not the order of the assignments.
     */
    public DownloadSituationDto(final String idOrg, final Long idDev, final Long idSta,
        final Long idVehicle, final Boolean positionFix, final Float positionAccuracy,
        final Date gpsTime, final Double lat, final Double lon, final Double alt,
        final Short speed, final Short bearing) {
    	this.idOrg = idOrg;
        this.idDev = idDev;
        this.idVehicle = idVehicle;
        this.positionFix = positionFix;
        this.positionAccuracy = positionAccuracy;
        this.gpsTime = gpsTime;
        this.lat = lat;
        this.lon = lon;
        this.alt = alt;
        this.speed = speed;
        this.bearing = bearing;
        this.idSta = idSta;
    }
    
    /**
     * ID organization (client) that has this device
     */
    @SerializedName("idOrg")
    public final String idOrg;
    
    /**
     * Device ID
     */
    public final Long idDev;
    
    /**
     * Vehicle ID
     */
    public final Long idVehicle;
    
    /**
     * States of GPS
     */
    public final Boolean positionFix;
    
    public final Float positionAccuracy;
    
    /**
     * UTC time of position as reported by the GPS
     */
    public final Date gpsTime;
    
    public final Double lat;
    
    public final Double lon;
    
    /**
     * Altitude in meters
     */
    public final Double alt;
    
    /**
     * Speed in kph
     */
    public final Short speed;
    
    public final Short bearing;
    
    public final Long idSta;
    
    /**
     * Shows only the organization and device ids.
     */
    @Override
    public String toString() {
    	return "Organization: " + idOrg + ", device: " + idDev;
    }
}

/*
 * Captures one position report for a device: ids for the organization, device, vehicle and status,
 * plus GPS time, fix, accuracy, coordinates, altitude, speed and bearing. An instance is either
 * filled from an Android Location, with the ids set afterwards through setters, or rebuilt from a
 * Parcel written by writeToParcel. The Parcel constructor and writeToParcel share a fixed field
 * order that both sides must keep.
 */
package cz.quadelia.mft.dto;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;

/**
 * DTO that contains elements of a current situation for transport
 */
public class SituationDto implements Parcelable {
	
	/**
	 * One-byte tags, one for each reported field, numbered from 0x01 for idOrg to 0x0C for
	 * idStatus.
	 */
	public static final byte tagIdOrg = 0x01;
	
	public static final byte tagIdDevice = 0x02;
	
	public static final byte tagIdVehicle = 0x03;
	
	public static final byte tagGpsTime = 0x04;
	
	public static final byte tagGpsFix = 0x05;
	
	public static final byte tagAccuracy = 0x06;
	
	public static final byte taglat = 0x07;
	
	public static final byte taglon = 0x08;
	
	public static final byte tagAlt = 0x09;
	
	public static final byte tagSpeed = 0x0A;
	
	public static final byte tagBearing = 0x0B;
	
	public static final byte tagIdStatus = 0x0C;
	
	public static final Parcelable.Creator<SituationDto> CREATOR = new Creator<SituationDto>() {
		@Override
		public SituationDto createFromParcel(final Parcel source) {
			return new SituationDto(source);
		}

		@Override
		public SituationDto[] newArray(final int size) {
			return new SituationDto[size];
		}		
	};
	
	/**
	 * Local id. It has no value until setId is called, and it crosses a Parcel as 0 when unset.
	 */
	private Long id;
	
	private String idOrg;
	
	private int idDevice;
	
	private int idVehicle;
	
	private int idStatus;
	
	/**
	 * States of GPS
	 */
	private Boolean gpsFix;
	
	private Float accuracy;
	
	/**
	 * UTC time of position as reported by the GPS
	 */
	private Long gpsTime;
	
	private Double lat;
	
	private Double lon;
	
	/**
	 * Altitude in meters
	 */
	private Double alt;
	
	/**
	 * Speed in kph
	 */
	private Short speed;	
	
	private Short bearing;
	
	public SituationDto() {
		
	}

	/**
	 * Constructor that sets devices data (base and optional) from a Location object
	 * 
	 * @param location
	 */
	public SituationDto(final Location location) {
		// Location time is milliseconds since the epoch in UTC.
		gpsTime = location.getTime();
		lat = location.getLatitude();
		lon = location.getLongitude();
		alt = location.getAltitude();
		// Location speed is in meters per second, and multiplying by 3.6 gives kph. For example,
		// 10 m/s becomes 36, which is rounded to the nearest whole number and narrowed to short.
		speed = (short) Math.round(location.getSpeed() * 3.6);
		bearing = (short) Math.round(location.getBearing());
		accuracy = location.getAccuracy();
		// Every situation built from a Location is marked as fixed. The id fields keep their
		// defaults until set: null for id and idOrg, and 0 for the int ids.
		gpsFix = true;
	}
	
	public SituationDto(final Parcel in) {
		id = in.readLong();
		idOrg = in.readString();
		idDevice = in.readInt();
		idVehicle = in.readInt();
		idStatus = in.readInt();
		// The fix flag travels as an int; 1 is read as true and any other value as false.
		gpsFix = in.readInt() == 1 ? true : false;
		accuracy = in.readFloat();
		gpsTime = in.readLong();
		lat = in.readDouble();
		lon = in.readDouble();
		alt = in.readDouble();
		// Speed and bearing are written as ints and narrowed back to short here.
		speed = (short) in.readInt();
		bearing = (short) in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public Float getAccuracy() {
		return accuracy;
	}
	
	public Double getAlt() {
		return alt;
	}
	
	public Short getBearing() {
		return bearing;
	}
	
	public Boolean getGpsFix() {
		return gpsFix;
	}
	
	public Long getGpsTime() {
		return gpsTime;
	}
	
	public Long getId() {
		return id;
	}
	
	public int getIdDevice() {
		return idDevice;
	}
	
	public String getIdOrg() {
		return idOrg;
	}
	
	public int getIdStatus() {
		return idStatus;
	}
	
	public int getIdVehicle() {
		return idVehicle;
	}
	
	public Double getLat() {
		return lat;
	}
	
	public Double getLon() {
		return lon;
	}

	public Short getSpeed() {
		return speed;
	}

	@Override
    public void writeToParcel(final Parcel dest, int flags) {
	    // An unset id is written as 0, so the rebuilt object has id 0 rather than null.
	    if (id != null) {  
	        dest.writeLong(id);
	    } else {
	        // the reader always expects a long here
	        dest.writeLong(0L);
	    }
		dest.writeString(idOrg);
		dest.writeInt(idDevice);
		dest.writeInt(idVehicle);
		dest.writeInt(idStatus);
		dest.writeInt(gpsFix ? 1 : 0);
		dest.writeFloat(accuracy);
		dest.writeLong(gpsTime);
		dest.writeDouble(lat);
		dest.writeDouble(lon);
		dest.writeDouble(alt);
		dest.writeInt(speed);
		dest.writeInt(bearing);
	}
	
	public void setAccuracy(final Float accuracy) {
		this.accuracy = accuracy;
	}

	public void setAlt(final Double alt) {
		this.alt = alt;
	}

	public void setBearing(final Short bearing) {
		this.bearing = bearing;
	}

	public void setGpsFix(final Boolean gpsFix) {
		this.gpsFix = gpsFix;
	}

	public void setGpsTime(final Long gpsTime) {
		this.gpsTime = gpsTime;
	}

	public void setId(final Long id) {
		this.id = id;
	}

	public void setIdDevice(final int idDevice) {
		this.idDevice = idDevice;
	}

	public void setIdOrg(final String idOrg) {
		this.idOrg = idOrg;
	}

	public void setIdStatus(final int idStatus) {
		this.idStatus = idStatus;
	}

	public void setIdVehicle(final int idVehicle) {
		this.idVehicle = idVehicle;
	}

	public void setLat(final Double lat) {
		this.lat = lat;
	}

	public void setLon(final Double lon) {
		this.lon = lon;
	}

	public void setSpeed(final Short speed) {
		this.speed = speed;
	}

	@Override
	public String toString() {
		// SimpleDateFormat accepts the Long millisecond value directly and renders it in the
		// device's default time zone, without milliseconds.
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(getGpsTime()) + ", " +
				"idDev: " + getIdDevice() + ", idStatus: " + getIdStatus();
	}
}

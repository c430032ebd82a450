/*
 * Records one trip: start and end times, places and coordinates, send times, type, name, vehicle,
 * device role, and private and business distances. Android can pass it between components as a
 * Parcelable. Null fields are flattened into marker values when written and turned back into null
 * when read. The marker is 0 for ids, times and coordinates, and -1 for the vehicle id and the
 * distances.
 */
package cz.quadelia.mft.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class TripDto implements Parcelable {
	
	/**
	 * Values for deviceRole. A trip parceled with a null role comes back as 0, which is neither
	 * value.
	 */
	public static final int PASSANGER_ROLE = 2;
	
	public static final int DRIVER_ROLE = 1;
	
	public TripDto() {
	}	
	
	/**
	 * Must read in exactly the order writeToParcel writes. A stored 0 becomes null, so a real
	 * latitude or longitude of 0.0 is also read back as null.
	 */
	private TripDto(final Parcel in) {
	    Long id = in.readLong();
	    if(id != 0) {
	        dbId = id;
        }
	    
	    id = in.readLong();
	    if(id != 0) {
	        idTri = id;
	    }
	    
	    Long date = in.readLong();
	    if(date != 0) {
	        startTime = new Date(date);
	    }
	    
	    startLocation = in.readString();
	    
	    Double lat = in.readDouble();
	    if(lat != 0) {
	        startLocationLat = lat;
	    }

	    Double lon = in.readDouble();
	    if(lon != 0) {
	        startLocationLon = lon;
	    }
	    
	    id = in.readLong();
	    if(id != 0) {
	        startTimeSent = id;
	    }
	    
	    date = in.readLong();
        if(date != 0) {
            endTime = new Date(date);
        }
	    
        endLocation = in.readString();
	    
	    lat = in.readDouble();
        if(lat != 0) {
            endLocationLat = lat;
        }   

        lon = in.readDouble();
        if(lon != 0) {
            endLocationLon = lon;
        }
        
        id = in.readLong();
        if(id != 0) {
            endTimeSent = id;
        }
        
        type = in.readInt();
		name = in.readString();
		
		id = in.readLong();
		// The vehicle id uses -1 as its null marker, so a vehicle id of 0 survives the round trip.
		if(id > -1) {
            idVeh = id;
        }
		
		// deviceRole is read without a marker check, so a null written as 0 stays 0.
		deviceRole = in.readInt();
		
		// Distances use -1 as their null marker, so a distance of 0 is kept.
		Integer privateDist = in.readInt();
		if(privateDist > -1) {
		    privateDistance = privateDist;
		}
		
		Integer businessDist = in.readInt();
        if(businessDist > -1) {
            businessDistance = businessDist;
        }
	}
	
	public static final Parcelable.Creator<TripDto> CREATOR = new Parcelable.Creator<TripDto>() {
        @Override
        public TripDto createFromParcel(Parcel source) {
            return new TripDto(source);
        }

        @Override
        public TripDto[] newArray(int size) {
            return new TripDto[size];
        }
    };
	
	public Long dbId;
	
	/**
	 * ID of trip generated at start of the trip
	 */
	public Long idTri;
    
    public Date startTime;
    
    public String startLocation;
    
    public Double startLocationLat;
    
    public Double startLocationLon;
    
    public Long startTimeSent;

    public Date endTime;
    
    public String endLocation;
    
    public Double endLocationLat;
    
    public Double endLocationLon;
    
    public Long endTimeSent;
    
    public Integer type;
    
    public String name;
    
    /**
     * idDev has no slot in the parcel layout, so it is null on any TripDto rebuilt from a Parcel.
     */
    public Long idDev;
    
    public Long idVeh;
	
    public Integer deviceRole;
    
    public Integer privateDistance;
    
    public Integer businessDistance;
    
    @Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
	    // Example: for a trip with only startTime set, the two id slots get 0 and the third long
	    // gets its epoch milliseconds. The other ids, times and coordinates get 0, and the vehicle
	    // and both distances get -1.
	    if(dbId != null) {
	        dest.writeLong(dbId);   
	    } else {
	        dest.writeLong(0);
	    }
	    
	    if(idTri != null) {
	        dest.writeLong(idTri);
	    } else {
	        dest.writeLong(0);
	    }
	    
	    if(startTime != null) {
	    	dest.writeLong(startTime.getTime());	
	    } else {
            dest.writeLong(0);
        }
		
	    dest.writeString(startLocation);
		
	    if(startLocationLat != null) {
	        dest.writeDouble(startLocationLat);    
	    } else {
            dest.writeDouble(0);
        }
	    
        if(startLocationLon != null) {
            dest.writeDouble(startLocationLon);
        } else {
            dest.writeDouble(0);
        }
	    
	    if(startTimeSent != null) {
	        dest.writeLong(startTimeSent);
	    } else {
            dest.writeLong(0);
        }
	    
	    if(endTime != null) {
	    	dest.writeLong(endTime.getTime());
	    } else {
	        dest.writeLong(0);
	    }
		
	    dest.writeString(endLocation);
	    
	    if(endLocationLat != null) {
	        dest.writeDouble(endLocationLat);    
	    } else {
	        dest.writeDouble(0);
	    }
	    
        dest.writeDouble(endLocationLon != null ? endLocationLon : 0);
	    
	    dest.writeLong(endTimeSent != null ? endTimeSent : 0);
		
		// A null type is written as 0 and read back as 0, not null.
		dest.writeInt(type != null ? type : 0);
		dest.writeString(name);
		
		// -1 marks a missing vehicle here, unlike the 0 used for the other ids.
		dest.writeLong(idVeh != null ? idVeh : -1);
		
		dest.writeInt(deviceRole != null ? deviceRole : 0);
		
		if(privateDistance != null) {
		    dest.writeInt(privateDistance);   
		} else {
		    dest.writeInt(-1);
		}
		
		if(businessDistance != null) {
            dest.writeInt(businessDistance);   
        } else {
            dest.writeInt(-1);
        }
	}
}

/*
 * Describes a named, colored map point with a type and coordinates. Gson can read it from JSON,
 * and Android can pass it between components as a Parcelable. The no-argument constructor leaves
 * the fields unset for Gson to fill. The Parcel constructor must read the fields in exactly the
 * order writeToParcel writes them.
 */
package cz.quadelia.mft.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PointDto implements Parcelable {
	
	public static final Parcelable.Creator<PointDto> CREATOR = new Creator<PointDto>() {
		@Override
		public PointDto createFromParcel(final Parcel source) {
			return new PointDto(source);
		}
		
		@Override
		public PointDto[] newArray(final int size) {
			return new PointDto[size];
		}		
	};
	
	@SerializedName("idPoi")
	public Long idPoi;
	
	@SerializedName("name")
	public String name;
	
	@SerializedName("type")
	public int type;
	
	@SerializedName("color")
	public String color;
	
	@SerializedName("lat")
	public Double lat;
	
	@SerializedName("lon")
	public Double lon;
	
	public PointDto() {
		
	}
	
	public PointDto(final Long idPoi, final String name, final int type, final String color,
			final Double lat, final Double lon) {	
		this.idPoi = idPoi;
		this.name = name;
		this.type = type;
		this.color = color;
		this.lat = lat;
		this.lon = lon;
	}
	
	protected PointDto(final Parcel in) {
	    // Only idPoi goes through readValue and so keeps a null. lat and lon are read as primitive
	    // doubles and then boxed.
	    idPoi = (Long)in.readValue(Long.class.getClassLoader());
	    name = in.readString();
	    type = in.readInt();
	    color = in.readString();
	    lat = in.readDouble();
	    lon = in.readDouble();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
    public void writeToParcel(final Parcel dest, int flags) {
		dest.writeValue(idPoi);	    	
	    dest.writeString(name);
	    dest.writeInt(type);
	    dest.writeString(color);
	    dest.writeDouble(lat);
	    dest.writeDouble(lon);
	}
	
}

/*
 * Describes one device registered to an organization and lets Android pass it between components
 * as a Parcelable. A Parcel is read back by position, so writeToParcel and the Parcel constructor
 * must handle the fields in the same order. CREATOR is the entry point Android uses to rebuild
 * instances from a Parcel.
 */
package cz.quadelia.mft.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DeviceDto implements Parcelable {
	
	public static final Parcelable.Creator<DeviceDto> CREATOR = new Creator<DeviceDto>() {
		@Override
		public DeviceDto createFromParcel(final Parcel source) {
			return new DeviceDto(source);
		}
		
		@Override
		public DeviceDto[] newArray(final int size) {
			return new DeviceDto[size];
		}		
	};
	
	/**
	 * The organization and device ids are final; the remaining fields can be changed after
	 * construction.
	 */
	public final String idOrg;
	
	public final Long idDev;
	
	public String name;
	
	public Long phoneNumber;
	
	public String msgToken;
	
	public Boolean accepted;
	
	public Boolean paired;
	
	public ArrayList<String> rights;
	
	public DeviceDto(final String idOrg, final Long idDev,
			final String name, final Long phoneNumber, final String msgToken, 
			final Boolean accepted, final Boolean paired, final ArrayList<String> rights) {
		this.idOrg = idOrg;
		this.idDev = idDev;
		this.name = name;
		this.phoneNumber = phoneNumber;
		this.msgToken = msgToken;
		this.accepted = accepted;
		this.paired = paired;
		this.rights = rights;
	}
	
	protected DeviceDto(final Parcel in) {
	    idOrg = in.readString();
        // Boxed values go through readValue, so a null written by writeValue comes back as null
        // instead of a default number or flag.
        idDev = (Long)in.readValue(Long.class.getClassLoader());
        name = in.readString();
        phoneNumber = (Long)in.readValue(Long.class.getClassLoader());
        msgToken = in.readString();
        accepted = (Boolean)in.readValue(Boolean.class.getClassLoader());
        paired = (Boolean)in.readValue(Boolean.class.getClassLoader());
        // Reads the list that writeToParcel writes last with writeStringList.
        rights = in.createStringArrayList();
    }
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "ID: " + idDev + ", name: " + name;
	}
	
	@Override
    public void writeToParcel(final Parcel dest, int flags) {
		dest.writeString(idOrg);
        dest.writeValue(idDev);
        dest.writeString(name);
        dest.writeValue(phoneNumber);
        dest.writeString(msgToken);
        dest.writeValue(accepted);
        dest.writeValue(paired);
        dest.writeStringList(rights);
    }

}

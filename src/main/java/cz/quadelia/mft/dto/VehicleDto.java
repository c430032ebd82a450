/*
 * Holds one vehicle record that Gson fills from the JSON keys named in the @SerializedName
 * annotations, and that Android can pass between components as a Parcelable. writeToParcel and the
 * Parcel constructor write and read the same eight fields in the same order, with the date
 * flattened to a long. CREATOR rebuilds instances through that constructor.
 */
package cz.quadelia.mft.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class VehicleDto implements Parcelable {
    @SerializedName("idVeh")
    public Long idVeh;
    @SerializedName("name")
    public String name;
    @SerializedName("numberPlate")
    public String numberPlate;

    @SerializedName("depot")
    public String depot;
    @SerializedName("type")
    public String type;
    @SerializedName("ownership")
    public String ownership;
    @SerializedName("state")
    public String state;

    @SerializedName("validTo")
    public Date validTo;

    public VehicleDto () {
        idVeh = null;
        name = null;
        numberPlate = null;

        depot = null;
        type = null;
        ownership = null;
        state = null;

        validTo = null;
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; reordering either side
     * shifts every later value into the wrong field.
     */
    protected VehicleDto(Parcel in) {
        idVeh = (Long) in.readValue(Long.class.getClassLoader());
        name = in.readString();
        numberPlate = in.readString();

        depot = in.readString();
        type = in.readString();
        ownership = in.readString();
        state = in.readString();

        // -1 marks a missing date, so a parcel holding -1 yields validTo = null, while any other
        // value, e.g. 0, becomes that many milliseconds after the epoch.
        long tmpDate = in.readLong();
        validTo = tmpDate == -1 ? null : new Date(tmpDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Unlike writeLong, writeValue records a type tag and so can carry a null idVeh, which
        // readValue in the constructor restores as null.
        dest.writeValue(idVeh);
        dest.writeString(name);
        dest.writeString(numberPlate);

        dest.writeString(depot);
        dest.writeString(type);
        dest.writeString(ownership);
        dest.writeString(state);

        dest.writeLong(validTo != null ? validTo.getTime() : -1L);
    }

    public static final Parcelable.Creator<VehicleDto> CREATOR = new Parcelable.Creator<VehicleDto>() {
        @Override
        public VehicleDto createFromParcel(Parcel in) {
            return new VehicleDto(in);
        }

        @Override
        public VehicleDto[] newArray(int size) {
            return new VehicleDto[size];
        }
    };
}

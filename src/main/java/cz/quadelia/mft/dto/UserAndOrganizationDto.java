/*
 * Pairs a user with an organization under the JSON keys user and organization.
 */
package cz.quadelia.mft.dto;

import com.google.gson.annotations.SerializedName;

public class UserAndOrganizationDto {

    @SerializedName("organization")
    public OrganizationDto organization;
    
    @SerializedName("user")
    public UserDto user;
    
}

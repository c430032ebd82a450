package cz.quadelia.mft.dto;

import com.google.a.a.c;

/**
 * Holds a user and its organization together in one object.
 */
public class UserAndOrganizationDto {

    @c(a="organization")
    public OrganizationDto organization;
    
    @c(a="user")
    public UserDto user;
    
}

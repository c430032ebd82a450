/*
 * Immutable user record with ids, login and password, each mapped from JSON by Gson.
 */
package cz.quadelia.mft.dto;

import com.google.gson.annotations.SerializedName;

public class UserDto {
	
	public UserDto (final String idUser, final String idOrg, final String login, 
			final String password) {
		this.idUser = idUser;
		this.idOrg = idOrg;
		this.login = login;
		this.password = password;
	}
	
	/**
	 * The JSON key for idUser is idUse.
	 */
	@SerializedName("idUse")
	public final String idUser;
	
	@SerializedName("idOrg")
	public final String idOrg;
	
	@SerializedName("login")
	public final String login;
	
	@SerializedName("password")
	public final String password;
	
}

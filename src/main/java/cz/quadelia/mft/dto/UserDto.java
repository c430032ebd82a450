package cz.quadelia.mft.dto;

import com.google.a.a.c;

public class UserDto {
	
	public UserDto (final String idUser, final String idOrg, final String login, 
			final String password) {
		this.idUser = idUser;
		this.idOrg = idOrg;
		this.login = login;
		this.password = password;
	}
	
	/**
	 * The annotation value "idUse" differs from the field name idUser.
	 */
	@c(a="idUse")
	public final String idUser;
	
	@c(a="idOrg")
	public final String idOrg;
	
	@c(a="login")
	public final String login;
	
	@c(a="password")
	public final String password;
	
}

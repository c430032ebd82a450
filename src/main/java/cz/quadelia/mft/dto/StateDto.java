package cz.quadelia.mft.dto;

/**
 * Vehicle states
 */
public class StateDto {
	
	/**
	 * State id
	 */
	public Long idSta;
	
	/**
	 * @see {@link OrganizationDto#idOrg}
	 */
	public String idOrg;
	
	/**
	 * Name displayed to user
	 */
	public String name;
	
	/**
	 * Color of the status
	 */
	public String color;
	
	public Integer type;
	
	public StateDto() {
	}
	
	public StateDto(final Long idSta, final String idOrg, final String name,
            final String color, final Integer type) {
    	this.idSta = idSta;
		this.idOrg = idOrg;
		this.name = name;
		this.color = color;
		this.type = type;
	}

	@Override
	public String toString() {
		return "ID: " + idSta + ", name: " + name;
	}
	
}

/*
 * Carries an organization's JSON configuration: a version number, a string map of localization
 * parameters and a list of points, each set once by the constructor.
 */
package cz.quadelia.mft.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * Organization's JSON configuration
 */
public class OrganizationJsonConfig {

	/**
	 * Version
	 */
	@SerializedName("Version")
	public final int version;
	
	/**
	 * Additional parameters need for correct meaning of points
	 */
	@SerializedName("LocalizationParameters")
	public final Map<String, String> localizationParameters;
	
	/**
	 * Organization points
	 */
	@SerializedName("Points")
	public final List<PointDto> points;
	
	/**
	 * These JSON keys start with a capital letter, unlike the camelCase keys used by the other
	 * DTOs here.
	 */
	public OrganizationJsonConfig(final int version, 
			final Map<String, String> localizationParameters, final List<PointDto> points) {
		this.version = version;
		this.localizationParameters = localizationParameters;
		this.points = points;
	}
	
}

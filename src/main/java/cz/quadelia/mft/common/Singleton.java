package cz.quadelia.mft.common;

import cz.quadelia.mft.dto.ConfigurationDto;
import cz.quadelia.mft.dto.DownloadSituationDto;
import cz.quadelia.mft.dto.LogEntryDto;
import cz.quadelia.mft.dto.SituationDto;
import cz.quadelia.mft.dto.TripDto;

import java.util.ArrayList;
import java.util.Date;

/**
 * State shared by the whole process. The log list (newest first) and the downloaded situations
 * are never null and always the same objects.
 */
public class Singleton {

	private static final Singleton INSTANCE = new Singleton();

	private ConfigurationDto config;

	private TripDto currentTrip;

	private Date currentLocalizationStartTime;

	private SituationDto myLastSituation;

	private final ArrayList<LogEntryDto> logList = new ArrayList<>();

	private final ArrayList<DownloadSituationDto> situations = new ArrayList<>();

	private Singleton() {
	}

	public static Singleton getInstance() {
		return INSTANCE;
	}

	public ConfigurationDto getConfig() {
		return config;
	}

	public void setConfig(final ConfigurationDto config) {
		this.config = config;
	}

	public TripDto getCurrentTrip() {
		return currentTrip;
	}

	public void setCurrentTrip(final TripDto currentTrip) {
		this.currentTrip = currentTrip;
	}

	public Date getCurrentLocalizationStartTime() {
		return currentLocalizationStartTime;
	}

	public void setCurrentLocalizationStartTime(final Date currentLocalizationStartTime) {
		this.currentLocalizationStartTime = currentLocalizationStartTime;
	}

	public void setMyLastSituation(final SituationDto myLastSituation) {
		this.myLastSituation = myLastSituation;
	}

	public ArrayList<LogEntryDto> getLogList() {
		return logList;
	}

	public ArrayList<DownloadSituationDto> getSituations() {
		return situations;
	}

}

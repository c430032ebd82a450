/*
 * Pairs a timestamp with a text for display in a log, with plain getters and setters.
 */
package cz.quadelia.mft.dto;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Entry into the Log component.
 */
public class LogEntryDto {

	Date logDate;
	
	String logText;
	
	public LogEntryDto(final Date logDate, final String logText) {
		this.logDate = logDate;
		this.logText = logText;
	}
	
	public Date getLogDate() {
		return logDate;
	}
	
	public String getLogText() {
		return logText;
	}
	
	public void setLogDate(final Date logDate) {
		this.logDate = logDate;
	}
	
	public void setLogText(final String logText) {
		this.logText = logText;
	}
	
	@Override
	public String toString() {
		// Shows only hours and minutes in 24-hour form in the default time zone; for example, an
		// entry at 14:05 prints as "14:05 - text".
		return new SimpleDateFormat("HH:mm").format(getLogDate()) + " - " + getLogText();
	}
	
}

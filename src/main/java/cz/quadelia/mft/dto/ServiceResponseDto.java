/*
 * Base for service responses. status holds one of the codes below and starts as STATUS_OK, while
 * exceptionInfo can carry an error message with its stack trace.
 */
package cz.quadelia.mft.dto;

public abstract class ServiceResponseDto {
	
	public static final int STATUS_OK = 0;
	
	/**
	 * Same value as the HTTP unauthorized status.
	 */
	public static final int STATUS_UNAUTHORIZED = 401;
	
	public static final int STATUS_ERROR = 10000;
	
	public static final int USER_ALREADY_EXISTS = 20000;
	
	public static final int PAIRING_ALREADY_PAIRED = 40000;
	
	public static final int PAIRING_NON_EXISTING_NUMBER = 40010;
	
	public static final int NON_EXISTING_ACCEPTANCE_KEY = 40020;
	
	public static final int EXCEPTION = 90000;
	
	public class ExceptionInfo {
		
		public String message;
		
		public String stackTrace;
		
	}
	
	public int status = STATUS_OK;
	
	public ExceptionInfo exceptionInfo;
	
}

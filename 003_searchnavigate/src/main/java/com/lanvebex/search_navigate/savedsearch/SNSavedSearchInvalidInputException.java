package com.lanvebex.search_navigate.savedsearch;

/**
 * SNSavedSearchInvalidInputException is thrown when the input is not valid
 */
public class SNSavedSearchInvalidInputException extends SNSavedSearchException {

	private static final long serialVersionUID = 1L;
	/**
	 * Holds the offending characters as they were pulled out of the kernel error message.
	 */
	private String invalidChar;
	
	/**
	 * constructor to create the Invalid Input Exception
	 * @param errorMessage error message
	 * @param errorCode error code
	 * @param invalidChar
	 */
	public SNSavedSearchInvalidInputException(String errorMessage, String errorCode, String invalidChar) {
		super(errorMessage, errorCode);
		this.invalidChar=invalidChar;
	}
	
	/**
	 * To get the invalid string input given
	 * @return
	 */
	public String getInvalidChar() {
		return invalidChar;
	}
	
	
	

}

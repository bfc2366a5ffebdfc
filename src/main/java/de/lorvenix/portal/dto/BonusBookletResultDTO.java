/*
 * Pairs a BonusBooklet with an int error code, both passed to the constructor and read back
 * through getters; callers compare getErrorCode() against RESULT_OK (0) or one of the three
 * failure constants.
 */
package de.lorvenix.portal.dto;

import de.lorvenix.portal.dto.component.BonusBooklet;

import java.io.Serializable;

public class BonusBookletResultDTO implements Serializable{

	private static final long serialVersionUID = -1337616552134419913L;
	
	public static final int RESULT_OK = 0;
	public static final int CONNECTION_PROBLEM = 1;
	public static final int COUPON_EXPIRED = 2;
	public static final int NOT_SYNCED = 3;
	
	/**
	 * The default of 0 is overwritten by the constructor, which always assigns the given code.
	 */
	int errorCode = 0;
	BonusBooklet bonusBooklet;
	
	public BonusBookletResultDTO(BonusBooklet bonusBooklet, int errorCode) {
		super();
		this.bonusBooklet = bonusBooklet;
		this.errorCode = errorCode;
	}
	public BonusBooklet getBonusBooklet() {
		return bonusBooklet;
	}
	public int getErrorCode() {
		return errorCode;
	}
}

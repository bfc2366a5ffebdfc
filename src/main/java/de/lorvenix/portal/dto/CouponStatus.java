/*
 * Five coupon states; a newly created Coupon defaults to inactive.
 */
package de.lorvenix.portal.dto;

public enum CouponStatus {
	inactive,
	active,
	processing,
	used,
	expired
}

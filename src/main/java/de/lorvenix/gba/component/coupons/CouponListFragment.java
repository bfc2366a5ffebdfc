package de.lorvenix.gba.component.coupons;

/**
 * Declares no members and extends only Object.
 */
public class CouponListFragment  {
}

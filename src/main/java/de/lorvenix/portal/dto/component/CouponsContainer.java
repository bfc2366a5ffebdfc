/*
 * Component that holds a list of coupons and can look one up by id.
 */
package de.lorvenix.portal.dto.component;

import de.lorvenix.portal.dto.Coupon;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CouponsContainer extends Component implements Serializable {
	private static final long serialVersionUID = 815786936281447589L;
	private List<Coupon> couponList = new ArrayList<Coupon>();
	public List<Coupon> getCouponList() {
        return couponList;
   }

	/**
	 * Linear search returning the first coupon whose id equals couponId, or null if none does; a
	 * null couponId throws NullPointerException.
	 */
	public Coupon getCouponById(String couponId) {
		for(Coupon coupon: couponList) {
			if(couponId.equals(coupon.getId()))
				return coupon;
		}
		return null;
	}

	public void setCouponList(List<Coupon> couponList) {
		this.couponList = couponList;
	}


}

/*
 * Carries three place names between screens. Being Serializable, a City can travel as a single
 * Intent or Bundle extra.
 */
package com.fenvidor.imp.bean;

import java.io.Serializable;

/**
 * An address picked in CitySelectActivity: province, city and district names.
 */
public class City implements Serializable {
	/**
	 * A fixed version id keeps serialized copies readable across compatible class changes.
	 */
	private static final long serialVersionUID = 1L;
	private String province;
	private String city;
	private String district;
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getDistrict() {
		return district;
	}
	public void setDistrict(String district) {
		this.district = district;
	}
}

/*
 * Gson model of the "get_price" part of a tariff reply: base and final prices as Doubles, plus the
 * nested bonus, discount and proposed-price settings. Each snake_case JSON key maps to a camelCase
 * field through SerializedName, and Gson leaves any missing key null.
 */
package org.ta.easy.bd;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetPrice {
	@SerializedName("base_price")
	@Expose
	private Double basePrice;

	@SerializedName("price")
	@Expose
	private Double price;

	@SerializedName("bonus")
	@Expose
	private Bonus bonus;

	@SerializedName("discount")
	@Expose
	private Discount discount;

	/**
	 * Null unless the reply includes "propose_price"; callers should check it before reading its
	 * settings.
	 */
	@SerializedName("propose_price")
	@Expose
	private ProposePrice proposePrice;

public Double getPrice() {
	return price;
}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Double getBasePrice() {
		return basePrice;
	}

	/**
	 * The parameter keeps the JSON spelling, but it sets basePrice.
	 */
	public void setBasePrice(Double base_price) {
		this.basePrice = base_price;
	}

	public Bonus getBonus() {
		return bonus;
	}

	public void setBonus(Bonus bonus) {
		this.bonus = bonus;
	}

	public Discount getDiscount() {
		return discount;
	}

	public void setDiscount(Discount discount) {
		this.discount = discount;
	}

	public ProposePrice getProposePrice() {
		return proposePrice;
	}

	public void setProposePrice(ProposePrice proposePrice) {
		this.proposePrice = proposePrice;
	}
}

/*
 * Gson model of a tariff reply: an "api" string plus the price breakdown, which is a nested
 * GetPrice under "get_price".
 */
package org.ta.easy.bd;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AnswerTariff {
	@SerializedName("api")
	@Expose
	private String api;
/**
 * Gson leaves this null when the reply has no "get_price" key, so check it before reading any
 * price.
 */
@SerializedName("get_price")
@Expose
private GetPrice getPrice;

public GetPrice getGetPrice() {
return getPrice;
}

public void setGetPrice(GetPrice getPrice) {
this.getPrice = getPrice;
}

	public String getApi() {
		return api;
	}

	public void setApi(String api) {
		this.api = api;
	}
}

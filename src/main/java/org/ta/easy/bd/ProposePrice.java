/*
 * Gson model of the proposed-price settings: an enabled flag, a Double step and a nested Limit.
 */
package org.ta.easy.bd;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProposePrice {
	/**
	 * This is a boxed Boolean, so a missing key leaves it null, and unboxing it in a condition
	 * would throw.
	 */
	@SerializedName("enabled")
	@Expose
	private Boolean enabled;

	@SerializedName("step")
	@Expose
	private Double step;

	@SerializedName("limit")
	@Expose
	private Limit limit;

public Boolean getEnabled() {
return enabled;
}

public void setEnabled(Boolean enabled) {
this.enabled = enabled;
}

	public Double getStep() {
		return step;
	}

	public void setStep(Double step) {
		this.step = step;
	}

public Limit getLimit() {
return limit;
}

public void setLimit(Limit limit) {
this.limit = limit;
}
}

/*
 * Gson model of the bonus figures nested in GetPrice: two Double amounts under "use" and "all",
 * and a nested Limit.
 */
package org.ta.easy.bd;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Bonus {
	/**
	 * These are boxed Doubles, so a missing key gives null rather than 0 and unboxing it would
	 * throw.
	 */
	@SerializedName("use")
	@Expose
	private Double use;

	@SerializedName("all")
	@Expose
	private Double all;

	@SerializedName("limit")
	@Expose
	private Limit limit;

public Double getUse() {
return use;
}

public void setUse(Double use) {
this.use = use;
}

	public Double getAll() {
		return all;
	}

	public void setAll(Double all) {
		this.all = all;
	}

public Limit getLimit() {
return limit;
}

public void setLimit(Limit limit) {
this.limit = limit;
}
}

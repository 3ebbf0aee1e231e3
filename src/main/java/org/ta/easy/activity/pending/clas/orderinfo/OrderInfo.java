/*
 * Gson model of the get_order answer. OrderInfo wraps GetOrder, whose Data holds the status,
 * payment type, cost figures, option ids, times, and nested Route, Car and Driver objects. Every
 * class has only getters, so all values come from deserialization. Fields with an initializer keep
 * it when their key is missing from the JSON, though an explicit JSON null overrides it.
 */
package org.ta.easy.activity.pending.clas.orderinfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

// Answer {"get_order": {"data": {...}}}; dates are "yyyy-MM-dd'T'HH:mm:ssZ"
public class OrderInfo {
    @SerializedName("get_order")
    @Expose
    private GetOrder getOrder;

    public GetOrder getGetOrder() {
        return getOrder;
    }

    public static class GetOrder {
        @SerializedName("data")
        @Expose
        private Data data;

        public Data getData() {
            return data;
        }
    }

    public static class Data {
        @SerializedName("status")
        @Expose
        private String status = "";

        @SerializedName("payment_type")
        @Expose
        private String paymentType = "cash";

        @SerializedName("cost")
        @Expose
        private double cost;

        @SerializedName("bonus")
        @Expose
        private double bonus;

        @SerializedName("tariff")
        @Expose
        private String tariff;

        /**
         * 0.0 when absent but null when the JSON has null; DialogAddCost checks for null before
         * prefilling its field.
         */
        @SerializedName("additional_cost")
        @Expose
        private Double additionalCost = 0.0;

        /**
         * Starts as an empty list, so an answer without this key still gives a list that can be
         * iterated.
         */
        @SerializedName("additional_options")
        @Expose
        private List<Integer> additionalOptions = new ArrayList<>();

        /**
         * Primitive long, so it reads as 0 when absent.
         */
        @SerializedName("free_wait_time")
        @Expose
        private long freeWaitTime;

        /**
         * The times are kept as raw strings, and callers parse them themselves.
         */
        @SerializedName("created_at")
        @Expose
        private String createdAt;

        @SerializedName("arrival_at")
        @Expose
        private String arrivalAt;

        @SerializedName("advanced_at")
        @Expose
        private String advancedAt;

        @SerializedName("route")
        @Expose
        private Route route;

        @SerializedName("car")
        @Expose
        private Car car;

        @SerializedName("driver")
        @Expose
        private Driver driver;

        public String getStatus() {
            return status;
        }

        public String getPaymentType() {
            return paymentType;
        }

        public double getCost() {
            return cost;
        }

        public double getBonus() {
            return bonus;
        }

        public String getTariff() {
            return tariff;
        }

        public Double getAdditionalCost() {
            return additionalCost;
        }

        public List<Integer> getAdditionalOptions() {
            return additionalOptions;
        }

        public long getFreeWaitTime() {
            return freeWaitTime;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getArrivalAt() {
            return arrivalAt;
        }

        public String getAdvancedAt() {
            return advancedAt;
        }

        public Route getRoute() {
            return route;
        }

        public Car getCar() {
            return car;
        }

        public Driver getDriver() {
            return driver;
        }
    }

    public static class Route {
        @SerializedName("distance")
        @Expose
        private Double distance;

        @SerializedName("polyline")
        @Expose
        private String polyline;

        public Double getDistance() {
            return distance;
        }

        public String getPolyline() {
            return polyline;
        }
    }

    public static class Car {
        @SerializedName("img")
        @Expose
        private String img;

        @SerializedName("plate_number")
        @Expose
        private String plateNumber;

        @SerializedName("model")
        @Expose
        private String model;

        @SerializedName("color")
        @Expose
        private String color;

        public String getImg() {
            return img;
        }

        public String getPlateNumber() {
            return plateNumber;
        }

        public String getModel() {
            return model;
        }

        public String getColor() {
            return color;
        }
    }

    public static class Driver {
        @SerializedName("img")
        @Expose
        private String img;

        @SerializedName("full_name")
        @Expose
        private String fullName;

        /**
         * trips and rating are Strings; Gson reads a numeric JSON value here as its text, so
         * callers must parse them.
         */
        @SerializedName("trips")
        @Expose
        private String trips;

        @SerializedName("rating")
        @Expose
        private String rating;

        @SerializedName("phone")
        @Expose
        private String phone;

        public String getImg() {
            return img;
        }

        public String getFullName() {
            return fullName;
        }

        public String getTrips() {
            return trips;
        }

        public String getRating() {
            return rating;
        }

        public String getPhone() {
            return phone;
        }
    }
}

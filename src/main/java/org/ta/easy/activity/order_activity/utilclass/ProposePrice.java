package org.ta.easy.activity.order_activity.utilclass;

// The app-side name of the get_price "propose_price" model: one thing, kept in bd.ProposePrice.
public class ProposePrice extends org.ta.easy.bd.ProposePrice {
}

/*
 * Customer class extending product Order and naming it in ProductReference.
 */
package com.customer;

@ProductReference("com.product.core.Order")
public class MyOrder extends com.product.core.Order {
}

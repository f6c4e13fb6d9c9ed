/*
 * Declares an empty public class with no fields or methods at all.
 */
package com.ixvoria.subscription.provider;

public class Matcher{
}

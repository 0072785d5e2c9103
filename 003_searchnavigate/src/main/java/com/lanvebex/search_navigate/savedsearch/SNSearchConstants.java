/*
 * Holds a single shared string constant for this package.
 */
package com.lanvebex.search_navigate.savedsearch;

public class SNSearchConstants {
	public static final String SNN_SEARCH_PREFIX = ".snn";
}

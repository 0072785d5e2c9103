/*
 * Declares an empty class with no fields or methods.
 */
package com.lanvebex.search_navigate.savedsearch;

public class SNSearchTableServices {

	
}

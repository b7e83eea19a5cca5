/*
 * Enumerates image formats JPG, PNG and GIF, plus UNKNOWN.
 */
package com.norvero.image;

public enum Format {    
	JPG,
	PNG,
	GIF,
	UNKNOWN
}

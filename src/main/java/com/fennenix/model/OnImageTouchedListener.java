/*
 * A one-method callback interface; implementers react in onImageTouched.
 */
package com.fennenix.model;

public interface OnImageTouchedListener {
	public void onImageTouched();
}

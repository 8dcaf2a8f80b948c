package com.google.android.gms.common.internal;

/**
 * Stands in for Play Services' Preconditions.
 */
public final class Preconditions {
	public static <T> T checkNotNull(T reference, Object errorMessage) {
		if (reference == null) throw new NullPointerException(String.valueOf(errorMessage));
		return reference;
	}
}

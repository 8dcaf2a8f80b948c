package com.google.android.gms.common.internal;

/**
 * Stands in for Play Services' Preconditions: a(reference, message) is checkNotNull.
 */
public final class i {
	public static <T> T a(T reference, Object errorMessage) {
		if (reference == null) throw new NullPointerException(String.valueOf(errorMessage));
		return reference;
	}
}

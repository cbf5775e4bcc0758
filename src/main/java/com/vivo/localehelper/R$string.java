/*
 * Holds one integer string-resource ID; the private constructor blocks instances.
 */
package com.vivo.localehelper;

public final class R$string {

	public static final int match_language = 2131755477;

	private R$string() {
	}

}

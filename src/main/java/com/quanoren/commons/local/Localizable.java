/*
 * Supplies a localization key; nested subtypes add message parameters and, further, a literal
 * string form.
 */
package com.quanoren.commons.local;

public interface Localizable {

	interface ParameterizedLocalizable extends Localizable {

		Object[] getLocalizationParameters();
	}
	
	interface LiteralLocalizable extends ParameterizedLocalizable {
		
		String getLiteralRepresentation();
	}
	
	String getLocalizationKey();
}

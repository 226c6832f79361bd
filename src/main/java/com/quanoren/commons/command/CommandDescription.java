/*
 * Annotation kept at runtime for types, methods and parameters that carries a description text;
 * through the JMX DescriptorKey, its value maps to the descriptor field named description.
 */
package com.quanoren.commons.command;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.management.DescriptorKey;

@Target({ ElementType.TYPE, ElementType.METHOD, ElementType.PARAMETER })
@Retention(RetentionPolicy.RUNTIME)
public @interface CommandDescription {
	@DescriptorKey("description")
	String value();
}

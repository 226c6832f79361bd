package com.quanoren.commons.command;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotate which parameters are required and optional.
 * <P>
 * Each represents a single worded parameter that can be used to specify what parameters are required for the annotated
 * command method. For example, given the {@code method(String required1, String required2, String optional1)} then you
 * would write the annotation:
 * <P>
 * <CODE>@CommandParams(required={"required1", "required2"}, optional="optional1")</CODE>
 * <P>
 * if no more parameters are required then you can leave off the optional parameter.
 */
@Target({ ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface CommandParams {
	/**
	 * Names of the required parameters.
	 * 
	 * @return The required parameter names.
	 */
	public String[] required() default {  };

	/**
	 * Names of the optional parameters.
	 * 
	 * @return The optional parameter names.
	 */
	public String[] optional() default {};
}

/*
 * Marks a class for CSV mapping; Command starts each written line and picks the class on import.
 */
package sk.tallemex.csv.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Csv {
	String Command() default "";
}

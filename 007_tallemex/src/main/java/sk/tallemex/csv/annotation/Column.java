/*
 * Marks a field for CSV mapping; ColumnIndex sets its position, and negative indexes are skipped.
 */
package sk.tallemex.csv.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Column {
	int ColumnIndex() default 0;
}

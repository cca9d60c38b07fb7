/*
 * Marker annotation kept at runtime and allowed only on fields; it declares no members.
 */
package com.pridalio.android.iap.logger.internal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ReservedLogField {
}

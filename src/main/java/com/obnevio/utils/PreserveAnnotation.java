/*
 * Memberless marker annotation, kept at run time and so visible through reflection, that can be
 * placed on types, fields and other annotation types.
 */
package com.obnevio.utils;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.ANNOTATION_TYPE, ElementType.FIELD, ElementType.TYPE})
public @interface PreserveAnnotation {
}

/*
 * Marks a field for ViewHelper to fill with the view of the given id, optionally wiring its click
 * listener; runtime retention lets reflection see it.
 */
package com.torderix.kr.car.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    int id();

    boolean click() default false;
}

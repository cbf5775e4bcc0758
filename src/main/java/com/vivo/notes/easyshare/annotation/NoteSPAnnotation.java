/*
 * Runtime-visible field annotation that carries a storage type code, a name defaulting to
 * "com.vivo.notes", a default string value and a supportFBE flag.
 */
package com.vivo.notes.easyshare.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @描述: 存储数据 注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NoteSPAnnotation {

    int TYPE_INT = 1;
    int TYPE_BOOLEAN = 2;
    int TYPE_STRING = 3;
    int TYPE_LONG = 4;

    /**
     * Has no default, so every use must set it; the four TYPE_ constants above are the codes
     * declared for it.
     */
    int type();

    String name() default "com.vivo.notes";

    String value() default "";

    boolean supportFBE() default false;
}

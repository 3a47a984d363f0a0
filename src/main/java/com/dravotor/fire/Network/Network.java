package com.dravotor.fire.Network;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method, taking one NetType, that NetworkManager calls when the connection changes: AUTO
 * methods on every change, WIFI methods on WIFI and NONE, MOBILE methods on MOBILE and NONE.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Network {
    /**
     * AUTO, the default, lets the method receive every change whatever the new type.
     */
    NetType netType() default NetType.AUTO;
}

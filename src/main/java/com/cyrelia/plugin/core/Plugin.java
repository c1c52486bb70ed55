/*
 * Class annotation that PluginContentProvider reads by reflection to learn a plugin's category,
 * key, description, interface and observer.
 */
package com.cyrelia.plugin.core;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention is required because getAnnotation only sees annotations kept at run time.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Plugin {
    // 插件大类
    PluginType type() default PluginType.ANY;

    // 插件具体平台: 如 "google", "facebook"
    String key();

    // 插件说明
    String desc();

    // 插件接口类, 默认 Object 表示自动取实现类唯一的接口
    Class<?> clazz() default Object.class;

    // 生命周期监听类, 默认值表示不监听
    Class<? extends PluginEventObserver> observer() default SimplePluginEventObserver.class;
}

/*
 * Fills fields marked with ViewInject by looking up views through reflection. Only fields declared
 * by the instance's own class are scanned, not inherited ones. When the instance is an Activity,
 * Dialog or ViewGroup, the view is found on the instance itself; otherwise it is found under the
 * given root. With neither, the field is left unset.
 */
package com.torderix.kr.car.annotation;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

public class ViewHelper {
    public static void inject(Object instance) {
        injectObject(instance, null);
    }

    public static void inject(Object instance, View root) {
        injectObject(instance, root);
    }

    private static void injectObject(Object instance, View root) {
        Class<?> clazz = instance.getClass();
        Field[] fields = clazz.getDeclaredFields();
        if (fields != null && fields.length > 0) {
            for (Field field : fields) {
                if (field.isAnnotationPresent(ViewInject.class)) {
                    ViewInject viewInject = field.getAnnotation(ViewInject.class);
                    if (viewInject != null && viewInject.id() != 0) {
                        try {
                            View view = null;
                            if (instance instanceof Activity)
                                view = ((Activity) instance).findViewById(viewInject.id());
                            else if (instance instanceof Dialog)
                                view = ((Dialog) instance).findViewById(viewInject.id());
                            else if (instance instanceof ViewGroup)
                                view = ((ViewGroup) instance).findViewById(viewInject.id());
                            else if (root != null)
                                view = root.findViewById(viewInject.id());

                            if (view != null) {
                                field.setAccessible(true);
                                field.set(instance, view);

                                if (viewInject.click())
                                    view.findViewById(viewInject.id()).setOnClickListener((View.OnClickListener) instance);
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                }
            }
        }
    }
}

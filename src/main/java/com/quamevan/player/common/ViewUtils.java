package com.quamevan.player.common;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import java.lang.reflect.Field;

/**
 * View helpers: filling @BindView fields and finding the Activity behind a context.
 */
public class ViewUtils {

    /**
     * Sets every @BindView field of target (and of its superclasses) to the view with that id,
     * looked up in source, which is an Activity or a View.
     */
    public static void bindViews(Object source, Object target) {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                BindView bind = field.getAnnotation(BindView.class);
                if (bind == null) {
                    continue;
                }
                View view = source instanceof Activity
                        ? ((Activity) source).findViewById(bind.value())
                        : ((View) source).findViewById(bind.value());
                try {
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("Cannot bind " + field, e);
                }
            }
        }
    }

    /**
     * The Activity a context belongs to, unwrapping context wrappers; null when there is none.
     */
    public static Activity getActivityFromContext(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}

// Small replacement of the xUtils view injector, written for this project: fills @ViewInject fields and wires @OnClick methods.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {
    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    /** Looks the views up under root, for the target's class and its superclasses below the framework's. */
    public static void inject(final Object target, View root) {
        // Only @ViewInject fields and @OnClick methods are handled here. xUtils also wires other
        // event annotations, such as @OnItemClick.
        for (Class<?> c = target.getClass(); c != null && !c.getName().startsWith("android.") && !c.getName().startsWith("java."); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                ViewInject inject = f.getAnnotation(ViewInject.class);
                if (inject == null) continue;
                f.setAccessible(true);
                try {
                    f.set(target, root.findViewById(inject.value()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            for (final Method m : c.getDeclaredMethods()) {
                OnClick click = m.getAnnotation(OnClick.class);
                if (click == null) continue;
                m.setAccessible(true);
                for (int id : click.value()) {
                    View v = root.findViewById(id);
                    if (v != null) v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                m.invoke(target, view);
                            } catch (InvocationTargetException e) {
                                if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
                                throw new IllegalStateException(e.getCause());
                            } catch (IllegalAccessException e) {
                                throw new IllegalStateException(e);
                            }
                        }
                    });
                }
            }
        }
    }
}

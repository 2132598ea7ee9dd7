// Stand-in for xUtils 2 (com.lidroid.xutils.ViewUtils), which no registry serves: a small working
// replacement of its view injection. inject(Activity) sets the layout of @ContentView, fills the
// @ViewInject fields and wires the @OnClick methods declared on the class and its superclasses.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ViewUtils {

    public static void inject(Activity activity) {
        // The app's own classes, from the top superclass down, so that a subclass's @OnClick for an
        // id replaces its superclass's.
        List<Class<?>> types = new ArrayList<>();
        for (Class<?> type = activity.getClass(); type != null && !isFramework(type); type = type.getSuperclass()) {
            types.add(type);
        }
        Collections.reverse(types);

        for (int i = types.size() - 1; i >= 0; i--) {
            ContentView contentView = types.get(i).getAnnotation(ContentView.class);
            if (contentView != null) {
                activity.setContentView(contentView.value());
                break;
            }
        }

        try {
            for (Class<?> type : types) {
                for (Field field : type.getDeclaredFields()) {
                    ViewInject viewInject = field.getAnnotation(ViewInject.class);
                    if (viewInject != null) {
                        field.setAccessible(true);
                        field.set(activity, activity.findViewById(viewInject.value()));
                    }
                }
                for (Method method : type.getDeclaredMethods()) {
                    OnClick onClick = method.getAnnotation(OnClick.class);
                    if (onClick != null) {
                        method.setAccessible(true);
                        for (int id : onClick.value()) {
                            View view = activity.findViewById(id);
                            if (view != null) {
                                view.setOnClickListener(new MethodClickListener(activity, method));
                            }
                        }
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static boolean isFramework(Class<?> type) {
        String name = type.getName();
        return name.startsWith("android.") || name.startsWith("java.");
    }

    private static class MethodClickListener implements View.OnClickListener {
        private final Object target;
        private final Method method;

        MethodClickListener(Object target, Method method) {
            this.target = target;
            this.method = method;
        }

        @Override
        public void onClick(View v) {
            try {
                if (method.getParameterTypes().length == 0) {
                    method.invoke(target);
                } else {
                    method.invoke(target, v);
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            }
        }
    }
}

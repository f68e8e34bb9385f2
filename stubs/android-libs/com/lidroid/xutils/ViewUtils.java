/* Stand-in for the xUtils 2 library (com.lidroid.xutils), which no registry here serves: only the members the app calls. */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.ResType;
import com.lidroid.xutils.view.annotation.ResInject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Works by reflection on the declared members of each class, so inject has to run after the layout
 * is set, or the fields get null and no click is bound; ids with no view are skipped, and a click
 * method that throws has its cause rethrown in a RuntimeException.
 */
public class ViewUtils {

    /** Fills the activity's annotated fields and binds its @OnClick methods, walking up to Activity. */
    public static void inject(final Activity activity) {
        for (Class<?> c = activity.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
            try {
                for (Field field : c.getDeclaredFields()) {
                    ViewInject view = field.getAnnotation(ViewInject.class);
                    ResInject res = field.getAnnotation(ResInject.class);
                    if (view != null) {
                        field.setAccessible(true);
                        field.set(activity, activity.findViewById(view.value()));
                    } else if (res != null && res.type() == ResType.String) {
                        field.setAccessible(true);
                        field.set(activity, activity.getString(res.id()));
                    }
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            for (final Method method : c.getDeclaredMethods()) {
                OnClick click = method.getAnnotation(OnClick.class);
                if (click == null) {
                    continue;
                }
                method.setAccessible(true);
                for (int id : click.value()) {
                    View view = activity.findViewById(id);
                    if (view == null) {
                        continue;
                    }
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                method.invoke(activity, v);
                            } catch (InvocationTargetException e) {
                                throw new RuntimeException(e.getCause());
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

// Stand-in for the xUtils SDK (not served): x.http() posts through OkHttp, x.view() fills @ViewInject fields.
package org.xutils;

import android.app.Activity;

import org.xutils.http.HttpManager;
import org.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public final class x {
    private static final HttpManager HTTP = new HttpManager();
    private static final ViewInjector VIEW = new ViewInjector();

    public static HttpManager http() {
        return HTTP;
    }

    public static ViewInjector view() {
        return VIEW;
    }

    public static class ViewInjector {
        /** Sets every field of the activity's class annotated @ViewInject(id) to findViewById(id). */
        public void inject(Activity activity) {
            for (Field field : activity.getClass().getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject != null) {
                    field.setAccessible(true);
                    try {
                        field.set(activity, activity.findViewById(inject.value()));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}

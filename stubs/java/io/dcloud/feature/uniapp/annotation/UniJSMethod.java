// Stand-in for the uni-app runtime: marks a module method that a page's JavaScript may call.
package io.dcloud.feature.uniapp.annotation;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UniJSMethod {
    boolean uiThread() default true;
}

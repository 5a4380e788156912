// Replacement for xUtils 2 view injection (com.lidroid.xutils), outside code that cannot be had: own code written from the app's calls.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Method (taking the clicked View) that ViewUtils sets as the click listener of the views with these ids.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
    /**
     * Has only value, while xUtils 2's OnClick also declares parentId and carries an EventBase
     * meta-annotation that binds it to setOnClickListener.
     */
    int[] value();
}

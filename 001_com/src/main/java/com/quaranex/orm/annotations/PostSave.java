package com.quaranex.orm.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This annotation is use to mark your class method to be called after saving the entity to database.
 * @hide
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface PostSave {
}

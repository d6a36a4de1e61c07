package com.quadalix.seltania.v2.screens.tasks.editors.components.attachment;

import android.content.Context;

import com.quadalix.seltania.A2DOApplication;
import com.squareup.picasso.Picasso;

/**
 * Picasso's shared instance. Picasso.get() takes its context from the library's own content
 * provider, which only a merged manifest declares; when it is not there, the instance is built
 * here once from the application context.
 */
public final class PicassoInstance {

    private PicassoInstance() {
    }

    public static Picasso get(Context context) {
        try {
            return Picasso.get();
        } catch (IllegalStateException noProvider) {
            synchronized (PicassoInstance.class) {
                try {
                    Context app = context != null ? context.getApplicationContext() : A2DOApplication.getInstance();
                    Picasso.setSingletonInstance(new Picasso.Builder(app).build());
                } catch (IllegalStateException alreadySet) {
                    // another caller set it first
                }
            }
            return Picasso.get();
        }
    }

    public static Picasso get() {
        return get(null);
    }
}

package com.quaranex.orm;

import android.content.Context;

import com.quaranex.orm.core.config.EntityManagerConfiguration;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory for obtaining an entity manager instance
 */
public class EntityManagerFactory {

    /**
     * One manager per package name; every method is static synchronized, so all access to this map
     * is under the class lock.
     */
    private static Map entityManagersCache = new HashMap<>();

    /**
     * Close the {@link EntityManager} associated with the context
     *
     * @param context - {@link Context} of a running application
     */
    public synchronized static void closeEntityManager(Context context) {
        // getEntityManager creates a manager when none is cached, so closing an unknown package
        // builds one, closes it and removes it.
        getEntityManager(context).close();
        entityManagersCache.remove(context.getPackageName());
    }

    /**
     * Retrieve an application's {@link EntityManager}
     *
     * @param context - {@link Context} of a running application
     * @return - {@link EntityManager}
     */
    public synchronized static EntityManager getEntityManager(Context context) {
        // The package name is the key, so different Contexts of the same application share one
        // manager.
        String key;

        key = context.getPackageName();

        if (!entityManagersCache.containsKey(key)) {
            entityManagersCache.put(key, new EntityManager(context));
        }

        return (EntityManager) entityManagersCache.get(key);
    }

    /**
     * Retrieve an application's {@link EntityManager}
     *
     * @param context       - {@link Context} of a running application
     * @param configuration - configuration used when a new manager is created
     * @return {@link EntityManager}
     */
    public synchronized static EntityManager getEntityManager(Context context, EntityManagerConfiguration configuration) {
        String key;

        key = context.getPackageName();

        // The configuration applies only when no manager exists for the package yet; an existing
        // one is returned as it is.
        if (!entityManagersCache.containsKey(key)) {
            entityManagersCache.put(key, new EntityManager(context, configuration));
        }

        return (EntityManager) entityManagersCache.get(key);
    }
}

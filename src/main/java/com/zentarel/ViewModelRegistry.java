/*
 * Caches ContactTask instances in a ViewModelStore, keying each by the ViewModelProvider
 * default-key prefix plus the class's canonical name. getOrCreate returns the stored object when
 * it is of the requested class. Otherwise it asks the factory for a new one and puts it under the
 * key.
 */
package com.zentarel;

import android.arch.lifecycle.ViewModelStore;

public class ViewModelRegistry {
    private final ViewModelFactory factory;
    private final ViewModelStore store;

    public ViewModelRegistry(ViewModelStore store, ViewModelFactory factory) {
        this.factory = factory;
        this.store = store;
    }

    /** returns an existing ViewModel or creates a Viewmodel. */
    public <T extends ContactTask> T get(Class<T> modelClass) {
        // e.g. a class com.zentarel.Foo maps to
        // "android.arch.lifecycle.ViewModelProvider.DefaultKey:com.zentarel.Foo".
        String canonicalName = modelClass.getCanonicalName();
        if (canonicalName == null) {
            throw new IllegalArgumentException(
                    "Local and anonymous classes can not be ViewModels");
        }
        return getOrCreate(DEFAULT_KEY + ":" + canonicalName, modelClass);
    }

    private static final String DEFAULT_KEY =
            "android.arch.lifecycle.ViewModelProvider.DefaultKey";

    /** Creates new instances of the requested model class. */
    public interface ViewModelFactory{
        <T extends ContactTask> T create(Class<T> modelClass);
    }

    public <T extends ContactTask> T getOrCreate(String key, Class<T> modelClass) {
        // A missing entry, which is null, and an object of another class both fail isInstance and
        // lead to a new instance that replaces whatever was stored under the key.
        ContactTask viewModel = store.get(key);

        if (modelClass.isInstance(viewModel)) {
            //noinspection unchecked
            return (T) viewModel;
        } else {
            viewModel = factory.create(modelClass);
            store.put(key, viewModel);
            //noinspection unchecked
            return (T) viewModel;
        }
    }
}

// Stand-in for the RongCloud IM SDK (io.rong.imkit.widget.adapter.ProviderManager): the row
// providers of a chat list. The provider added last that accepts an item draws it (so an app
// provider wins over the SDK's own); the default provider takes what nobody accepts.
package io.rong.imkit.widget.adapter;

import java.util.ArrayList;
import java.util.List;

public class ProviderManager<T> {
    private final List<IViewProvider<T>> mProviders = new ArrayList<>();
    private final IViewProvider<T> mDefaultProvider;

    public ProviderManager(IViewProvider<T> defaultProvider) {
        mDefaultProvider = defaultProvider;
    }

    public synchronized void addProvider(IViewProvider<T> provider) {
        mProviders.add(provider);
    }

    /** Puts provider in the place of the one of class oldClass, or adds it when there is none. */
    public synchronized void replaceProvider(Class<?> oldClass, IViewProvider<T> provider) {
        for (int i = 0; i < mProviders.size(); i++) {
            if (mProviders.get(i).getClass() == oldClass) {
                mProviders.set(i, provider);
                return;
            }
        }
        mProviders.add(provider);
    }

    /** The index of the provider that draws the item, or -1 for the default provider. */
    public synchronized int getItemViewType(T item) {
        for (int i = mProviders.size() - 1; i >= 0; i--) {
            if (mProviders.get(i).isItemViewType(item)) {
                return i;
            }
        }
        return -1;
    }

    public synchronized IViewProvider<T> getProvider(int viewType) {
        return viewType >= 0 && viewType < mProviders.size() ? mProviders.get(viewType) : mDefaultProvider;
    }

    public synchronized IViewProvider<T> getProvider(T item) {
        return getProvider(getItemViewType(item));
    }

    public synchronized List<IViewProvider<T>> getProviders() {
        return new ArrayList<>(mProviders);
    }
}

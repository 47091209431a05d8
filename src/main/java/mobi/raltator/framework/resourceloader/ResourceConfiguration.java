/*
 * Builder-made settings for the resource loader, holding two disc caches. The reserve cache always
 * points at the context's cache folder. discCache is the builder's cache when one was given, and
 * otherwise that same reserve object. build reads getCacheDir, so the context must not be null.
 */
package mobi.raltator.framework.resourceloader;

import android.content.Context;

import mobi.raltator.framework.resourceloader.cache.disc.DiscCacheAware;
import mobi.raltator.framework.resourceloader.cache.disc.impl.UnlimitedDiscCache;
import mobi.raltator.framework.resourceloader.cache.disc.naming.OriginalNameGenerator;

/**
 * 资源加载器配置。reserveDiscCache, in the app's cache folder, serves when discCache's folder
 * can't be made.
 */
public class ResourceConfiguration {
    public final DiscCacheAware discCache;
    public final DiscCacheAware reserveDiscCache;

    private ResourceConfiguration(Builder builder) {
        reserveDiscCache = new UnlimitedDiscCache(builder.context.getCacheDir(), new OriginalNameGenerator());
        // With no discCache set, both fields refer to one instance, so clearing one clears the
        // other.
        discCache = builder.discCache != null ? builder.discCache : reserveDiscCache;
    }

    public static class Builder {
        private final Context context;
        private DiscCacheAware discCache;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder discCache(DiscCacheAware discCache) {
            this.discCache = discCache;
            return this;
        }

        public ResourceConfiguration build() {
            return new ResourceConfiguration(this);
        }
    }
}

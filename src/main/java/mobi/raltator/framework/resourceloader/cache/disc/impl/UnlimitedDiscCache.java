/*
 * Maps each key to a file in one folder through the name generator. get only builds the path and
 * does not check that the file exists. put moves a file into that path by renaming it, and clear
 * deletes the folder's direct entries.
 */
package mobi.raltator.framework.resourceloader.cache.disc.impl;

import java.io.File;

import mobi.raltator.framework.resourceloader.cache.disc.DiscCacheAware;
import mobi.raltator.framework.resourceloader.cache.disc.naming.FileNameGenerator;

/**
 * 不限大小的磁盘缓存：每个key对应目录下的一个文件
 */
public class UnlimitedDiscCache implements DiscCacheAware {
    private final File cacheDir;
    private final FileNameGenerator fileNameGenerator;

    public UnlimitedDiscCache(File cacheDir, FileNameGenerator fileNameGenerator) {
        this.cacheDir = cacheDir;
        this.fileNameGenerator = fileNameGenerator;
    }

    @Override
    public File get(String key) {
        return new File(cacheDir, fileNameGenerator.generate(key));
    }

    @Override
    public void put(String key, File file) {
        file.renameTo(get(key));
    }

    @Override
    public void clear() {
        // listFiles returns null when the folder is missing, which leaves nothing to clear.
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}

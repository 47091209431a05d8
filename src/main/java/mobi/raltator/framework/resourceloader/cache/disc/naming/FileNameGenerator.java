/*
 * Turns a resource URI into a file name for the disk cache.
 */
package mobi.raltator.framework.resourceloader.cache.disc.naming;

/**
 * 文件命名接口
 */
public interface FileNameGenerator {
    String generate(final String imageUri);
}

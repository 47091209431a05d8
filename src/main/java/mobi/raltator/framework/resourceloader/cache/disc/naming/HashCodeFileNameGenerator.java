/*
 * Names files by the URI's String hashCode in decimal, so unequal URIs may share a name.
 */
package mobi.raltator.framework.resourceloader.cache.disc.naming;

public class HashCodeFileNameGenerator implements FileNameGenerator {
    @Override
    public String generate(String imageUri) {
        return String.valueOf(imageUri.hashCode());
    }
}

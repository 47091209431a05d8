/*
 * Names a file by the last segment of the URI's path.
 */
package mobi.raltator.framework.resourceloader.cache.disc.naming;

import java.net.URI;

public class OriginalNameGenerator implements FileNameGenerator {
    @Override
    public String generate(String imageUri) {
        URI uri = URI.create(imageUri);
        String ss = uri.getPath();
        String [] s = ss.split("/");
        // For "/a/b.png" this gives "b.png"; for "/" split returns no parts, so "/" is returned.
        if(s.length>0){
            ss = s[s.length-1];
        }
        return ss;
    }
}

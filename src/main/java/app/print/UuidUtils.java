/*
 * Returns a new random type 4 UUID as its 36-character hyphenated string.
 */
package app.print;

import java.util.UUID;

public abstract class UuidUtils {
    
    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }
}

/*
 * Holds no state or behavior; it has only a public no-argument constructor.
 */
package melnevex.lib.misc;

public class Placeholder {

    public Placeholder() {
    }
}

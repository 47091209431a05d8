/*
 * Declares an empty final class Manifest in the app package, with no members.
 */
package mobi.raltator.movie.android;

public final class Manifest {
}

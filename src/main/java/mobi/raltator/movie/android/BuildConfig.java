package mobi.raltator.movie.android;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}

package mobi.raltator.widget.update;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}

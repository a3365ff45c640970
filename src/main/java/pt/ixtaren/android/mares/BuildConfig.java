package pt.ixtaren.android.mares;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

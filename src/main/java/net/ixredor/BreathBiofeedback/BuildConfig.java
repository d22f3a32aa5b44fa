package net.ixredor.BreathBiofeedback;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

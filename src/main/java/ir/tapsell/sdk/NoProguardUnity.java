package ir.tapsell.sdk;

/**
 * Marks the classes whose members Unity calls by name, so a shrinker must keep them.
 */
public interface NoProguardUnity {
}

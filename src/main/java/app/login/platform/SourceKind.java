/*
 * Enumerates three source kinds, with no data or behavior attached to them.
 */
package app.login.platform;

public enum SourceKind {
    CAFE,
    MOOT,
    NNG;
}

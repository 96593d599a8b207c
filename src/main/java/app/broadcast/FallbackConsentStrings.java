/*
 * Uses every consent string exactly as Preferences.ConsentStrings sets it, overriding nothing.
 */
package app.broadcast;

final class FallbackConsentStrings extends Preferences.ConsentStrings {
    protected FallbackConsentStrings() {}
}

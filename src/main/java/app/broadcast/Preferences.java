/*
 * Keeps one shared instance per device locale: getInstance compares the current configuration
 * locale with the one the instance was built for and rebuilds it when they differ, so the texts
 * follow a language change. The consent texts come from a ConsentStrings subclass picked by the
 * language code; the three top-level texts stay in English.
 */
package app.broadcast;

import android.content.Context;

import java.util.Locale;

/** The caller-ID SDK's texts, in the device's language where the SDK has them. */
public class Preferences {

	/**
	 * Shared by every caller; getInstance is synchronized so two threads cannot replace it at the
	 * same time.
	 */
	private static Preferences instance;

	public String noResultText = "No result";
	public String searchingText = "Searching...";
	public String consentRevokedText = "Your consent could not be withdrawn: ## - please try again when you are online.";

	/** The consent and terms texts for the device's language. */
	public final ConsentStrings consentStrings;

	private Preferences(Locale locale) {
		// Only the language code "bg" picks the Bulgarian texts; any other language gets
		// FallbackConsentStrings, whatever the region, e.g. bg_BG gives Bulgarian and en_US the
		// fallback.
		consentStrings = "bg".equals(locale.getLanguage()) ? new BulgarianConsentStrings() : new FallbackConsentStrings();
	}

	public static synchronized Preferences getInstance(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		// The locale is stored only right after construction, so an existing instance always has
		// one to compare; switching the device from en to bg builds a new instance.
		if (instance == null || !instance.locale.equals(locale)) {
			instance = new Preferences(locale);
			instance.locale = locale;
		}
		return instance;
	}

	private Locale locale;

	/** The consent texts in English; a language's subclass replaces the ones it translates. */
	public static class ConsentStrings {
		public String dataTitle = "Data";
		public String personaliseAdsTitle = "Personalise ads";
		public String personaliseAdsSummary = "Make the ads more relevant to you.";
		public String deleteDataTitle = "Delete your data and content";
		public String deleteDataSummary = "Remove all data and content from this app. This restarts the app and deletes all data.";
		public String personaliseAdsDialogTitle = "Personalise ads?";
		public String personaliseAdsDialogMessage = "By continuing you can personalise your ad preferences.";
		public String deleteDataConfirmMessage = "Are you sure? If you continue, all data and content will be deleted. We can no longer provide our services, and you will have to accept to keep using the app.";
		public String deleteButton = "DELETE";
		public String cancelButton = "CANCEL";
		public String preparingAppMessage = "Preparing the app...";
		public String preparingTermsMessage = "Preparing the terms...";
		public String welcomeTitle = "Thank you for downloading this app";
		public String welcomeMessage = "For the app to work, please accept the following terms and conditions.";
		public String privacyNotice = "This app will not use or collect data that can be used to identify you.";
		public String termsUpdatedTitle = "We have updated our terms to the new EU requirements.";
		public String termsUpdatedMessage = "Please review and accept to keep using this app.";
		public String acceptRequiredMessage = "Please accept the terms and conditions for this app to work.";
		public String tryAgainButton = "Try again";
		public String declineButton = "Decline";
		public String continueButton = "CONTINUE";
		public String acceptButton = "accept";
		public String agreeButton = "agree";
	}
}

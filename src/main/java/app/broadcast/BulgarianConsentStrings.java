/*
 * Fills the shared consent-screen text fields with Bulgarian wording. This covers the
 * ads-personalisation and data-deletion settings, the delete confirmation, the loading and welcome
 * messages, and the button captions. All work happens in the constructor, which overwrites fields
 * inherited from Preferences.ConsentStrings.
 */
package app.broadcast;

final class BulgarianConsentStrings extends Preferences.ConsentStrings {
    /**
     * Runs after the base-class constructor, so each assignment here replaces the inherited value,
     * and any field not set here keeps the base value.
     */
    protected BulgarianConsentStrings() {
        dataTitle = "Данни";
        personaliseAdsTitle = "Персонализиране на реклами";
        personaliseAdsSummary = "Направете рекламите по-уместни за Вас.";
        deleteDataTitle = "Изтриване на Вашите данни и съдържание";
        deleteDataSummary = "Отстранете всички данни и съдържание от това приложение. Това ще рестартира приложението и ще изтрие всички данни.";
        personaliseAdsDialogTitle = "Персонализиране на рекламите?";
        personaliseAdsDialogMessage = "Като продължите можете да персонализирате предпочитанията за реклами.";
        deleteDataConfirmMessage = "Сигурни ли сте? Ако продължите, всички данни и съдържание ще бъдат изтрити. Няма да можем повече да осигуряваме нашите услуги, ще трябва да приемете, за да продължите да използвате приложението.";
        deleteButton = "ИЗТРИВАНЕ";
        cancelButton = "ОТМЯНА";
        preparingAppMessage = "Подготовка на приложението...";
        preparingTermsMessage = "Подготовка на условията...";
        welcomeTitle = "Благодарим, че изтеглихте това приложение";
        welcomeMessage = "За да може да функционира, моля приемете следните условия и изисквания.";
        privacyNotice = "Това приложение няма да използва или да събира данни, които могат да се използват за Вашето идентифициране.";
        termsUpdatedTitle = "Актуализирахме нашите условия според новите изисквания на ЕС.";
        termsUpdatedMessage = "Моля, прегледате и приемете, за да продължите да използвате това приложение.";
        acceptRequiredMessage = "Моля, приемете условията и изискванията, за да функционира това приложение.";
        tryAgainButton = "Опитайте отново";
        declineButton = "Отказ";
        continueButton = "ПРОДЪЛЖАВА";
        acceptButton = "приемете";
        // Copies the accept caption, so both buttons read the same; it must stay after the
        // acceptButton assignment, or it would copy the base value instead.
        agreeButton = acceptButton;
    }
}

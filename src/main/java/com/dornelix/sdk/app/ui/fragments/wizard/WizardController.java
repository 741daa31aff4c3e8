package com.dornelix.sdk.app.ui.fragments.wizard;

/**
 * Implement this interface to run the wizard.
 * <p>
 * 
 * Wizard is set of pages and may have some logic, which pages to show and any
 * others. This interface is made for that logic. All that you need is return a
 * bool flag to indicate that was go to previous or next page successfully or
 * not. Do not care about redrawing UI to another page - all that will be done
 * for you automatically, you only need to change state of page and return that
 * state is correct.
 * 
 */
public interface WizardController {
	/**
	 * Go to next page.
	 * <p>
	 * Page can be skipped by side logic if so. For other action you can use
	 * some properties and any conditions.
	 * 
	 * @return true if go to next page successfully.
	 */
	boolean goToNext();

	/**
	 * Go to previous page.
	 * <p>
	 * Page can be skipped by side logic if so. For other action you can use
	 * some properties and any conditions.
	 * 
	 * @return true if go to previous page successfully.
	 */
	boolean goToPrevious();
}

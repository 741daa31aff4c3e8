package com.dornelix.sdk.app.ui.fragments.wizard;

/**
 * Fragment with some object like form for user to fill and hold some logic.
 * 
 * @param <WizardObject>
 *            Type of object.
 */
public interface WizardPage<WizardObject> {
	/**
	 * Get current wizard object which can be changed by user or just return
	 * base object set by method {@link #setWizardObject(Object)}.
	 * <p>
	 * 
	 * Do not make access to UI blocks here, you can do it only in main thread.
	 * 
	 * @return object to pass it to others fragments or null if there is no any
	 *         suitable object at the moment.
	 */
	WizardObject getWizardObject();

	/**
	 * Check if there is enough information to gather them into object.
	 * <p>
	 * 
	 * @return true if all information filled in right format and object will be
	 *         returned. False otherwise.
	 */
	boolean isValid();

	/**
	 * Set object to the wizard page which will be returned from get method when
	 * some interaction with user will be made or when user will go to other
	 * page.
	 * 
	 * @param wizardObject
	 *            Any wizard object or null if reset to default state.
	 */
	void setWizardObject(WizardObject wizardObject);
}

/*
 * A window whose four building steps are all empty, so init yields a bare frame that is never made
 * visible.
 */
package com.cybenor.tools.view;

public class MainView extends BaseJFrame {

	public MainView() {
		super();
		init();
	}

	public MainView(String title) {
		super(title);
		init();
	}

	@Override
	protected void setLayoutAndOthers() {

	}

	@Override
	protected void addElement() {

	}

	@Override
	protected void addListener() {

	}

	@Override
	protected void setFrameSelf() {

	}

}

/*
 * Starts the program by building the repackaging window, which shows itself.
 */
package com.cybenor.tools;

import com.cybenor.tools.view.RepackageView;

public class Main {

	public static void main(String[] args) {
		new RepackageView("Repackage");

	}

}

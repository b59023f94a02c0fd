/*
 * Runtime entry point for the file extension; every context it creates is an OpenFileContext,
 * whatever type is requested.
 */
package com.jalsaren.openfile;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class OpenFileExtension implements FREExtension {

	@Override
	public FREContext createContext(String contextType) {
		return new OpenFileContext();
	}

	@Override
	public void dispose() {

	}

	@Override
	public void initialize() {

	}

}

/*
 * Runtime entry point for the device extension; every context it creates is a DeviceIdContext,
 * whatever type is requested.
 */
package com.jalsaren.deviceid;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class DeviceIdExtension implements FREExtension {

	@Override
	public FREContext createContext(String contextType) {
		return new DeviceIdContext();
	}

	@Override
	public void dispose() {

	}

	@Override
	public void initialize() {

	}

}

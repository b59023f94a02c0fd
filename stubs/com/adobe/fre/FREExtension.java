// Stand-in for the Adobe AIR runtime's Java API (com.adobe.fre), which no registry serves:
// only the members that this project and its example call.
package com.adobe.fre;

public interface FREExtension {

	void initialize();

	FREContext createContext(String contextType);

	void dispose();

}

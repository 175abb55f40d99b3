// Stands in for the AVL engine (com.avl.engine), which no registry serves: the update check events.
package com.avl.engine;

public interface AVLUpdateCheckCallBack {
	void UpdateCheckStart();

	void UpdateCheckEnd(String version);
}

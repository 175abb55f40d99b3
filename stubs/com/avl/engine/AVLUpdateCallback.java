// Stands in for the AVL engine (com.avl.engine), which no registry serves: the update events.
package com.avl.engine;

public interface AVLUpdateCallback {
	void UpdateStart();

	void UpdateEnd(int result);
}

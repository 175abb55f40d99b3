// Stands in for the AVL engine (com.avl.engine), which no registry serves: the result of one install scan.
package com.avl.engine.security;

public interface InstallScanListener {
	void ScanResult(AppInfo appInfo);
}

// Stands in for the AVL engine (com.avl.engine), which no registry serves: the scan events it reports.
package com.avl.engine;

public interface AVLScanListener {
	void ScanStart();

	void ScanCount(int count);

	void ScanSingleIng(String name);

	void ScanSingleIngEX(String name, String virusName);

	void ScanSingleEnd(int dangerLevel, String name, String virusName);

	void ScanStop();

	void ScanFinished();

	void onCrash();
}

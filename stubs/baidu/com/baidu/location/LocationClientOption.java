// Stand-in for the Baidu location SDK's LocationClientOption: whether to add an address, and how often to report.
package com.baidu.location;

public class LocationClientOption {
	boolean needAddress;
	int scanSpan;

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	/** Milliseconds between reports while started; 0 reports only once. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}

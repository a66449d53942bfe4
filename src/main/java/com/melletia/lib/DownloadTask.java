/*
 * Holds the state of one download: the request handle and response handler, byte counters and
 * received data, which resetStatus clears.
 */
package com.melletia.lib;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

class DownloadTask {
	RequestHandle handle = null;
	AsyncHttpResponseHandler handler = null;
	
	long bytesReceived;
	long totalBytesReceived;
	long totalBytesExpected;
	byte [] data;
	
	DownloadTask() {
		resetStatus();
	}

	void resetStatus() {
		bytesReceived = 0;
		totalBytesReceived = 0;
		totalBytesExpected = 0;
		data = null;
	}
}

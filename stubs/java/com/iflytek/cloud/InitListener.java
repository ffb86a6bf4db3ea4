// Stand-in for the speech SDK's InitListener: told the code of the recogniser's start-up.
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}

// Stand-in for the speech SDK's ErrorCode: the codes the recogniser stand-in answers with.
package com.iflytek.cloud;

public class ErrorCode {
	public static final int SUCCESS = 0;
	public static final int ERROR_ENGINE_BUSY = 20017;
	public static final int MSP_ERROR_NO_DATA = 10118;
}

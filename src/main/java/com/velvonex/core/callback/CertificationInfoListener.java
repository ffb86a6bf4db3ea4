/*
 * Reports certification info together with a result code.
 */
package com.velvonex.core.callback;

import com.velvonex.core.bean.CertificationInfo;

public interface CertificationInfoListener {
    void onResult(int resultCode, CertificationInfo certificationInfo);
}

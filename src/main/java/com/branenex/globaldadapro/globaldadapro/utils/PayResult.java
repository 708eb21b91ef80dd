/*
 * Splits a semicolon-separated payment result string into its resultStatus and result values and
 * keeps the text inside each value's braces. The memo part and any other key are ignored. An empty
 * or null input leaves both values null.
 */
package com.branenex.globaldadapro.globaldadapro.utils;

import android.text.TextUtils;

/**
 * 支付宝支付结果：resultStatus={..};memo={..};result={..}
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult))
            return;

        // Each segment is matched by its full "key=" prefix, so "resultStatus={x}" never passes
        // the "result=" test. A value that itself contains a semicolon would be cut at that
        // semicolon.
        String[] resultParams = rawResult.split(";");
        for (String resultParam : resultParams) {
            if (resultParam.startsWith("resultStatus=")) {
                resultStatus = gatValue(resultParam, "resultStatus");
            }
            if (resultParam.startsWith("result=")) {
                result = gatValue(resultParam, "result");
            }
        }
    }

    /**
     * Returns the text between "key={" and the last "}", or null when the segment lacks either
     * one; for example, "result={a}" with the key "result" gives "a".
     */
    private String gatValue(String content, String key) {
        String prefix = key + "={";
        if (!content.startsWith(prefix) || !content.endsWith("}")) {
            return null;
        }
        return content.substring(prefix.length(), content.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}

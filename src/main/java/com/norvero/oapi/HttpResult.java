/*
 * Classifies server codes: isTokenError is true for exactly the five listed strings and false for
 * null or any other code.
 */
package com.norvero.oapi;

public class HttpResult {
    /**
     * 是否是授权错误
     * 
     * @param code
     * @return
     */
    public static boolean isTokenError(String code) {
        return "99992".equals(code) || "99994".equals(code) || "99995".equals(code) || "99996".equals(code)
                || "99997".equals(code);
    }
}

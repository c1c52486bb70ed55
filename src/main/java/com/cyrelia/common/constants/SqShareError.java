/*
 * Share error codes, each computed by SqErrorCode.code with first argument 2 and second arguments
 * 1 through 4.
 */
package com.cyrelia.common.constants;

public interface SqShareError {
    int UNKNOWN = SqErrorCode.code(2, 1);//未知
    int UNINSTALLED = SqErrorCode.code(2, 2);//未安装
    int UNSUPPORTED = SqErrorCode.code(2, 3);//API不支持
    int CONTENT_INVALID = SqErrorCode.code(2, 4);//内容无效
}

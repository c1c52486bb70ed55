/*
 * Final subclass of ApiCallExceptionHandler that adds nothing to what it inherits.
 */
package app.ui;

import app.error.ApiCallExceptionHandler;

public final class DefaultPlaceholder extends ApiCallExceptionHandler {
}

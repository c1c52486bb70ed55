/*
 * Callback interface with one method for success and one for failure, which receives an SqError.
 */
package com.privoza.login.base;

import com.cyrelia.common.base.SqError;

public interface IBindListener {

    public void onSuccess();

    public void onFail(SqError error);
}

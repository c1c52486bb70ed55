/*
 * A Dialog built with a theme resource that also declares itself as a dismiss listener.
 */
package app.ui.click

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface

class StubDismissDialog(context: Context, themeResId: Int) : Dialog(context, themeResId), DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface?) {
        TODO("Not yet implemented")
    }
}

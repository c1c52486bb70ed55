/*
 * A dialog whose view references are filled by bindViews() after the content view has been set,
 * which is the order CommonDialogBuilder follows. isEmptyText treats null and "" alike, and the
 * builder uses it to decide which buttons to hide.
 */
package app.ui.click

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.cyrelia.social.navergame.R

class SimpleDialog(context: Context) : FullscreenDialog(context), DialogInterface.OnDismissListener {

    /**
     * These are lateinit, so reading any view before bindViews() throws
     * UninitializedPropertyAccessException.
     */
    lateinit var titleView: TextView

    lateinit var contentView: TextView

    lateinit var buttonContainer: LinearLayout

    lateinit var negativeButton: TextView

    lateinit var neutralButton: TextView

    lateinit var positiveButton: TextView

    fun bindViews() {
        titleView = findViewById(R.id.titleView)
        contentView = findViewById(R.id.contentView)
        buttonContainer = findViewById(R.id.buttonContainer)
        negativeButton = findViewById(R.id.buttonDefaultNegative)
        neutralButton = findViewById(R.id.buttonDefaultNeutral)
        positiveButton = findViewById(R.id.buttonDefaultPositive)
    }

    fun isEmptyText(text: String?): Boolean {
        return text == null || text.isEmpty()
    }

    // Set at construction, so a dismiss listener given later (CommonDialogBuilder) replaces it.
    init {
        setOnDismissListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Does nothing, so a dismiss without a builder-supplied listener has no effect.
     */
    override fun onDismiss(dialog: DialogInterface?) {
    }
}

/*
 * Shows the login box's saved accounts in a modal ListPopupWindow backed by a private
 * ArrayAdapter. Tapping a row reports the account and position to onItemSelectedListener and
 * closes the popup. Each row's delete icon reports to onItemDeleteClickListener without changing
 * the list itself. bubble and remove edit the adapter directly, and any notified change is
 * forwarded to onDataChanged through a DataSetObserver, so the owner can react, for example when
 * isEmpty turns true.
 */
package com.privoza.login.ui.widget

import android.content.Context
import android.database.DataSetObserver
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListPopupWindow

import com.privoza.login.R
import com.privoza.login.data.AccountHistoryBean.Account

/**
 * 登录框账号切换弹窗
 */
class AccountListPopupWindow(context: Context, data: List<Account>) : ListPopupWindow(context, null, 0, R.style.Base_Widget_AppCompat_ListPopupWindow){

    var onItemSelectedListener: ((account: Account, position: Int) -> Unit)? = null
    var onItemDeleteClickListener: ((account: Account, position: Int) -> Unit)? = null
    var onDataChanged: (() -> Unit)? = null

    private val adapter: Adapter

    init {
        setModal(true)
        setPromptPosition(POSITION_PROMPT_ABOVE)

        adapter = Adapter(context, data)
        setAdapter(adapter)

        // Forwards adapter change notifications to onDataChanged; it fires only when
        // notifyDataSetChanged runs, so calls made with notify = false stay silent.
        adapter.registerDataSetObserver(object : DataSetObserver(){
            override fun onChanged() {
                onDataChanged?.invoke()
            }
        })

        setOnItemClickListener { parent, view, position, id ->
            onItemSelectedListener?.invoke(adapter.getItem(position), position)
            dismiss()
        }
    }

    /**
     * 加入一个记录。
     * 如果记录已存在，则会移动到最上方
     */
    fun bubble(account: Account, notify: Boolean = true){
        // Turning auto-notify off stops remove and insert from each notifying on their own;
        // ArrayAdapter.notifyDataSetChanged turns it back on, while notify = false leaves it off.
        // Example: with [A, B, C], bubble(C) gives [C, A, B], and bubble(D) gives [D, A, B, C].
        adapter.setNotifyOnChange(false)
        adapter.remove(account)
        adapter.insert(account, 0)

        if (notify) {
            adapter.notifyDataSetChanged()
        }
    }

    fun remove(account: Account, notify: Boolean = true){
        adapter.setNotifyOnChange(false)
        adapter.remove(account)

        if (notify) {
            adapter.notifyDataSetChanged()
        }
    }

    fun isEmpty() = adapter.isEmpty

    private inner class Adapter(
            context: Context,
            list: List<Account>,
    ) : ArrayAdapter<Account>(
            context,
            R.layout.sy37_layout_account_login_spinner_item_txt,
            R.id.item_content_txt,
            list
    ) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = super.getView(position, convertView, parent);
            // The listener is set again on every bind, so a recycled row reports its current
            // position rather than the one it was first built for.
            view.findViewById<View>(R.id.item_delete_icon).setOnClickListener {
                onItemDeleteClickListener?.invoke(getItem(position), position)
            }
            return view;
        }
    }

}

/*
 * A RecyclerView adapter for a list of agreement rows; each row has a toggle icon, a content text
 * and a "more" icon. onBindViewHolder fills a row from its AgreementChooseBean. Clicking the
 * toggle runs changeSelect, which flips both the bean's isSelect and the icon, and reportEvent
 * sends a click event when a row is turned on. Clicking the text or the "more" icon calls the
 * bean's moreAgreement hook. agreementDatas is shared state: the adapter writes selection changes
 * straight into these beans, so callers can read the choices back from the same list.
 */
package com.cyrelia.platform.ui.adapter

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sq.channel.sq.R
import com.sq.sdk.tool.util.SqLogUtil
import com.cyrelia.common.report.EventReporter
import com.cyrelia.platform.data.AgreementChooseBean

/**
 * desc   : 选择协议
 */
class AgreementChooseAdapter(var agreementDatas: MutableList<AgreementChooseBean>) :
    RecyclerView.Adapter<AgreementChooseAdapter.ViewHolder>() {

    /**
     * Looks up the three row views once, when the holder is created, so that binding does not
     * search the view tree again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val contentTv: TextView = itemView.findViewById(R.id.agreement_content)
        val switchImg: ImageView = itemView.findViewById(R.id.switch_agreement)
        val agreementMoreImg: ImageView = itemView.findViewById(R.id.agreement_more)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.sy37_first_login_agreement_choose_item,
            parent, false
        )
        return ViewHolder(view)
    }

    /**
     * 字体颜色
     */
    private fun fontHighlighting(textView: TextView){
        // Styles the span from the full-width opening parenthesis through the matching closing
        // one, inclusive. For "同意协议（必选）", begin is 4 and end is 7 + 1 = 8, so "（必选）" becomes grey
        // at 0.8× size.
        val sourceStr = textView.text
        val stringBuilder = SpannableString(sourceStr)
        val begin = sourceStr.indexOf("（",0 ,false)
        // The search for the closing parenthesis starts just before the opening one, and the +1
        // puts the closing parenthesis inside the span.
        val end = sourceStr.indexOf("）",begin-1 ,false ) + 1
        val color = Color.parseColor("#666666")
        stringBuilder.setSpan(ForegroundColorSpan(color),begin,end ,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE )
        stringBuilder.setSpan(RelativeSizeSpan(0.8f),begin,end ,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE )
        textView.text = stringBuilder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = agreementDatas[position]
        // Shows data.isSelect with the matching icon, without going through changeSelect.
        holder.switchImg.isSelected = data.isSelect
        holder.switchImg.setImageResource(if (data.isSelect) com.privoza.login.R.drawable.sy37_icon_selected else com.privoza.login.R.drawable.sy37_icon_not_selected)
        // The listener captures the bind-time position; changeSelect indexes agreementDatas with
        // that value.
        holder.switchImg.setOnClickListener {
            changeSelect(position, holder.switchImg)
        }
        holder.contentTv.text = data.agreementContent
        // Only required rows get their bracketed part restyled; other rows keep the plain text.
        if (data.isRequired) {
            fontHighlighting(holder.contentTv)
        }
        holder.contentTv.setOnClickListener {
            data.moreAgreement.onMoreAgreement()
        }
        holder.agreementMoreImg.setOnClickListener {
            data.moreAgreement.onMoreAgreement()
        }
    }

    private fun changeSelect(position: Int, imageView: ImageView) {
        // The icon's isSelected flag is read as the current state, so it must stay in step with
        // the bean's isSelect, as onBindViewHolder sets it.
        if (imageView.isSelected) {
            agreementDatas[position].isSelect = false
            imageView.isSelected = false
            imageView.setImageResource(com.privoza.login.R.drawable.sy37_icon_not_selected)
        } else {
            // The event is sent before the state flips, and only when a row is turned on; turning
            // a row off sends nothing.
            reportEvent(position)
            agreementDatas[position].isSelect = true
            imageView.isSelected = true
            imageView.setImageResource(com.privoza.login.R.drawable.sy37_icon_selected)
        }

    }

    private fun reportEvent(position: Int) {
        // Each agreement type sends its own button-click event name; any other type only logs a
        // warning.
        when (agreementDatas[position].type) {
            AgreementChooseBean.AgreementType.USER_AGREEMENT -> {
                EventReporter.getInstance().reportBtnClick("agreement_eu_01_select");
            }
            AgreementChooseBean.AgreementType.PRIVACY_AGREEMENT -> {
                EventReporter.getInstance().reportBtnClick("agreement_eu_02_select");
            }
            AgreementChooseBean.AgreementType.AD_AGREEMENT -> {
                EventReporter.getInstance().reportBtnClick("agreement_eu_ads_select");
            }
            else -> {
                SqLogUtil.w("无效类型,注意检查")
            }
        }
    }

    override fun getItemCount(): Int {
        return agreementDatas.size
    }
}

/*
 * Fetches the age-appropriate float configuration, downloads its icon once and shows a draggable
 * float view on the current activity. init asks SqAgeAppropriateBean for the configuration. When
 * it allows the float, the icon URL is stored and loadIcon runs. loadIcon reuses the cached bitmap
 * or enqueues a single Volley image request, and mLoadingIcon blocks a second request while one is
 * pending. The request's success callback caches the bitmap and calls showFloatView, which shows
 * an AgeFloatView bound to the activity from SqAtyRef.
 */
package com.cyrelia.age

import android.graphics.Bitmap
import android.widget.ImageView
import com.sq.tool.logger.SQLog
import com.sqnetwork.voly.toolbox.ImageRequest
import com.cyrelia.common.api.SqSimpleInternalCallback
import com.cyrelia.common.data.bean.SqAgeAppropriateBean
import com.cyrelia.common.data.bean.SqAgeAppropriateBean.AgeAppropriateConfigBean
import com.cyrelia.common.net.SqHttpUtil
import com.cyrelia.common.util.SqAtyRef
import okhttp3.HttpUrl

/**
 * <p>File：适龄提示快捷icon悬浮窗界面等管理类</p>
 */
class AgeFloatManager private constructor(){
    companion object{
        @Volatile
        private var mInstance : AgeFloatManager? = null
        @JvmStatic
        fun getInstance() : AgeFloatManager{
            if(mInstance == null){
                synchronized(AgeFloatManager::class.java){
                    mInstance = AgeFloatManager()
                }
            }
            return mInstance!!
        }

    }

    private var mIconUrl : String? = null
    private var mIconBitmap : Bitmap? = null
    /**
     * Set before the request is enqueued and cleared in both the success and error callbacks, so a
     * later init can retry after a failed download.
     */
    private var mLoadingIcon = false
    private var mFloatView : AgeFloatView? = null


    /**
     * 查询悬浮窗icon配置
     */
    fun init(){
        SqAgeAppropriateBean.getInstance().getSdkFloatConfig(object : SqSimpleInternalCallback<AgeAppropriateConfigBean>(){
            override fun onSuccess(ret: AgeAppropriateConfigBean) {
                // When the configuration forbids the float, nothing is stored or loaded, and any
                // earlier URL or bitmap stays as it was.
                if(!ret.shouldShowSdkFloat()){
                    return
                }
                mIconUrl = ret.icon
                loadIcon()
            }

            override fun onFailed(errorCode: Int, errorMsg: String?) {
                SQLog.w("获取适龄提示悬浮窗配置失败, code=$errorCode, msg=$errorMsg")
            }

        })
    }

    private fun loadIcon(){
        if(mLoadingIcon){
            return
        }
        val iconUrl = mIconUrl
        // The bitmap is kept for the manager's lifetime, so once it is loaded, a later config with
        // a different URL is not fetched: a later init shows the loaded icon.
        if(mIconBitmap != null){
            showFloatView()
            return
        }
        if(!iconUrl.isNullOrEmpty()){
            // HttpUrl.parse returns null for anything that is not an http or https URL, so such a
            // value is logged and dropped without setting the loading flag.
            if(HttpUrl.parse(iconUrl) == null){
                SQLog.w("无效的适龄提示图标: $iconUrl")
                return
            }
            SQLog.d("加载适龄提示图标: $iconUrl")
            mLoadingIcon = true
            //使用volley加载图标
            val request = ImageRequest(
                iconUrl,{ response, bitmap ->
                    SQLog.d("适龄提示图标加载成功")
                    mLoadingIcon = false
                    mIconBitmap = bitmap
                    showFloatView()
                },
                0,
                0,
                ImageView.ScaleType.CENTER_INSIDE,
                Bitmap.Config.ARGB_8888,
                { error ->
                    SQLog.w("适龄提示图标加载失败: $error")
                    mLoadingIcon = false
                }
                    )
            // The request passes 0, 0 as maximum width and height, so Volley decodes the bitmap
            // without downscaling.
            SqHttpUtil.getInstance().enqueue(request)
        }
    }

    private fun showFloatView(){
        val ctx = SqAtyRef.getInstance().getActivity()
        // The cached bitmap is kept here, so a later init with a live activity shows it through
        // the mIconBitmap branch in loadIcon.
        if(ctx == null || ctx.isFinishing){
            return
        }

        // A view is tied to the context it was built with. For example, after moving from activity
        // A to activity B, the reference is replaced by a new view for B that uses the cached
        // bitmap.
        if(mFloatView == null || ctx != mFloatView!!.context) {
            val view = AgeFloatView(ctx)
            view.setImageBitmap(mIconBitmap)
            mFloatView = view
        }
        mFloatView?.show()
    }
}

/*
 * Displays share info and lets the user send it as plain text. onCreate binds the views and wires
 * the back image and the share button to ShareClickListener with 0 and 1 respectively. It then
 * asks ShareAtyVM for share info only if MMKV holds a remembered username, and observes the
 * results through ShareInfoCallback. shareText merges the ShareTxt string with shareContent and
 * opens the system chooser for ACTION_SEND.
 */
package com.galdalio.clash.act

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
import com.galdalio.clash.util.mergeStr
import app.ui.handler.ObserverAdapter
import app.ui.handler.ShareClickListener
import app.ui.handler.ShareInfoCallback
import com.tencent.mmkv.MMKV
import com.galdalio.clash.R
import com.galdalio.clash.base.BaseActivity
import com.galdalio.clash.view.dialog.RxDialogShapeLoading

class ShareActivity : BaseActivity() {

    lateinit var shareBtn: View
    lateinit var tvShareContent: TextView
    lateinit var tvShareUrl: TextView
    lateinit var rxDialogShapeLoading: RxDialogShapeLoading

    /**
     * Starts as an empty string; shareText merges whatever it holds at call time into the shared
     * text.
     */
    var shareContent: String? = ""//分享内容

    companion object {
        const val INITIAL_VALUE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_activity_share)

        tvShareContent = findViewById(R.id.tv_share_conetent)
        tvShareUrl = findViewById(R.id.tv_share_url)
        shareBtn = findViewById(R.id.tv_share_btn)

        // 设置点击事件监听器
        findViewById<AppCompatImageView>(R.id.aiBack).setOnClickListener(ShareClickListener(this, 0))
        shareBtn.setOnClickListener(ShareClickListener(this, 1))

        val shareAtyVM = ViewModelProvider(this)[ShareAtyVM::class.java]
        // No request is made when no username was stored under "remember_username".
        val phone = MMKV.defaultMMKV().decodeString("remember_username")
        if (phone != null) {
            shareAtyVM.share(phone)
        }
        shareAtyVM.statusData.observe(this, ObserverAdapter(ShareInfoCallback(this)))
    }


    fun shareText() {
        val sharedTxt = resources.getString(R.string.ShareTxt)
        val mergedTxt = sharedTxt.mergeStr(shareContent)
        val shareIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, mergedTxt)
            type = "text/plain"
        }
        // A null title gives the chooser its default title, and createChooser shows the app picker
        // each time instead of using a remembered default.
        startActivity(Intent.createChooser(shareIntent, null))
    }

}

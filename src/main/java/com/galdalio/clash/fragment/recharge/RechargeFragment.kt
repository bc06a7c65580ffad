package com.galdalio.clash.fragment.recharge

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.galdalio.clash.fragment.BaseFragment

// placeholder: completed by issue 9
class RechargeFragment : BaseFragment() {
    override fun init(titleBarRl: RelativeLayout, backIv: ImageView, moreTv: TextView, titleTv: TextView, container: FrameLayout) {}
}

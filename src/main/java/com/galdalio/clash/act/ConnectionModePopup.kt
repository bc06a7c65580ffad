package com.galdalio.clash.act

import android.view.View
import app.ui.handler.AccessModeClickListener
import com.galdalio.clash.R
import com.galdalio.clash.view.popwindow.CommonPopupWindow

/** The per-app access choice of the connection mode screen: all apps, chosen apps, all but chosen. */
class ConnectionModePopup(activity: ConnectionModeActivity, layoutRes: Int) : CommonPopupWindow(activity, layoutRes) {
    init {
        contentView.findViewById<View>(R.id.tv_allow_all_apps).setOnClickListener(AccessModeClickListener(activity, this, 0))
        contentView.findViewById<View>(R.id.tv_allow_selected_apps).setOnClickListener(AccessModeClickListener(activity, this, 1))
        contentView.findViewById<View>(R.id.tv_deny_selected_apps).setOnClickListener(AccessModeClickListener(activity, this, 2))
    }
}

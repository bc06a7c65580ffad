package com.galdalio.clash.vm

import com.galdalio.clash.base.PublicViewMode

/** View model of the customer service web view: the customer service address look-ups of PublicViewMode. */
class WebViewAtyVM : PublicViewMode()

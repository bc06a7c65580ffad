package com.galdalio.clash.act

import com.galdalio.clash.base.PublicViewMode

/** View model of the node screens: the API host look-up of the host choice ([SplashHelper]). */
class ChangeNodeVM : PublicViewMode()

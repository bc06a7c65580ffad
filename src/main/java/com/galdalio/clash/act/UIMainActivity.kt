package com.galdalio.clash.act

import com.galdalio.clash.base.BaseActivity

// placeholder: completed by issue 7
class UIMainActivity : BaseActivity()

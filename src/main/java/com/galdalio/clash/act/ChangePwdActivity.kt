package com.galdalio.clash.act

import androidx.appcompat.app.AppCompatActivity

// placeholder: completed by issue 10
class ChangePwdActivity : AppCompatActivity()

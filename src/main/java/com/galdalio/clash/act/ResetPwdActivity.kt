/*
 * Only inflates the activity_reset_pwd layout, and extends AppCompatActivity directly rather than
 * BaseActivity.
 */
package com.galdalio.clash.act

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.galdalio.clash.R

class ResetPwdActivity:AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_pwd)
    }

}

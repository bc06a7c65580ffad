/*
 * Wires the password change form: one click listener gets both password fields, their error
 * labels, this activity and the ChangePwdViewModel.
 */
package com.galdalio.clash.act

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.ui.handler.MultiClickListener
import app.ui.handler.PasswordChangeClickListener
import com.galdalio.clash.R
import com.galdalio.clash.base.BaseActivity
import com.galdalio.clash.view.dialog.RxDialogShapeLoading

/** Change password: the current password, the new one, and a submit button. */
class ChangePwdActivity : BaseActivity() {

    /**
     * This stays null until something outside onCreate assigns it, so any use has to allow for
     * null.
     */
    var rxDialogShapeLoading: RxDialogShapeLoading? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_pwd)
        supportActionBar?.hide()

        // Type 2 identifies this screen to the shared back-button listener.
        val viewModel = ViewModelProvider(this)[ChangePwdViewModel::class.java]
        findViewById<View>(R.id.aiBack).setOnClickListener(MultiClickListener(this, 2))
        // Each field is paired with its own error label, so the listener can show a message under
        // the field that failed.
        findViewById<View>(R.id.tv_change_pwd).setOnClickListener(
            PasswordChangeClickListener(
                findViewById<EditText>(R.id.et_old_password),
                findViewById<TextView>(R.id.tv_old_password_error),
                this,
                findViewById<EditText>(R.id.et_new_password),
                findViewById<TextView>(R.id.tv_new_password_error),
                viewModel
            )
        )
    }
}
